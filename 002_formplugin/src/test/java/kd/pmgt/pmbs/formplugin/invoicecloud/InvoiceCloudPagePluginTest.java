/*
 * Tests the invoice-cloud page of a payment bill against a local ServiceInvoiceCloud. seed starts
 * that service with client c1 and one invoice SN1, saves a company, a user, a config row with the
 * same client id, secret and tax number, and a payment bill with a contract. Running importinvoice
 * on the bill opens the page as its last child view; the page asks the service for a user key and
 * builds its socket and page addresses. Chosen invoices come back either through a selectInvoice
 * event or, in the strict seller tests, through the closing data, and end up as pmct_ininvoice
 * rows linked from the bill's invoiceentry. stop closes the service after each test.
 */
package kd.pmgt.pmbs.formplugin.invoicecloud;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Html;
import kd.bos.form.control.IFrame;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.ServiceInvoiceCloud;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The invoice-cloud page of a bill, against the stand-in invoice cloud. */
class InvoiceCloudPagePluginTest {
    /**
     * Started anew in seed for every test; the tests expect the user key "uk1" from each fresh
     * instance.
     */
    private ServiceInvoiceCloud cloud;
    private DynamicObject company;
    /**
     * Its client id, secret and tax number match addClient; missingParametersAndRefusedKey changes
     * the secret so the service refuses the key.
     */
    private DynamicObject config;
    private DynamicObject bill;

    @BeforeEach
    void seed() {
        Store.get().clear();
        // Resetting clears parameters and registered services from earlier tests, such as those
        // set by strictSellers.
        ServiceHost.reset();
        cloud = ServiceInvoiceCloud.start();
        cloud.addClient("c1", "s1", "91310000TAX");
        company = save("bos_org", "name", "华东公司");
        DynamicObject user = save("bos_user", "name", "张三");
        // The saved user's key becomes the session user, which the key request sends as eid.
        Session.login((Long) user.getPkValue(), (Long) company.getPkValue());
        config = save("pmbs_invoicecloudconfig", "org", company, "client_id", "c1", "client_secret", "s1",
                "taxregnum", "91310000TAX", "firmname", "华东公司");
        // Company-level interface "aws"; strictSellers overrides it with "cloud" for its tests.
        ServiceHost.setParameter("pmct", (Long) company.getPkValue(), "invoiceinterface", "aws");
        save("bd_currency", "number", "CNY", "name", "人民币");
        DynamicObject contract = save("pmct_outcontract", "billname", "材料采购合同", "org", company,
                "partb", save("bd_supplier", "name", "宏达建材"));
        bill = save("invoice_paybill", "billno", "FK-001", "org", company, "costorg", company, "contract", contract);
        Map<String, Object> invoice = new LinkedHashMap<>();
        invoice.put("serialNo", "SN1");
        invoice.put("invoiceCode", "3100");
        invoice.put("invoiceNo", "0001");
        invoice.put("invoiceDate", "2024-05-01");
        invoice.put("amount", 100);
        invoice.put("taxAmount", 13);
        // 100 plus 13 tax gives 113, the value the first test expects in totaloftaxamount.
        invoice.put("totalAmount", 113);
        invoice.put("salerName", "宏达建材");
        invoice.put("buyerName", "华东公司");
        invoice.put("snapshotUrl", "/pmct/invoice/0001.png");
        cloud.addInvoice("c1", invoice);
    }

    @AfterEach
    void stop() {
        // Closes the instance started in seed for this test.
        cloud.close();
    }

    /** The page gets a user key for the bill, builds its addresses, and the chosen invoice reaches the bill. */
    @Test
    void chosenInvoiceReachesTheBill() {
        FormView billView = FormHost.open("invoice_paybill", bill.getPkValue());
        FormHost.operate(billView, "importinvoice");
        // The page opened by the operation is the bill view's most recent child.
        FormView page = billView.getLastChildView();
        assertEquals("pmbs_invoicecloudpage", page.getFormId());
        // The key request carries the bill number and the session user id, so the page builds it
        // from the bill being edited.
        assertEquals("FK-001", cloud.userKeyRequest("uk1").get("billNumber"));
        assertEquals(String.valueOf(Session.userId()), cloud.userKeyRequest("uk1").get("eid"));
        IFrame socket = page.getControl("iframewebsocket");
        // The socket address combines the service URL, this page's id and the issued key.
        assertEquals(cloud.url() + "/socket?pageId=" + page.getPageId() + "&userKey=uk1", socket.getSrc());
        String html = ((Html) page.getControl("htmlap")).getContent();
        // The exact prefix fixes the parameter order userKey, client_id, tin; the trailing "&"
        // shows more parameters follow, and the html is passed as the failure message.
        assertTrue(html.startsWith("<iframe id='invoicepageframe' style='width:100%;border:0px;' src='" + cloud.url()
                + "/page?userKey=uk1&client_id=c1&tin=91310000TAX&"), html);
        assertTrue(html.contains("&billNo=FK-001&billId=" + bill.getPkValue() + "&"), html);

        // The payload from select for key uk1 and serial SN1 is delivered as the Html control's
        // custom event; handling it closes the page.
        FormHost.customEvent(page, "htmlap", "selectInvoice", cloud.select("uk1", "SN1"));
        assertTrue(page.isClosed());
        DynamicObject invoice = Store.get().rows("pmct_ininvoice").get(0);
        assertEquals("0001", invoice.getString("invoiceno"));
        // The imported invoice is stored with status "C", not as a draft.
        assertEquals("C", invoice.getString("billstatus"));
        // compareTo ignores scale, so 113 and 113.00 count as equal where equals would not.
        assertEquals(0, new BigDecimal("113").compareTo(invoice.getBigDecimal("totaloftaxamount")));
        DynamicObject row = Store.get().find("invoice_paybill", bill.getPkValue()).getDynamicObjectCollection("invoiceentry").get(0);
        assertEquals(invoice.getPkValue(), row.getDynamicObject("invoice").getPkValue());
        // The success notice goes to the parent bill view, not to the closed page.
        assertEquals(Collections.singletonList("发票成功导入。"), billView.getSuccessNotifications());
    }

    /** Without a company or a bill number, or when the cloud refuses the key, the page shows an error and no address. */
    @Test
    void missingParametersAndRefusedKey() {
        // Only billNo is given, so the missing company is reported first.
        Map<String, Object> params = new HashMap<>();
        params.put("billNo", "FK-001");
        FormView page = FormHost.open("pmbs_invoicecloudpage", null, params);
        assertEquals("导入失败，导入发票前需要先选择所属的公司。", page.getErrorNotifications().get(0));

        params.put("companyId", company.getPkValue());
        params.remove("billNo");
        // Now the company is present and the bill number is missing.
        page = FormHost.open("pmbs_invoicecloudpage", null, params);
        assertEquals("导入失败，单据编号不能为空。", page.getErrorNotifications().get(0));

        // Saving a wrong secret makes the key request fail at the service.
        config.set("client_secret", "wrong");
        Store.get().save(config);
        params.put("billNo", "FK-001");
        page = FormHost.open("pmbs_invoicecloudpage", null, params);
        assertEquals("请求发票云接口时发生异常，请联系管理员。", page.getErrorNotifications().get(0));
        // No key means no socket address is set at all.
        assertNull(((IFrame) page.getControl("iframewebsocket")).getSrc());
    }

    /** A failed selection (an invoice of no client of the key) stops with an error and returns nothing. */
    @Test
    void failedSelection() {
        FormView billView = FormHost.open("invoice_paybill", bill.getPkValue());
        FormHost.operate(billView, "importinvoice");
        FormView page = billView.getLastChildView();
        // SN9 is not among client c1's invoices, so selection throws with a fixed message.
        KDBizException e = assertThrows(KDBizException.class,
                () -> FormHost.customEvent(page, "htmlap", "selectInvoice", cloud.select("uk1", "SN9")));
        assertEquals("发票导入失败。", e.getMessage());
        // The page stays open and nothing is written when selection fails.
        assertFalse(page.isClosed());
        assertTrue(Store.get().rows("pmct_ininvoice").isEmpty());
    }

    /** Without a contract on the bill, the invoice reaches the bill and has no contract. */
    @Test
    void invoiceReachesBillWithoutContract() {
        // A second payment bill saved without any contract.
        DynamicObject noContract = save("invoice_paybill", "billno", "FK-002", "org", company, "costorg", company);
        FormView billView = FormHost.open("invoice_paybill", noContract.getPkValue());
        FormHost.operate(billView, "importinvoice");
        FormHost.customEvent(billView.getLastChildView(), "htmlap", "selectInvoice", cloud.select("uk1", "SN1"));
        DynamicObject invoice = Store.get().rows("pmct_ininvoice").get(0);
        // The invoice is still stored and linked, only its contract is empty.
        assertNull(invoice.getDynamicObject("contract"));
        DynamicObject row = Store.get().find("invoice_paybill", noContract.getPkValue()).getDynamicObjectCollection("invoiceentry").get(0);
        assertEquals(invoice.getPkValue(), row.getDynamicObject("invoice").getPkValue());
    }

    /** Imported for the contract (strict seller control), only the first invoice, of another seller, is deleted. */
    @Test
    void contractImportDeletesOnlyTheMismatchedInvoice() {
        Fpzs fpzs = strictSellers();
        DynamicObject contract = bill.getDynamicObject("contract");
        // The contract gets the company as its accounting org before the import runs.
        contract.set("fiaccountorg", company);
        Store.get().save(contract);
        FormView billView = FormHost.open("invoice_paybill", bill.getPkValue());
        // The page cache names the contract form and its id before the operation, so the import
        // runs for the contract rather than the payment bill.
        billView.getPageCache().put("curformid", "pmct_outcontract");
        billView.getPageCache().put("billid", contract.getPkValue().toString());
        FormHost.operate(billView, "importinvoice");
        returnInvoices(billView);
        // SN2, whose seller has tax number T2 and is not the contract's party B, is the only
        // serial passed to deleteInvoice; SN3 of T1 is kept.
        assertEquals(Collections.singletonList("SN2"), fpzs.deleted);
        assertEquals(Collections.singletonList("SN3"), pooledSerialNos());
    }

    /** Imported for the payment bill (strict seller control), only the first invoice, of another seller, is deleted. */
    @Test
    void paymentImportDeletesOnlyTheMismatchedInvoice() {
        Fpzs fpzs = strictSellers();
        FormView billView = FormHost.open("invoice_paybill", bill.getPkValue());
        FormHost.operate(billView, "importinvoice");
        returnInvoices(billView);
        assertEquals(Collections.singletonList("SN2"), fpzs.deleted);
        assertEquals(Collections.singletonList("SN3"), pooledSerialNos());
        DynamicObject row = Store.get().find("invoice_paybill", bill.getPkValue()).getDynamicObjectCollection("invoiceentry").get(0);
        // The bill's first entry row links the kept invoice SN3.
        assertEquals("SN3", row.getDynamicObject("invoice").getString("serialno"));
    }

    /** On a payment apply bill with no entry row selected, the import stops with a tip before the invoice page opens. */
    @Test
    void paymentApplyNeedsASelectedRow() {
        // An apply bill saved with no entry rows, so no entry row can be selected.
        DynamicObject apply = save("invoice_applybill", "billno", "FK-003", "org", company, "accountorg", company);
        FormView billView = FormHost.open("invoice_applybill", apply.getPkValue());
        FormHost.operate(billView, "importinvoice");
        // The tip is the only result: no form is shown.
        assertEquals(Collections.singletonList("请先选择付款申请分录行。"), billView.getTipNotifications());
        assertTrue(billView.getShownForms().isEmpty());
    }

    /**
     * Strict seller control and the invoice-cloud page: the contract's party B 宏达建材 (T1) and another supplier
     * 远方贸易 (T2), each of its business partner.
     */
    private Fpzs strictSellers() {
        // Strict seller control is set under org 0L, while the interface switch to "cloud" is set
        // for the company.
        ServiceHost.setParameter("pmct", 0L, "invoicesellerparam", "strictctrl");
        ServiceHost.setParameter("pmct", (Long) company.getPkValue(), "invoiceinterface", "cloud");
        DynamicObject partB = bill.getDynamicObject("contract").getDynamicObject("partb");
        // Party B and its business partner share tax number T1, which matches SN3's seller; the
        // second supplier and its partner use T2, matching SN2.
        partB.set("tx_register_no", "T1");
        partB.set("bizpartner", save("bd_bizpartner", "name", "宏达建材", "tx_register_no", "T1", "enable", "1"));
        Store.get().save(partB);
        save("bd_supplier", "name", "远方贸易", "tx_register_no", "T2",
                "bizpartner", save("bd_bizpartner", "name", "远方贸易", "tx_register_no", "T2", "enable", "1"));
        Fpzs fpzs = new Fpzs();
        // Registered under imc, rim and FpzsService so the import's delete call reaches this
        // object.
        ServiceHost.registerBizService("imc", "rim", "FpzsService", fpzs);
        return fpzs;
    }

    /** The invoice-cloud page returns SN2 of 远方贸易, then SN3 of 宏达建材. */
    private static void returnInvoices(FormView billView) {
        List<Map<String, Object>> invoices = Arrays.asList(cloudInvoice("SN2", "0002", "远方贸易", "T2"),
                cloudInvoice("SN3", "0003", "宏达建材", "T1"));
        // The page closes with JSON of the form {"invoiceData":[SN2, SN3]} as its return data.
        FormHost.closeLastChild(billView, JSON.toJSONString(Collections.singletonMap("invoiceData", invoices)));
    }

    private static Map<String, Object> cloudInvoice(String serialNo, String invoiceNo, String seller, String sellerTaxNo) {
        Map<String, Object> invoice = new LinkedHashMap<>();
        invoice.put("serialNo", serialNo);
        invoice.put("invoiceNo", invoiceNo);
        invoice.put("invoiceDate", "2024-05-01");
        invoice.put("totalAmount", 113);
        invoice.put("salerName", seller);
        invoice.put("salerTaxNo", sellerTaxNo);
        invoice.put("snapshotUrl", "/pmct/invoice/" + invoiceNo + ".png");
        return invoice;
    }

    private static List<String> pooledSerialNos() {
        return Store.get().rows("pmct_ininvoice").stream().map(i -> i.getString("serialno")).collect(Collectors.toList());
    }

    /** The invoice cloud's FpzsService as the import calls it: it keeps the serial numbers it deletes. */
    public static class Fpzs {
        /**
         * Collects serials over every deleteInvoice call within one test.
         */
        final List<Object> deleted = new ArrayList<>();

        public JSONObject deleteInvoice(List<Object> serialNos) {
            deleted.addAll(serialNos);
            // deleteInvoice answers like save, with errcode "0000".
            return save(null);
        }

        public JSONObject save(Map<String, Object> bill) {
            JSONObject result = new JSONObject();
            result.put("errcode", "0000");
            return result;
        }
    }
}
