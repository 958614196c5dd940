/*
 * Sends HTTP POST requests with java.net.HttpURLConnection and returns the response body decoded
 * as UTF-8. The two-argument post fills in a JSON content type and hands off to the three-argument
 * one, which does all the work; no connection state is kept between calls. Failures are logged and
 * turned into a null result instead of being thrown, so callers must check for null as well as for
 * error text in the body.
 */
package kd.pmgt.pmbs.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * HTTP 请求
 */
public class HttpClientUtils {

    private static final Log log = LogFactory.getLog(HttpClientUtils.class);

    /**
     * Milliseconds allowed to open the connection, 10 seconds; a timeout raises an IOException,
     * which post turns into null.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    /**
     * Milliseconds allowed while waiting for response data, 30 seconds.
     */
    private static final int READ_TIMEOUT = 30000;

    /**
     * 以 JSON 请求体发送 POST，返回响应内容
     */
    public static String post(String url, String jsonBody) {
        return post(url, jsonBody, "application/json;charset=UTF-8");
    }

    /**
     * 发送 POST，返回响应内容（HTTP 状态 400 及以上时为错误响应内容）；连接或读写失败时记录日志并返回 null
     */
    public static String post(String url, String body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                // A null body is sent as zero bytes rather than failing.
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more reads the error stream, so the caller gets the server's
            // error body instead of the exception getInputStream would throw.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream can be null when the server sends no body; returning "" then keeps
            // this case apart from a failed call, which returns null.
            if (in == null) {
                return "";
            }
            try (InputStream input = in) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    content.write(buffer, 0, length);
                }
                return new String(content.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException | IllegalArgumentException e) {
            log.error(String.format("POST %s failed: %s", url, e.getMessage()), e);
            return null;
        } finally {
            if (conn != null) {
                // This runs on every path, including the early returns and the catch, so the
                // connection is released even when reading fails.
                conn.disconnect();
            }
        }
    }
}
