/*
 * Supplies the invoice-cloud server address and each company's access settings. The address comes
 * from a JVM system property, trimmed and stripped of one trailing slash, and each endpoint is
 * built by appending a path to it, so every endpoint is null while the property is unset.
 * Per-company settings are rows of the config entity looked up by org: getConfigByAws loads a full
 * row including the secret, while getConfigByInvoiceCloud queries rows without it for display.
 * getUserKey posts the given parameters to the /userkey endpoint through HttpURLConnectionHelper
 * and returns the trimmed answer.
 */
package kd.pmgt.pmbs.common.utils.invoicecloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 发票云配置：服务地址与各公司的接入参数
 */
public class InvoiceCloudConfigHelper {

    private static final Log log = LogFactory.getLog(InvoiceCloudConfigHelper.class);

    /**
     * System property holding the invoice-cloud server address (e.g. http://host:port/invoicecloud).
     */
    private static final String SERVER_URL_PROPERTY = "pmgt.invoicecloud.url";

    /**
     * 发票云接入配置（每个公司一行：org、client_id、client_secret、taxregnum、firmname）
     */
    private static final String CONFIG_ENTITY = "pmbs_invoicecloudconfig";

    /**
     * Fields loaded by getConfigByAws, the secret included; the display query lists its own fields
     * without it.
     */
    private static final String CONFIG_FIELDS = "id,org,client_id,client_secret,taxregnum,firmname";

    /**
     * 发票云服务地址（不含末尾的 "/"）；未设置时为 null
     */
    public static String getServerUrl() {
        // Read on every call, so a changed property takes effect on the next call.
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (StringUtils.isBlank(url)) {
            return null;
        }
        url = url.trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * 按发票序列号查询发票详情的接口地址；未设置服务地址时为 null
     */
    public static String getQueryByInvoiceSerialNoUrl() {
        String serverUrl = getServerUrl();
        // Appending to the slash-free base leaves exactly one slash before the path.
        return serverUrl == null ? null : serverUrl + "/invoice/querybyserialno";
    }

    /**
     * 公司的发票云接入配置（client_id、client_secret、taxregnum、firmname），没有时为 null
     */
    public static DynamicObject getConfigByAws(DynamicObject companyOrg) {
        // companyOrg must not be null, since its primary key builds the filter.
        return BusinessDataServiceHelper.loadSingle(CONFIG_ENTITY, CONFIG_FIELDS,
                new QFilter[]{new QFilter("org", "=", companyOrg.getPkValue())});
    }

    /**
     * 组织的发票云配置，供发票云组织树分组显示：每项含 orgId、orgName、client_id、taxregnum、firmname（不含密钥）
     */
    public static List<Map<String, Object>> getConfigByInvoiceCloud(DynamicObject org) {
        // Unlike getConfigByAws this is a query, reading org.name through the reference and
        // leaving client_secret out.
        DynamicObjectCollection configs = QueryServiceHelper.query(CONFIG_ENTITY, "org,org.name,client_id,taxregnum,firmname",
                new QFilter[]{new QFilter("org", "=", org.getPkValue())});
        // An org without configuration gives an empty list; several rows give several entries.
        List<Map<String, Object>> companyInfo = new ArrayList<>(configs.size());
        for (DynamicObject config : configs) {
            Map<String, Object> info = new HashMap<>(8);
            info.put("orgId", config.getString("org"));
            info.put("orgName", config.getString("org.name"));
            info.put("client_id", config.getString("client_id"));
            info.put("taxregnum", config.getString("taxregnum"));
            info.put("firmname", config.getString("firmname"));
            companyInfo.add(info);
        }
        return companyInfo;
    }

    /**
     * 向发票云申请用户 key：参数以表单提交，响应内容即 key。
     * Returns null when the server address is not set, the request fails or the answer is blank;
     * the service answers a text ending in "error" when it refuses.
     */
    public static String getUserKey(Map<String, Object> params) {
        String serverUrl = getServerUrl();
        if (serverUrl == null) {
            log.error("invoice cloud server address is not set (system property " + SERVER_URL_PROPERTY + ")");
            return null;
        }
        // Values are turned into text because the form helper takes strings; null becomes empty,
        // e.g. a=1 and b=null are sent as "a=1&b=".
        Map<String, String> formParams = new HashMap<>(params.size());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            formParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
        }
        // The path is appended directly, which relies on getServerUrl having removed any trailing
        // slash.
        String userKey = new HttpURLConnectionHelper().doPost(serverUrl + "/userkey", formParams);
        // Only blank answers become null; any other answer, including a refusal text, is returned
        // trimmed, so callers must check it themselves.
        return StringUtils.isBlank(userKey) ? null : userKey.trim();
    }
}
