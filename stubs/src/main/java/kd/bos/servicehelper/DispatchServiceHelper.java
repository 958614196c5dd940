// Stand-in for the platform's class kd.bos.servicehelper.DispatchServiceHelper: calls a service of another application.
// The services are objects the host registers under cloud/app/service (kd.bos.standin.ServiceHost.registerBizService);
// the method is found by name and argument count and invoked by reflection. Nothing is registered by default.
package kd.bos.servicehelper;

import kd.bos.standin.ServiceHost;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object[] args) {
        Object service = ServiceHost.bizService(cloudId, appId, serviceName);
        return ServiceHost.invoke(service, methodName, args == null ? new Object[0] : args);
    }
}
