// Stand-in for the platform's class kd.bos.context.RequestContext: who is working, in which org and account. The host
// sets it through kd.bos.standin.Session.
package kd.bos.context;

import kd.bos.lang.Lang;
import kd.bos.standin.Session;

public class RequestContext {
    private static final RequestContext INSTANCE = new RequestContext();

    public static RequestContext get() {
        return INSTANCE;
    }

    public long getCurrUserId() {
        return Session.userId();
    }

    public String getUserId() {
        return String.valueOf(Session.userId());
    }

    public long getOrgId() {
        return Session.orgId();
    }

    public String getAccountId() {
        return Session.accountId();
    }

    public String getTenantId() {
        return Session.tenantId();
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }

    public String getClientFullContextPath() {
        return Session.contextPath();
    }

    public String getUserAgent() {
        return "standin";
    }
}
