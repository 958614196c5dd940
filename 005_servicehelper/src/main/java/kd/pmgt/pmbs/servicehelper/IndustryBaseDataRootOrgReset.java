/*
 * After the upgrade SQL runs, points assistant data entries in the basedata database whose create
 * org is the fixed id 100000 at the current root org id, then returns an empty UpgradeResult.
 */
package kd.pmgt.pmbs.servicehelper;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * @Description 修复行业基础资料根组织
 */
public class IndustryBaseDataRootOrgReset implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        // The root id is concatenated into the statement, and rows whose create org holds any
        // other value are left as they are.
        DB.execute(DBRoute.of("basedata"),"update t_bas_assistantdataentry set fcreateorgid ="+rootOrgId +" where fcreateorgid = 100000");
        return new UpgradeResult();
    }
}
