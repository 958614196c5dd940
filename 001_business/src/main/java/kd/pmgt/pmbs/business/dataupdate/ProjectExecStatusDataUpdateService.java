/*
 * Backfills budget fields on project execution-status records for projects created up to a given
 * time. updateByDate walks each such project and uses getProjectApproval to find its checked
 * approval whose split type is CONTROLANDADJUST. It then loads that project's execution-status
 * record that still has no budget query type. Each budget entry gets the approval's org and budget
 * period plus the record's own budget project id, number and name, and the record takes the
 * approval's split type and PERIOD_BALANCE as its query type. All changed records are saved in one
 * call after the loop, so an exception inside the loop saves none of them.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetCtlModeEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

public class ProjectExecStatusDataUpdateService {
    private static final Log LOG = LogFactory.getLog(ProjectExecStatusDataUpdateService.class);
    public static final String BUDGET_CONTROL_MODE = "budgetcontrolmode";
    /**
     * 期间滚动
     */
    public static final String PERIOD_BALANCE = "periodBalance";

    /**
     * 根据项目创建时间更新之前的预算领用&释放拆分类型和预算查询类型
     */
    public void updateByDate(Date updateDataTime) {
        // A null time means nothing is queried or saved.
        if (updateDataTime == null) {
            return;
        }

        //要保存的数据
        List<DynamicObject> result = new ArrayList<>();

        String projectProps = "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,longnumber," +
                "level,fullname,isleaf,parent,createorg,org,useorg,ctrlstrategy,group,planbegindate,planenddate,prostatus," +
                "proaddress";
        //创建时间过滤
        QFilter createTime = new QFilter("createtime", "<=", updateDataTime);
        // 先查询项目
        DynamicObject[] projects = BusinessDataServiceHelper.load("bd_project", projectProps, new QFilter[]{createTime});
        for (DynamicObject project : projects) {
            DynamicObject projectApproval = getProjectApproval(project);
            if (projectApproval == null) {
                continue;
            }
            QFilter projectFilter = new QFilter("project", QCP.equals, projectApproval.getDynamicObject("pro").getPkValue());
            // Only records whose query type is still blank match; because the query type is set to
            // PERIOD_BALANCE below, a second run with the same time skips records it already
            // updated.
            QFilter queryTypeFilter = new QFilter("budgetquerytype", QCP.equals, "");
            //查询项目执行情况表
            DynamicObject projectExecstatusId = BusinessDataServiceHelper.loadSingle("pmsc_projectexecstatus", "id", new QFilter[]{projectFilter, queryTypeFilter});
            if (projectExecstatusId == null) {
                continue;
            }

            DynamicObject projectExecstatusInfo = BusinessDataServiceHelper.loadSingle(projectExecstatusId.getPkValue(), "pmsc_projectexecstatus");
            DynamicObjectCollection budgetEntries = projectExecstatusInfo.getDynamicObjectCollection("budgetentry");

            DynamicObject org = projectApproval.getDynamicObject("org");
            // A missing org or period is only logged; the null value is still written onto every
            // budget entry below.
            if (org == null) {
                LOG.info("org is null, projectApproval id is : " + projectApproval.getPkValue());
            }
            Date period = projectApproval.getDate("budgetperiod");
            if (period == null) {
                LOG.info("period is null, projectApproval id is : " + projectApproval.getPkValue());
            }
            // The budget project values come from the execution-status record itself, so every
            // entry receives the same id, number and name as its parent.
            long budgetProId = projectExecstatusInfo.getLong("budgetpro");
            String budgetProNumber = projectExecstatusInfo.getString("budgetpronumber");
            String budgetProName = projectExecstatusInfo.getString("budgetproname");
            budgetEntries.forEach(budgetEntry -> {
                budgetEntry.set("undertakeorg", org);
                budgetEntry.set("undertakeperiod", period);
                budgetEntry.set("entryproid", budgetProId);
                budgetEntry.set("entrypronumber", budgetProNumber);
                budgetEntry.set("entryproname", budgetProName);
            });

            projectExecstatusInfo.set("splittype", projectApproval.getString("splittype"));
            projectExecstatusInfo.set("budgetquerytype", PERIOD_BALANCE);
            LOG.info("waiting for updating data id: " + projectExecstatusInfo.getPkValue());
            result.add(projectExecstatusInfo);
        }
        SaveServiceHelper.save(result.toArray(new DynamicObject[0]));
    }

    /**
     * Returns null for a null project or when no approval matches; when several match, the first
     * element of the loaded array is used, in whatever order the load returns them. The first load
     * fetches only ids; the chosen approval is then reloaded with every field of
     * pmas_pro_approval, so that org, budgetperiod, splittype and pro are available to
     * updateByDate.
     */
    private DynamicObject getProjectApproval(DynamicObject project) {
        if (project == null) {
            return null;
        }
        QFilter projectFilter = new QFilter("pro", QCP.equals, project.getPkValue());
        QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
        QFilter splitTypeFilter = new QFilter("splittype", QCP.equals, BudgetCtlModeEnum.CONTROLANDADJUST.getValue());
        DynamicObject[] projectApprovalArray = BusinessDataServiceHelper.load("pmas_pro_approval", "id",
                new QFilter[]{projectFilter, billStatusFilter, splitTypeFilter});
        if (projectApprovalArray.length == 0) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(projectApprovalArray[0].getPkValue(), EntityMetadataCache.getDataEntityType("pmas_pro_approval"));
    }
}
