/*
 * Edit-form behaviour for an industry category, centred on its parent field. Viewing the parent's
 * details opens the parent category record itself. On bind, and again after the "new" operation,
 * the parent is taken from the "parent" custom parameter that the list plugin places on the show
 * parameter.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.pmgt.pmbs.common.utils.DetailBillUtils;

/**
 * 产业类别插件
 */
public class IndustryCategoryEditPlugin extends AbstractPmbsFormPlugin {

    private static final String NEW = "new";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit parentControl = (BasedataEdit) this.getView().getControl("parent");
        // Cancels the default detail view and opens the parent category's own record instead; when
        // no parent is chosen, nothing opens.
        parentControl.addBeforeF7ViewDetailListener(beforeF7ViewDetailEvent ->{
            beforeF7ViewDetailEvent.setCancel(true);
            DynamicObject parent = (DynamicObject) this.getModel().getValue("parent");
            if(parent != null){
                this.getView().showForm(DetailBillUtils.viewParentDetail("pmbs_industrykind",parent.getPkValue()));
            }
        });
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setParentId();
    }



    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey){
            // The new operation reuses the current show parameter, so the same parent is applied
            // again to the fresh record.
            case NEW:
                setParentId();
                break;
        }

    }

    /**
     * Sets parent to null when no custom param is present on a record not yet saved, so an earlier
     * value does not remain.
     */
    private void setParentId() {
        Object parentId = this.getView().getFormShowParameter().getCustomParam("parent");
        if(parentId != null){
            this.getModel().setValue("parent",parentId);
        }else if(!this.getModel().getDataEntity().getDataEntityState().getFromDatabase()) {
            this.getModel().setValue("parent",null);
        }
    }
}
