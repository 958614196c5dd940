/*
 * Runs before the upgrade SQL and sets the "cost item required" system parameter from the cost
 * data already present. It counts the rows in the project cost split table and in the contract
 * cost table. It then deletes the system parameter row with the fixed id and inserts a new one for
 * the root organization. The mustinputcostitem flag in that row's JSON is true only when both
 * counts are zero, so existing cost data leaves the requirement off. The method ends by returning
 * the base class's beforeExecuteSql result.
 */
package kd.pmgt.pmbs.servicehelper;

import java.math.BigDecimal;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.upgrade.AbstractUpgradePlugin;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 成本参数升级回调：根据已有成本数据初始化“成本项必录”参数
 *
 */
public class CostParamUpgradePlugin extends AbstractUpgradePlugin {

    public CostParamUpgradePlugin(){

    }


    @Override
    public UpgradeResult beforeExecuteSql(String ver, String iteration, String dbKey, String sqlFileName) {
        String algoKey = "CostParamUpgradePlugin.beforeExecuteSql";
        long proCostCount = 0L;
        long conCostCount = 0L;
        String sql = "select count(*) from t_pmco_procostsplit ";
        DataSet dataSet = DB.queryDataSet(algoKey,DBRoute.of("cr"),sql);
        Row row = dataSet.next();
        // The Java type of the count value is not fixed, so each numeric type tested here is
        // converted to long. Any other type falls through to a direct Long cast.
        if (row.get(0) instanceof BigDecimal){
            proCostCount = (Long.valueOf(((BigDecimal) row.get(0)).longValue()));
        }else if (row.get(0) instanceof Integer){
            proCostCount = (Long.valueOf(((Integer) row.get(0)).longValue()));
        }else if (row.get(0) instanceof Float){
            proCostCount = (Long.valueOf(((Float) row.get(0)).longValue()));
        }else if (row.get(0) instanceof Double){
            proCostCount = (Long.valueOf(((Double) row.get(0)).longValue()));
        }else{
            proCostCount =(Long) row.get(0);
        }

        dataSet.close();
        sql = "select count(*) from t_pmco_contractcost ";
        dataSet = DB.queryDataSet(algoKey,DBRoute.of("cr"),sql);
        row = dataSet.next();
        if (row.get(0) instanceof BigDecimal){
            conCostCount = (Long.valueOf(((BigDecimal) row.get(0)).longValue()));
        }else if (row.get(0) instanceof Integer){
            conCostCount = (Long.valueOf(((Integer) row.get(0)).longValue()));
        }else if (row.get(0) instanceof Float){
            conCostCount = (Long.valueOf(((Float) row.get(0)).longValue()));
        }else if (row.get(0) instanceof Double){
            conCostCount = (Long.valueOf(((Double) row.get(0)).longValue()));
        }else{
            conCostCount =  (Long) row.get(0);
        }

        dataSet.close();
        // Deleting first makes the insert below repeatable: running the upgrade again still leaves
        // a single row with this id, not a duplicate.
        sql = "delete from t_bas_sysparameter where fid= '3FX7ANTEA+OL' ";
        DB.execute(DBRoute.of("basedata"),sql);

        StringBuilder insertSql = new StringBuilder();
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        insertSql.append("INSERT INTO t_bas_sysparameter (forgid, fviewtypeid, facctbookid, fsubsystem, fdata, flockfields, fid, fparamid, facctingbookid)");
        // For example, 0 cost splits and 0 contract costs give true; 5 cost splits and 0 contract
        // costs give false.
        if (proCostCount <= 0 && conCostCount <= 0){
            insertSql.append("VALUES(").append(rootOrgId).append(",'15', 0, '0', '{\"_Type_\":\"sys_configparam\",\"mustinputcostitem\":true}', NULL, '3FX7ANTEA+OL', '10WJXXPSHBMV', 0)");
        }else {
            insertSql.append("VALUES(").append(rootOrgId).append(",'15', 0, '0', '{\"_Type_\":\"sys_configparam\",\"mustinputcostitem\":false}', NULL, '3FX7ANTEA+OL', '10WJXXPSHBMV', 0)");
        }
        DB.execute(DBRoute.of("basedata"),insertSql.toString());

        return super.beforeExecuteSql(ver, iteration, dbKey, sqlFileName);
    }


}
