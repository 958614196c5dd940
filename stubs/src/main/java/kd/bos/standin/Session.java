// Part of the stand-in for the platform: the request context of the host (current user, org, account), set by the host
// or a test and read through kd.bos.context.RequestContext.
package kd.bos.standin;

public final class Session {
    private static volatile long userId;
    private static volatile long orgId;
    private static volatile String accountId = "standin";
    private static volatile String tenantId = "standin";
    private static volatile String contextPath = "http://localhost:8080/ierp/";

    private Session() {
    }

    public static void login(long user, long org) {
        userId = user;
        orgId = org;
    }

    public static long userId() {
        return userId;
    }

    public static long orgId() {
        return orgId;
    }

    public static String accountId() {
        return accountId;
    }

    public static String tenantId() {
        return tenantId;
    }

    public static String contextPath() {
        return contextPath;
    }

    public static void setContextPath(String path) {
        contextPath = path;
    }
}
