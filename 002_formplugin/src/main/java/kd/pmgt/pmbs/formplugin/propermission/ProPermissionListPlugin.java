/*
 * Handles the list of project-permission records and checks the selected rows before an operation
 * runs. The "userview" operation needs exactly one row. It opens pmbs_userprojview in a new main
 * tab, passing the row's user and org ids as the "userid" and "org" parameters. "delete" is
 * cancelled when any selected record is disabled. Clicking the user_name hyperlink opens the same
 * view for the clicked row, using the parameter names the view form's plugin reads.
 */
package kd.pmgt.pmbs.formplugin.propermission;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.formplugin.template.OrgTreeListTemplatePlugin;

public class ProPermissionListPlugin extends OrgTreeListTemplatePlugin {
    private static final String UserName = "user_name";
    private static final String UserIDParam = "userid";
    private static final String OrgParam = "org";
    private static final String UserView_OP="userview";
    private static final String New="new";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Read before the switch so both operations work on the same selection; the cast requires
        // the view to be a ListView.
        ListSelectedRowCollection listSelectedData=((ListView)this.getView()).getSelectedRows().getBillListSelectedRowCollection();
        if (UserView_OP.equals(operateKey)) {
            if (listSelectedData.isEmpty()){
                this.getView().showTipNotification(ResManager.loadKDString("请选择人员。","ProPermissionListPlugin_4","pmgt-pmbs-formplugin"));
                // Returns without calling setCancel, so only the form opening below is skipped.
                return;
            }
            if (listSelectedData.size()>1){
                this.getView().showTipNotification(ResManager.loadKDString("只能选中单个人员查看维度。","ProPermissionListPlugin_3","pmgt-pmbs-formplugin"));
                return;
            }
        }
        switch (operateKey) {
            case UserView_OP:
                    // Index 0 exists because the checks above leave exactly one selected row at
                    // this point.
                    ListSelectedRow listSelectedRow = listSelectedData.get(0);
                    Object pk=listSelectedRow.getPrimaryKeyValue();
                    Map<String, Object> param = new HashMap<>();
                    param.put("formId", "pmbs_userprojview");
                    FormShowParameter formShowParameter = FormShowParameter.createFormShowParameter(param);
                    // A row without a key opens the view with null user and org, and the view then
                    // shows empty entries.
                    if(pk!=null){
                        // The record's user and org references must both be set, as their keys are
                        // read without a null check.
                        DynamicObject obj=BusinessDataServiceHelper.loadSingle(pk,"pmbs_propermission");
                        formShowParameter.setCustomParam(UserIDParam,obj.getDynamicObject("user").getPkValue());
                        formShowParameter.setCustomParam(OrgParam,obj.getDynamicObject("org").getPkValue());
                    }else{
                        formShowParameter.setCustomParam(UserIDParam,null);
                        formShowParameter.setCustomParam(OrgParam,null);
                    }
                    formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    formShowParameter.setStatus(OperationStatus.EDIT);
                    this.getView().showForm(formShowParameter);
                break;
            case "delete":
                // All selected keys are loaded in one call. The first disabled record found shows
                // its user and org names and cancels the whole delete, even if the other rows are
                // enabled.
                Object[] pks = listSelectedData.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
                DynamicObject[] objs = BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType("pmbs_propermission"));
                for (DynamicObject object : objs) {
                    boolean aBoolean = object.getBoolean("enable");
                    if (!aBoolean) {
                        this.getView().showErrorNotification(String.format(ResManager.loadKDStringExt("人员：%1$s和组织：%2$s是禁用状态的，无法删除。","ProPermissionListPlugin_1","pmgt-pmbs-formplugin"),object.getDynamicObject("user").getString("name"),object.getDynamicObject("org").getString("name")));
                        args.setCancel(true);
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Only user_name clicks are cancelled and redirected; clicks on other hyperlink fields pass
     * through untouched.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow selectedRow = list.getCurrentSelectedRowInfo();
        Object pk=selectedRow.getPrimaryKeyValue();
        switch(fieldName){
            case UserName:
                // Cancelling suppresses the default hyperlink action, so only the view form opens.
                args.setCancel(true);
                Map<String, Object> param = new HashMap<>();
                param.put("formId", "pmbs_userprojview");
                FormShowParameter formShowParameter = FormShowParameter.createFormShowParameter(param);
                // Unlike the userview operation, there is no null-key branch: the clicked row's
                // key is loaded directly.
                DynamicObject obj=BusinessDataServiceHelper.loadSingle(pk,"pmbs_propermission");
                formShowParameter.setCustomParam(UserIDParam,obj.getDynamicObject("user").getPkValue());
                formShowParameter.setCustomParam(OrgParam,obj.getDynamicObject("org").getPkValue());
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setStatus(OperationStatus.EDIT);
                this.getView().showForm(formShowParameter);
                break;
        }
    }

}
