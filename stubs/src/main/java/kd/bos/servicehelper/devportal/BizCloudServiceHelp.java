// Stand-in for the platform's class kd.bos.servicehelper.devportal.BizCloudServiceHelp: the business clouds, as flat rows
// of the stored bos_devportal_bizcloud objects (id, number, name ...).
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizCloudServiceHelp {
    public static DynamicObjectCollection getAllBizClouds() {
        return QueryServiceHelper.query("bos_devportal_bizcloud", "", null);
    }
}
