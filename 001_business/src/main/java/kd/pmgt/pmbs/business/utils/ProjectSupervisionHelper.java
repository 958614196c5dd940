/*
 * Derives warning-light statuses for delivery work items and for whole projects, and builds
 * queries for supervision finish records and work items. getItemWarnLight compares dates by
 * calendar day in the system zone to pick one of four statuses: not finished, overdue unfinished,
 * finished on time or finished late. getProjectWarnLight counts those statuses over visible,
 * non-deleted entries and picks one by fixed priority. The two filter methods build queries for a
 * work item's finish records and for a project's work items.
 */
package kd.pmgt.pmbs.business.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.enums.SupervisionIdentTypeEnum;
import kd.pmgt.pmbs.common.enums.supervision.FinishStatusWarningEnum;

public class ProjectSupervisionHelper {
    //获取项目交付成果工作项预警灯状态字段
    public static String getItemWarnLight(Date estimateEndTime, Date actualEndTime) {
        // With no actual end date the item is unfinished, and today's date decides whether it is
        // overdue.
        if (actualEndTime == null) {
            Date currDate = new Date();
            // Converting to a LocalDate in the system zone drops the time of day, so only calendar
            // days are compared.
            LocalDate localDateOfCurr = ZonedDateTime.ofInstant(currDate.toInstant(), ZoneId.systemDefault()).toLocalDate();
            if (estimateEndTime == null) {
                //未设置计划完成时间 且实际完成时间为空    未完成
                return FinishStatusWarningEnum.NOTFINISH.getValue();
            } else {
                LocalDate localDateOfEstimate = ZonedDateTime.ofInstant(estimateEndTime.toInstant(), ZoneId.systemDefault()).toLocalDate();
                // The due day itself still counts as on time. Example: due on the 10th and today
                // is the 10th gives not finished; today is the 11th gives overdue unfinished.
                if (localDateOfCurr.isBefore(localDateOfEstimate) || localDateOfCurr.equals(localDateOfEstimate)
                ) {
                    return FinishStatusWarningEnum.NOTFINISH.getValue();
                } else {
                    //当前时间超计划完成时间 且实际完成时间为空    逾期未完成
                    return FinishStatusWarningEnum.OVERDUENOTFINISH.getValue();
                }
            }
        } else if (estimateEndTime == null) {
            //实际完成时间不为空 && 未设置计划时间      按时完成
            return FinishStatusWarningEnum.ONTIMEFINISH.getValue();
        } else {
            //实际完成时间不为空 && 设置计划时间  计算是否延期
            LocalDate localDateOfEstimate = ZonedDateTime.ofInstant(estimateEndTime.toInstant(), ZoneId.systemDefault()).toLocalDate();
            // An actual end with no planned date is treated as finished on time; with both dates
            // set, finishing on the due day is on time and finishing the day after is late.
            LocalDate localDateOfActual = ZonedDateTime.ofInstant(actualEndTime.toInstant(), ZoneId.systemDefault()).toLocalDate();
            if (localDateOfActual.isBefore(localDateOfEstimate) || localDateOfActual.equals(localDateOfEstimate)
            ) {
                //实际完成时间计划完成时间前  按时完成
                return FinishStatusWarningEnum.ONTIMEFINISH.getValue();
            } else {
                //实际完成时间计划完成时间后  逾期完成
                return FinishStatusWarningEnum.OVERDUEFINISH.getValue();
            }

        }
    }

    //获取项目预警灯状态字段
    public static String getProjectWarnLight(DynamicObjectCollection entryEntity) {
        // A null or empty collection gives an empty string, while a set of rows that fits no rule
        // gives null.
        if (entryEntity == null || entryEntity.isEmpty()) {
            return "";
        }

        Map<String, Integer> warnStatusMap = new HashMap<>();
        int allShowData = 0;
        for (DynamicObject entryObj : entryEntity) {
            boolean isHiddenData = entryObj.getBoolean("hiddendata");
            boolean isDeleted = entryObj.getBoolean("deleted");
            // Hidden and deleted rows are excluded from both the status counts and the total used
            // for the grey check.
            if (isHiddenData || isDeleted) {
                continue;
            }
            allShowData++;
            String warnStatusValue = entryObj.getString("itemwarninglight");
            Integer statusCount = warnStatusMap.get(warnStatusValue);
            if (statusCount == null) {
                statusCount = 1;
                warnStatusMap.put(warnStatusValue, statusCount);
            } else {
                statusCount = statusCount + 1;
                warnStatusMap.put(warnStatusValue, statusCount);
            }
        }
        //各预警灯状态的数量，未出现的为null
        Integer redLights = warnStatusMap.get(FinishStatusWarningEnum.OVERDUENOTFINISH.getValue());
        Integer yellowLights = warnStatusMap.get(FinishStatusWarningEnum.OVERDUEFINISH.getValue());
        Integer greenLights = warnStatusMap.get(FinishStatusWarningEnum.ONTIMEFINISH.getValue());
        Integer greyLights = warnStatusMap.get(FinishStatusWarningEnum.NOTFINISH.getValue());

        // Priority is red, then yellow, then green, then grey, and a count is stored only once it
        // reaches 1, so the zero checks never decide. Grey needs every visible row to be
        // unfinished: 2 grey rows out of 3 visible rows, with the third in an unlisted status,
        // fall through to null.
        if (redLights != null && redLights > 0) {
            // 有逾期未完成            项目预警灯红灯
            return FinishStatusWarningEnum.OVERDUENOTFINISH.getValue();
        } else if ((redLights == null || redLights == 0)
                && (yellowLights != null && yellowLights > 0)
        ) {
            //无逾期未完成  有逾期完成   项目预警灯黄灯
            return FinishStatusWarningEnum.OVERDUEFINISH.getValue();
        } else if ((redLights == null || redLights == 0)
                && (yellowLights == null || yellowLights == 0)
                && (greenLights != null && greenLights > 0)
        ) {
            //无逾期(未)完成  有按时完成   绿灯
            return FinishStatusWarningEnum.ONTIMEFINISH.getValue();
        } else if (greyLights != null && greyLights == allShowData) {
            //都为未完成            灰灯
            return FinishStatusWarningEnum.NOTFINISH.getValue();
        }
        // Also reached when every row is hidden or deleted, because no grey count then equals a
        // total of zero.
        return null;
    }


    public static DynamicObject[] getEffectiveSupervisionFinishRecordByWorkItem(Object workItemId, Object supervisionFinishId) {
        QFilter filter = new QFilter("workitem", "=", workItemId);
        //已审核且标识非未核定
        QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        QFilter identFilter = new QFilter("identificationtype", "!=", SupervisionIdentTypeEnum.UNAUDIT.getValue());
        filter.and(statusFilter).and(identFilter);
        //当前完成单也一并计入
        if (supervisionFinishId != null) {
            // The OR adds the current finish record by id, so it is included even before it is
            // checked or identified. The load fetches only the listed fields, sorted by
            // `actualendtime`.
            filter.or("id", "=", supervisionFinishId);
        }
        //按实际完成时间排序
        return BusinessDataServiceHelper.load("pmfs_supervisionfinish", "billno,sysbill,bizbillno,bizbillid,actualendtime", new QFilter[]{filter}, "actualendtime");
    }

    public static QFilter getWorkItemFilterByProject(Object projectId) {
        QFilter projectFilter = new QFilter("project", "=", projectId);
        // Comparing with `!= true` rather than `= false` is what lets rows whose flag is unset
        // stay in the result.
        QFilter deleteFilter = new QFilter("deleted", "!=", true);
        QFilter hideFilter = new QFilter("hiddendata", "!=", true);
        return projectFilter.and(deleteFilter).and(hideFilter);
    }
}
