/*
 * Carries the four values needed to check permission on a file download address; they are set once
 * in the constructor and read only through getters, and the fields are final, so an instance never
 * changes.
 */
package kd.pmgt.pmbs.common.param;

/**
 * 文件下载地址的权限校验参数
 */
public class PermCheckParam {
    /**
     * 文件地址
     */
    private final String fileUrl;

    /**
     * 实体标识
     */
    private final String entityId;

    /**
     * 应用标识
     */
    private final String appId;

    /**
     * 权限项
     */
    private final String permItemId;

    public PermCheckParam(String fileUrl, String entityId, String appId, String permItemId) {
        this.fileUrl = fileUrl;
        this.entityId = entityId;
        this.appId = appId;
        this.permItemId = permItemId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPermItemId() {
        return permItemId;
    }
}
