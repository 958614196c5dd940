/*
 * Posts form-encoded parameters over HTTP: doPost builds the body with encodeForm and hands it to
 * HttpClientUtils.post with a UTF-8 form content type. encodeForm is static and package-visible,
 * so other code here can use it without an instance.
 */
package kd.pmgt.pmbs.common.utils.invoicecloud;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import kd.pmgt.pmbs.common.http.HttpClientUtils;

/**
 * 发票云 HTTP 请求
 */
public class HttpURLConnectionHelper {

    /**
     * 以表单（application/x-www-form-urlencoded, UTF-8）发送 POST，返回响应内容；请求失败时为 null
     */
    public String doPost(String url, Map<String, String> formParams) {
        return HttpClientUtils.post(url, encodeForm(formParams), "application/x-www-form-urlencoded;charset=UTF-8");
    }

    /**
     * name=value pairs joined by "&amp;", both URL-encoded in UTF-8; a null value is sent as "".
     */
    static String encodeForm(Map<String, ?> params) {
        StringBuilder form = new StringBuilder();
        // A null map gives an empty body rather than an exception.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // The separator goes before every pair but the first, e.g. a=1 and b="x y" give
                // "a=1&b=x+y", since URLEncoder turns spaces into +; pairs follow the map's
                // iteration order.
                if (form.length() > 0) {
                    form.append('&');
                }
                Object value = entry.getValue();
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch is not expected to run; wrapping keeps the
            // method free of checked exceptions.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
