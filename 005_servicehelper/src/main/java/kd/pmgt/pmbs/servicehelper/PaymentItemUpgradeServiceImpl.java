/*
 * Adapts PaymentItemUpgradePlugin to IUpgradeService. The before hook logs its four arguments and
 * delegates to the plugin's beforeExecuteSql, which back-fills suppliers. The after hook calls
 * afterExecuteSql, which that plugin does not override.
 */
package kd.pmgt.pmbs.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class PaymentItemUpgradeServiceImpl implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(PaymentItemUpgradeServiceImpl.class);

    /**
     * A single plugin instance per service object serves both hooks.
     */
    private PaymentItemUpgradePlugin plugin = new PaymentItemUpgradePlugin();

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        logger.info("PaymentItemUpgradeServiceImpl beforeExecuteSqlWithResult...ver:{},iteration:{},dbKey:{},sqlFileName：{}",
                ver,iteration,dbKey,sqlFileName);
        return plugin.beforeExecuteSql(ver, iteration, dbKey, sqlFileName);
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return plugin.afterExecuteSql(ver, iteration, dbKey, sqlFileName);
    }

}
