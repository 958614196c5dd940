/*
 * Keeps a process-wide, thread-safe registry that maps a file URL to the permission parameters
 * recorded for it.
 */
package kd.pmgt.pmbs.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.pmgt.pmbs.common.param.PermCheckParam;

/**
 * 下载文件地址的权限校验登记
 */
public class CheckPermissionHelper {

    /**
     * 文件地址 -> 下载时要校验的权限参数
     */
    private static final Map<String, PermCheckParam> FILE_URL_PERM_CHECK_PARAMS = new ConcurrentHashMap<>(16);

    /**
     * 登记文件地址的权限校验参数，下载该地址时按参数中的实体、应用和权限项校验
     */
    public static void setFileUrlPermCheckParam(PermCheckParam permCheckParam) {
        // Registering the same URL again replaces its earlier parameters. A null parameter or a
        // null URL throws, because the concurrent map rejects null keys and values.
        FILE_URL_PERM_CHECK_PARAMS.put(permCheckParam.getFileUrl(), permCheckParam);
    }
}
