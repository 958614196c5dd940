// Stand-in for the platform's class kd.bos.form.upgrade.AbstractUpgradePlugin: base of upgrade plug-ins; a step not
// overridden succeeds doing nothing.
package kd.bos.form.upgrade;

import kd.bos.service.upgrade.UpgradeResult;

public abstract class AbstractUpgradePlugin {
    public UpgradeResult beforeExecuteSql(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }

    public UpgradeResult afterExecuteSql(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }
}
