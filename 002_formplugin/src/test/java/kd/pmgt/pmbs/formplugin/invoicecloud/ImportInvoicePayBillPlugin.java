package kd.pmgt.pmbs.formplugin.invoicecloud;

import kd.bos.form.events.AfterDoOperationEventArgs;

/** Stands for another application's bill that imports invoices through the invoice-cloud page. */
public class ImportInvoicePayBillPlugin extends AbstractImportInvoicePlugin {

    @Override
    protected String getCloseCallBackKey() {
        return "importinvoice";
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if ("importinvoice".equals(e.getOperateKey())) {
            showSelectedInvoicePage();
        }
    }
}
