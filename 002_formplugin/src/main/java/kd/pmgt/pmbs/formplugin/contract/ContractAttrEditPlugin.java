/*
 * Stops a contract attribute's list model picker from offering models already used in its
 * listconfigentry rows. After a successful save or submit, it pushes whether those rows exist into
 * the isonlist flag of each pmct_conttype record whose contattr points at this attribute.
 * registerListener hooks the listmodel field, so beforeF7Select routes that picker to
 * beforeListModelSelected. afterDoOperation runs on its own: it reads the saved data entity and
 * writes the loaded contract types back through SaveServiceHelper.
 */
package kd.pmgt.pmbs.formplugin.contract;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

/**
 * Edit plugin for a contract attribute. It narrows the list model picker and, after a successful
 * save or submit, updates the isonlist flag on contract types that use this attribute.
 */
public class ContractAttrEditPlugin extends AbstractPmbsBillPlugin
        implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast assumes listmodel is a basedata field, and registering here is what makes
        // beforeF7Select fire for it.
        BasedataEdit listModel = (BasedataEdit) this.getControl("listmodel");
        listModel.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        // Only the listmodel picker is filtered, and events from any other field pass through
        // untouched.
        if (StringUtils.equals(name, "listmodel")) {
            beforeListModelSelected(e);
        }
    }

    /**
     * 清单模型过滤
     *
     * @param e 事件参数
     */
    protected void beforeListModelSelected(BeforeF7SelectEvent e) {
        DynamicObjectCollection entryEntity =
                this.getModel().getEntryEntity("listconfigentry");
        // With no rows there is nothing to exclude, so the picker shows every list model.
        if (entryEntity == null || entryEntity.isEmpty()) {
            return;
        }
        Set<Object> listModelIds = new HashSet<>();
        for (DynamicObject entry : entryEntity) {
            DynamicObject listModel = entry.getDynamicObject("listmodel");
            // Rows whose list model is still blank are skipped, so no null key reaches the filter.
            if (listModel != null) {
                listModelIds.add(listModel.getPkValue());
            }
        }
        // Example: rows pointing at models 10 and 12 add id not in {10, 12}, so neither can be
        // picked again, and duplicate rows add a single id because a set is used.
        if (!listModelIds.isEmpty()) {
            ListShowParameter parameter = (ListShowParameter) e.getFormShowParameter();
            parameter.getListFilterParameter().getQFilters().add(
                    new QFilter("id", "not in", listModelIds));
        }
    }

    /**
     * 操作后
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        // Anything other than a save or submit with a present, successful result leaves contract
        // types alone.
        if (!(StringUtils.equals(operateKey, "save") || StringUtils.equals(operateKey, "submit"))
                || e.getOperationResult() == null || !e.getOperationResult().isSuccess()) {
            return;
        }

        // The saved attribute's primary key finds the contract types, and its listconfigentry rows
        // decide the flag.
        DynamicObject contractAttribute = this.getModel().getDataEntity(true);

        // check contract type usage
        DynamicObject[] contractTypes = BusinessDataServiceHelper.load("pmct_conttype",
                "isonlist", new QFilter[] {
                        new QFilter("contattr", "=",
                                contractAttribute.getPkValue()) });
        // Only isonlist is loaded, so that field is what the later save writes back.
        if (contractTypes != null && contractTypes.length > 0) {
            DynamicObjectCollection listConfigEntry =
                    contractAttribute.getDynamicObjectCollection("listconfigentry");
            // Any row at all turns isonlist on, and an empty collection turns it off.
            if (listConfigEntry != null && listConfigEntry.size() > 0) {
                for (DynamicObject contractType : contractTypes) {
                    contractType.set("isonlist", true);
                }
            } else {
                // When the collection is null, neither branch sets the flag, and the types are
                // saved as loaded.
                if (listConfigEntry != null) {
                    for (DynamicObject contractType : contractTypes) {
                        contractType.set("isonlist", false);
                    }
                }
            }
            SaveServiceHelper.save(contractTypes);
        }
    }
}
