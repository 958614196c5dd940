/*
 * Runs the edit form of a budget mapping bill, which pairs records of one chosen base-data type
 * (the mapping dimension) with budget items in the entry "budgetmappingentry". The plugin attaches
 * itself to three lookup fields. beforeF7Select sets filters and close callbacks on each lookup,
 * and closedCallBack writes the picked rows back into the entry, inserting extra rows for multiple
 * picks. A dimension change that replaces an existing one is confirmed first: propertyChanged
 * caches the old key, and confirmCallBack then either clears the entry or restores that key. A
 * successful save is followed by submit and then audit.
 */
package kd.pmgt.pmbs.formplugin.event;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.ItemClassTypeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

/**
 * Implements the lookup listener itself, so one instance handles the lookups on the mappingdim,
 * budgetitem and mappingvalue fields.
 */
public class BudgetMappingEditPlugin extends AbstractPmbsBillPlugin implements BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(BudgetMappingEditPlugin.class);
    /**
     * Page-cache key for the primary key of the mapping dimension before a change. propertyChanged
     * writes it when a confirmation is shown, and confirmCallBack reads it when the user declines.
     */
    private static final String PAGE_CACHE_MAPPING_DIM_ID = "mappingdimid";

    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);

        // Each control is checked for null before the listener is attached, so an absent field is
        // simply skipped.
        BasedataEdit mappingDimEdit = getControl("mappingdim");
        if(mappingDimEdit!=null){
            mappingDimEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit budgetItemEdit = getControl("budgetitem");
        if(budgetItemEdit!=null){
            budgetItemEdit.addBeforeF7SelectListener(this);
        }
        ItemClassEdit itemClassEdit = getControl("mappingvalue");
        if(itemClassEdit!=null){
            itemClassEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Rebuilds the mappingdimtype combo from the loaded dimension, then fills in each entry row:
     * rows without a mapping value object get one loaded by id, and rows with one get their
     * mappingname refreshed.
     */
    public void afterLoadData(EventObject e){
        DynamicObject newMappingDim = (DynamicObject) getModel().getValue("mappingdim");
        setBudgetMappingType(newMappingDim);
        getView().updateView("mappingdimtype");

        // 处理分录数据：映射值未加载时按映射维度加载对象，已加载时补全映射名称
        DynamicObjectCollection budgetMappingEntities = getModel().getDataEntity(true).getDynamicObjectCollection("budgetmappingentry");
        for (DynamicObject budgetMappingEntity : budgetMappingEntities) {
            DynamicObject mappingValue = budgetMappingEntity.getDynamicObject("mappingvalue");
            if(mappingValue==null){
                long mappingValueId = budgetMappingEntity.getLong("mappingvalue_id");
                // The dimension's "number" is used as the entity name to load the record, so the
                // row's id must belong to that entity.
                DynamicObject mappingValueObject = BusinessDataServiceHelper.loadSingle(mappingValueId,newMappingDim.getString("number"));
                budgetMappingEntity.set("mappingvalue",mappingValueObject);
            } else {
                // The name field is looked up through the record's entity type, so any base-data
                // type chosen as the dimension yields its own display name.
                budgetMappingEntity.set("mappingname", mappingValue.get(((BasedataEntityType) mappingValue.getDynamicObjectType()).getNameProperty()));
            }
        }

        getView().updateView("budgetmappingentry");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Only a bill already saved can be referenced by other records, so new bills skip the
        // query.
        boolean isFromDb = getModel().getDataEntity().getDataEntityState().getFromDatabase();
        if (isFromDb) {
            // 如果存在项目预算映射数据，则不允许修改映射维度
            // 查询pmco_probudgetmapping的budgetmapping
            long pk = getModel().getDataEntity().getLong("id");
            QFilter mappingFilter = new QFilter("budgetmapping", "=", pk);
            // Only "id" is loaded because all that matters is whether at least one referencing
            // record exists.
            DynamicObject[] proBudgetMappingList = BusinessDataServiceHelper.load("pmco_probudgetmapping", "id", new QFilter[]{mappingFilter});
            if (proBudgetMappingList.length > 0) {
                getView().setEnable(Boolean.FALSE, "mappingdim");

            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        BillShowParameter billShowParameter = (BillShowParameter) ((BillView) e.getSource()).getFormShowParameter();
        // Bills opened in view, submit or audit status skip the unsaved-changes check on close;
        // the other statuses keep it.
        int billStatus = billShowParameter.getBillStatus().getValue();
        if (billStatus == BillOperationStatus.VIEW.getValue() || billStatus == BillOperationStatus.SUBMIT.getValue() || billStatus == BillOperationStatus.AUDIT.getValue()) {
            e.setCheckDataChange(false);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Only the first change in the set is read. The entry value is applied to the row that
        // changed.
        ChangeData changeData = args.getChangeSet()[0];
        Object oldValue = changeData.getOldValue();
        Object newValue = changeData.getNewValue();
        switch (args.getProperty().getName()) {
            case "mappingdim" :
                // An existing dimension means entry rows may belong to it, so the change waits for
                // confirmation. The model already holds the new value, so the old key is cached
                // for the decline path.
                if (oldValue != null) {

                    DynamicObject oldMappingDim = (DynamicObject) oldValue;
                    getPageCache().put(PAGE_CACHE_MAPPING_DIM_ID,oldMappingDim.getPkValue().toString());
                    getView().showConfirm(ResManager.loadKDString("\u5207\u6362\u6620\u5c04\u7ef4\u5ea6\u4f1a\u6e05\u7a7a\u9884\u7b97\u9879\u6620\u5c04\u5206\u5f55\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", "BudgetMappingEditPlugin_0", "pmgt-pmbs-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("mappingdim", this));
                } else {
                    // A first selection needs no confirmation. A null here goes through
                    // changeMappingDim too, which clears the combo.
                    DynamicObject newMappingDim = (DynamicObject) newValue;
                    changeMappingDim(newMappingDim);
                }
                break;
            case "mappingvalue":{
                Object mappingValue = newValue;
                if (mappingValue != null) {
                    DynamicObject baseData = (DynamicObject) mappingValue;
                    // The name is written to the same row index as the changed value, so in a
                    // multi-row entry only that row is touched.
                    getModel().setValue("mappingname",baseData.getString(((BasedataEntityType) baseData.getDynamicObjectType()).getNameProperty()), changeData.getRowIndex());
                } else {
                    // A cleared value also clears the row's name, so no stale name is left behind.
                    getModel().setValue("mappingvalue",null,changeData.getRowIndex());
                    getModel().setValue("mappingname",null,changeData.getRowIndex());
                }
                break;
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Handles a multi-select return. The first pick fills the current row, and each further
        // pick gets a new row right below it.
        if ("mappingvalue".equals(e.getActionId())) {
            int currentRowIndex = this.getModel().getEntryCurrentRowIndex("budgetmappingentry");
            ListSelectedRowCollection list = (ListSelectedRowCollection) e.getReturnData();
            // Nothing was picked, so the row is left unchanged.
            if (list == null || list.isEmpty()) {
                return;
            }
            try {
                getModel().beginInit();
                this.getModel().setValue("mappingvalue", list.get(0).getPrimaryKeyValue(), currentRowIndex);
                this.getModel().setValue("mappingname", list.get(0).getName(), currentRowIndex);
                getModel().endInit();
            } catch (NullPointerException exception) {
                getModel().endInit();
                getView().showErrorNotification(ResManager.loadKDString("\u8bbe\u7f6e\u591a\u7c7b\u522b\u57fa\u7840\u8d44\u6599\u7f13\u5b58\u5f02\u5e38\uff0c\u8bf7\u5728\u201c\u6620\u5c04\u7ef4\u5ea6\u7c7b\u578b\u201d\u5b57\u6bb5\u4e0b\u4e3b\u52a8\u914d\u7f6e\u201c\u591a\u7c7b\u522b\u57fa\u7840\u8d44\u6599\u7c7b\u578b\u201d\u3002", "BudgetMappingEditPlugin_2", "pmgt-pmbs-formplugin", new Object[0]));
                logger.error(exception);
                return;
            }
            //复制其他行预算项数据
            DynamicObject rowEntity = this.getModel().getEntryRowEntity("budgetmappingentry",currentRowIndex);
            DynamicObject budgetItem = rowEntity.getDynamicObject("budgetitem");
            getModel().beginInit();
            if(list.size()>1){
                for (int i = 1; i < list.size(); i++) {
                    // Inserting at currentRowIndex + i keeps pick order. For example, with the
                    // current row 2 and three picks, row 2 gets the first pick and new rows 3 and
                    // 4 get the others.
                    int insertIndex = getModel().insertEntryRow("budgetmappingentry", currentRowIndex + i);
                    getModel().setValue("mappingvalue", list.get(i).getPrimaryKeyValue(), insertIndex);
                    getModel().setValue("mappingname", list.get(i).getName(), insertIndex);
                    if(budgetItem!=null){
                        getModel().setValue("budgetitem",budgetItem,insertIndex);
                    }
                }
            }
            getModel().endInit();
            getView().updateView("budgetmappingentry");
        } else if ("mappingdim".equals(e.getActionId())) {
            if (e.getReturnData() != null) {
                ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
                if (returnData == null || returnData.isEmpty()) {
                    return;
                }
                ListSelectedRow selectedRow = returnData.get(0);
                // Looks for any pmbs_budgetmapping bill that already uses the picked dimension. If
                // one exists, a tip is shown and the field keeps its value.
                QFilter qFilter = new QFilter("mappingdim", "=", selectedRow.getPrimaryKeyValue());
                DynamicObject auditBill = BusinessDataServiceHelper.loadSingle("pmbs_budgetmapping", "id", new QFilter[]{qFilter});
                if(auditBill != null){
                    getView().showTipNotification(ResManager.loadKDString("\u6b64\u6620\u5c04\u7ef4\u5ea6\u5df2\u5b58\u5728\u4e0e\u6807\u51c6\u9884\u7b97\u9879\u7684\u6620\u5c04\u6570\u636e\uff0c\u8bf7\u5728\u5df2\u6709\u8bb0\u5f55\u4e0a\u7f16\u8f91\u3002", "BudgetMappingEditPlugin_1", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                // Only a dimension with no existing mapping bill reaches the field;
                // propertyChanged then handles the change.
                getModel().setValue("mappingdim", selectedRow.getPrimaryKeyValue());
            }
        } else if ("budgetitem".equals(e.getActionId())) {
            if (e.getReturnData() != null) {
                ListSelectedRowCollection list = (ListSelectedRowCollection) e.getReturnData();
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Picked budget items are reloaded in full so they can be sorted by number, not
                // kept in pick order.
                DynamicObject[] budgetItemList = BusinessDataServiceHelper.load(list.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray(), EntityMetadataCache.getDataEntityType("pmbs_budgetitem"));
                List<DynamicObject> dynamicObjectList = new ArrayList<>(Arrays.asList(budgetItemList));
                // Compares with the default-locale Collator. For example, numbers "B02" and "A01"
                // put A01 in the current row and B02 in a new row below.
                dynamicObjectList.sort((o1, o2) -> {
                    Collator instance = Collator.getInstance();
                    String source = o1.getString("number");
                    String target = o2.getString("number");
                    return instance.compare(source, target);
                });

                int currentRowIndex = this.getModel().getEntryCurrentRowIndex("budgetmappingentry");
                // The first sorted item overwrites the current row's budget item, and the rest go
                // into rows inserted directly after it.
                getModel().setValue("budgetitem",dynamicObjectList.get(0).getPkValue(),currentRowIndex);
                for (int i = 1; i < dynamicObjectList.size(); i++) {
                    int insertIndex = getModel().insertEntryRow("budgetmappingentry", currentRowIndex + i);
                    getModel().setValue("budgetitem", dynamicObjectList.get(i).getPkValue(), insertIndex);
                }
            }
        }
    }





    /**
     * Applies a dimension change. A non-null dimension rebuilds the type combo, and null empties
     * the combo and its value. In both cases all entry rows are dropped, since their mapping
     * values belong to the previous type.
     */
    private void changeMappingDim(DynamicObject mappingDim) {
        if (mappingDim != null) {
            setBudgetMappingType(mappingDim);
        }else{
            ItemClassTypeEdit control = getView().getControl("mappingdimtype");
            control.setComboItems(null);
            getModel().setValue("mappingdimtype", null);
        }
        DynamicObjectCollection budgetMappingEntities = getModel().getDataEntity(true).getDynamicObjectCollection("budgetmappingentry");
        // The collection is cleared on the data entity directly, so the views are refreshed by
        // hand afterwards.
        budgetMappingEntities.clear();
        getView().updateView("mappingdimtype");
        getView().updateView("budgetmappingentry");
    }

    /**
     * Does nothing for a null dimension. Otherwise it limits mappingdimtype to a single combo item
     * for this dimension and selects it.
     */
    private void setBudgetMappingType(DynamicObject mappingDim) {
        if(mappingDim!=null){
            ComboItem item = new ComboItem();
            // The primary key as a string serves as the item id, the item value and the field
            // value, so the value set below matches the only item.
            String baseDataValue = mappingDim.getPkValue()+"";
            item.setId(baseDataValue);
            item.setCaption(new LocaleString(mappingDim.getString("name")));
            item.setValue(baseDataValue);
            ItemClassTypeEdit control = getView().getControl("mappingdimtype");
            control.setComboItems(Collections.singletonList(item));
            // The dimension's key is read as an entity name. Its metadata type becomes the item
            // type of the mappingdimtype property.
            DynamicObjectType dt = EntityMetadataCache.getDataEntityType(mappingDim.getPkValue().toString());
            ItemClassTypeProp property = (ItemClassTypeProp) getModel().getProperty("mappingdimtype");
            property.setItemType(dt);
            getModel().setValue("mappingdimtype",baseDataValue);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();

        switch (callBackId) {
            case "mappingdim":
                if (MessageBoxResult.Yes.equals(result)) {
                    // On Yes the model already holds the new dimension, so it is applied and the
                    // entry is cleared.
                    DynamicObject mappingDim = (DynamicObject) getModel().getValue("mappingdim");
                    changeMappingDim(mappingDim);
                } else {
                    // Any other answer restores the cached old key between beginInit and endInit.
                    // The entry and type combo stay as they were.
                    String mappingDimId = getPageCache().get(PAGE_CACHE_MAPPING_DIM_ID);
                    getModel().beginInit();
                    getModel().setValue("mappingdim",mappingDimId);
                    getView().updateView("mappingdim");
                    getModel().endInit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String key = args.getProperty().getName();
        switch (key) {
            // 切换映射维度，过滤只显示基础资料模型
            case "mappingdim":{
                // The dimension lookup lists only records whose modeltype is BaseFormModel. Its
                // close callback sends the pick to closedCallBack, which checks for an existing
                // mapping bill.
                QFilter modelTypeFilter = new QFilter("modeltype", "=", "BaseFormModel");
                ListShowParameter parameter = (ListShowParameter) args.getFormShowParameter();
                parameter.getListFilterParameter().getQFilters().add(modelTypeFilter);
                parameter.setCloseCallBack(new CloseCallBack(this,"mappingdim"));
                break;
            }
            case "mappingvalue":{
                DynamicObjectCollection mappingEntry = getModel().getEntryEntity("budgetmappingentry");
                // Collects the ids of mapping values already in the entry. The "not in" filter
                // hides them, so the same record can't be picked for two rows; rows without a
                // value are ignored.
                Set<Long> mappingValueIdSet = mappingEntry.stream().filter(dyn-> dyn.getDynamicObject("mappingvalue")!=null).map(dyn -> dyn.getDynamicObject("mappingvalue").getLong("id")).collect(Collectors.toSet());
                ((ListShowParameter)args.getFormShowParameter()).setMultiSelect(true);
                QFilter selectedFilter = new QFilter("id", "not in", mappingValueIdSet);
                ListShowParameter parameter = (ListShowParameter) args.getFormShowParameter();
                parameter.getListFilterParameter().getQFilters().add(selectedFilter);
                parameter.setCloseCallBack(new CloseCallBack(this,"mappingvalue"));
                break;
            }
            case "budgetitem":{
                ListShowParameter parameter = (ListShowParameter) args.getFormShowParameter();
                // Only a close callback is set, so the picks reach closedCallBack to be sorted and
                // spread across rows.
                parameter.setCloseCallBack(new CloseCallBack(this,"budgetitem"));
                break;
            }

        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 保存时自动提交并审核
        if (StringUtils.equals(operateKey, "save") && afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // 提交单据
            OperationResult submitResult = OperationServiceHelper.executeOperate("submit", getModel().getDataEntityType().getName(), new Object[]{getModel().getDataEntity(true).getPkValue()}, OperateOption.create());
            if (!submitResult.isSuccess()) {
                getView().showOperationResult(submitResult);
                return;
            }
            // 审核单据
            OperationResult auditResult = OperationServiceHelper.executeOperate("audit",getModel().getDataEntityType().getName(),new Object[]{getModel().getDataEntity(true).getPkValue()},OperateOption.create());
            if (!auditResult.isSuccess()) {
                getView().showOperationResult(auditResult);
            }
        }
    }
}
