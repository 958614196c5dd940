// Stand-in for the platform's class kd.bos.servicehelper.devportal.BizAppServiceHelp: the business applications, as flat
// rows of the stored bos_devportal_bizapp objects (id, number, name, type, bizcloud ...).
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizAppServiceHelp {
    public static DynamicObjectCollection getAllBizApps() {
        return QueryServiceHelper.query("bos_devportal_bizapp", "", null);
    }
}
