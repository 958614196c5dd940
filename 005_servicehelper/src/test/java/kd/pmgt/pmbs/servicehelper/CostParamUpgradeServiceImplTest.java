/*
 * Runs CostParamUpgradeServiceImpl and reads back the parameter row it writes to the basedata
 * system parameter table. setUp saves a root org and a child org, gives the child's id to the
 * session, and empties both cost tables and the parameter table. params runs the upgrade and
 * flattens each row with the fixed id into org|view type|param id|data. Whether either cost table
 * has any row decides the mustinputcostitem flag.
 */
package kd.pmgt.pmbs.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The cost parameter row (t_bas_sysparameter, fid 3FX7ANTEA+OL) of the root org, seeded from the cost tables. */
class CostParamUpgradeServiceImplTest {
    /**
     * Both cost tables are on this route; the parameter table is on BASEDATA.
     */
    private static final DBRoute CR = DBRoute.of("cr");
    private static final DBRoute BASEDATA = DBRoute.of("basedata");
    private long rootOrgId;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        DynamicObject root = Store.newObject("bos_org");
        root.set("name", "集团");
        rootOrgId = (Long) Store.get().save(root).getPkValue();
        DynamicObject child = Store.newObject("bos_org");
        child.set("parent", rootOrgId);
        Store.get().save(child);
        // The session gets the child org's id, yet the expected rows carry rootOrgId.
        Session.login(1L, (Long) child.getPkValue());
        DB.execute(CR, "delete from t_pmco_procostsplit");
        DB.execute(CR, "delete from t_pmco_contractcost");
        DB.execute(BASEDATA, "delete from t_bas_sysparameter");
    }

    private static List<String> params() {
        ServiceHost.runUpgrade(new CostParamUpgradeServiceImpl(), "1.0", "1", "cr", "pmbs.sql");
        List<String> rows = new ArrayList<>();
        for (Row row : DB.queryDataSet("test", BASEDATA,
                "select forgid, fviewtypeid, fparamid, fdata from t_bas_sysparameter where fid = '3FX7ANTEA+OL'")) {
            rows.add(row.get(0) + "|" + row.get(1) + "|" + row.get(2) + "|" + row.get(3));
        }
        return rows;
    }

    @Test
    void seedsMustInputCostItemWhenBothCostTablesAreEmpty() {
        // With both cost tables empty the flag is seeded as true, under view type 15 for the root
        // org.
        String row = rootOrgId + "|15|10WJXXPSHBMV|{\"_Type_\":\"sys_configparam\",\"mustinputcostitem\":true}";
        assertEquals(List.of(row), params());
        // a rerun replaces the row instead of adding a second one
        assertEquals(List.of(row), params());
    }

    @Test
    void anyCostRowInEitherTableSeedsFalse() {
        String row = rootOrgId + "|15|10WJXXPSHBMV|{\"_Type_\":\"sys_configparam\",\"mustinputcostitem\":false}";
        // A single row in either table turns the flag to false. The second case empties
        // procostsplit so that contractcost alone decides.
        DB.execute(CR, "insert into t_pmco_procostsplit (fid) values (1)");
        assertEquals(List.of(row), params());

        DB.execute(CR, "delete from t_pmco_procostsplit");
        DB.execute(CR, "insert into t_pmco_contractcost (fid) values (2)");
        assertEquals(List.of(row), params());
    }
}
