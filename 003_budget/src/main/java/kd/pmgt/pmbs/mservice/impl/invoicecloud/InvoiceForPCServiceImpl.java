/*
 * Builds the two addresses an invoice-cloud frame needs, using the configured server address, the
 * company's invoice-cloud config record and the open form view. getFrameParam checks the server
 * address and the config first, so no URL is built from missing settings. It then fills one
 * ordered map of query values for the selection page and another for the message channel, and
 * joins each map to the server address through toQuery. Failures of either check, or of the
 * encoding, reach the caller as InvoiceCloudException.
 */
package kd.pmgt.pmbs.mservice.impl.invoicecloud;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.pmgt.pmbs.business.invoicecloud.IFrameParam;
import kd.pmgt.pmbs.business.invoicecloud.ImportInvoiceParam;
import kd.pmgt.pmbs.business.invoicecloud.exception.InvoiceCloudException;
import kd.pmgt.pmbs.common.utils.invoicecloud.InvoiceCloudConfigHelper;
import kd.pmgt.pmbs.common.utils.invoicecloud.MD5;

/**
 * 发票云 PC 端导入页面
 */
public class InvoiceForPCServiceImpl {

    /**
     * 发票云选票页面地址与消息通道（websocket 页面）地址。
     * Both are on the invoice-cloud server (InvoiceCloudConfigHelper.getServerUrl). The page gets
     * the user key, the company's client id, tax number and name, the bill and a signature
     * MD5(client_id + client_secret + timestamp); the channel gets the page id of the view, so that
     * the selection comes back to this page as its "selectInvoice" custom event.
     */
    public IFrameParam getFrameParam(ImportInvoiceParam params, IFormView view) throws InvoiceCloudException {
        String serverUrl = InvoiceCloudConfigHelper.getServerUrl();
        if (serverUrl == null) {
            throw new InvoiceCloudException(ResManager.loadKDString("未设置发票云服务地址。", "InvoiceForPCServiceImpl_0", "pmgt-pmbs-mservice"));
        }
        // The config is the only source of the client id, secret, tax number and company name used
        // below, so a missing config has to stop here.
        DynamicObject config = params.getInvoiceCloudConfig();
        if (config == null) {
            throw new InvoiceCloudException(ResManager.loadKDString("当前公司没有发票云配置。", "InvoiceForPCServiceImpl_1", "pmgt-pmbs-mservice"));
        }
        String clientId = config.getString("client_id");
        // The clock is read once and that one value goes both into the "timestamp" parameter and
        // into the sign, so the page URL carries exactly the timestamp that was signed.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // LinkedHashMap keeps insertion order, so the query string lists the parameters in the
        // order they are put below.
        Map<String, Object> pageParams = new LinkedHashMap<>(16);
        pageParams.put("userKey", params.getUserKey());
        pageParams.put("client_id", clientId);
        pageParams.put("tin", config.getString("taxregnum"));
        pageParams.put("ghf_mc", config.getString("firmname"));
        // Without an org the value is null, and toQuery then sends orgId as an empty value rather
        // than leaving the key out.
        pageParams.put("orgId", params.getOrg() == null ? null : params.getOrg().getPkValue());
        pageParams.put("billNo", params.getBillNo());
        pageParams.put("billId", params.getBillId());
        pageParams.put("timestamp", timestamp);
        // The sign is the MD5 of three strings joined with no separator, in this order: for client
        // id "a", secret "b" and timestamp "123" it is md5crypt("ab123").
        pageParams.put("sign", MD5.md5crypt(clientId + config.getString("client_secret") + timestamp));

        Map<String, Object> socketParams = new LinkedHashMap<>(4);
        socketParams.put("pageId", view.getPageId());
        socketParams.put("userKey", params.getUserKey());

        IFrameParam frameParam = new IFrameParam();
        frameParam.setUrl(serverUrl + "/page?" + toQuery(pageParams));
        frameParam.setSocketUrl(serverUrl + "/socket?" + toQuery(socketParams));
        return frameParam;
    }

    /**
     * Writes each entry as key=value and puts '&' before every entry except the first. Only values
     * are URL-encoded as UTF-8, and keys are appended as they are. A null value becomes empty, so
     * {userKey:"u 1", orgId:null} gives "userKey=u+1&orgId=". An empty map gives "", leaving the
     * URL ending in "?".
     */
    private static String toQuery(Map<String, Object> params) throws InvoiceCloudException {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                Object value = entry.getValue();
                query.append(entry.getKey()).append('=').append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so in practice this branch only
            // satisfies the checked exception.
            throw new InvoiceCloudException(e);
        }
        return query.toString();
    }
}
