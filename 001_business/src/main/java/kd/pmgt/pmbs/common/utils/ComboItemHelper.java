/*
 * Finds the caption of a combo field value from entity metadata. It walks from the main entity
 * type down to an entry and, optionally, a sub-entry type, finds the field there and reads the
 * caption mapped to the value.
 */
package kd.pmgt.pmbs.common.utils;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;

/**
 * 下拉列表字段的选项名称，取自实体元数据
 */
public class ComboItemHelper {

    /**
     * 取下拉字段某个值的显示名称
     *
     * @param entityId      实体标识
     * @param entryKey      分录标识，字段在单据头时为空
     * @param subEntryKey   子分录标识，字段不在子分录时为空
     * @param comboFieldKey 下拉字段标识
     * @param value         下拉值
     * @return 显示名称；字段或选项不存在时返回空串
     */
    public static String getName(String entityId, String entryKey, String subEntryKey, String comboFieldKey, String value) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityId);
        DynamicObjectType type = mainType;
        if (entryKey != null) {
            type = getEntryType(type, entryKey);
        }
        // The sub-entry is looked up under whichever type was reached, so with no entryKey it is
        // looked up directly on the header type.
        if (type != null && subEntryKey != null) {
            type = getEntryType(type, subEntryKey);
        }
        // A missing entry or sub-entry leaves type null. That, like a null value, returns an empty
        // string rather than throwing.
        if (type == null || value == null) {
            return "";
        }
        IDataEntityProperty property = type.getProperty(comboFieldKey);
        // A field that is missing, or is not a combo field, also returns an empty string.
        if (!(property instanceof ComboProp)) {
            return "";
        }
        String caption = ((ComboProp) property).getItems().get(value);
        return caption == null ? "" : caption;
    }

    private static DynamicObjectType getEntryType(DynamicObjectType parentType, String entryKey) {
        // Only entry properties have an item type. Any other property kind, or an unknown key,
        // gives null to the caller.
        IDataEntityProperty property = parentType.getProperty(entryKey);
        if (property instanceof EntryProp) {
            return ((EntryProp) property).getItemType();
        }
        return null;
    }
}
