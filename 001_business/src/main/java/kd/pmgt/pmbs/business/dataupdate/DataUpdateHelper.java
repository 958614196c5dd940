/*
 * Runs the data repairs offered on a repair form, one public method per form action, and reports
 * the result on the given view. Each method that has a repair service creates a new service
 * instance, runs one repair call synchronously, and then shows the localized completion message.
 * The completion message appears only if that call returns normally. Two repairs declare a checked
 * ParseException, which is rethrown as KDBizException with the same message so the user sees a
 * business error. Actions with no service only show a not-available tip, and the execution-status
 * repair first reads a cutoff date from the form model.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.text.ParseException;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;

/**
 * 数据修复表单的操作处理：每个操作调用对应的数据修复服务，完成后提示。
 * 没有修复服务的操作只提示该修复不可用。
 */
public final class DataUpdateHelper {

    /**
     * 执行状态数据修复的截止日期字段：创建时间不晚于该日期的项目参与修复
     */
    private static final String UPDATE_DATA_TIME = "updatedatatime";

    /**
     * Private because the class holds only static entry points and has no instance state.
     */
    private DataUpdateHelper() {
    }

    public static void updateContractsupplier(IFormView view) {
        new ContractSupplierDataUpdateService().doRepairContractSupplier();
        showSuccess(view);
    }

    public static void updateContractincomeitem(IFormView view) {
        new ContractIncomeItemDataUpdateService().doRepairContractIncomeItem();
        showSuccess(view);
    }

    public static void updateContractpayitem(IFormView view) {
        new ContractPayItemDataUpdateService().doRepairContractPayItem();
        showSuccess(view);
    }

    public static void updateContapplypayment(IFormView view) {
        new ContractApplyPaymentDataUpdateService().doRepairContApplyPayment();
        showSuccess(view);
    }

    public static void updateContracttypedataupdate(IFormView view) {
        new ContractTypeDataUpdateService().doContractTypeDataUpdate();
        showSuccess(view);
    }

    public static void updateFunsourcedataupdate(IFormView view) {
        try {
            new FunSourceDataUpdateService().doRepairFunSourceData();
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
        showSuccess(view);
    }

    public static void updateProbudgetupdate(IFormView view) {
        try {
            new ProBudgetUpdateService().doProBudgetUpdateData();
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
        showSuccess(view);
    }

    public static void updateProbudgetupdatetree(IFormView view) {
        new ProBudgetUpdateService().doProBudgetUpdateTree();
        showSuccess(view);
    }

    /**
     * 按表单上的截止日期修复项目执行状态数据；未填日期时提示先选择日期
     */
    public static void updateExecstatusdata(IFormView view) {
        // Read from the form's data model, so anything that is not a Date, including null when the
        // user left the field blank, takes the tip branch below and no repair runs.
        Object updateDataTime = view.getModel().getValue(UPDATE_DATA_TIME);
        if (!(updateDataTime instanceof Date)) {
            view.showTipNotification(ResManager.loadKDString("请选择截止日期。", "DataUpdateHelper_2", "pmgt-pmbs-business"));
            return;
        }
        // The instanceof check above ensures this cast succeeds; the chosen date is handed to the
        // service unchanged.
        new ProjectExecStatusDataUpdateService().updateByDate((Date) updateDataTime);
        showSuccess(view);
    }

    /**
     * Has no repair service: it only shows the not-available tip and touches no data; the methods
     * below up to showSuccess behave the same way.
     */
    public static void updateStagestatus(IFormView view) {
        showNotAvailable(view);
    }

    public static void updateProkindctrl(IFormView view) {
        showNotAvailable(view);
    }

    public static void updateProadjust(IFormView view) {
        showNotAvailable(view);
    }

    public static void updateData(IFormView view) {
        showNotAvailable(view);
    }

    public static void updateFinishrecord(IFormView view) {
        showNotAvailable(view);
    }

    public static void updateProbudgetcostamtrepair(IFormView view) {
        showNotAvailable(view);
    }

    public static void updateOutbudgetproyearamtupdate(IFormView view) {
        showNotAvailable(view);
    }

    public static void updateAccountorgupdate(IFormView view) {
        showNotAvailable(view);
    }

    public static void updateRepairinvoiceimage(IFormView view) {
        showNotAvailable(view);
    }

    /**
     * ResManager looks up key DataUpdateHelper_0 in resource project pmgt-pmbs-business for the
     * current language, using the Chinese literal as the default text.
     */
    private static void showSuccess(IFormView view) {
        view.showSuccessNotification(ResManager.loadKDString("数据修复完成。", "DataUpdateHelper_0", "pmgt-pmbs-business"));
    }

    /**
     * Shown as a tip notification, not thrown, so the calling operation ends normally even though
     * nothing was repaired.
     */
    private static void showNotAvailable(IFormView view) {
        view.showTipNotification(ResManager.loadKDString("该数据修复在当前版本中不可用。", "DataUpdateHelper_1", "pmgt-pmbs-business"));
    }
}
