/*
 * Builds show parameters that open a bill or basedata record read-only. One path finds the record
 * by a reference field and opens it in a new main tab; the other opens a primary key in a modal
 * window.
 */
package kd.pmgt.pmbs.common.utils;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 查看单据或资料详情
 */
public class DetailBillUtils {

    /**
     * 在新页签中以查看状态打开 formId 中 refField 等于 refValue 的单据（按 id 取第一张）。
     * With no such bill the parameter carries no pk.
     */
    public static BillShowParameter viewDetail(String formId, String refField, Object refValue) {
        // Only the id is fetched. If no row matches, a null pk is passed on.
        DynamicObject bill = QueryServiceHelper.queryOne(formId, "id", new QFilter[]{new QFilter(refField, "=", refValue)});
        return OpenPageUtils.buildBillShowParam(bill == null ? null : bill.get("id"), formId);
    }

    /**
     * 以模态窗口、查看状态打开单据或资料
     */
    public static BillShowParameter viewModalDetail(String formId, Object pk) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.setPkId(pk);
        showParameter.setStatus(OperationStatus.VIEW);
        // This differs from OpenPageUtils.buildBillShowParam only in the modal show type.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        return showParameter;
    }

    /**
     * 以模态窗口、查看状态打开上级资料
     */
    public static FormShowParameter viewParentDetail(String baseDataFormId, Object pk) {
        // Returns the same parameter as viewModalDetail, typed as the broader FormShowParameter.
        return viewModalDetail(baseDataFormId, pk);
    }
}
