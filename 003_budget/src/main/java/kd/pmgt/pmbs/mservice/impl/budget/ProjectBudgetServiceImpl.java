/*
 * Implements the project budget service for one bill. It finds the bill registration whose
 * condition matches, loads that registration's control-field entries, resolves the operation and
 * the budget action configured for it, and packs all of these into a BudgetParam. validateBudget
 * hands that param to BudgetBizServiceImpl and returns its result; updateBudget runs the
 * write-back the same way inside a transaction handle. When nothing is registered, validation
 * reports no control and update does nothing. Configuration errors, such as several matching
 * registrations or an operation with no budget rule, surface as KDBizException.
 */
package kd.pmgt.pmbs.mservice.impl.budget;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.pmgt.pmbs.business.budget.ProjectCloudFunctionHelper;
import kd.pmgt.pmbs.common.budget.BudgetParam;
import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;
import kd.pmgt.pmbs.common.utils.budget.BudgetValidateResult;
import kd.pmgt.pmbs.mservice.budget.ProjectBudgetService;

/**
 * 项目云的预算适配类
 */
public class ProjectBudgetServiceImpl implements ProjectBudgetService {
    private static final Log logger = LogFactory.getLog(ProjectBudgetServiceImpl.class);

    /**
     * 校验预算
     *
     * @param bill         当前单据数据
     * @param operationKey 调用的操作，如果operationKey不为空的情况下，使用操作参数进行预算的扣减
     */
    @Override
    public Object validateBudget(DynamicObject bill, String operationKey) {
        //预算校验结果
        BudgetValidateResult result = new BudgetValidateResult();
        //初始化预算相关参数
        BudgetParam budgetParam = initBudgetParam(bill, operationKey);
        // null means the bill type has no usable registration, so it is treated as uncontrolled
        // rather than as an error, and both flags are set to false explicitly.
        if (budgetParam == null) {
            //没有相关的配置信息
            result.setOutOfControl(false);
            result.setOutOfRemind(false);
            return result;
        }
        return new BudgetBizServiceImpl().validateBudget(budgetParam);
    }

    /**
     * 回写预算
     *
     * @param bill         当前单据数据
     * @param operationKey 调用的操作，如果operationKey不为空的情况下，使用操作参数进行预算的扣减
     */
    @Override
    public Object updateBudget(DynamicObject bill, String operationKey) {
        // The write-back runs inside the handle opened by TX.requiresNew. Try-with-resources
        // closes the handle on every path, including the early null return.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                //初始化预算相关参数
                BudgetParam budgetUpdateParam = initBudgetParam(bill, operationKey);
                if (budgetUpdateParam == null) {
                    // With no registration nothing is written, and null is returned, the same as
                    // on success.
                    return null;
                }
                new BudgetBizServiceImpl().updateBudget(budgetUpdateParam);
            } catch (Exception ex) {
                //出现异常时回滚事务
                txHandle.markRollback();
                throw ex;
            }
        }
        return null;
    }


    /**
     * Returns null at three points: no registration rows for the entity, no row whose condition
     * matches, or no control-field registrations. Both callers treat null as "not controlled".
     */
    public BudgetParam initBudgetParam(DynamicObject entityData, String operationKey) {
        String entityNumber = entityData.getDataEntityType().getName();
        QFilter qFilter = new QFilter("fieldtable", "=", entityNumber);
        // These rows are used only for their primary keys; the full registration objects, with
        // formulajson and controltarget, are reloaded by key just below.
        DynamicObject[] regBillData = BusinessDataServiceHelper.load("pmbs_structofbill", "", new QFilter[]{qFilter});

        if (regBillData == null || regBillData.length == 0) {
            return null;
        }

        ProjectCloudFunctionHelper projectCloudFunctionHelper = new ProjectCloudFunctionHelper();

        //此处是单据控制策略注册关联集合
        DynamicObject[] regBillDataInfo = BusinessDataServiceHelper.load(
                Arrays.stream(regBillData).map(DataEntityBase::getPkValue).toArray(),
                EntityMetadataCache.getDataEntityType("pmbs_structofbill"));
        DynamicObject regBillInfo = null;
        int matchCount = 0;
        // Every registration is counted. A row with a blank formula always matches; a row with a
        // formula matches when checkFunctionCondition holds for the bill. regBillInfo keeps the
        // last match. Example: rows A (blank) and B (formula true) give matchCount 2 and fail
        // below, while A alone gives 1.
        for (DynamicObject reg : regBillDataInfo) {
            String formulaJson = reg.getString("formulajson");
            if (StringUtils.isNotBlank(formulaJson)) {
                Boolean result = projectCloudFunctionHelper.checkFunctionCondition(formulaJson, entityData);
                if (result) {
                    //匹配到多个注册关联信息，排除并抛出异常，更改公式设置
                    regBillInfo = reg;
                    matchCount++;
                }
            } else {
                regBillInfo = reg;
                matchCount++;
            }
        }

        if (regBillInfo == null) {
            return null;
        }

        // An ambiguous configuration is rejected instead of picking one row; the message names the
        // bill type's display name.
        if (matchCount > 1) {
            throw new KDBizException(String.format(ResManager.loadKDString("单据：%s，在控制单据注册中存在多个符合准入条件的配置。",
                    "ProjectBudgetServiceImpl_3", "pmgt-pmbs-mservice",
                    new Object[0]), entityData.getDynamicObjectType().getDisplayName().getLocaleValue()));
        }

        //查询控制字段注册
        List<BillFieldTypeEnum> fieldTypes = BillFieldTypeEnum.getEnumsByType("field");
        // Control fields are narrowed to the matched registration through bizunitid, and to the
        // register types whose enum kind is "field".
        qFilter = new QFilter("fieldtable", "=", entityNumber)
                .and("bizunitid", "=", regBillInfo.getPkValue())
                .and("type", "in", fieldTypes.stream().map(ele -> ele.getNumber()).collect(Collectors.toSet()));

        DynamicObject[] regData = BusinessDataServiceHelper.load("pmbs_bgcontrolbizreg", "", new QFilter[]{qFilter});

        if (regData == null || regData.length == 0) {
            return null;
        }

        DynamicObject[] bgControlBizRegArray = BusinessDataServiceHelper.load(Arrays.stream(regData).map(DataEntityBase::getPkValue).toArray(),
                EntityMetadataCache.getDataEntityType("pmbs_bgcontrolbizreg"));

        // Without an operationKey the operation stays null, and BudgetParam is built with it as
        // null.
        Operation entityOperation = null;
        if (operationKey != null) {
            entityOperation = this.getEntityOperation(entityData, operationKey);
        }
        String budgetAction = this.getBudgetAction(entityNumber, operationKey);
        return new BudgetParam(regBillInfo, bgControlBizRegArray, entityData, entityOperation, budgetAction);
    }

    //告知接口-当前单据触发的具体动作-用于确认后续如何进行具体的预算扣减操作
    private Operation getEntityOperation(DynamicObject entityData, String operationKey) {
        // Returns an Operation whose key and name are set only if the entity declares an operation
        // whose key equals operationKey, ignoring case; otherwise an empty Operation comes back.
        // The name comes from the per-language map for the current user's language, and it stays
        // an empty LocaleString when the name is not such a map or lacks that language.
        Operation op = new Operation();
        // 获取操作中文名称
        List<Map<String, Object>> dataEntityOperate = EntityMetadataCache.getDataEntityOperate(entityData.getDynamicObjectType().getName());
        for (Map<String, Object> item : dataEntityOperate) {
            String opKey = item.get("key").toString();
            if (!operationKey.equalsIgnoreCase(opKey)) {
                // 不是指定的操作标识
                continue;
            }
            LocaleString opName = new LocaleString();
            Object name = item.get("name");
            RequestContext ctx = RequestContext.get();
            EnabledLang lang = InteServiceHelper.getUserLang(ctx.getCurrUserId());
            if (name instanceof LinkedHashMap) {
                LinkedHashMap<String, String> nameMap = (LinkedHashMap<String, String>) name;
                for (Map.Entry<String, String> entry : nameMap.entrySet()) {
                    String langKey = entry.getKey();
                    if (!lang.getNumber().equalsIgnoreCase(langKey)) {
                        // 语言不匹配则跳过
                        continue;
                    }
                    opName.setLocaleValue(entry.getValue());
                    break;
                }
            }
            op.setKey(opKey);
            op.setName(opName);
            // The first operation with a matching key wins.
            break;
        }
        return op;
    }

    /**
     * 校验是当前当前单据是请求、审核相关操作，还是审核后相关操作
     */
    protected String getBudgetAction(String entityNumber, String operationKey) {
        // Query is handled on its own path. It only requires that some operation rule set exists
        // for the entity, without checking which rule it holds, and returns the key itself as the
        // action. The handler then runs the same balance check for it as for exec.
        if ("queryProjectBudget".equalsIgnoreCase(operationKey)) {
            // 单据预算查看
            QFilter qFilter = new QFilter("objecttype", "=", entityNumber);
            DynamicObject opBizRuleSet = BusinessDataServiceHelper.loadSingle("bos_opbizruleset", "",
                    new QFilter[]{qFilter});

            if (opBizRuleSet == null) {
                // 此单据未进行预算注册配置，无法进行预算查看。请联系系统管理员进行配置。
                throw new KDBizException(ResManager.loadKDString(
                        "此单据未进行预算注册配置，无法进行预算查看。请联系系统管理员进行配置。",
                        "ProjectBudgetServiceImpl_2", "pmgt-pmbs-mservice",
                        new Object[0]));
            }

            return operationKey;
        }
        // Every other key needs a rule set for this entity whose entry carries the operation key
        // and whose opbizrule is one of the six budget actions. The rule found becomes
        // budgetAction, which the handler's switch dispatches on.
        QFilter objectTypeFilter = new QFilter("objecttype", "=", entityNumber);
        QFilter operationKeyFilter = new QFilter("entryentity.operationkey", "=", operationKey);
        QFilter budgetRuleFilter = new QFilter("opbizrule", "in", Arrays.asList("requestProjectBudget", "execProjectBudget", "returnProjectBudget", "clearProjectBudget",
                "returnAndClearProjectBudget", "requestAndExecProjectBudget"));
        DynamicObject opBizRuleSet = BusinessDataServiceHelper.loadSingle("bos_opbizruleset", "opbizrule",
                new QFilter[]{objectTypeFilter, operationKeyFilter, budgetRuleFilter});

        // No such rule means the operation is not wired to budget deduction, so the call fails
        // instead of guessing an action.
        if (opBizRuleSet == null) {
            throw new KDBizException(ResManager.loadKDString("未配置预算扣减操作。",
                    "ProjectBudgetServiceImpl_1", "pmgt-pmbs-mservice",
                    new Object[0]));
        }
        // 返回当前扣减类型
        //requestProjectBudget：申请扣占预算,execProjectBudget：执行扣减预算,returnProjectBudget：释放占用预算,clearProjectBudget：冲销执行预算,
        //returnAndClearProjectBudget：释放占用预算和冲销执行预算,requestAndExecProjectBudget：申请扣占预算和执行扣减预算
        return opBizRuleSet.getString("opbizrule");
    }
}
