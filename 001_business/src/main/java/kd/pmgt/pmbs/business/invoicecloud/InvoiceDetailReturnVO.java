package kd.pmgt.pmbs.business.invoicecloud;

import java.util.List;

/**
 * 按序列号查询发票详情（AWS）返回的数据
 */
public class InvoiceDetailReturnVO {
    /**
     * Bound from the "data" array of the response. Null until set, so callers must check it
     * before iterating.
     */
    private List<InvoiceVO> data = null;

    public List<InvoiceVO> getData() {
        return data;
    }

    public void setData(List<InvoiceVO> data) {
        this.data = data;
    }
}
