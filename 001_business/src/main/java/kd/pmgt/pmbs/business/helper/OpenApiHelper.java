/*
 * Looks up an OpenAPI service record by number and obtains an access token through two HTTP calls.
 * The first call sends the app id to getAppToken.do and reads an app token from the response; the
 * second sends that token and the current user's phone number to login.do and reads access_token.
 * If either response has an errorCode, its errorMsg is shown on the given view and null is
 * returned.
 */
package kd.pmgt.pmbs.business.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.http.HttpClientUtils;

public class OpenApiHelper {
    /**
     * 获取openApi 页面数据
     * @param number
     * @return
     */
    public static DynamicObject getOpenApiByNumber(String number){
        QFilter numberFilter = new QFilter("number", "=", number);
        // Only the urlformat field is loaded; the result is null when no record has this number.
        return BusinessDataServiceHelper.loadSingle("open_apiservice_new", "urlformat", new QFilter[]{numberFilter});
    }
    /**
     * 获取token
     * @param number
     * @return
     */
    public static String getAccessToken(String number,String password,IFormView view){
        //通过获取App Token接口获取AppToken
        String getAppTokenUrl = RequestContext.get().getClientFullContextPath() + "api/getAppToken.do";
        JSONObject getAppTokenParams = new JSONObject();
        getAppTokenParams.put("appId",number);
        getAppTokenParams.put("appSecuret","<APP_SECRET>");
        getAppTokenParams.put("tenantid", RequestContext.get().getTenantId());
        getAppTokenParams.put("accountId", RequestContext.get().getAccountId());
        JSONObject getAppTokenResponseJson =  JSONObject.parseObject(HttpClientUtils.post(getAppTokenUrl,getAppTokenParams.toJSONString()));
        String getAppTokenResponseErrorCode = getAppTokenResponseJson.getString("errorCode");
        // Any non-null errorCode counts as failure, and the login call is then skipped.
        if(getAppTokenResponseErrorCode != null){
            view.showErrorNotification(getAppTokenResponseJson.getString("errorMsg"));
            return null;
        }
        JSONObject getAppTokenResponseData = getAppTokenResponseJson.getJSONObject("data");
        //拿到AppToken之后获取AccessToken
        String loginUrl = RequestContext.get().getClientFullContextPath() + "api/login.do";
        JSONObject loginParams = new JSONObject();
        String userId = RequestContext.get().getUserId();
        // The current user id is parsed as a long to load bos_user, and that user's phone is sent
        // as the login user.
        DynamicObject user = BusinessDataServiceHelper.loadSingle(Long.parseLong(userId),"bos_user");
        loginParams.put("user",user.getString("phone"));
        loginParams.put("apptoken",getAppTokenResponseData.getString("app_token"));
        loginParams.put("tenantid", RequestContext.get().getTenantId());
        loginParams.put("accountId", RequestContext.get().getAccountId());
        JSONObject loginResponseJson = JSONObject.parseObject(HttpClientUtils.post(loginUrl,loginParams.toJSONString()));

        String loginResponseErrorCode = loginResponseJson.getString("errorCode");
        // The login response is checked the same way; on success its data object must contain
        // access_token.
        if(loginResponseErrorCode != null){
            view.showErrorNotification(loginResponseJson.getString("errorMsg"));
            return null;
        }
        JSONObject loginResponseData = loginResponseJson.getJSONObject("data");
        return loginResponseData.getString("access_token");
    }
}
