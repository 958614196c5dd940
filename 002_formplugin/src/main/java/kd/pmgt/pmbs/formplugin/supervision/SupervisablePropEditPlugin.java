/*
 * Edits a bill's supervisable property list: the user picks a bill, a project field that must be a
 * base-data field, and entry rows of bill fields. Both fields open the pmbs_fieldselectform modal
 * with the bill and the numbers already used in the entry rows. closedCallBack writes the returned
 * row either into the header fields or into the current entry row, depending on the action id.
 * Changing the bill clears the earlier choices. Saving is cancelled when another pmbs_spvprop
 * record already exists for the same bill, and a successful save closes the page.
 */
package kd.pmgt.pmbs.formplugin.supervision;

import java.util.EventObject;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsFormPlugin;

public class SupervisablePropEditPlugin extends AbstractPmbsFormPlugin {
    /**
     * Action ids tell closedCallBack which picker closed, so the returned row goes to the header
     * fields or to the entry row.
     */
    private static final String ACTION_ID_SELECT_PROJECT_FIELD = "selectProjectField";
    private static final String ACTION_ID_SELECT_FORM_FIELD = "selectFormField";
    private static final String BTN_SAVE = "save";

    @Override
    public void registerListener(EventObject e) {
        // The two name fields act as buttons that open the field selector.
        addClickListeners("profieldname", "propname");
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();

        if (StringUtils.equals(key, "profieldname")) {
            // The project field picker passes BasedataField's class name, so only items of exactly
            // that class are offered; the entry picker passes null, so every field type is listed.
            showFieldSelectForm(BasedataField.class.getName());
        }
        if (StringUtils.equals(key, "propname")) {
            showFieldSelectForm(null);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first change in the set is read, and the switch reacts only to sysbill.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        switch (name) {
            case "sysbill":
                // A new bill makes the old project field and entry rows meaningless, so they are
                // cleared; billname is copied from the new bill, or set to null when the bill is
                // cleared.
                this.getModel().setValue("profieldname", null);
                this.getModel().setValue("profieldnum", null);
                this.getModel().deleteEntryData("entryentity");
                this.getModel().setValue("billname",
                    newValue == null ? null : ((DynamicObject) newValue).getString("name"));
                break;
            default:
                break;
        }
    }

    private void showFieldSelectForm(String fieldType) {
        DynamicObject bill = (DynamicObject) this.getModel().getValue("sysbill");
        // Without a bill there is no metadata to list, so the click ends in a business exception
        // before any form opens.
        if (bill == null) {
            throw new KDBizException(
                ResManager.loadKDString("未选择单据。", "SupervisablePropEditPlugin_0", "pmgt-pmbs-formplugin", new Object[0]));
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("pmbs_fieldselectform");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam(FieldSelectF7Plugin.BILL_NUMBER, bill.getString("number"));
        formShowParameter.setCustomParam(FieldSelectF7Plugin.BILL_NAME, bill.getString("name"));
        formShowParameter.setCustomParam(FieldSelectF7Plugin.FIELD_TYPE, fieldType);

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Numbers already used in entry rows are sent as one comma-joined list so the selector
        // hides them: rows with a and b.c give a,b.c, and null numbers are dropped; the same list
        // is also sent to the project field picker.
        String fieldNotShow = entryEntity.stream().map(entry -> entry.getString("propnumber")).filter(Objects::nonNull)
            .collect(Collectors.joining(","));
        formShowParameter.setCustomParam(FieldSelectF7Plugin.FIELD_NOT_SHOW, fieldNotShow);

        formShowParameter.setCloseCallBack(
            new CloseCallBack(this, StringUtils.isBlank(fieldType) ? ACTION_ID_SELECT_FORM_FIELD : ACTION_ID_SELECT_PROJECT_FIELD));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Null return data leaves the form unchanged.
        if (returnData != null) {
            DynamicObject data = (DynamicObject) returnData;
            String number = data.getString("number");
            String name = data.getString("name");
            if (StringUtils.equals(actionId, ACTION_ID_SELECT_PROJECT_FIELD)) {
                this.getModel().setValue("profieldname", name);
                this.getModel().setValue("profieldnum", number);
            }
            if (StringUtils.equals(actionId, ACTION_ID_SELECT_FORM_FIELD)) {
                String propType = data.getString("type");

                // The result goes into whichever entry row is current; that row is changed
                // directly on its data object, so the entry view is refreshed afterwards.
                int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                DynamicObject currentRow = this.getModel().getEntryRowEntity("entryentity", currentRowIndex);
                currentRow.set("propname", name);
                currentRow.set("propnumber", number);
                currentRow.set("proptype", propType);
                this.getView().updateView("entryentity");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The uniqueness check runs only for save and only when a bill is set; stored records for
        // that bill are loaded, and only the first one found is compared.
        if (StringUtils.equals(operateKey, "save")) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObject sysBill = dataEntity.getDynamicObject("sysbill");
            if (sysBill == null) {
                return;
            }
            QFilter sysBillFilter =
                new QFilter("sysbill", "=", sysBill.getPkValue());
            DynamicObject[] existDbObject =
                BusinessDataServiceHelper.load("pmbs_spvprop", "sysbill", new QFilter[] {sysBillFilter});
            if (existDbObject != null && existDbObject.length > 0) {
                // Primary keys are compared as strings, so the record can re-save itself, while
                // any other record for the same bill cancels the save to keep one property list
                // per bill.
                if (!StringUtils.equals(existDbObject[0].getPkValue().toString(), dataEntity.getPkValue().toString())) {
                    args.setCancel(true);
                    this.getView().showTipNotification(
                        ResManager.loadKDString("已存在本单据的属性列表，请不要重复添加。", "SupervisablePropEditPlugin_1",
                            "pmgt-pmbs-formplugin", new Object[0]),
                        3000);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The page closes only after a save that reports success, so a cancelled or failed save
        // leaves it open.
        if (StringUtils.equals(operateKey, BTN_SAVE) && args.getOperationResult() != null
            && args.getOperationResult().isSuccess()) {
            // 保存之后关闭当前页面
            this.getView().invokeOperation("close");
        }
    }
}
