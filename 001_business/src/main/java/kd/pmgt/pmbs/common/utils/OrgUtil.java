/*
 * Reports whether the organization in the current request context is the root organization, by
 * comparing the two ids.
 */
package kd.pmgt.pmbs.common.utils;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织工具类
 */
public class OrgUtil {

    /**
     * 当前用户是否在集团（根组织）下操作
     */
    public static boolean isGroupUser() {
        return RequestContext.get().getOrgId() == OrgUnitServiceHelper.getRootOrgId();
    }
}
