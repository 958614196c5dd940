/*
 * Before the upgrade SQL runs, fills in the supplier on outgoing contract pay items that have
 * none, using the party B of the item's contract. It reads (item, party B) pairs from the cr
 * database, then applies them in one batch update on the same route.
 */
package kd.pmgt.pmbs.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.form.upgrade.AbstractUpgradePlugin;
import kd.bos.service.upgrade.UpgradeResult;

public class PaymentItemUpgradePlugin extends AbstractUpgradePlugin {


    @Override
    public UpgradeResult beforeExecuteSql(String ver, String iteration, String dbKey, String sqlFileName) {
        final String algoKey = "PaymentItemUpgradePlugin.beforeExecuteSql";

        //将合同乙方回填到付款事项的供应商
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Only items with fsupplierid 0 and direction 'out' are picked, so a second run touches
        // only items whose supplier is still 0.
        sqlBuilder.append("select item.fid,contract.fpartbid from t_pmct_contract contract left join t_pmbs_contractpayitem item on contract.fid = item.fcontractid where item.fsupplierid = 0 and item.fpaydirection = 'out'");
        DataSet dataSet = DB.queryDataSet(algoKey, DBRoute.of("cr"), sqlBuilder);
        List<Object[]> contractPartBList = new ArrayList<>(10);
        while(dataSet.hasNext()){
            Object[] contractPartB = new Object[2];
            Row row = dataSet.next();
            Object paymentItemId = row.get(0);
            Object partBId = row.get(1);
            // The slots follow the update's placeholders, supplier first and item id second; item
            // 5 with party B 9 becomes {9, 5}.
            contractPartB[1] = paymentItemId;
            contractPartB[0] = partBId;
            contractPartBList.add(contractPartB);
        }
        dataSet.close();
        // When nothing matched, no batch is sent.
        if(contractPartBList.size() > 0){
            String updateSql = "update t_pmbs_contractpayitem  set fsupplierid = ? where fid = ?;";
            DB.executeBatch(DBRoute.of("cr"), updateSql, contractPartBList);
        }
        return super.beforeExecuteSql(ver, iteration, dbKey, sqlFileName);
    }
}
