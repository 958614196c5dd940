/*
 * Imports invoices from an external invoice service into the current contract or payment form and
 * links them to it. showSelectedInvoicePage stores the bill number, bill id, company, seller rule
 * and interface type in the page cache. It then opens one of two modal pages. closedCallBack
 * parses what that page returns, and processInvoiceVO checks the invoices. For a contract,
 * checkInvoiceSeller compares the sellers with the contract's suppliers before handleDownStrBus
 * runs. handleDownStrBus writes the invoices to the invoice pool, stamps org, project and
 * contract, and saves them. synDownBillData then audits them and either reports them back to the
 * service or adds them as rows on the payment form. The page cache carries state between these
 * round trips, and confirmCallBack resumes the flow once the user answers a prompt.
 */
package kd.pmgt.pmbs.formplugin.invoicecloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.pmgt.pmbs.business.helper.ContractHelper;
import kd.pmgt.pmbs.business.helper.InvoiceImportHelper;
import kd.pmgt.pmbs.business.helper.MetaDataParseServiceHelper;
import kd.pmgt.pmbs.business.invoicecloud.InvoiceVO;
import kd.pmgt.pmbs.common.enums.InvoiceInterfaceEnum;
import kd.pmgt.pmbs.common.enums.InvoiceSellerParamEnum;
import kd.pmgt.pmbs.common.enums.OperationEnum;
import kd.pmgt.pmbs.common.utils.SystemParamHelper;
import kd.pmgt.pmbs.common.utils.invoicecloud.InvoiceCloudConfigHelper;

/**
 * @description:发票云导入抽象类
 */
public abstract class AbstractImportInvoicePlugin extends AbstractBillPlugIn {
    /**
     * Logs failed remote deleteInvoice and save calls, and the payload pushed back to the service
     * after a contract import.
     */
    private static final Log log = LogFactory.getLog(AbstractImportInvoicePlugin.class);

    /**
     * Form id of the container page opened on the AWS interface path; it is also sent to that page
     * as its "formId" parameter.
     */
    private static final String INVOICECLOUD_CONTAINER = "pmbs_invoicecloudpage";

    /**
     * Serves as both the name of the per-company system parameter and the page-cache key for its
     * value.
     */
    private static final String INVOICE_INTERFACE = "invoiceinterface";

    /**
     * These values double as page-cache keys; openInvoiceCloudPage and synDownBillData also read
     * the same keys as string literals ("entityid", "billno", "billid", "companyid"), so renaming
     * a constant alone would split the two.
     */
    private static final String ENTITY_ID = "entityid";
    private static final String BILL_ID = "billid";
    private static final String BILL_NO = "billno";
    private static final String COMPANY_ID = "companyid";
    private static final String INVOICE_SELLER_PARAM = "invoicesellerparam";

    /**
     * Confirm callback id for the contract flow; the cache under INVOICE_ERROR then holds a JSON
     * array of serial numbers.
     */
    private static final String CON_IMPORT_INVOICE_OP = "conimportInvoice";
    /**
     * Confirm callback id for the payment-form flow; the cache under INVOICE_ERROR then holds
     * serialized pmct_ininvoice objects instead of serial numbers.
     */
    private static final String PAY_IMPORT_INVOICE_OP = "payimportInvoice";

    /**
     * Holds the JSON of the checked InvoiceVO list so the contract confirm callback can rebuild it
     * after the user answers.
     */
    private static final String INVOICE_DATA = "invoiceData";

    /**
     * Both confirm flows share this key but store different formats; each branch of
     * confirmCallBack parses it the way its own writer stored it.
     */
    private static final String INVOICE_ERROR = "errorSerialNos";

    /**
     * 显示和选择发票页面
     */
    protected void showSelectedInvoicePage(){
        // A blank cached form id falls back to the view's entity id; later methods read
        // "curformid" directly, without this fallback.
        String formId = getPageCache().get("curformid");
        if(StringUtils.isEmpty(formId)){
            formId = this.getView().getEntityId();
        }
        String billId;
        String billNo;
        String companyId;
        if(StringUtils.equals(formId,"pmct_outcontract")){
            // The contract's bill id is read from the cache here, so it must already be stored
            // before this call; the loaded contract supplies the bill number and the finance org
            // used as the company.
            billId = getPageCache().get(BILL_ID);
            DynamicObject contract = BusinessDataServiceHelper.loadSingle(billId, "pmct_outcontract");
            billNo = contract.getString("billno");
            companyId = contract.getDynamicObject("fiaccountorg").getPkValue().toString();
        }else{
            // On a payment apply form the invoices go to the first selected entry row, so one must
            // be selected before the invoice page opens.
            String showFormId = this.getView().getFormShowParameter().getFormId();
            if(("pmct_paymentapply".equals(showFormId)||MetaDataParseServiceHelper.checkInheritPath(showFormId,"pmct_paymentapply"))
                    && ((EntryGrid) this.getView().getControl("entryentity")).getEntryState().getSelectedRows().length == 0){
                this.getView().showTipNotification(ResManager.loadKDString("请先选择付款申请分录行。","AbstractImportInvoicePlugin_38",
                        "pmgt-pmbs-formplugin",new Object[0]));
                return;
            }
            // getCostCompanyDO throws when no cost org is found, so on this branch no page opens
            // without a company.
            companyId = getCostCompanyDO().getPkValue().toString();
            DynamicObject dataEntity = this.getModel().getDataEntity();
            billNo = dataEntity.getString("billno");
            billId = dataEntity.getPkValue().toString();
        }

        // Cached because the child page closes in a later request, and closedCallBack,
        // checkInvoiceSeller and synDownBillData read these values back from the cache.
        getPageCache().put(ENTITY_ID,formId);
        getPageCache().put(BILL_ID,billId);
        getPageCache().put(BILL_NO, billNo);
        getPageCache().put(COMPANY_ID, companyId);

        // Nothing opens when the company id is blank.
        if (StringUtils.isNotBlank(companyId)) {

            // The seller rule is fixed when the page opens, and checkInvoiceSeller uses this
            // cached value; checkInvoiceSellerWithParB reads the rule again instead.
            String invoiceSellerParam = ContractHelper.getInvoiceSellerParam();
            getPageCache().put(INVOICE_SELLER_PARAM,invoiceSellerParam);

            // The parameter is looked up per company, so two companies can use different
            // interfaces.
            String invoiceInterface=SystemParamHelper.getSystemParameter(INVOICE_INTERFACE,"pmct",Long.parseLong(companyId)).toString();
            getPageCache().put(INVOICE_INTERFACE, invoiceInterface);
            // Only the AWS value opens the container page; any other value, blank included, opens
            // the invoice-cloud page.
            if(InvoiceInterfaceEnum.AWS.getValue().equals(invoiceInterface)) {
                openAWSInvoicePage();
            }else {
                openInvoiceCloudPage();
            }
        }
    }

    /**
     * @description:打开AWS接口页面
     */
    private void openAWSInvoicePage(){
        Map<String,Object> data = new HashMap<>(10);
        // Throws before anything opens when the bill has no number yet.
        if (StringUtils.isBlank(getPageCache().get(BILL_NO))){
            throw new KDBizException(ResManager.loadKDString("请先录入“单据编号”。","AbstractImportInvoicePlugin_35",
                    "pmgt-pmbs-formplugin",new Object[0]));
        }
        data.put("formId", INVOICECLOUD_CONTAINER);
        data.put("billNo", getPageCache().get(BILL_NO));
        data.put("billId", getPageCache().get(BILL_ID));
        data.put("companyId",getPageCache().get(COMPANY_ID));

        // The same map builds the show parameter and is also set as its custom params, so the
        // child page receives billNo, billId and companyId both ways.
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(data);
        StyleCss css = new StyleCss();
        css.setHeight("600px");
        css.setWidth("968px");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        // The callback key comes from the subclass; closedCallBack does not check the key, so data
        // returned from either page goes through the same parsing.
        showParameter.setCloseCallBack(new CloseCallBack(this, getCloseCallBackKey()));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParams(data);
        this.getView().showForm(showParameter);
    }

    /**
     * @description:打开发票云页面
     */
    private void openInvoiceCloudPage() {
        FormShowParameter param = new FormShowParameter();
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("billType", getPageCache().get("entityid"));
        customParams.put("billNo", getPageCache().get("billno"));
        customParams.put("billId", getPageCache().get("billid"));
        customParams.put("entityId", getPageCache().get("entityid"));
        // Passes this page's id so the child page can refer back to the calling view.
        customParams.put("viewPage", this.getView().getPageId());
        // 此处需要传递当前的orgId给发票云组织树
        String orgId = getPageCache().get("companyid");
        // orgId and companyInfo are sent only when the cached company exists in bos_org; otherwise
        // the page opens without them.
        if(StringUtils.isNotBlank(orgId)&&QueryServiceHelper.exists("bos_org", orgId)){
            customParams.put("orgId", orgId);
            // 根据组织获取组织配置信息，返回给发票云组织树做分组展示
            DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
            if(org!=null){
                List<Map<String,Object>> companyInfo=InvoiceCloudConfigHelper.getConfigByInvoiceCloud(org);
                customParams.put("companyInfo",companyInfo);
            }
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.Modal);
        // The form id and the callback key are the same string.
        param.setFormId("rim_fpzs_main");
        CloseCallBack closeCallBack = new CloseCallBack(this, "rim_fpzs_main");
        param.setCloseCallBack(closeCallBack);
        this.getView().showForm(param);
    }

    /**
     * 发票云callback
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 发票云返回数据
        Object returnData = closedCallBackEvent.getReturnData();
        // When the child page closes without returning data, a tip is shown and nothing is
        // imported.
        if (returnData == null) {
            this.getView().showTipNotification(ResManager.loadKDString("导入失败，发票云返回的数据为空。",
                    "AbstractImportInvoicePlugin_14",
                    "pmgt-pmbs-formplugin", new Object[0]));

            return;
        }
        // Bundles company, raw return data and interface type so the helper can parse the payload
        // according to which page produced it.
        Map<String, Object> paramsMap = new HashMap<>(16);
        paramsMap.put(COMPANY_ID,getPageCache().get(COMPANY_ID));
        paramsMap.put("returnData",returnData);
        paramsMap.put(INVOICE_INTERFACE,getPageCache().get(INVOICE_INTERFACE));
        // processInvoiceVO continues with the parsed list.
        List<InvoiceVO> invoiceVOS = new InvoiceImportHelper().analysisInvoiceData(paramsMap);
        processInvoiceVO(invoiceVOS);
    }

    /**
     * @description:处理解析的发票数据
     * @param list 解析的发票数据
     */
    public void processInvoiceVO(List<InvoiceVO> list){
        // An empty or null parse result ends the import silently.
        if(list == null || list.isEmpty()){
            return;
        }

        //获取引入单据类型
        String formId = getPageCache().get("curformid");
        //校验发票数据
        List<InvoiceVO> invoiceVOS = new InvoiceImportHelper().checkInvoice(list,this.getView());

        //缓存发票数据
        getPageCache().put(INVOICE_DATA,JSON.toJSONString(invoiceVOS));

        // The contract path checks the list returned by checkInvoice, while the other path passes
        // the originally parsed list to handleDownStrBus.
        if(StringUtils.equals(formId,"pmct_outcontract")){
            //校验发票信息
            checkInvoiceSeller(invoiceVOS);
        }else {
            //处理下游业务
            handleDownStrBus(list);
        }
    }

    /**
     * @description:根据规则确定是否处理下游业务
     */
    protected void checkInvoiceSeller(List<InvoiceVO> list){
        if(list == null || list.isEmpty()){
            return;
        }

        // A blank rule or UNCTRL skips all seller checks and imports every invoice.
        String invoiceSellerParam = getPageCache().get(INVOICE_SELLER_PARAM);
        if(StringUtils.isBlank(invoiceSellerParam) || invoiceSellerParam.equals(InvoiceSellerParamEnum.UNCTRL.getValue())){
            //属于非控制，则直接处理下游业务
            handleDownStrBus(list);
            return;
        }

        // Three sets are built from the contract's parties: names, tax numbers, and names whose
        // tax number is blank. Example: party A with tax T1 and party B with no tax number give
        // names {A, B}, tax numbers {T1, blank value} and no-tax names {B}.
        Set<Object> supplierSet = new HashSet<>(16);
        Set<Object> supplierTaxNoSet = new HashSet<>(16);
        Set<Object> noTexNoSupplier = new HashSet<>(16);
        String billId = getPageCache().get(BILL_ID);
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(billId, "pmct_outcontract");
        if (contract != null) {
            Set<Long> supplierIds = new HashSet<>(16);
            //合同乙方
            supplierIds.add(Long.parseLong(contract.getDynamicObject("partb").getPkValue().toString()));
            // Multi-party contracts also add every other party's supplier id from the otherpart
            // base-data collection.
            if (contract.getBoolean("ismulticontract")) {
                //多方合同，获取多方信息
                DynamicObjectCollection otherParts = contract.getDynamicObjectCollection("otherpart");
                if (otherParts.size() > 0) {
                    supplierIds.addAll(otherParts.stream().map(other -> other.getLong("fbasedataid_id"))
                            .collect(Collectors.toSet()));
                }
            }

            if (supplierIds.size() > 0) {
                //查询这些供应商对应的统一社会信用码,获取对应组织供应商信息
                QFilter qFilter = new QFilter("id", "in", supplierIds.toArray());
                // Loads only name and tx_register_no, which are the two fields used in the seller
                // comparison below.
                DynamicObject[] suppliers = BusinessDataServiceHelper
                        .load("bd_supplier", "name,tx_register_no",new QFilter[]{qFilter});
                if (suppliers.length > 0) {
                    Arrays.stream(suppliers).forEach(supplier -> {
                        supplierSet.add(supplier.getString("name"));
                        if(StringUtils.isBlank(supplier.getString("tx_register_no"))){
                            noTexNoSupplier.add(supplier.getString("name"));
                        }
                        supplierTaxNoSet.add(supplier.getString("tx_register_no"));
                    });
                }
            }

        }


        // First pass: collects configuration errors, namely parties without tax numbers and
        // sellers with no matching business partner or supplier.
        StringBuffer errorTip = new StringBuffer();
        //根据销售方名称、销售方税号获取对应组织的涉税商务伙伴以及供应商维护
        if(InvoiceSellerParamEnum.STRICTCTRL.getValue().equals(invoiceSellerParam)
                ||InvoiceSellerParamEnum.REMINDCTRL.getValue().equals(invoiceSellerParam)){
            //严控或提醒，合同乙方或其他方的统一社会信用代码不能为空
            if(!noTexNoSupplier.isEmpty()){
                // The set's toString brackets become spaces, so {A, B} is shown as " A, B ".
                String noTexNoSupplierStr = noTexNoSupplier.toString().replace("[", " ").replace("]", " ");
                errorTip.append(String.format(ResManager.loadKDStringExt("合同乙方或其他方：%1$s的纳税人识别号为空，请先在主数据-供应商中维护对应供应商的纳税人识别号。",
                        "AbstractImportInvoicePlugin_32","pmgt-pmbs-formplugin",new Object[0]),
                        noTexNoSupplierStr));
            }
            if(contract!=null&&contract.getDynamicObject("org")!=null){
                for(InvoiceVO invoice : list){
                    // checkBizPartner appends one message per invoice whose seller has no business
                    // partner, or has no supplier under the contract org.
                    checkBizPartner(errorTip,invoice,contract.getDynamicObject("org"));
                }
            }

            //有错误信息直接提示返回
            if(!errorTip.toString().isEmpty()){
                // Any first-pass error rejects the whole batch: every invoice is deleted from the
                // service by serial number, and nothing is passed on.
                this.getView().showErrorNotification(errorTip.toString());
                //删除接口中所有数据
                List<String> invoiceSerials = list.stream().map(InvoiceVO::getSerialNo).collect(Collectors.toList());
                JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imc","rim",
                        "FpzsService","deleteInvoice",new Object[]{invoiceSerials});
                // Any errcode other than "0000" is only logged; the user still sees the error
                // notification and the method returns.
                if(!"0000".equals(result.getString("errcode"))){
                    log.error(String.format("---删除发票云发票失败，原因：%s", result.getString("description")));
                }
                return;
            }
        }

        //提醒或者严控，均需校验纳税人识别号是否一致
        errorTip = new StringBuffer();
        List<String> errorSerialNos = new ArrayList<>(16);
        List<Object> delInvoices = new ArrayList<>(16);

        // An explicit iterator lets strict mode drop mismatched invoices in place, so the list
        // passed on later holds only the accepted ones.
        Iterator<InvoiceVO>  iterator = list.iterator();
        while (iterator.hasNext()){
            InvoiceVO invoice = iterator.next();
            if(contract!=null&&contract.getDynamicObject("org")!=null){
                // A throwaway buffer is passed because this pass needs only the returned supplier;
                // its messages were already reported in the first pass.
                DynamicObject supplier = checkBizPartner(new StringBuffer(),invoice,contract.getDynamicObject("org"));
                String supplierName = supplier.getString("name");
                String tx_register_no = supplier.getString("tx_register_no");
                // Name and tax number are each checked against the whole set, not as a pair.
                // Example: parties A/T1 and B/T2; a seller matching A with tax T2 still counts as
                // a match.
                boolean mismatched = !supplierSet.contains(supplierName)||!supplierTaxNoSet.contains(tx_register_no);
                if(mismatched){
                    errorTip.append(String.format(ResManager.loadKDString(
                            "合同乙方或其他方和发票（发票代码为%1$s,发票号码为%2$s）的销售方的名称或纳税识别号不一致。",
                            "AbstractImportInvoicePlugin_28","pmgt-pmbs-formplugin",
                            new Object[0]),invoice.getInvoiceCode(),invoice.getInvoiceNo()));
                }

                //根据不同情况确定是需要删除发票还是直接提示
                if(InvoiceSellerParamEnum.STRICTCTRL.getValue().equals(invoiceSellerParam)){
                    if(mismatched){
                        delInvoices.add(invoice.getSerialNo());
                        iterator.remove();
                    }
                }else if(InvoiceSellerParamEnum.REMINDCTRL.getValue().equals(invoiceSellerParam)){
                    if(mismatched){
                        errorSerialNos.add(invoice.getSerialNo());
                    }
                }

            }

        }

        // Under strict control the mismatched invoices are deleted from the service; the remaining
        // ones still go to handleDownStrBus, which returns at once if none are left.
        if(InvoiceSellerParamEnum.STRICTCTRL.getValue().equals(invoiceSellerParam)){
            //严控校验发票中销售方和合同供应商不一致的，直接提示并删除发票
            if(delInvoices.size()>0&&!errorTip.toString().isEmpty()){
                this.getView().showErrorNotification(errorTip.toString());
                JSONObject result = (JSONObject) DispatchServiceHelper.
                        invokeBizService("imc","rim","FpzsService","deleteInvoice",
                                new Object[]{delInvoices});
                if(!"0000".equals(result.getString("errcode"))){
                    log.error(String.format("---删除发票云发票失败，原因：%s", result.getString("description")));
                }
            }
            //处理下游数据
            handleDownStrBus(list);
        }
        else if(InvoiceSellerParamEnum.REMINDCTRL.getValue().equals(invoiceSellerParam)){
            // Under remind control, mismatches store their serial numbers and prompt the user; the
            // CON_IMPORT_INVOICE_OP branch of confirmCallBack resumes from the cached data. With
            // no mismatches, all invoices go on directly.
            if(errorSerialNos.size()>0&&!errorTip.toString().isEmpty()){
                //提醒校验发票中销售方和合同供应商不一致的，提示确认框，点击确定则生成下游单据，点击取消则删除发票
                String serialNosJson = JSON.toJSONString(errorSerialNos);

                getPageCache().put(INVOICE_ERROR,serialNosJson);

                errorTip.append(ResManager.loadKDString("是否继续？",
                        "AbstractImportInvoicePlugin_20","pmgt-pmbs-formplugin",
                        new Object[0]));
                this.getView().showConfirm(errorTip.toString()
                        ,MessageBoxOptions.YesNo,
                        new ConfirmCallBackListener(CON_IMPORT_INVOICE_OP, this));
            }else {
                handleDownStrBus(list);
            }
        }
    }

    /**
     * Resolves an invoice seller to a supplier of the given org in two lookups: business partner
     * by exact name and tax number, then that partner's suppliers under the org. Returns null when
     * either lookup finds nothing, after appending a message to errorTip. Messages are separated
     * by a line break only when the buffer already has text.
     */
    protected DynamicObject checkBizPartner(StringBuffer errorTip,InvoiceVO invoice,DynamicObject org){
        DynamicObject supplier = null;
        String sellerName = invoice.getSalerName();
        String sellerTaxNo = invoice.getSalerTaxNo();
        //销售方名称+纳税人识别号交叉唯一
        QFilter qFilter = new QFilter("name", "=", sellerName);
        qFilter.and("tx_register_no", "=", sellerTaxNo);
        DynamicObject[] bizPartners = BusinessDataServiceHelper.
                load("bd_bizpartner", "id",new QFilter[]{qFilter});
        if (bizPartners.length == 0) {
            if(!errorTip.toString().isEmpty()){
                errorTip.append("\r\n");
            }
            errorTip.append(String.format(ResManager.loadKDString(
                    "不存在名称为[%1$s],纳税人识别号为[%2$s]的商务伙伴，请在主数据-商务伙伴中维护相关信息。",
                    "AbstractImportInvoicePlugin_33","pmgt-pmbs-formplugin",
                    new Object[0]), sellerName, sellerTaxNo));
        } else {
            //查询商务伙伴对应的供应商信息
            DynamicObject[] suppliers = ContractHelper.getSuppliers(bizPartners[0].getPkValue(), Long.parseLong(org.getPkValue().toString()));
            if (suppliers != null && suppliers.length > 0) {
                supplier = suppliers[0];
            }else{
                if(!errorTip.toString().isEmpty()){
                    errorTip.append("\r\n");
                }
                errorTip.append(String.format(ResManager.loadKDString(
                        "名称为[%1$s],纳税人识别号为[%2$s]的商务伙伴不存在创建组织[%3$s]的供应商，请在主数据-商务伙伴中维护相关信息。",
                        "AbstractImportInvoicePlugin_34","pmgt-pmbs-formplugin",
                        new Object[0]), sellerName, sellerTaxNo,org.getString("name")));
            }
        }

        return supplier;
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent mbce) {
        super.confirmCallBack(mbce);
        // 根据确认框的回调标识进行判断
        String callBackId = mbce.getCallBackId();
        // Payment-form flow: the cache holds the invoices that checkInvoiceSellerWithParB removed
        // after they had been saved. Yes syncs them to the form like the accepted ones; No deletes
        // them from pmct_ininvoice by id and from the service by serial number.
        if (PAY_IMPORT_INVOICE_OP.equals(callBackId)) {
            String errorVOJson = getPageCache().get(INVOICE_ERROR);
            // Without cached rejects there is nothing to resume.
            if (StringUtils.isBlank(errorVOJson)) {
                return;
            }

            MainEntityType dt = EntityMetadataCache.getDataEntityType("pmct_ininvoice");
            // The cached string is deserialized with the pmct_ininvoice type it was serialized
            // with in checkInvoiceSellerWithParB.
            Object[] jsonToObjects = DynamicObjectSerializeUtil.deserialize(errorVOJson, dt);
            if (jsonToObjects.length == 0) {
                return;
            }

            List<DynamicObject> errorInvoices = Arrays.stream(jsonToObjects)
                    .map(item -> (DynamicObject)item).collect(Collectors.toList());
            if (MessageBoxResult.Yes.equals(mbce.getResult())) {
                //继续，回写对应的单据信息
                synDownBillData(errorInvoices);
            } else {
                //如果是否，则删除发票
                List<Long> invoiceIds = errorInvoices.stream().map(o ->
                        Long.parseLong(o.getPkValue().toString())).collect(Collectors.toList());
                DeleteServiceHelper.delete("pmct_ininvoice",new QFilter[]{
                        new QFilter("id","in",invoiceIds)
                });


                List<String> errorSerialNos = errorInvoices.stream().
                        map(invoice -> invoice.getString("serialno")).collect(Collectors.toList());

                JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imc","rim",
                        "FpzsService","deleteInvoice",new Object[]{errorSerialNos});
                if(!"0000".equals(result.getString("errcode"))){
                    log.error(String.format("---删除发票云发票失败，原因：%s", result.getString("description")));
                }
            }
        }else if(CON_IMPORT_INVOICE_OP.equals(callBackId)){
            String invoiceJson=getPageCache().get(INVOICE_DATA);
            if(MessageBoxResult.Yes.equals(mbce.getResult())){
                if(StringUtils.isNotBlank(invoiceJson)){
                    List<InvoiceVO> invoiceObj = JSON.parseArray(invoiceJson,InvoiceVO.class);
                    handleDownStrBus(invoiceObj);
                }
            }else{
                String errorVOJson = getPageCache().get(INVOICE_ERROR);
                if(StringUtils.isNotBlank(errorVOJson)){
                    List<String> errorVO= JSON.parseArray(errorVOJson,String.class);
                    if(invoiceJson.isEmpty()||errorVO.isEmpty()){
                        return;
                    }
                    List<InvoiceVO> invoiceObj = JSON.parseArray(invoiceJson,InvoiceVO.class);
                    // Invoices are matched to rejects by serial number, which is the only value
                    // stored under INVOICE_ERROR in this flow.
                    invoiceObj.removeIf(invoice -> errorVO.contains(invoice.getSerialNo()));
                    JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imc","rim",
                            "FpzsService","deleteInvoice",new Object[]{errorVO});
                    if(!"0000".equals(result.getString("errcode"))){
                        log.error(String.format("---删除发票云发票失败，原因：%s", result.getString("description")));
                    }
                    //处理下游数据
                    handleDownStrBus(invoiceObj);
                }
            }
        }
    }
    /**
     * @description:处理下游业务
     */
    private void handleDownStrBus(List<InvoiceVO> list){
        if(list == null || list.isEmpty()){
            return;
        }
        //调用同步引入发票至发票池的服务方法
        DynamicObject[] invoices = new InvoiceImportHelper().syncIntoInvoicePool(list,getPageCache().get(COMPANY_ID));
        if(invoices == null || invoices.length==0){
            return;
        }
        String formId = getPageCache().get("curformid");
        for (DynamicObject invoice: invoices) {
            // Contract import: each invoice gets the contract's org and project, the contract
            // itself, the contract id as source, and is marked claimed with connect type
            // "contract". The contract is reloaded by the cached bill id for each invoice.
            if(StringUtils.equals(formId,"pmct_outcontract")){
                String billId = getPageCache().get(BILL_ID);
                DynamicObject contract = BusinessDataServiceHelper.loadSingle(billId, "pmct_outcontract");
                invoice.set("org",contract.getDynamicObject("org"));
                invoice.set("project",contract.getDynamicObject("project"));
                invoice.set("contract",contract);
                invoice.set("invoicesourceid",contract.getPkValue().toString());
                invoice.set("isclaimed",true);
                invoice.set("connecttype","contract");
            }else{
                //修改发票的财务组织、项目、合同、到票源值
                IDataEntityProperty org = this.getModel().
                        getDataEntityType().findProperty("org");
                DynamicObject curOrg = (DynamicObject) this.getModel().getValue("org");
                if(org != null && curOrg!=null){
                    DynamicObject invoiceOrg = invoice.getDynamicObject("org");
                    if(!StringUtils.equals(invoiceOrg.getPkValue().toString(),
                            curOrg.getPkValue().toString())){
                        invoice.set("org",getModel().getValue("org"));
                        //发票编号要重新生成
                        String orgId=invoice.getDynamicObject("org").getPkValue().toString();
                        boolean existCodeRule = CodeRuleServiceHelper.isExist("pmct_ininvoice", invoice, orgId);
                        if(existCodeRule){
                            String number = CodeRuleServiceHelper.getNumber("pmct_ininvoice", invoice, orgId);
                            invoice.set("billno",number);
                        }
                    }

                }
                // The project is copied whenever the form has a project field, even when its value
                // is empty.
                IDataEntityProperty project = this.getModel().
                        getDataEntityType().findProperty("project");
                if(project != null){
                    invoice.set("project",getModel().getValue("project"));
                }
                // On a payment apply form this is the contract of the first selected entry row;
                // without one the invoice stays unlinked to a contract.
                DynamicObject contract = getContract();
                if(contract != null){
                    invoice.set("contract",contract);
                    invoice.set("isclaimed",true);
                    invoice.set("connecttype","contract");
                }
                invoice.set("createorg",getModel().getValue("createorg"));
                // The source id is the current form's own primary key.
                invoice.set("invoicesourceid",this.getModel().getDataEntity().getPkValue().toString());

            }
            // Applies on both branches: the reloaded contract supplies party B as contpartb, and a
            // non-empty contract project overrides the project set above.
            DynamicObject contract = invoice.getDynamicObject("contract");
            if(contract != null){
                //带出合同乙方
                contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_outcontract");
                invoice.set("contpartb",contract.getDynamicObject("partb"));
                if(contract.getDynamicObject("project") != null){
                    //如果合同上面的项目有值,将合同上的项目设到发票上面,反之,不做处理
                    invoice.set("project",contract.getDynamicObject("project"));
                }
            }

        }
        //直接更新数据
        SaveServiceHelper.update(invoices);
        // checkInvoiceSellerWithParB removes rejected invoices from this list through its
        // iterator, so synDownBillData below receives only the accepted ones.
        List<DynamicObject> invoiceList = Arrays.stream(invoices).collect(Collectors.toList());

        //如果引入时为非外部合同支出或非支出类型，则校验发票销售方和合同供应商是否一致
        if(!StringUtils.equals(formId,"pmct_outcontract")){
            checkInvoiceSellerWithParB(invoiceList);
        }
        synDownBillData(invoiceList);

    }

    public void checkInvoiceSellerWithParB(List<DynamicObject> invoices) {
        // Reads the rule again rather than using the value cached when the page was opened; empty
        // or UNCTRL accepts every invoice.
        String  invoiceSellerParam = ContractHelper.getInvoiceSellerParam();
        //如果供应商和发票销售方校验规则为不控制，则直接返回
        if(StringUtils.isEmpty(invoiceSellerParam)
                || InvoiceSellerParamEnum.UNCTRL.getValue().equals(invoiceSellerParam)){
            return;
        }

        //严控或提醒，供应商不一致的发票从列表中移除
        StringBuffer errorTip = new StringBuffer();
        List<Object> errorSerialNos = new ArrayList<>(16);
        List<DynamicObject> errorInvoices = new ArrayList<>();
        Iterator<DynamicObject> iterator = invoices.iterator();
        while (iterator.hasNext()){
            DynamicObject invoice = iterator.next();
            // Records the buffer length so an invoice counts as rejected exactly when this
            // iteration added a message.
            int tipLength = errorTip.length();
            String invoiceNo = invoice.getString("invoiceno");
            String invoiceCode = invoice.getString("invoicecode");
            DynamicObject contPartB = invoice.getDynamicObject("contpartb");
            DynamicObject seller = invoice.getDynamicObject("seller");

            // Rejected when only one of contract party B and invoice seller is set; when both are
            // empty the invoice passes.
            if((contPartB == null && seller!=null)||(contPartB !=null&&seller==null)){
                String error = String.format(ResManager.
                        loadKDString("供应商和发票（发票号码为%1$s）销售方关联的供应商不一致。",
                                "AbstractImportInvoicePlugin_36", "pmgt-pmbs-formplugin",
                                new Object[0]),invoiceNo);
                // The message includes the invoice code only when the invoice has one.
                if(!StringUtils.isEmpty(invoiceCode)) {
                    error = String.format(ResManager.
                            loadKDString("供应商和发票（发票代码为%1$s，发票号码为%2$s）销售方关联的供应商不一致。",
                                    "AbstractImportInvoicePlugin_37", "pmgt-pmbs-formplugin", new Object[0]), invoiceCode, invoiceNo);
                }
                if (StringUtils.isNotEmpty(errorTip))
                    errorTip.append("\r\n");
                errorTip.append(error);
            }
            // With both set, party B is reloaded as a supplier and its business partner is
            // compared with the seller by id. Example: supplier partner 100 and seller 100 pass;
            // seller 200 fails, and so does a supplier with no partner.
            if(contPartB != null && seller != null){
                //供应商维护关联的商务伙伴
                contPartB = BusinessDataServiceHelper.loadSingle(contPartB.getPkValue(), "bd_supplier");
                DynamicObject bizPartner = contPartB.getDynamicObject("bizpartner");
                if (bizPartner == null) {
                    String error = String.format(ResManager.
                            loadKDString("供应商和发票（发票号码为%1$s）销售方关联的供应商不一致。",
                                    "AbstractImportInvoicePlugin_36", "pmgt-pmbs-formplugin",
                                    new Object[0]),invoiceNo);
                    if(!StringUtils.isEmpty(invoiceCode)){
                        error = String.format(ResManager.
                                loadKDString("供应商和发票（发票代码为%1$s，发票号码为%2$s）销售方关联的供应商不一致。",
                                        "AbstractImportInvoicePlugin_37", "pmgt-pmbs-formplugin", new Object[0]),invoiceCode, invoiceNo);
                    }
                    if (StringUtils.isNotEmpty(errorTip))
                        errorTip.append("\r\n");
                    errorTip.append(error);
                }else{
                    long sellerId = Long.parseLong(seller.getPkValue().toString());
                    long bizPartnerId = Long.parseLong(bizPartner.getPkValue().toString());
                    if(sellerId!=bizPartnerId){
                        String error = String.format(ResManager.
                                loadKDString("供应商和发票（发票号码为%1$s）销售方关联的供应商不一致。",
                                        "AbstractImportInvoicePlugin_36", "pmgt-pmbs-formplugin",
                                        new Object[0]),invoiceNo);
                        if(!StringUtils.isEmpty(invoiceCode)) {
                            error = String.format(ResManager.
                                    loadKDString("供应商和发票（发票代码为%1$s，发票号码为%2$s）销售方关联的供应商不一致。",
                                            "AbstractImportInvoicePlugin_37", "pmgt-pmbs-formplugin", new Object[0]),invoiceCode, invoiceNo);
                        }
                        if (StringUtils.isNotEmpty(errorTip))
                            errorTip.append("\r\n");
                        errorTip.append(error);
                    }
                }
            }
            // Rejected invoices are removed from the caller's list and kept with their serial
            // numbers for deletion or the prompt.
            if (errorTip.length() > tipLength) {
                errorSerialNos.add(invoice.getString("serialno"));

                errorInvoices.add(invoice);
                iterator.remove();
            }

        }
        //严控则直接提示，删除数据
        if (StringUtils.isNotEmpty(errorTip.toString())) {
            // Strict control notifies the user, then deletes the rejected invoices locally by id
            // and remotely by serial number; a failed remote delete is only logged.
            if (InvoiceSellerParamEnum.STRICTCTRL.getValue().equals(invoiceSellerParam)) {
                this.getView().showErrorNotification(errorTip.toString());

                List<Long> invoiceIds = errorInvoices.stream().map(o ->
                        Long.parseLong(o.getPkValue().toString())).collect(Collectors.toList());
                DeleteServiceHelper.delete("pmct_ininvoice",new QFilter[]{
                        new QFilter("id","in",invoiceIds)
                });

                JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imc","rim",
                        "FpzsService","deleteInvoice",new Object[]{errorSerialNos});
                if(!"0000".equals(result.getString("errcode"))){
                    log.error(String.format("---删除发票云发票失败，原因：%s", result.getString("description")));
                }
            } else if (InvoiceSellerParamEnum.REMINDCTRL.getValue().equals(invoiceSellerParam)) {
                // Remind control serializes the rejected invoices into the cache and asks the
                // user; PAY_IMPORT_INVOICE_OP in confirmCallBack finishes them.
                MainEntityType dt = EntityMetadataCache.getDataEntityType("pmct_ininvoice");
                String errorInvoiceJson = DynamicObjectSerializeUtil.
                        serialize(errorInvoices.toArray(new DynamicObject[errorInvoices.size()]), dt);

                //确认框提示，点击确定则生成对应的下游单据，点击取消则删除对应的发票
                getPageCache().put(INVOICE_ERROR, errorInvoiceJson);

                errorTip.append(ResManager.loadKDString("是否继续？",
                        "AbstractImportInvoicePlugin_20","pmgt-pmbs-formplugin",
                        new Object[0]));
                this.getView().showConfirm(errorTip.toString()
                        ,MessageBoxOptions.YesNo,
                        new ConfirmCallBackListener(PAY_IMPORT_INVOICE_OP, this));
            }
        }
    }

    /**
     * @description:筛选并同步相应付款申请单、合同履行单等单据的发票信息
     * @param invoiceList 应更新的发票列表
     */
    public void synDownBillData(List<DynamicObject> invoiceList) {
        // An empty list does nothing; no audit, remote call or notification happens.
        if(invoiceList.size()==0)
            return;

        DynamicObject[] invoices=new DynamicObject[invoiceList.size()];
        for(int i=0;i<invoiceList.size();i++){
            DynamicObject invoice=invoiceList.get(i);
            // Each invoice is reloaded from pmct_ininvoice so the audit and the entry rows use the
            // stored state.
            invoice=BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "pmct_ininvoice");
            invoices[i]=invoice;
        }
        // Every reloaded invoice is audited before any reporting or linking.
        new InvoiceImportHelper().doAuditInvoice(invoices);
        String formId = getPageCache().get("curformid");
        //如果是外部合同支出单，则同步时增加反写到发票云
        if (StringUtils.equals(formId, "pmct_outcontract")) {
            // Contract imports report the bill and the invoice serial numbers back to the service;
            // a failure is only logged, and the method returns before the success notification.
            Map<String, Object> map = new HashMap<>(16);
            //格式：{billId:xxx,billNo:xxx,billType:xxx,appId:xxx,entityId:xxx,
            // invoiceData:[{serialNo:xxx},{serialNo:xxx}]}
            map.put("billId", getPageCache().get(BILL_ID));
            map.put("billNo", getPageCache().get("billno"));
            map.put("billType", "pmct_outcontract");
            map.put("entityId", "pmct_outcontract");
            map.put("appId", "pmct");


            // 发票信息
            List<Map<String, Object>> invoiceListMap = new ArrayList<>(16);

            for (DynamicObject invoice : invoices) {
                Map<String, Object> invoiceMap = new HashMap<>(16);
                invoiceMap.put("serialNo", invoice.getString("serialno"));
                invoiceListMap.add(invoiceMap);
            }
            map.put("invoiceData",invoiceListMap);
            log.info("更新发票"+map.toString());

            //调用方法，回写推送到发票云
            JSONObject result = (JSONObject)DispatchServiceHelper.
                    invokeBizService("imc","rim","FpzsService","save",new Object[]{map});
            if(!"0000".equals(result.getString("errcode"))){
                log.error("---更新发票云发票业务单据信息失败，原因：{}", result.getString("description"));
            }

            return;
        }else{
            // Other imports use the view's form id to choose which payment form receives the rows.
            formId = this.getView().getFormShowParameter().getFormId();
            synPaymentApplyInfo(formId,invoices);
        }

        // Reached only on the payment-form path.
        this.getView().showSuccessNotification(ResManager.
                loadKDString("发票成功导入。","AbstractImportInvoicePlugin_31","pmgt-pmbs-formplugin"
                        ,new Object[0]));
    }


    /**
     * @description:回写单据信息
     * @param formId 表单标识
     * @param dataEntities 发票信息
     */
    private void synPaymentApplyInfo(String formId,DynamicObject[] dataEntities){
        // Payment apply forms of the pmct_applymentpay kind get one invoiceentry row per invoice
        // with its amounts and currency; the model and view are refreshed so the rows show, then
        // the form is saved.
        if ("pmct_applymentpay".equals(formId) ||  MetaDataParseServiceHelper.checkInheritPath(formId,"pmct_applymentpay")) {
            //填充发票管理信息
            DynamicObjectCollection entries = this.getModel().getEntryEntity("invoiceentry");
            for (DynamicObject invoice : dataEntities) {
                DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
                entry.set("invoice", invoice);
                entry.set("invoicetotalamount",invoice.getBigDecimal("totalamount"));
                entry.set("invoicetotaltax", invoice.getBigDecimal("totaltax"));
                entry.set("invoicetotaloftaxamount", invoice.getBigDecimal("totaloftaxamount"));
                entry.set("invoicecurrency", invoice.getDynamicObject("currency"));
                entry.set("isupdateinvoice",false);
                entries.add(entry);
            }

            //更新缓存
            this.getModel().updateCache();
            this.getModel().updateEntryCache(entries);
            //更新表格插件
            this.getView().updateView("invoiceentry");
            this.getView().invokeOperation(OperationEnum.SAVE.getValue());
            return;
        }
        // For pmct_paymentapply forms the rows go into subentryentity of the first selected entry
        // row. The selection is read again here, not taken from the check done when the page
        // opened.
        if ("pmct_paymentapply".equals(formId) || MetaDataParseServiceHelper.checkInheritPath(formId,"pmct_paymentapply")) {
            EntryGrid grid = (EntryGrid) this.getView().getControl("entryentity");
            int[] rows=grid.getEntryState().getSelectedRows();
            //当前行
            DynamicObject rowEntity = this.getModel().getEntryRowEntity("entryentity", rows[0]);
            DynamicObjectCollection entries = rowEntity.getDynamicObjectCollection("subentryentity");

            for (DynamicObject invoice : dataEntities) {
                DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
                entry.set("invoice", invoice);
                entry.set("invoiceamount", invoice.getBigDecimal("totalamount"));
                entry.set("invoicetax", invoice.getBigDecimal("totaltax"));
                entry.set("oftaxinvoiceamount", invoice.getBigDecimal("totaloftaxamount"));
                entry.set("invoicecurrency", invoice.getDynamicObject("currency"));
                //申请不含税金额，回写初始为发票不含税金额
                entry.set("applyoftaxamtvo",invoice.getBigDecimal("totaloftaxamount"));
                entry.set("isupdateinvoice",false);

                entries.add(entry);
            }

            // The total covers every sub row, existing ones included. Example: one existing row of
            // 100 plus new invoices of 50 and 30 give 180 for applyoftaxamount.
            BigDecimal totalApplyOfAmt = BigDecimal.ZERO;
            if(entries.size() > 0){
                //申请不含税金额合计为所有子分录的累计值
                for(DynamicObject invoice : entries){
                    BigDecimal subApplyOfTaxAmt = invoice.getBigDecimal("applyoftaxamtvo");
                    totalApplyOfAmt = totalApplyOfAmt.add(subApplyOfTaxAmt);
                }
            }
            rowEntity.set("applyoftaxamount", totalApplyOfAmt);

            //更新缓存
            this.getModel().updateCache();
            this.getModel().updateEntryCache(entries);
            //更新表格插件
            this.getView().updateView("subentryentity");
            this.getView().updateView("applyoftaxamount", rows[0]);

            // The helper handles the effects of the changed total on that row before the form is
            // saved and refreshed.
            ContractHelper.applyOfTaxAmountChanged(this.getModel(), this.getView(), totalApplyOfAmt, rows[0]);

            this.getView().invokeOperation(OperationEnum.SAVE.getValue());
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Callback key used for the AWS container page; subclasses choose it.
     */
    protected abstract String getCloseCallBackKey();

    /**
     * Picks the cost org by form: a contract, or a form inheriting from it, uses fiaccountorg of
     * the contract loaded by the cached bill id; pmct_paymentapply uses accountorg;
     * pmct_applymentpay uses costorg. The contract check uses the cached form id, the others use
     * the view's form id. Any form that matches none of these, or an empty value, throws.
     */
    protected DynamicObject getCostCompanyDO() {
        DynamicObject costCompanyDO = null;
        String curFormId = getPageCache().get("curformid");
        if(StringUtils.equals(curFormId,"pmct_outcontract")
                || MetaDataParseServiceHelper.checkInheritPath(curFormId,"pmct_outcontract")){
            String billId = getPageCache().get(BILL_ID);
            DynamicObject contract = BusinessDataServiceHelper.loadSingle(billId, "pmct_outcontract");
            costCompanyDO = contract.getDynamicObject("fiaccountorg");
        }else {
            String formId =this.getView().getFormShowParameter().getFormId();
            if ("pmct_paymentapply".equals(formId)||MetaDataParseServiceHelper.checkInheritPath(formId,"pmct_paymentapply")) {
                costCompanyDO = (DynamicObject) this.getModel().getValue("accountorg");
            }else if ("pmct_applymentpay".equals(formId)||MetaDataParseServiceHelper.checkInheritPath(formId,"pmct_applymentpay")) {
                costCompanyDO = (DynamicObject) this.getModel().getValue("costorg");
            }
        }

        if(costCompanyDO == null){
            throw new KDBizException(ResManager.
                    loadKDString("合同的财务核算组织不能为空。",
                            "AbstractImportInvoicePlugin_13","pmgt-pmbs-formplugin",
                            new Object[0]));
        }

        return costCompanyDO;
    }


    /**
     * @description:获取合同
     */
    private DynamicObject getContract() {
        DynamicObject contract = null;
        // Chooses the contract by the view's form id; forms matching none of the three kinds get
        // no contract.
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("pmct_paymentapply".equals(formId)||MetaDataParseServiceHelper.checkInheritPath(formId,"pmct_paymentapply")) {
            // Uses the first selected entry row, which showSelectedInvoicePage required before
            // opening the page.
            EntryGrid grid = (EntryGrid) this.getView().getControl("entryentity");
            int[] rows=grid.getEntryState().getSelectedRows();
            //当前行
            DynamicObject rowEntity = this.getModel().getEntryRowEntity("entryentity", rows[0]);
            contract = rowEntity.getDynamicObject("entrycontract");
        }else if ("pmct_applymentpay".equals(formId)||MetaDataParseServiceHelper.checkInheritPath(formId,"pmct_applymentpay")) {
            contract = (DynamicObject) this.getModel().getValue("contract");
            // When set, it is reloaded so the full contract is stored on the invoice.
            if(contract != null){
                contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_outcontract");
            }
        }else if ("pmct_outcontract".equals(formId)||MetaDataParseServiceHelper.checkInheritPath(formId,"pmct_outcontract")) {
            // The contract is loaded by the bill id cached when the page was opened.
            contract = BusinessDataServiceHelper.loadSingle(getPageCache().get(BILL_ID), "pmct_outcontract");
        }

        return contract;
    }

}
