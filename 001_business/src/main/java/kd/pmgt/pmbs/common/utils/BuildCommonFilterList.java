/*
 * Turns an entity's query rows into drop-down options for a filter panel. It picks the field that
 * holds the display name, queries id and that field under an optional filter, and maps each row to
 * one option.
 */
package kd.pmgt.pmbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 构建过滤面板的下拉选项
 */
public class BuildCommonFilterList {

    /**
     * 按过滤条件查询实体数据（按 id 倒序，首项与按 "id desc" 取第一条作默认值的调用方一致），每行生成一个下拉选项：值为 id，名称为实体的名称字段
     */
    public static List<ComboItem> buildComboItem(String entityId, QFilter filter) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityId);
        String nameProperty = "name";
        // Basedata types can declare their own name field. Other entity types, and basedata types
        // without one, fall back to "name".
        if (mainType instanceof BasedataEntityType && ((BasedataEntityType) mainType).getNameProperty() != null) {
            nameProperty = ((BasedataEntityType) mainType).getNameProperty();
        }
        // A null filter gives an empty filter array, so every row of the entity is listed.
        QFilter[] filters = filter == null ? new QFilter[0] : new QFilter[]{filter};
        DynamicObjectCollection rows = QueryServiceHelper.query(entityId, "id," + nameProperty, filters, "id desc");
        List<ComboItem> comboItems = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            String id = row.getString("id");
            ComboItem comboItem = new ComboItem();
            // Id and value both hold the row id as text: a row with id 1001 and name Alpha becomes
            // option 1001 with caption Alpha.
            comboItem.setId(id);
            comboItem.setValue(id);
            comboItem.setCaption(new LocaleString(row.getString(nameProperty)));
            comboItems.add(comboItem);
        }
        return comboItems;
    }
}
