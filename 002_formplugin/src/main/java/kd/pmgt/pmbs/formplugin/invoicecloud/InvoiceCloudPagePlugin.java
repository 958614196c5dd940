/*
 * Shows an invoice cloud selection page inside this form and hands the chosen invoices back to the
 * calling view. Before data binding, selectInvoice reads companyId, billNo and billId from the
 * show parameters. It then loads the company and its invoice cloud configuration and requests a
 * user key signed with the configured client credentials. With that key it asks
 * InvoiceForPCServiceImpl for a page URL and a socket URL, which fill the html and websocket
 * iframe controls. The embedded page later raises the "selectInvoice" custom event; on success the
 * message goes to the parent and the form closes.
 */
package kd.pmgt.pmbs.formplugin.invoicecloud;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Html;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.invoicecloud.IFrameParam;
import kd.pmgt.pmbs.business.invoicecloud.ImportInvoiceParam;
import kd.pmgt.pmbs.business.invoicecloud.exception.InvoiceCloudException;
import kd.pmgt.pmbs.common.utils.invoicecloud.InvoiceCloudConfigHelper;
import kd.pmgt.pmbs.common.utils.invoicecloud.MD5;
import kd.pmgt.pmbs.mservice.impl.invoicecloud.InvoiceForPCServiceImpl;

import net.sf.json.JSONObject;

/**
 * 发票云选择发票插件
 */
public class InvoiceCloudPagePlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(InvoiceCloudPagePlugin.class);

    /**
     * Key of the iframe control that receives the socket URL from the frame parameters.
     */
    private static final String IFRAME_WEB_SOCKET = "iframewebsocket";

    /**
     * One service instance per plugin instance, used only to turn an ImportInvoiceParam into the
     * two iframe URLs.
     */
    private InvoiceForPCServiceImpl invoiceForPCService = new InvoiceForPCServiceImpl();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Running before binding sets both iframe sources before the page is shown; any early
        // return in selectInvoice leaves them empty.
        selectInvoice(this.getView());
    }

    private static final String SELECT_INVOICE  = "selectInvoice";

    @Override
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        String msg = e.getEventArgs();
        // Event names match ignoring case; every other custom event is ignored.
        if (SELECT_INVOICE.equalsIgnoreCase(eventName)) {
            JSONObject msgData = JSONObject.fromObject(msg);
            Boolean isSuccess = (Boolean)msgData.opt("success");
            // A false "success" flag throws, so nothing is returned to the parent and the form
            // stays open.
            if(!isSuccess){
                throw new KDBizException(ResManager.loadKDString("发票导入失败。","InvoiceCloudPagePlugin_8","pmgt-pmbs-formplugin",new Object[0]));
            }
            // The raw message text, not the parsed object, is passed on, so the parent receives
            // the page's JSON unchanged.
            getView().returnDataToParent(msg);
            getView().close();
        }
    }

    /**
     * 引入发票
     *
     * @param view 页面视图
     */
    private void selectInvoice(IFormView view) {
        //当前用户
        long userId = RequestContext.get().getCurrUserId();

        //获取当前选择组织
        String companyId = getParam("companyId");

        //判断组织是否为空
        boolean notBlank = StringUtils.isBlank(companyId);
        // getParam returns "" for an absent parameter, so this also catches a missing companyId
        // before Long.parseLong could fail on it.
        if (notBlank) {
            getView().showErrorNotification(ResManager.loadKDStringExt("导入失败，导入发票前需要先选择所属的公司。", "InvoiceCloudPagePlugin_9", "pmgt-pmbs-formplugin", new Object[0]));
            return;
        }
        // The bill number is required because it is sent in the user key request.
        if(StringUtils.isBlank(getParam("billNo"))){
            getView().showErrorNotification(ResManager.loadKDStringExt("导入失败，单据编号不能为空。", "InvoiceCloudPagePlugin_10", "pmgt-pmbs-formplugin", new Object[0]));
            return;
        }
        //获取当前组织数据
        DynamicObject company = BusinessDataServiceHelper
                .loadSingle(Long.parseLong(companyId), "bos_org");

        //获取当前公司对应的发票云配置设置
        DynamicObject cfg = InvoiceCloudConfigHelper.getConfigByAws(company);

        String billNo = getParam("billNo");
        //发票云请求时所使用的用户key
        String userKey = this.getUserKey(String.valueOf(userId), billNo, cfg);
        // A null key or one ending in "error" counts as a failed request; the user sees a generic
        // error and no iframe is set.
        if (null == userKey || userKey.endsWith("error")) {
            log.error("请求获取发票云接口获取userkey时发生异常，返回结果{}", userKey);
            log.error("请求获取发票云接口获取userkey时发生异常，返回结果{}", userKey);
            log.error("请求获取发票云接口获取userkey时发生异常，返回结果{}", userKey);
            log.error("请求获取发票云接口获取userkey时发生异常，返回结果{}", userKey);
            getView().showErrorNotification(ResManager.loadKDStringExt("请求发票云接口时发生异常，请联系管理员。", "InvoiceCloudPagePlugin_3", "pmgt-pmbs-formplugin", new Object[0]));
            return;
        }
        ImportInvoiceParam params = new ImportInvoiceParam();
        params.setOrg(company);
        params.setInvoiceCloudConfig(cfg);
        if (StringUtils.isNotBlank(billNo)) {
            params.setBillNo(billNo);
        }
        // The bill id is optional and is only set when present.
        String billId = getParam("billId");
        if (StringUtils.isNotBlank(billId)) {
            params.setBillId(billId);
        }
        //设置usekey
        params.setUserKey(userKey);

        IFrameParam frameParam;
        // A service failure becomes a KDBizException with a localized message, which stops opening
        // the page.
        try {
            frameParam = invoiceForPCService.getFrameParam(params, view);
        } catch (InvoiceCloudException e) {
            throw new KDBizException(ResManager.loadKDString("打开发票云导入界面失败，请联系管理员。", "InvoiceCloudPagePlugin_4", "pmgt-pmbs-formplugin", new Object[0]));
        }
        // The socket iframe gets the socket URL, while the html control gets an iframe pointing at
        // the page URL.
        IFrame socketIFrame = this.getControl(IFRAME_WEB_SOCKET);
        socketIFrame.setSrc(frameParam.getSocketUrl());
        this.showURL(frameParam.getUrl());
    }

    /**
     * Wraps the URL in a full-width, borderless iframe and writes it into the "htmlap" html
     * control.
     */
    private void showURL(String url) {
        //获取HTML控件
        Html htmlAp = this.getControl("htmlap");
        //设置iframe内容
        String htmlContent = "<iframe id='invoicepageframe' style='width:100%;border:0px;' src='" + url + "' ></iframe>";
        htmlAp.setConent(htmlContent);
    }

    /**
     * Builds the request map for the invoice cloud user key from the configuration's firm name,
     * tax number and client id. The client secret itself is not sent, only its MD5 signature.
     */
    private String getUserKey(String userId, String billNo, DynamicObject cfg) {
        Map<String, Object> param = new HashMap<>(10);
        // The same timestamp string goes into the signature and the request, so both sides sign
        // identical input.
        Object timestamp = String.valueOf(System.currentTimeMillis());

        String firmName = cfg.getString("firmname");
        String tin = cfg.getString("taxregnum");
        String clientId = cfg.getString("client_id");
        String clientSecret = cfg.getString("client_secret");

        // Plain concatenation: client id "c1", secret "s1" and timestamp "123" give "c1s1123"
        // before hashing.
        String rawSign = clientId + clientSecret + timestamp;
        //生成MD5签名
        String sign = MD5.md5crypt(rawSign);
        //设置请求参数
        param.put("timestamp", timestamp);
        param.put("client_id", clientId);
        param.put("tin", tin);
        param.put("ghf_mc", firmName);
        param.put("eid", userId);
        param.put("sign", sign);
        // billNumber and bxd_key both carry the bill number, falling back to "0" when it is blank.
        param.put("billNumber", StringUtils.defaultIfBlank(billNo, "0"));
        param.put("bxd_key", StringUtils.defaultIfBlank(billNo, "0"));
        // random is a nanoTime Long, so repeated requests within one millisecond still differ.
        param.put("random", System.nanoTime());
        param.put("ticketParam", "11111");
        param.put("billType", "");
        log.error("获取发票云配置参数时，返回结果{}", param.get("ticketParam").toString());
        log.error("获取发票云配置参数时，返回结果{}", param.get("ticketParam").toString());
        log.error("获取发票云配置参数时，返回结果{}", param.get("ticketParam").toString());
        log.error("获取发票云配置参数时，返回结果{}", param.get("ticketParam").toString());
        // The caller treats a null result or one ending in "error" as failure.
        return InvoiceCloudConfigHelper.getUserKey(param);
    }


    /**
     * 获取页面参数
     *
     * @param key 参数key
     * @return 参数值
     */
    private String getParam(String key) {
        // Returns "" when the parameter map is null or empty, the key is absent, or its value is
        // null, so callers need only blank checks.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams == null || customParams.isEmpty()) {
            return "";
        }
        if (!customParams.containsKey(key)) {
            return "";
        }
        Object object = customParams.get(key);
        if (object == null) {
            return "";
        }
        return object.toString();
    }
}
