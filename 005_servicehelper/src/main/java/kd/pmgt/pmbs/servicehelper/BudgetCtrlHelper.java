/*
 * Wraps calls to the enterprise performance cloud budget services (app "epm", "eb"), which are
 * dispatched through DispatchServiceHelper: budget adjustment, member and cumulative balance
 * queries, and budget request, return and close. The adjustment and query methods follow one
 * pattern. Each runs its remote call in a new transaction, rolls that transaction back and
 * rethrows a KDBizException if the call throws, logs the request and the response, and treats a
 * null response as an error. The request, return and close methods pass only the entity number,
 * the record's primary key as a string and the operation code. getProjectApproval finds the
 * audited approval bill of a project.
 */
package kd.pmgt.pmbs.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetCtrlEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

public class BudgetCtrlHelper {
    private static final Log logger = LogFactory.getLog(BudgetCtrlHelper.class);

    /**
     * Builds the dimmember map, which holds the field keys the adjust service uses to read values
     * from dataEntity, then calls adjustAudio with the entity and the map. A null result is
     * accepted only when type has the same value as BudgetCtrlEnum.CLOSE.
     */
    public static String invokeAdjustInterface(DynamicObject dataEntity,BudgetCtrlEnum type){
        Map<String, Object> dimmember = new HashMap<>(16);

        String  newDimmemNumber,newDimmemName;
        DynamicObject kind;
        // For a project approval bill, the member number and name come from the bill itself and
        // its root project kind is resolved. For any other entity they come from its project
        // reference, which must be non-null, and an empty bd_projectkind object is sent as the
        // root kind.
        if (dataEntity.getDynamicObjectType().getName().equals("pmas_pro_approval")){
            newDimmemNumber = dataEntity.getString("billno");
            newDimmemName = dataEntity.getString("billname");
            kind = dataEntity.getDynamicObject("kind");
            if (kind!=null){
                // 向上查找根项目分类
                kind = BusinessDataServiceHelper.loadSingle(kind.getPkValue(), "bd_projectkind");
                // Follows parent links with one load per level until it reaches a kind with no
                // parent. For example, kind C under B under A ends with kind set to A after two
                // more loads.
                DynamicObject parent = kind.getDynamicObject("parent");
                while(Objects.nonNull(parent)){
                    kind = BusinessDataServiceHelper.loadSingle(parent.getPkValue(), "bd_projectkind");
                    parent = kind.getDynamicObject("parent");
                }
            }
            // The budget amount key depends on the branch: realundertakeamt for approval bills,
            // realdifferenceamt for every other entity.
            dimmember.put("budgetMoney","realundertakeamt");
        }else {
            DynamicObject project = dataEntity.getDynamicObject("project");
            newDimmemNumber = project.getString("number");
            newDimmemName = project.getString("name");
            kind = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_projectkind"));
            dimmember.put("budgetMoney","realdifferenceamt");
        }
        dimmember.put("proRootKind",kind);
        dimmember.put("new_dimmemNumber",newDimmemNumber);
        dimmember.put("new_dimmemName",newDimmemName);
        dimmember.put("userId", RequestContext.get().getUserId());
        // The remaining keys name fields that the remote service reads, and they are the same for
        // both branches.
        dimmember.put("entrytityName","realbudgetentry");
        dimmember.put("budgetitem","realbudgetitem");
        dimmember.put("ebMemberNumKey","realpronumber");
        dimmember.put("proMemberIdKey","realproid");
        dimmember.put("costOrgKey","realundertakeorg");
        dimmember.put("costPeriodKey","realundertakeperiod");
        // Carries the BudgetCtrlEnum value that the result check below also tests for CLOSE.
        dimmember.put("restoreData",type.getValue());
        logger.info("调用企业绩效云“预算调剂单接口：IAdjustExternalInvokeService.adjustAudio”，传递的参数[dimmember]数据为：{}，[dataentity]数据为：{}",dimmember,dataEntity);
        String result;
        // The remote call runs in its own new transaction, separate from the caller's, so a
        // failure marks only that transaction for rollback. Try-with-resources closes the handle
        // before the result is checked.
        try (TXHandle h = TX.requiresNew()){
            try {
                result = (String)DispatchServiceHelper.invokeBizService("epm","eb","IAdjustExternalInvokeService","adjustAudio",new Object[]{dataEntity,dimmember});
            } catch (Exception e) {
                h.markRollback();
                logger.error("调用企业绩效云“预算调剂单接口：IAdjustExternalInvokeService.adjustAudio”时发生异常。错误日志如下：",e);
                // An exception with no message is replaced by a fixed text, so the user never sees
                // a null message; otherwise the message is put into the formatted error text.
                if (e.getMessage() == null) {
                    throw new KDBizException(ResManager.loadKDString("操作失败，调用企业绩效云“预算调剂单接口”返回异常信息为空。", "BudgetCtrlHelper_25", "pmgt-pmbs-servicehelper", new Object[0]));
                }
                throw new KDBizException(String.format(ResManager.loadKDString("调用企业绩效云接口报错：%s。", "BudgetCtrlHelper_29", "pmgt-pmbs-servicehelper", new Object[0]), e.getMessage()));
            }
        }
        logger.info("调用企业绩效云“预算调剂单接口：IAdjustExternalInvokeService.adjustAudio”，接口返回的数据为：{}",result);
        // For example, type CLOSE with a null result returns null to the caller, while any other
        // type with a null result throws.
        if(result==null && !BudgetCtrlEnum.CLOSE.getValue().equals(type.getValue())){
            throw new KDBizException(ResManager.loadKDString("调用企业绩效云“预算调剂单接口”未返回任何数据。","BudgetCtrlHelper_19","pmgt-pmbs-servicehelper",new Object[0]));
        }

        return result;
    }

    /**
     * Queries the current-period balance for one budget model and a list of dimension members. It
     * uses the same transaction, logging and null-result handling as the adjust call, but passes
     * the exception message through unchanged.
     */
    public static String queryMemBalance(Long modelId, List<Map<String, String>> dimmember){
        logger.info("调用企业绩效云“预算项目当期余额接口：BgControlService.queryMemBalance”，传递的参数[dimmember]数据为：{}",dimmember);
        String result;
        try (TXHandle h = TX.requiresNew()){
            try {
                result = (String)DispatchServiceHelper.invokeBizService("epm","eb","BgControlService","queryMemBalance",new Object[]{modelId,dimmember});
            } catch (Exception e) {
                h.markRollback();
                logger.error("调用企业绩效云“预算项目当期余额接口：BgControlService.queryMemBalance”时发生异常。错误日志如下：",e);
                if (e.getMessage() == null) {
                    throw new KDBizException(ResManager.loadKDString("操作失败，调用企业绩效云“预算项目当期余额接口”返回异常信息为空。", "BudgetCtrlHelper_26", "pmgt-pmbs-servicehelper", new Object[0]));
                }
                throw new KDBizException(e.getMessage());
            }
        }
        logger.info("调用企业绩效云“预算项目当期余额接口：BgControlService.queryMemBalance”，接口返回的数据为：{}",result);
        if(result==null){
            throw new KDBizException(ResManager.loadKDString("调用企业绩效云“预算项目当期余额接口”未返回任何数据。","BudgetCtrlHelper_21","pmgt-pmbs-servicehelper",new Object[0]));
        }
        return result;
    }

    /**
     * Cumulative balance query for one model. Its null-result message uses the same resource key
     * as the three-argument overload.
     */
    public static String queryTotalBalances(Long modelId, List<Map<String, String>> dimmember){
        logger.info("调用企业绩效云“预算累计余额接口：OlapDataQueryService.queryTotalBalances”，传递的参数[dimmember]数据为：{}",dimmember);
        String result;
        try (TXHandle h = TX.requiresNew()){
            try {
                result = (String)DispatchServiceHelper.invokeBizService("epm","eb","OlapDataQueryService","queryTotalBalances",new Object[]{modelId,dimmember});
            } catch (Exception e) {
                h.markRollback();
                logger.error("调用企业绩效云“预算累计余额接口：OlapDataQueryService.queryTotalBalances”时发生异常。错误日志如下：",e);
                if (e.getMessage() == null) {
                    throw new KDBizException(ResManager.loadKDString("操作失败，调用企业绩效云“预算累计余额接口”返回异常信息为空。", "BudgetCtrlHelper_27", "pmgt-pmbs-servicehelper", new Object[0]));
                }
                throw new KDBizException(e.getMessage());
            }
        }
        logger.info("调用企业绩效云“预算累计余额接口：OlapDataQueryService.queryTotalBalances”，接口返回的数据为：{}",result);
        if(result==null){
            throw new KDBizException(ResManager.loadKDString("调用企业绩效云“预算累计余额接口”未返回任何数据。","BudgetCtrlHelper_23","pmgt-pmbs-servicehelper",new Object[0]));
        }
        return result;
    }

    /**
     * Overload that also passes busModelId, so the remote service gets three arguments instead of
     * two. Error handling matches the two-argument version except for the text used when the
     * exception has no message.
     */
    public static String queryTotalBalances(Long modelId,Long busModelId, List<Map<String, String>> dimmember){
        logger.info("调用企业绩效云“预算累计余额接口：OlapDataQueryService.queryTotalBalances”，传递的参数[modelId]数据为：{}, 参数[busModelId]数据为：{}, [dimmember]数据为：{}",modelId,busModelId,dimmember);
        String result;
        try (TXHandle h = TX.requiresNew()){
            try {
                result = (String)DispatchServiceHelper.invokeBizService("epm","eb","OlapDataQueryService","queryTotalBalances",new Object[]{modelId,busModelId,dimmember});
            } catch (Exception e) {
                h.markRollback();
                logger.error("调用企业绩效云“预算累计余额接口：OlapDataQueryService.queryTotalBalances”时发生异常。错误日志如下：",e);
                if (e.getMessage() == null) {
                    throw new KDBizException(ResManager.loadKDString("操作失败，企业绩效云“预算累计余额接口”返回信息为空。", "BudgetCtrlHelper_24", "pmgt-pmbs-servicehelper", new Object[0]));
                }
                throw new KDBizException(e.getMessage());
            }
        }
        logger.info("调用企业绩效云“预算累计余额接口：OlapDataQueryService.queryTotalBalances”，接口返回的数据为：{}",result);
        if(result==null){
            throw new KDBizException(ResManager.loadKDString("调用企业绩效云“预算累计余额接口”未返回任何数据。","BudgetCtrlHelper_23","pmgt-pmbs-servicehelper",new Object[0]));
        }
        return result;
    }

    /**
     * 预算扣减
     * @param dataEntity
     * @param entityNumber
     * @param registerOp
     * @param isJsonStr
     * @param msg
     */
    public static Object requestBudget(DynamicObject dataEntity, String entityNumber, String registerOp,boolean isJsonStr, String msg){

        // The record's primary key, as a string, is the business id the budget service works with,
        // so dataEntity must have a non-null primary key.
        String bizId = dataEntity.getPkValue().toString();
        // Unlike the adjust and query methods, this call has no new transaction and no catch
        // block, so any exception from the service reaches the caller unchanged; msg is used only
        // for logging.
        String result = (String)DispatchServiceHelper.invokeBizService("epm","eb","BgControlService","requestBudget",new Object[]{entityNumber,bizId,registerOp,isJsonStr});
        logger.info("操作信息：{}，接口返回的数据为：{}",msg, result);
        // A null response throws with registerOp formatted into the message; otherwise the string
        // is returned as an Object.
        if(result==null){
            throw new KDBizException(String.format(ResManager.loadKDString("操作：%s，调用企业绩效云“预算扣减接口”未返回任何数据。","BudgetCtrlHelper_28","pmgt-pmbs-servicehelper",new Object[0]),registerOp));
        }else{
            return result;
        }
    }

    /**
     * 预算返还
     * @param dataEntity
     * @param entityNumber
     * @param registerOp
     */
    public static void returnBudget(DynamicObject dataEntity, String entityNumber, String registerOp,String msg){
        String bizId = dataEntity.getPkValue().toString();
        logger.info("操作信息：{}",msg);
        // The service's return value is discarded, so only an exception from the call signals
        // failure.
        DispatchServiceHelper.invokeBizService("epm","eb","BgControlService","returnBudget",new Object[]{entityNumber,bizId,registerOp});

    }

    /**
     * 预算关闭
     * @param dataEntity
     * @param entityNumber
     * @param registerOp
     * @param msg
     */
    public static void closeBudget(DynamicObject dataEntity, String entityNumber, String registerOp,String msg){
        String bizId = dataEntity.getPkValue().toString();
        logger.info("操作信息：{}",msg);
        // Same call shape as returnBudget but targets closeBudget, and nothing is returned.
        DispatchServiceHelper.invokeBizService("epm","eb","BgControlService","closeBudget",new Object[]{entityNumber,bizId,registerOp});

    }

    /**
     * 获取项目已审核的立项数据
     * @param project   项目
     * @return
     */
    public static DynamicObject getProjectApproval(DynamicObject project){
        // Returns null for a null project, and further down when the project has no checked
        // approval bill.
        if (project == null) {
            return null;
        }
        QFilter projectFilter = new QFilter("pro", "=", project.getPkValue());
        QFilter billStatusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        // Only the id field is loaded here, just to find matches. If several checked approvals
        // exist, the first element of the array is used, and no ordering is applied.
        DynamicObject[] projectApprovalArray = BusinessDataServiceHelper.load("pmas_pro_approval",
                "id", new QFilter[] { projectFilter, billStatusFilter });
        if (projectApprovalArray.length == 0) {
            return null;
        }
        // The matched bill is loaded again with its full entity type, so the caller gets all of
        // its fields.
        return BusinessDataServiceHelper.loadSingle(projectApprovalArray[0].getPkValue(),
                EntityMetadataCache.getDataEntityType("pmas_pro_approval"));
    }
}
