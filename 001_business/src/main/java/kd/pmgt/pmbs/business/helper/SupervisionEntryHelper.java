/*
 * Provides checks and ordering for supervision entry rows, where each row references a stage
 * object under the field name propertyName. The move checks keep a row inside the index range held
 * by rows of its own stage: a row cannot move up from the first index of its stage or down from
 * the last. sortSpvEntry rebuilds the row order, grouping rows by the enabled stages in ascending
 * serial order.
 */
package kd.pmgt.pmbs.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;

/**
 * 项目监管Helper
 */
public class SupervisionEntryHelper {

    /**
     * 是否为同一项目阶段
     * @param selectedRowIndex 选择的行
     */
    public static boolean isSameProjectStage(int[] selectedRowIndex, DynamicObjectCollection spvEntryEntities, String propertyName){
        boolean isSameProjectStage = true;

        // Compares stages by their number. An empty selection counts 0 distinct values, and stages
        // A,A,B count 2, so only a count of exactly 1 returns true.
        long distinctCount = Arrays.stream(selectedRowIndex)
                .boxed()
                .map(spvEntryEntities::get)
                .map(entry -> entry.getDynamicObject(propertyName))
                .map(entry -> entry.getString("number"))
                .distinct()
                .count();

        if (distinctCount != 1){
            isSameProjectStage = false;
        }
        return isSameProjectStage;
    }


    /**
     * 是否允许移动多行
     */
    public static boolean allowEntriesMove(int[] selectedRowIndex, DynamicObjectCollection spvEntryEntities, String propertyName, MoveType moveType) {
        boolean allowMove = true;
        // Stops at the first row that may not move. An empty selection is allowed.
        for (int selectRow : selectedRowIndex) {
            boolean allow = allowEntryMove(selectRow, spvEntryEntities,propertyName, moveType);
            if (!allow){
                allowMove = false;
                break;
            }
        }

        return allowMove;
    }

    /**
     * 是否允许单行移动
     * 同一阶段的分录只能往同一阶段的分录进行移动
     *
     * @param currentRowIndex  被移动行
     * @param spvEntryEntities 分录集合
     * @param propertyName     阶段字段名
     * @param moveType         移动类型
     * @return 是否允许移动
     */
    public static boolean allowEntryMove(int currentRowIndex, DynamicObjectCollection spvEntryEntities, String propertyName, MoveType moveType) {
        // minIndex and maxIndex become the first and last indexes of rows whose stage has the same
        // primary key as the current row.
        int minIndex = -1;
        int maxIndex = -1;
        DynamicObject currentRowData = spvEntryEntities.get(currentRowIndex);
        DynamicObject projectStage = currentRowData.getDynamicObject(propertyName);
        String currentProStagePk = projectStage.getPkValue().toString();

        // With stages A,A,B, row 1 gets minIndex 0 and maxIndex 1. Row 1 can move up, but it
        // cannot move down.
        for (int i = 0; i < spvEntryEntities.size(); i++) {
            String entryProStagePk = spvEntryEntities.get(i).getDynamicObject(propertyName).getPkValue().toString();
            if (StringUtils.equals(currentProStagePk, entryProStagePk)) {
                if (minIndex == -1) {
                    minIndex = i;
                }
                maxIndex = i;
            }
        }

        // The current row is always in its own stage's range, so the -1 starting values never
        // remain here.
        if (MoveType.UP == moveType && currentRowIndex <= minIndex) {
            return false;
        }

        if (MoveType.DOWN == moveType && currentRowIndex >= maxIndex) {
            return false;
        }

        return true;
    }

    /**
     * 按照阶段生成对应集合
     *
     * @param spvEntryEntities 监管组织分录集合
     * @return 排序后的分录集合
     */
    public static List<DynamicObject> sortSpvEntry(String propertyName, DynamicObjectCollection spvEntryEntities) {
        List<DynamicObject> sortedEntities = new ArrayList<>();
        QFilter qFilter = new QFilter("enable", "=", EnableEnum.ENABLE.getValue());
        // Only enabled stages are loaded, ordered by serial ascending, and this order decides the
        // group order.
        DynamicObject[] projectStages = BusinessDataServiceHelper.load("pmbs_projectstage", String.join(",", "id", "number", "name"), new QFilter[]{qFilter}, "serial asc");
        // The outer loop runs over stages, so rows are grouped by stage order and keep their
        // original order within a group. Rows whose stage was not loaded are left out of the
        // result.
        Arrays.stream(projectStages)
                .forEach(projectStage ->
                        spvEntryEntities.forEach(spvEntry -> {
                                    Object spvProjectStagePk = spvEntry.getDynamicObject(propertyName).getPkValue();

                                    if (StringUtils.equals(spvProjectStagePk.toString(), projectStage.getPkValue().toString())) {
                                        sortedEntities.add(spvEntry);
                                    }
                                }
                        )
                );
        return sortedEntities;
    }

    public static enum MoveType {
        UP,
        DOWN
    }
}
