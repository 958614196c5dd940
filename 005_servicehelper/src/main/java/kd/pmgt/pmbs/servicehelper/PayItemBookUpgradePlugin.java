/*
 * Before the upgrade SQL runs, recomputes the paid amount on contract pay item rows in the cr
 * database from the entries of bills with status 'C'. Two dialect UPDATE ... FROM statements run
 * in turn. The first sums payment apply entry amounts per pay item. The second sums income apply
 * entry received amounts per income item. Both write into the same fpaidamount column. Only pay
 * items matched by a subquery are changed; the rest keep their old value.
 */
package kd.pmgt.pmbs.servicehelper;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.upgrade.AbstractUpgradePlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;

public class PayItemBookUpgradePlugin extends AbstractUpgradePlugin {


    private static final Log logger = LogFactory.getLog(PayItemBookUpgradePlugin.class);

    @Override
    public UpgradeResult beforeExecuteSql(String ver, String iteration, String dbKey, String sqlFileName) {
        try {

            //更新付款事项台账数据
            String payItemSql = "/*dialect*/UPDATE t_pmbs_contractpayitem AS cp " +
                    "SET fpaidamount = subquery.fentrypaidamount_sum " +
                    "FROM ( " +
                    "SELECT entry.fpayitemid AS fid, SUM(entry.fentrypaidamount) AS fentrypaidamount_sum " +
                    "FROM t_pmct_payapplyentry AS entry " +
                    "INNER JOIN t_pmct_paytapply AS t " +
                    "ON t.fid = entry.fid " +
                    "WHERE t.fbillstatus = 'C' AND entry.fpayitemid != 0 " +
                    "GROUP BY entry.fpayitemid" +
                    ") AS subquery " +
                    "WHERE cp.fid = subquery.fid;";
            // Runs before the income update, so a pay item id found by both subqueries ends up
            // with the income total.
            DB.execute(DBRoute.of("cr"), payItemSql);

            //更新收付款计划台账数据
            String collectItemSql = "/*dialect*/UPDATE t_pmbs_contractpayitem AS cp " +
                    "SET fpaidamount = subquery.fentrypaidamount_sum " +
                    "FROM ( " +
                    "SELECT entry.fincomeitemid AS fid, SUM(entry.fentryrecamount) AS fentrypaidamount_sum " +
                    "FROM t_pmct_inapplyentry AS entry " +
                    "INNER JOIN t_pmct_incomeapply AS t " +
                    "ON t.fid = entry.fid " +
                    "WHERE t.fbillstatus = 'C' AND entry.fincomeitemid != 0 " +
                    "GROUP BY entry.fincomeitemid" +
                    ") AS subquery " +
                    "WHERE cp.fid = subquery.fid;";
            DB.execute(DBRoute.of("cr"), collectItemSql);
        }catch (Exception e){
            // A failure in either update is logged here, and the method still returns the base
            // class result.
            logger.error(e);
        }
        return super.beforeExecuteSql(ver, iteration, dbKey, sqlFileName);
    }

}
