/*
 * Persists the rows scanned by an early-warning scheme as pmbs_warnmessage records keyed by source
 * row id. writeOut loads the scheme's existing messages for the batch and gathers the scheme's
 * other messages for deletion. It fills the message template for each row through getValue and
 * stamps each message with the level and enable flag of the scheme's approved, enabled
 * pmbs_warnmonitor record. New messages are then saved, matched ones updated, and the gathered
 * ones deleted.
 */
package kd.pmgt.pmbs.formplugin.warn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringTemplateParser;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.DefaultEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * 实现接口 IEarlyWarnWriteOut，实现预警方案的扫描数据自定义保存逻辑。
 */
public class CommonWarnMessageWriteOut implements IEarlyWarnWriteOut {

    /**
     * 写入预警信息的输出方法实现及扩展点
     * @param list       一批数据
     * @param context    预警上下文对象
     */
    @Override
    public void writeOut(DynamicObjectCollection list, EarlyWarnContext context) {
        WarnSchedule schedule = context.getWarnSchedule();
        EarlyWarnElement elem = context.getEarlyWarn();
        String dsId = elem.getDataSourceId();
        // Ids of the batch rows; once the ids that already have a message are removed below, the
        // set holds the ids to create.
        Set<String> dataIds = list.stream().map(o -> o.getString("id")).collect(Collectors.toSet());
        // 1.准备要更新的预警消息信息
        QFilter q1 = new QFilter("warnsolution.id", "=", schedule.getId());
        QFilter q2 = new QFilter("dataid", "in", dataIds);
        QFilter q3 = new QFilter("datasource", "=", dsId);
        DynamicObject[] updateWarnMessages = BusinessDataServiceHelper
                .load("pmbs_warnmessage", "createtime,message,enable,project,dataid,warnlevel", new QFilter[]{q1, q2, q3});

        Set<String> existWarnIdSet = Arrays.stream(updateWarnMessages).map(o -> o.getString("dataid")).collect(Collectors.toSet());
        // Several messages may share a dataid; only the first of each group is reused below.
        Map<String, List<DynamicObject>> dataIdToWarnMap = Arrays.stream(updateWarnMessages).collect(Collectors.groupingBy(o -> o.getString("dataid")));
        //dataIds剩下的为要新增的dataid
        dataIds.removeAll(existWarnIdSet);
        // 2.准备要删除的预警信息ids
        q2 = new QFilter("dataid", "not in", existWarnIdSet);
        // This is loaded before any save and is filtered by scheme only, not by data source, so
        // messages created in this call are never among those deleted.
        DynamicObject[] deleteWarnMessages = BusinessDataServiceHelper.load("pmbs_warnmessage", "", new QFilter[]{q1,q2});
        Set<Object> deleteWarnIdSet = Arrays.stream(deleteWarnMessages).map(DataEntityBase::getPkValue).collect(Collectors.toSet());
        // 3.准备预警消息模板参数值
        WarnMessageConfig messageConfig = schedule.getMessageConfig();
        boolean mergeSendMessage = messageConfig.isMergeSendMessage();
        String templateMessage;
        // The merge-send setting picks the template; the macro scan and the per-row fill both use
        // this same text.
        if (mergeSendMessage) {
            templateMessage = messageConfig.getMergeContent();
        } else {
            templateMessage = messageConfig.getSingleContent();
        }
        List<String> messageFields = new ArrayList<>();
        StringTemplateParser parser = new StringTemplateParser();
        // This first pass only records macro names in template order; the returned empty text is
        // discarded.
        parser.parse(templateMessage, macro -> {
            messageFields.add(macro);
            return "";
        });
        // The map is shared across rows, but each row rewrites every macro key before its message
        // is built.
        Map<String, String> fieldToValueMap = new HashMap<>(16);
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_warnmessage");
        List<DynamicObject> updateList = new ArrayList<>(updateWarnMessages.length);
        List<DynamicObject> addList = new ArrayList<>(dataIds.size());
        // 从预警配置里获取预警等级
        q2 = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        q3 = new QFilter("enable", "=", DefaultEnum.YES.getValue());
        // When no approved, enabled monitor exists for this scheme, every message gets an empty
        // level and enable false.
        DynamicObject warnmonitor =
            BusinessDataServiceHelper.loadSingle("pmbs_warnmonitor", "enable,warnlevel", new QFilter[] {q2, q1, q3});
        String warnLevel = "";
        boolean enable = false;
        if (warnmonitor != null) {
            warnLevel = warnmonitor.getString("warnlevel");
            enable = warnmonitor.getBoolean("enable");
        }
        // One timestamp serves the whole batch.
        Date sendDate = new Date();
        for (DynamicObject data : list) {
            List<DynamicObject> warnDataList = dataIdToWarnMap.get(data.getString("id"));
            DynamicObject warnMessage;
            // An existing message keeps its stored project, datasource and dataid; only level,
            // message, enable and createtime change.
            if (warnDataList != null && !warnDataList.isEmpty()) {
                warnMessage = warnDataList.get(0);
                updateList.add(warnMessage);
            } else {
                warnMessage = new DynamicObject(dt);
                warnMessage.set("warnsolution", schedule.getId());
                // The pro field is consulted only when the row type lacks project; a type with
                // neither leaves the message's project unset.
                DynamicProperty project = data.getDynamicObjectType().getProperty("project");
                if (project == null) {
                    DynamicProperty pro = data.getDynamicObjectType().getProperty("pro");
                    if (pro != null) {
                        if (data.containsProperty("pro")) {
                            warnMessage.set("project", data.getDynamicObject("pro"));
                        }
                    }
                } else {
                    // The source row's project field gives the project; a row that has only a
                    // pro field gives it through the branch above.
                    if (data.containsProperty("project")) {
                        warnMessage.set("project", data.getDynamicObject("project"));
                    }
                }
                warnMessage.set("datasource", dsId);
                warnMessage.set("dataid", data.getString("id"));
                addList.add(warnMessage);
            }
            for (String field : messageFields) {
                // A macro such as project.name becomes [project, name] and is resolved through the
                // nested object by getValue.
                String[] arr = StringUtils.split(field, ".");
                Object objValue = getValue(data, arr);
                String value = objValue == null ? "" : objValue.toString();
                fieldToValueMap.put(field, value);
            }
            String parseMessage = parser.parse(templateMessage, macro -> fieldToValueMap.get(macro));
            warnMessage.set("warnlevel", warnLevel);
            warnMessage.set("message", parseMessage);
            warnMessage.set("enable", enable);
            warnMessage.set("createtime", sendDate);
        }
        SaveServiceHelper.save(addList.toArray(new DynamicObject[addList.size()]));
        SaveServiceHelper.update(updateList.toArray(new DynamicObject[updateList.size()]));
        if (deleteWarnIdSet != null) {
            DeleteServiceHelper.delete(dt, deleteWarnIdSet.toArray());
        }
    }

    /**
     * 获取字符串值
     */
    protected String getValue(DynamicObject data, String[] arr) {
        // Each DynamicObject value recurses on the remaining segments, and other values become
        // strings; a path ending on an object, such as [project], recurses with no segments and
        // yields an empty string.
        if (null == arr || arr.length == 0) {
            return "";
        }
        Object obj = data.get(arr[0]);
        if (obj instanceof DynamicObject) {
            return getValue((DynamicObject) obj, Arrays.copyOfRange(arr, 1, arr.length));
        } else {
            String valueStr = StringUtil.toSafeString(obj);
            // Java prints a BigDecimal zero of scale 10 as 0E-10; that text is shown as 0.00
            // instead.
            if (StringUtils.equals(valueStr, "0E-10")) {
                valueStr = "0.00";
            }
            return valueStr;
        }
    }

}
