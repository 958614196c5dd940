/*
 * Gathers the values needed to import a bill into the invoice cloud: the organisation and invoice
 * cloud configuration records, the bill's number and identifier, and a user key. It is a mutable
 * holder with no validation, so every field is null until its setter is called.
 */
package kd.pmgt.pmbs.business.invoicecloud;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 采购视图室内费导入票易通所需属性
 */
public class ImportInvoiceParam {

    private DynamicObject org;

    private DynamicObject invoiceCloudConfig;

    private String billNo;

    private String billId;

    private String userKey;

    public DynamicObject getOrg() {
        return org;
    }

    public void setOrg(DynamicObject org) {
        this.org = org;
    }

    public DynamicObject getInvoiceCloudConfig() {
        return invoiceCloudConfig;
    }

    public void setInvoiceCloudConfig(DynamicObject invoiceCloudConfig) {
        this.invoiceCloudConfig = invoiceCloudConfig;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }
}
