package kd.pmgt.pmbs.common.utils;

import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 系统参数读取
 */
public class SystemParamHelper {

    /**
     * 应用级参数：按根组织读取应用的参数
     *
     * @param key       参数标识
     * @param appNumber 应用编码，如 pmct
     */
    public static Object getAppParameter(String key, String appNumber) {
        return SystemParamServiceHelper.getParameter(OrgUnitServiceHelper.getRootOrgId(), 0L, appNumber, key);
    }

    /**
     * 组织级参数：读取应用在该组织下的参数
     *
     * @param key       参数标识
     * @param appNumber 应用编码，如 pmct
     * @param orgId     组织
     */
    public static Object getSystemParameter(String key, String appNumber, long orgId) {
        return SystemParamServiceHelper.getParameter(orgId, 0L, appNumber, key);
    }
}
