/*
 * Adapts ProjectKindUpgradePlugin to IUpgradeService. The before hook logs its four arguments and
 * delegates to the plugin's beforeExecuteSql, which copies the project kinds. The after hook calls
 * the plugin's afterExecuteSql, which only defers to its base class.
 */
package kd.pmgt.pmbs.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class ProjectKindUpgradeServiceImpl implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(ProjectKindUpgradeServiceImpl.class);

    /**
     * A single plugin instance per service object serves both hooks.
     */
    private ProjectKindUpgradePlugin plugin = new ProjectKindUpgradePlugin();

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        logger.info("ProjectKindUpgradeServiceImpl beforeExecuteSqlWithResult...ver:{},iteration:{},dbKey:{},sqlFileName：{}",
                ver,iteration,dbKey,sqlFileName);
        return plugin.beforeExecuteSql(ver, iteration, dbKey, sqlFileName);
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return plugin.afterExecuteSql(ver, iteration, dbKey, sqlFileName);
    }

}
