/*
 * Fills a tree entry grid with the selectable fields of a bill so the user can pick one and hand
 * it back to the opening form. When new data is created, the bill number, the bill name, an
 * optional field type and an optional comma-separated exclusion list are read from the custom
 * parameters. The bill's runtime metadata is then loaded. A root row for the bill is added,
 * followed by one child row per top-level field that passes the filters. A Donothing operation
 * returns the current row to the parent and closes the view, but it refuses the root row and an
 * empty selection.
 */
package kd.pmgt.pmbs.formplugin.supervision;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.pmgt.pmbs.formplugin.AbstractPmbsFormPlugin;

public class FieldSelectF7Plugin extends AbstractPmbsFormPlugin {
    /**
     * Custom parameter keys, public so the opening form can set them; FIELD_TYPE and
     * FIELD_NOT_SHOW may be blank, which disables their filter.
     */
    public static final String BILL_NUMBER = "billNumber";
    public static final String BILL_NAME = "billName";
    public static final String FIELD_TYPE = "filetype";
    public static final String FIELD_NOT_SHOW = "filenotshow";

    private static final String TREE_ENTRY_ENTITY = "treeentryentity";

    @Override
    public void afterCreateNewData(EventObject e) {
        initTreeEntity();
    }

    private void initTreeEntity() {
        String billNumber = (String) this.getView().getFormShowParameter().getCustomParam(BILL_NUMBER);
        String billName = (String) this.getView().getFormShowParameter().getCustomParam(BILL_NAME);
        String fieldType = (String) this.getView().getFormShowParameter().getCustomParam(FIELD_TYPE);
        EntityMetadata entityMeta;
        try {
            // The form id is resolved from the bill number before the entity metadata is read; any
            // failure in this block, including an unknown bill, becomes a generic business
            // exception, and the original cause is not attached.
            entityMeta = (EntityMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(billNumber, MetaCategory.Form), MetaCategory.Entity);
            MainEntity rootEntity = entityMeta.getRootEntity();
            // Only the root entity's items are walked, so fields that live inside entry entities
            // are never listed.
            List<EntityItem<?>> items = rootEntity.getItems();
            // The root row is created before any child row, and returnDataToParent expects it at
            // index 0.
            int newEntryRow = this.getModel().createNewEntryRow(TREE_ENTRY_ENTITY);
            DynamicObject rootDy = this.getModel().getEntryRowEntity(TREE_ENTRY_ENTITY, newEntryRow);
            rootDy.set("number", billNumber);
            rootDy.set("name", billName);
            rootDy.set("fullnumber", billNumber);
            rootDy.set("fullname", billName);
            // Empty parent number and name make each child's full number and full name equal its
            // own key and name.
            initTreeEntryEntity(items, rootDy, "", "", fieldType);
            // Rows were added through the model, so the grid is refreshed and then shown expanded
            // with dragging turned off.
            this.getView().updateView(TREE_ENTRY_ENTITY);
            TreeEntryGrid treeEntryGrid = (TreeEntryGrid) this.getControl(TREE_ENTRY_ENTITY);
            treeEntryGrid.setCollapse(false);
            treeEntryGrid.setDroppable(false);
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("获取单据字段信息失败，请检查单据。", "FieldSelectF7Plugin_3",
                "pmgt-pmbs-formplugin", new Object[0]));
        }
    }

    private void initTreeEntryEntity(List<EntityItem<?>> properties, DynamicObject parentDy, String parentNum,
                                     String parentName, String fieldType) {
        Iterator<EntityItem<?>> iterator = properties.iterator();
        // The exclusion list holds full numbers and is matched exactly against fullNum, so an
        // entry of a.b hides only that path.
        String fieldNotShow = (String) this.getView().getFormShowParameter().getCustomParam(FIELD_NOT_SHOW);
        List<String> notShowFields = null;
        if (StringUtils.isNotBlank(fieldNotShow)) {
            notShowFields = Arrays.asList(fieldNotShow.split(","));
        }
        while (iterator.hasNext()) {
            EntityItem<?> property = iterator.next();
            String number = property.getKey();
            LocaleString displayName = property.getName();
            String propertyType = property.getClass().getName();
            // Items with no key or no name can be neither shown nor returned, so they are skipped.
            if (number == null || displayName == null) {
                continue;
            }
            // Entry entities are not offered as choices, and their fields are not descended into.
            if (property instanceof EntryEntity) {
                continue;
            }
            if (StringUtils.isNotBlank(fieldType)) {
                // 必须严格相等，因为普通字段是其父类
                if (!StringUtils.equals(fieldType, propertyType)) {
                    continue;
                }
            }
            String name = displayName.getLocaleValue();
            // For a parent number p and key f the full number is p.f, and at top level it is just
            // f; full names are built the same way.
            String fullNum = this.getFullName(number, parentNum);
            String fullName = this.getFullName(name, parentName);
            if (notShowFields != null && notShowFields.contains(fullNum)) {
                continue;
            }
            // Each accepted item gets its own row, whose pid is the root row's id; that link
            // places it under the root in the tree, and type keeps the class name for the caller.
            int newEntryRow = this.getModel().createNewEntryRow(TREE_ENTRY_ENTITY);
            DynamicObject child = this.getModel().getEntryRowEntity(TREE_ENTRY_ENTITY, newEntryRow);
            child.set("pid", parentDy.getString("id"));
            child.set("number", number);
            child.set("name", name);
            child.set("fullnumber", fullNum);
            child.set("fullname", fullName);
            child.set("type", propertyType);
        }
    }

    /**
     * Joins with a dot unless parent is null or empty: (code, bill) gives bill.code, while (code,
     * empty) gives code.
     */
    private String getFullName(String curText, String parent) {
        String fullText;
        if (StringUtils.isEmpty(parent)) {
            fullText = curText;
        } else {
            fullText = String.format("%s.%s", parent, curText);
        }
        return fullText;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only an operation whose source is a Donothing instance triggers the return; other
        // operations pass through.
        if (afterDoOperationEventArgs.getSource() instanceof Donothing) {
            returnDataToParent();
        }
    }

    private void returnDataToParent() {
        // Index 0 is the bill's root row and -1 means no row is current; any other index is a
        // field row.
        int index = this.getModel().getEntryCurrentRowIndex(TREE_ENTRY_ENTITY);
        if (index == 0) {
            this.getView().showTipNotification(
                ResManager.loadKDString("不可选择根节点。", "FieldSelectF7Plugin_1", "pmgt-pmbs-formplugin", new Object[0]));
        } else if (index == -1) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请选择一个字段。", "FieldSelectF7Plugin_2", "pmgt-pmbs-formplugin", new Object[0]));
        } else {
            // The whole row, with number, name, full paths and type, is handed to the parent
            // before the selector closes.
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(TREE_ENTRY_ENTITY, index);
            this.getView().returnDataToParent(entryRowEntity);
            this.getView().close();
        }

    }

}
