package kd.pmgt.pmbs.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** J73: each org column of project stages moves from the default org 100000 to the root org on its own. */
class ProStageResetRootOrgTest {
    private static final DBRoute CR = DBRoute.of("cr");
    private long root;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        DynamicObject org = Store.newObject("bos_org");
        org.set("name", "集团");
        root = (Long) Store.get().save(org).getPkValue();
        Session.login(1L, root);
        DB.execute(CR, "delete from t_pmbs_projectstage");
    }

    @Test
    void movesEachOrgColumnFromDefaultOrgToRootOrg() {
        DB.execute(CR, "insert into t_pmbs_projectstage (fid, fcreateorgid, fuseorgid, forgid) values"
                + " (1, 100000, 100000, 100000), (2, 100000, 7, 8), (3, 5, 100000, 6)");

        ServiceHost.runUpgrade(ProStageResetRootOrg.class.getName(), "1.0", "1", "cr", "pmbs.sql");

        List<String> rows = new ArrayList<>();
        for (Row row : DB.queryDataSet("test", CR, "select fid, fcreateorgid, fuseorgid, forgid from t_pmbs_projectstage order by fid")) {
            rows.add(row.get(0) + "|" + row.get(1) + "|" + row.get(2) + "|" + row.get(3));
        }
        assertEquals(List.of("1|" + root + "|" + root + "|" + root, "2|" + root + "|7|8", "3|5|" + root + "|6"), rows);
    }
}
