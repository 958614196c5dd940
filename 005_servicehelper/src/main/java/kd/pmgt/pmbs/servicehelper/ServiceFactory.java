/*
 * Resolves a service name to a fully qualified class name through a fixed table filled in a static
 * block. It then returns the instance that TypesContainer holds or registers for that class. The
 * table covers the upgrade services of this package, plus write-back and budget services from
 * another package. Callers receive Object and must cast it to the expected type.
 */
package kd.pmgt.pmbs.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {
    /**
     * Filled once when the class initialises and only read afterwards; the keys are the names
     * callers pass to getService.
     */
    private static Map<String, String> serviceMap = new HashMap<>();

    static {

        serviceMap.put("ProjectKindUpgradeService", "kd.pmgt.pmbs.servicehelper.ProjectKindUpgradeServiceImpl");
        serviceMap.put("PaymentItemUpgradeService", "kd.pmgt.pmbs.servicehelper.PaymentItemUpgradeServiceImpl");
        serviceMap.put("CostParamUpgradeService", "kd.pmgt.pmbs.servicehelper.CostParamUpgradeServiceImpl");

        serviceMap.put("PaymentApplyBillWriteBackService", "kd.pmgt.pmbs.mservice.impl.paywriteback.PaymentApplyBillWriteBackService");
        serviceMap.put("ReceiveApplyBillWriteBackService", "kd.pmgt.pmbs.mservice.impl.paywriteback.ReceiveApplyBillWriteBackService");
        serviceMap.put("ProjectBudgetService", "kd.pmgt.pmbs.mservice.impl.budget.ProjectBudgetServiceImpl");
        serviceMap.put("PayItemBookUpgradeService", "kd.pmgt.pmbs.servicehelper.PayItemBookUpgradeServiceImpl");
        serviceMap.put("ProStageResetRootOrgService", "kd.pmgt.pmbs.servicehelper.ProStageResetRootOrg");
        serviceMap.put("IndustryBaseDataRootOrgResetService", "kd.pmgt.pmbs.servicehelper.IndustryBaseDataRootOrgReset");
        serviceMap.put("AssistantDataGroupRootOrgResetService", "kd.pmgt.pmbs.servicehelper.AssistantDataGroupRootOrgReset");

    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // An unknown name fails at once with a RuntimeException. Its localized message is built
        // from the ResManager string, formatted with the requested name.
        if (className == null) {
            throw new RuntimeException(String.format(
                    ResManager.loadKDString("%s对应的服务实现未找到。", "ServiceFactory_0", "pmgt-pmbs-servicehelper", new Object[0]),
                    serviceName));
        }
        // The instance comes from TypesContainer by class name, not from a constructor call here.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
