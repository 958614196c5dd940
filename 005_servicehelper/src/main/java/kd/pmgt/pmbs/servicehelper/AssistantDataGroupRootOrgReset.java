/*
 * Runs after the upgrade SQL: it looks up the root organization id and writes it into the
 * creating-organization column of one fixed record in t_bas_assistantdata, then returns a default
 * UpgradeResult.
 */
package kd.pmgt.pmbs.servicehelper;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class AssistantDataGroupRootOrgReset implements IUpgradeService{

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // 将资料集合的创建组织修改为一级组织
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        DB.execute(DBRoute.of("basedata"), "update t_bas_assistantdata set fcreateorgid ="+rootOrgId+" where fid = 1387624437804978176");
        return new UpgradeResult();
    }

}
