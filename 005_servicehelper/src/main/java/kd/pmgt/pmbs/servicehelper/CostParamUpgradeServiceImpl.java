/*
 * Exposes CostParamUpgradePlugin through the IUpgradeService interface. The constructor creates a
 * single plugin instance, and both the before-SQL and after-SQL hooks pass their arguments to it
 * and return its result.
 */
package kd.pmgt.pmbs.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 成本参数升级接口，委托给CostParamUpgradePlugin执行
 */
public class CostParamUpgradeServiceImpl implements IUpgradeService{


  private static final Log logger = LogFactory.getLog(CostParamUpgradeServiceImpl.class);

  private CostParamUpgradePlugin plugin;

  public CostParamUpgradeServiceImpl() {
    // 升级插件
    this.plugin = new CostParamUpgradePlugin();
  }

  @Override
  public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
    logger.info("CostParamUpgradeServiceImpl beforeExecuteSqlWithResult...ver:{},iteration:{},dbKey:{},sqlFileName：{}",ver, iteration, dbKey, sqlFileName);

    return this.plugin.beforeExecuteSql(ver, iteration, dbKey, sqlFileName);
  }

  @Override
  public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
    // This hook writes no log entry and runs whatever afterExecuteSql the plugin inherits, because
    // the plugin overrides only the before hook.
    return this.plugin.afterExecuteSql(ver, iteration, dbKey, sqlFileName);
  }


}
