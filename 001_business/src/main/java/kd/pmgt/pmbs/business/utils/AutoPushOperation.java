/*
 * Pushes one source bill to a target bill type through the conversion service, then saves, submits
 * and audits the generated bills, and returns the first one. pushAction runs the steps in the
 * fixed order push, save, submit, audit. Each step opens its own requiresNew transaction and turns
 * a failure into a KDBizException. When save, submit or audit fails, the saved target bills are
 * deleted, and so are the association rows keyed by the source bill id when association tables
 * were given. The state is set once by a constructor: the PushArgs, the source key, the target
 * entity number and the optional association table list.
 */
package kd.pmgt.pmbs.business.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * <p>自动下推带服务端输入参数单据通用工具类</p>
 *
 **/
public class AutoPushOperation {
    private static final Log LOG = LogFactory.getLog(AutoPushOperation.class);
    /**
     * 下推参数
     */
    private PushArgs pushArgs;

    /**
     * 源单主键
     */
    private Object srcBillPk;

    /**
     * 下推单据编码
     */
    private String targetBill;

    /**
     * 下推关联表
     */
    private List<AssociatedTableModel> associatedTableModels;

    /**
     * 构造方法
     * @param srcBillPk 下推源单据主键
     * @param sourceBill
     * @param targetBill
     * @param appId
     * @param ruleId
     * @param associatedTableModels
     */
    public AutoPushOperation(Object srcBillPk, String sourceBill, String targetBill, String appId, String ruleId, List<AssociatedTableModel> associatedTableModels){
        // This constructor requires a non-null source key, non-empty source and target numbers and
        // a non-empty association list; otherwise initPushArgs throws IllegalArgumentException.
        initPushArgs(srcBillPk, sourceBill, targetBill, appId, ruleId, associatedTableModels);
    }

    /**
     * 构造方法
     * @param srcBillPk 下推源单据主键
     * @param sourceBill
     * @param targetBill
     * @param appId
     * @param associatedTableModels
     */
    public AutoPushOperation(Object srcBillPk, String sourceBill, String targetBill, String appId, List<AssociatedTableModel> associatedTableModels){
        // Same rules as above. The rule id is passed as null, so initPushArgs leaves it unset on
        // PushArgs.
        initPushArgs(srcBillPk, sourceBill, targetBill, appId, null, associatedTableModels);
    }

    /**
     * 构造方法
     * @param pushArgs
     * @param srcBillPk
     */
    public AutoPushOperation(PushArgs pushArgs, Object srcBillPk){
        // This constructor takes pushArgs as given and does not set associatedTableModels, so
        // failure cleanup deletes only the pushed bills.
        this.pushArgs = pushArgs;
        this.srcBillPk = srcBillPk;
        // targetBill is read from the given arguments, so pushArgs must be non-null for this
        // constructor.
        this.targetBill = pushArgs.getTargetEntityNumber();
    }

    /**
     * 初始化下推参数
     * @param srcBillPk 下推源单据主键
     * @param sBill 下推源单据标识
     * @param tBill 下推目标单据标识
     * @param appId 下推目标单据应用标识
     * @param ruleId 转换规则id
     */
    private void initPushArgs(Object srcBillPk, String sBill, String tBill, String appId, String ruleId, List<AssociatedTableModel> associatedTableModels) {

        // Every required input is checked before anything is built, so no field is assigned when
        // the arguments are incomplete.
        if (srcBillPk != null && !StringUtils.isEmpty(sBill) && !StringUtils.isEmpty(tBill) && !CollectionUtils.isEmpty(associatedTableModels)) {
            // 下推参数设值
            PushArgs pushArgs = new PushArgs();
            pushArgs.setSourceEntityNumber(sBill);
            pushArgs.setTargetEntityNumber(tBill);
            pushArgs.setHasRight(true);
            pushArgs.setAppId(appId);
            if (ruleId != null) {
                pushArgs.setRuleId(ruleId);
            }
            // The conversion report is requested. pushErrorMsgHandle reads the per-bill fail
            // messages of a failed push from getBillReports.
            pushArgs.setBuildConvReport(true);

            // 下推标识
            List<ListSelectedRow> selectedRows = new ArrayList<>();
            // Exactly one selected row, holding the source bill key, is pushed.
            ListSelectedRow srcBill = new ListSelectedRow(srcBillPk);
            selectedRows.add(srcBill);
            pushArgs.setSelectedRows(selectedRows);

            this.pushArgs = pushArgs;
            this.srcBillPk = srcBillPk;
            this.targetBill = tBill;
            this.associatedTableModels = associatedTableModels;
        } else {
            throw new IllegalArgumentException("auto push operation lose necessary param");
        }
    }

    /**
     * 根据ListSelectedRow自动下推目标单据,并审核
     * @return  下推生成的单据
     * @throws KDBizException 自动下推及提交、审核中涉及错误
     */
    public DynamicObject pushAction()  {

                // 获取目标单据类型
                MainEntityType targetMainType = EntityMetadataCache.getDataEntityType(targetBill);
                // billName is the target entity's localized display name and is used only in
                // messages. The metadata lookup runs before the pushArgs check, so targetBill must
                // already name a valid entity.
                String billName = targetMainType.getDisplayName().getLocaleValue();
                if (pushArgs == null) {
                    throw new KDBizException(String.format(ResManager.loadKDString("自动下推单据/基础资料：%s时，下推参数为空。", "AutoPushOperation_0", "pmgt-pmbs-business"),
                            billName));
                }
                // 下推动作执行
                ConvertOperationResult pushResult = push(billName);
                // 获取下推生成单据
                List<DynamicObject> targetBill = pushResult.loadTargetDataObjects(BusinessDataReader::loadRefence,
                        targetMainType);
                // The whole list is saved, and cleanup removes every saved bill. Submit
                // and audit act on the PKs that were saved successfully. The local targetBill
                // hides the field of the same name.
                if (targetBill != null) {
                    // 常规下推返回list,固定处理第一条数据
                    DynamicObject pushObject = targetBill.get(0);
                    // 执行保存动作
                    OperationResult saveResult = saveOperate(billName, targetBill, pushObject);
                    // 执行提交操作
                    String exceptionMsg = ResManager.loadKDString("自动下推单据/基础资料：%1$s时，提交失败：%2$s", "AutoPushOperation_1", "pmgt-pmbs-business");
                    String logMsg = ResManager.loadKDString("自动下推单据/基础资料：%s时，提交成功。", "AutoPushOperation_13", "pmgt-pmbs-business");
                    // Push, save, submit and audit each commit in their own new transaction. A
                    // later failure therefore cannot roll back earlier steps, and deleteSavedObjects
                    // removes the saved bills instead.
                    executeOperate(billName, pushObject, saveResult, "submit", exceptionMsg, logMsg);
                    // 执行审核操作
                    exceptionMsg = ResManager.loadKDString("自动下推单据/基础资料：%1$s时，审核失败：%2$s", "AutoPushOperation_3", "pmgt-pmbs-business");
                    logMsg = ResManager.loadKDString("自动下推单据/基础资料：%s时，审核成功。", "AutoPushOperation_14", "pmgt-pmbs-business");
                    executeOperate(billName, pushObject, saveResult, "audit", exceptionMsg, logMsg);
                    // The object returned is the first generated bill, which by now is saved,
                    // submitted and audited.
                    return pushObject;
                }

                // null is returned only when the conversion result yields no target list; then
                // nothing is saved.
                return null;

    }

    /**
     * 执行下推
     *
     * @param billName 单据名称
     * @return ConvertOperationResult
     */
    @NotNull
    private ConvertOperationResult push(String billName) {
        // The push runs in a new transaction. Any exception, including the KDBizException thrown
        // for an unsuccessful result, marks it for rollback before it is rethrown.
        try (TXHandle h = TX.requiresNew()) {
            try {
                ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);
                if (!pushResult.isSuccess()) {
                    // 下推错误信息处理,错误日志/异常信息展示
                    String errMessage = pushErrorMsgHandle(pushResult);
                    LOG.error("自动下推单据/基础资料：%s时，下推失败：%s", billName, errMessage);
                    throw new KDBizException(
                            String.format(ResManager.loadKDString("自动下推单据/基础资料：%1$s时，下推失败：%2$s", "AutoPushOperation_5", "pmgt-pmbs-business"), billName, errMessage));
                }
                return pushResult;
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 执行保存
     * 
     * @param billName 单据名称
     * @param targetBillObjs 下推单据
     * @param pushObject 下推单据
     * @return 保存结果
     */
    @NotNull
    protected OperationResult saveOperate(String billName, List<DynamicObject> targetBillObjs, DynamicObject pushObject) {
        // The save runs in a fresh transaction. Warnings and interaction are suppressed, strict
        // validation is on and rights are flagged as granted.
        try (TXHandle h = TX.requiresNew()) {
            try {
                OperateOption saveOption = OperateOption.create();
                // 忽略警告，忽略交互
                saveOption.setVariableValue("ignorewarn", String.valueOf(true));
                saveOption.setVariableValue("ignoreinteraction", String.valueOf(true));
				saveOption.setVariableValue("strictvalidation", String.valueOf(true));
                saveOption.setVariableValue("ishasright", String.valueOf(true));
                // 保存下推单据
                OperationResult saveResult =
                        SaveServiceHelper.saveOperate(targetBill, targetBillObjs.toArray(new DynamicObject[] {}), saveOption);
                if (!saveResult.isSuccess()) {
                    StringBuilder errMessage = errorMsgHandle(saveResult);
                    LOG.error("自动下推单据/基础资料：%s时，保存失败：%s。", billName, errMessage.toString());
                    // On a failed save, only the first pushed object and the association rows are
                    // deleted. That delete commits in its own transaction, so the rollback mark
                    // set in the catch below does not undo it.
                    deletePushObject(pushObject);
                    throw new KDBizException(String.format(ResManager.loadKDString("自动下推单据/基础资料：%1$s时，保存失败：%2$s", "AutoPushOperation_11", "pmgt-pmbs-business"), billName,
                            errMessage.toString()));
                }
                LOG.info("下推单据/基础资料：%s时，保存成功。", billName);
                return saveResult;
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 执行动作操作操作
     *
     * @param billName 单据名称
     * @param proObject 下推单据
     * @param operateKey 操作类型
     * @param exceptionMsg 异常信息
     * @param logMsg 日志信息
     */
    protected void executeOperate(String billName, DynamicObject proObject, OperationResult saveResult,
        String operateKey, String exceptionMsg, String logMsg) {
        try (TXHandle h = TX.requiresNew()) {
            // Same four option flags as in saveOperate.
            OperateOption submitOption = OperateOption.create();
            submitOption.setVariableValue("ignorewarn", String.valueOf(true));
            submitOption.setVariableValue("ignoreinteraction", String.valueOf(true));
			submitOption.setVariableValue("strictvalidation", String.valueOf(true));
            submitOption.setVariableValue("ishasright", String.valueOf(true));
            // submitResult stays null only when executeOperate itself threw. In that case the
            // catch block deletes the bills. A returned failure already deleted them in the try
            // branch, so the catch only rethrows.
            OperationResult submitResult = null;
            try {
                // Acts only on the keys that saveOperate reported as saved. pushAction passes
                // "submit" and then "audit" as operateKey.
                submitResult = OperationServiceHelper.executeOperate(operateKey, targetBill,
                        saveResult.getSuccessPkIds().toArray(), submitOption);
                if (!submitResult.isSuccess()) {
                    StringBuilder errMessage = errorMsgHandle(submitResult);
                    String errorMsg =
                            String.format(exceptionMsg, billName, errMessage.toString());
                    LOG.error(errorMsg);
                    // Cleanup runs before the throw. The KDBizException thrown next reaches the
                    // catch with submitResult already set, so it is rethrown unchanged.
                    deleteSavedObjects(proObject, saveResult);
                    throw new KDBizException(errorMsg);
                } else {
                    LOG.info(String.format(logMsg, billName));
                }
            } catch(Exception e) {
                // The rollback affects only this operation's transaction. Deletions made by the
                // cleanup methods committed in their own transactions.
                h.markRollback();
                if (submitResult == null) {
                    deleteSavedObjects(proObject, saveResult);
                    LOG.error(e);
                    throw new KDBizException(String.format(ResManager.loadKDString("自动下推单据/基础资料：%s时失败，请检查系统云环境是否正常。", "AutoPushOperation_17", "pmgt-pmbs-business"), billName));
                }
                throw e;
            }
        }
    }

    private void deleteSavedObjects(DynamicObject proObject, OperationResult saveResult) {
        // The list is copied, so removing the pushed object's key leaves saveResult untouched.
        // Example: saved keys [11, 12, 13] with pushed object 11 leave [12, 13] for the batch
        // delete, and 11 is then removed by deletePushObject. remove(Object) drops the first
        // element equal to the key, so the key types must compare equal.
        List<Object> otherPks = new ArrayList<>(saveResult.getSuccessPkIds());
        otherPks.remove(proObject.getPkValue());
        // If only the pushed object was saved, the batch delete is skipped.
        if (!otherPks.isEmpty()) {
            try (TXHandle h = TX.requiresNew()) {
                try {
                    DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(targetBill), otherPks.toArray());
                } catch (Exception e) {
                    h.markRollback();
                    LOG.error("AutoPushOperation.deleteSavedObjects error", e);
                    throw e;
                }
            }
        }
        // This runs last, so the association rows are cleared together with the first bill. If the
        // batch delete throws, this line is not reached.
        deletePushObject(proObject);
    }

    /**
     * 获取下推错误信息
     * 
     * @param pushResult 下推结果
     * @return String 下推错误信息
     */
    @NotNull
    private String pushErrorMsgHandle(ConvertOperationResult pushResult) {
        // The top-level message comes first, then each bill report's fail message, joined with
        // "\r\n".
        List<String> messageList = new ArrayList<>();
        messageList.add(pushResult.getMessage());
        List<String> detailMessageList = pushResult.getBillReports().stream()
                .map(SourceBillReport::getFailMessage).collect(Collectors.toList());
        messageList.addAll(detailMessageList);
        return messageList.stream().collect(Collectors.joining("\r\n"));
    }

    /**
     * 获取提交、审核错误信息
     * 
     * @param auditResult 操作结果
     * @return StringBuilder 提交、审核错误信息
     */
    @NotNull
    private StringBuilder errorMsgHandle(OperationResult auditResult) {
        // Messages are appended without separators: a top message "A" with details "B" and "C"
        // gives "ABC". Each detail message is also logged on its own.
        StringBuilder errMessage = new StringBuilder();
        errMessage.append(auditResult.getMessage());
        for (IOperateInfo errInfo : auditResult.getAllErrorOrValidateInfo()) {
            String detailMessage = errInfo.getMessage();
            LOG.error(detailMessage);
            errMessage.append(detailMessage);
        }
        return errMessage;
    }

    /**
     * 保存/提交/审核失败刪除下推单据
     * @param pushObj
     */
    protected void deletePushObject(DynamicObject pushObj)  {
        // The target bill is deleted first, in its own transaction. If that delete throws, the
        // association rows below are left in place.
        try (TXHandle h = TX.requiresNew()) {
            try{
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(targetBill),
                        new Object[]{pushObj.getPkValue()});
            }catch (Exception e){
                h.markRollback();
                LOG.error("AutoPushOperation.deletePushObject error", e);
                throw e;
            }
        }

        // srcBillPk must parse as a Long, or Long.valueOf throws NumberFormatException.
        // Without association tables (ready push arguments) there are no rows to delete.
        if (associatedTableModels != null) {
            AutoPushUtil.deleteAssociation(Long.valueOf(srcBillPk.toString()), associatedTableModels);
        }
    }
}
