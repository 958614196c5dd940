// Part of the stand-in for the platform: its web side, a small server on a free localhost port (the JDK's
// com.sun.net.httpserver) at <context path> = http://127.0.0.1:<port>/ierp/, which start() makes the request context's
// client path (kd.bos.context.RequestContext.getClientFullContextPath) and close() restores. It answers only the calls
// the project makes, from the stand-in's data:
//   GET  attachment/download.do?path=/<encoded path>&kdedcba=..   the bytes of a stored file (PlatformFiles), else 404
//   POST api/getAppToken.do  {appId, appSecuret, tenantid, accountId}  {"data": {"app_token": ..}} for an open-API app
//                            stored as bos_openapi_app (number, secret, enable "1") whose secret matches, in this
//                            account, else {"errorCode": .., "errorMsg": ..}
//   POST api/login.do        {user, apptoken, tenantid, accountId}  {"data": {"access_token": ..}} for a token it issued
//                            and a bos_user whose phone is the user, else an error as above
package kd.bos.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.dataentity.entity.DynamicObject;

public final class PlatformWeb implements AutoCloseable {
    public static final String APP_ENTITY = "bos_openapi_app";
    private static final String ROOT = "/ierp/";
    private final HttpServer server;
    private final String previousPath;
    private final Map<String, String> appTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    private PlatformWeb(HttpServer server) {
        this.server = server;
        this.previousPath = Session.contextPath();
    }

    /** Starts the server and makes it the client context path. */
    public static PlatformWeb start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            PlatformWeb web = new PlatformWeb(http);
            http.createContext(ROOT + "attachment/download.do", web::download);
            http.createContext(ROOT + "api/getAppToken.do", ex -> web.answer(ex, 200, web.appToken(web.body(ex))));
            http.createContext(ROOT + "api/login.do", ex -> web.answer(ex, 200, web.login(web.body(ex))));
            http.start();
            Session.setContextPath(web.contextPath());
            return web;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the platform web stand-in", e);
        }
    }

    public String contextPath() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    /** The user an access token was issued to (the phone the login named), or null. */
    public String userOf(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    @Override
    public void close() {
        server.stop(0);
        Session.setContextPath(previousPath);
    }

    private void download(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        byte[] bytes = query == null ? null : PlatformFiles.get(query.split("&kdedcba")[0]);
        if (bytes == null) {
            answer(ex, 404, "file not found");
        } else {
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private String appToken(JSONObject req) {
        DynamicObject app = PlatformData.rowBy(APP_ENTITY, "number", req.getString("appId"));
        if (app == null || !"1".equals(PlatformData.text(app, "enable"))) {
            return error("401", "第三方应用不存在或未启用。");
        }
        if (!PlatformData.text(app, "secret").equals(req.getString("appSecuret"))
                || !Session.accountId().equals(req.getString("accountId"))) {
            return error("401", "第三方应用认证失败。");
        }
        String token = "apptoken-" + UUID.randomUUID();
        appTokens.put(token, req.getString("appId"));
        return data("app_token", token);
    }

    private String login(JSONObject req) {
        if (!appTokens.containsKey(String.valueOf(req.getString("apptoken")))) {
            return error("402", "apptoken 无效。");
        }
        String phone = req.getString("user");
        if (phone == null || PlatformData.rowBy("bos_user", "phone", phone) == null) {
            return error("403", "用户不存在。");
        }
        String token = "accesstoken-" + UUID.randomUUID();
        accessTokens.put(token, phone);
        return data("access_token", token);
    }

    private static String data(String key, String value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", true);
        answer.put("data", data);
        return JSON.toJSONString(answer);
    }

    private static String error(String code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", false);
        answer.put("errorCode", code);
        answer.put("errorMsg", msg);
        return JSON.toJSONString(answer);
    }

    private JSONObject body(HttpExchange ex) throws IOException {
        String text = new String(PlatformFiles.read(ex.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject o = text.isEmpty() ? null : JSON.parseObject(text);
        return o == null ? new JSONObject() : o;
    }

    private void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
