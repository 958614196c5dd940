/*
 * Builds the show parameter that opens one bill read-only in a new main-window tab.
 */
package kd.pmgt.pmbs.common.utils;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;

/**
 * 打开页面
 */
public class OpenPageUtils {

    /**
     * 在新页签中以查看状态打开单据
     */
    public static BillShowParameter buildBillShowParam(Object pk, String formId) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        // A null pk is accepted here; DetailBillUtils.viewDetail passes one when no bill matches.
        showParameter.setPkId(pk);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return showParameter;
    }
}
