/*
 * Wraps the invoice list returned by a query; the list starts as null, not empty, until
 * setInvoiceData is called.
 */
package kd.pmgt.pmbs.business.invoicecloud;

import java.util.List;

/**
 * 从神州税服查询返回的发票数据
 *
 */
public class InvoiceCloudReturnVO {
    private List<InvoiceVO> invoiceData = null;

    public List<InvoiceVO> getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(List<InvoiceVO> invoiceData) {
        this.invoiceData = invoiceData;
    }
}
