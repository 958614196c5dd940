// Stand-in for the platform's interface kd.bos.service.upgrade.IUpgradeService: a service the upgrade runs before and
// after the SQL of a version (ver, iteration, database key, SQL file name). A step not overridden succeeds doing nothing.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    default UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }

    default UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }
}
