/*
 * After the upgrade SQL runs, replaces the fixed org id 100000 with the current root org id in the
 * create, use and owning org columns of project stage rows in the cr database.
 */
package kd.pmgt.pmbs.servicehelper;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class ProStageResetRootOrg implements IUpgradeService {


    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        // Each column gets its own statement, so a row changes only in those of the three columns
        // that hold 100000.
        DB.execute(DBRoute.of("cr"),"update t_pmbs_projectstage set fcreateorgid ="+rootOrgId +" where fcreateorgid = 100000");
        DB.execute(DBRoute.of("cr"),"update t_pmbs_projectstage set fuseorgid ="+rootOrgId +" where fuseorgid = 100000");
        DB.execute(DBRoute.of("cr"),"update t_pmbs_projectstage set forgid ="+rootOrgId +" where forgid = 100000");
        return new UpgradeResult();
    }

}
