/*
 * Limits project kind choices in list filters to enabled leaf entries of bd_projectkind, either by
 * filling a common filter column's combo items or by adding the same two conditions to an F7
 * selection event.
 */
package kd.pmgt.pmbs.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListFilterHelper {
    /**
     * 初始化项目种类公共过滤条件
     *
     * @param args
     * @param kindName
     */
    public static void projectKindeFilter(FilterContainerInitArgs args, String kindName) {
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn fc : filterColumnList) {

            // Only the column whose field name equals kindName is filled, and that column is
            // assumed to be a CommonFilterColumn; kindName must not be null.
            if (kindName.equals(fc.getFieldName())) {
                QFilter enableFilter = new QFilter("enable", "=", "1");
                QFilter leafFilter = new QFilter("isleaf", "=", Boolean.TRUE);
                // Only the name property is loaded, and only for rows where enable is "1" and
                // isleaf is true.
                DynamicObject[] kinds = BusinessDataServiceHelper.load("bd_projectkind", "name", new QFilter[]{enableFilter, leafFilter});

                List<ComboItem> combos = new ArrayList<>(10);
                for (DynamicObject kind : kinds) {
                    ComboItem item = new ComboItem();
                    // Id and value are both the primary key as a string, so choosing an item
                    // filters by kind id while the caption shows the name.
                    item.setId(String.valueOf(kind.getPkValue()));
                    item.setCaption(new LocaleString(kind.getString("name")));
                    item.setValue(String.valueOf(kind.getPkValue()));
                    combos.add(item);
                }
                ((CommonFilterColumn)fc).setComboItems(combos);
            }
        }
    }

    /**
     * 项目种类过滤
     *
     * @param event
     */
    public static void beforeProjectKindSelect(BeforeFilterF7SelectEvent event) {
        // The F7 is pointed at bd_projectkind keyed by id, and the two conditions are added to the
        // event's existing filters rather than replacing them.
        event.setRefEntityId("bd_projectkind");
        event.setRefPropKey("id");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter leafFilter = new QFilter("isleaf", "=", Boolean.TRUE);
        event.getQfilters().add(enableFilter);
        event.getQfilters().add(leafFilter);
    }

}
