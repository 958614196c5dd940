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

/** The upgrade services that move rows of the default org 100000 to the root org. */
class RootOrgResetTest {
    private static final DBRoute CR = DBRoute.of("cr");
    private static final DBRoute BASEDATA = DBRoute.of("basedata");
    private long root;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        DynamicObject org = Store.newObject("bos_org");
        org.set("name", "集团");
        root = (Long) Store.get().save(org).getPkValue();
        Session.login(1L, root);
    }

    /** The rows of a query, each its first columns joined by "|". */
    private static List<String> rows(DBRoute route, String sql, int columns) {
        List<String> rows = new ArrayList<>();
        for (Row row : DB.queryDataSet("test", route, sql)) {
            StringBuilder line = new StringBuilder(String.valueOf(row.get(0)));
            for (int i = 1; i < columns; i++) {
                line.append('|').append(row.get(i));
            }
            rows.add(line.toString());
        }
        return rows;
    }

    /** Each org column of project stages moves from the default org to the root org on its own. */
    @Test
    void movesEachOrgColumnFromDefaultOrgToRootOrg() {
        DB.execute(CR, "delete from t_pmbs_projectstage");
        DB.execute(CR, "insert into t_pmbs_projectstage (fid, fcreateorgid, fuseorgid, forgid) values"
                + " (1, 100000, 100000, 100000), (2, 100000, 7, 8), (3, 5, 100000, 6)");

        ServiceHost.runUpgrade(ProStageResetRootOrg.class.getName(), "1.0", "1", "cr", "pmbs.sql");

        assertEquals(List.of("1|" + root + "|" + root + "|" + root, "2|" + root + "|7|8", "3|5|" + root + "|6"),
                rows(CR, "select fid, fcreateorgid, fuseorgid, forgid from t_pmbs_projectstage order by fid", 4));
    }

    /** Assistant data created in the default org gets the root org as its create org. */
    @Test
    void movesDefaultOrgRowsToRootOrg() {
        DB.execute(BASEDATA, "delete from t_bas_assistantdataentry");
        DB.execute(BASEDATA, "insert into t_bas_assistantdataentry (fid, fcreateorgid) values (1, 100000), (2, 42), (3, 100000)");

        ServiceHost.runUpgrade(IndustryBaseDataRootOrgReset.class.getName(), "1.0", "1", "basedata", "pmbs.sql");

        assertEquals(List.of("1|" + root, "2|42", "3|" + root),
                rows(BASEDATA, "select fid, fcreateorgid from t_bas_assistantdataentry order by fid", 2));
    }

    /** The one assistant-data group 1387624437804978176 gets the root org as its create org, and no other group. */
    @Test
    void givesTheFixedGroupTheRootOrg() {
        DB.execute(BASEDATA, "delete from t_bas_assistantdata");
        DB.execute(BASEDATA, "insert into t_bas_assistantdata (fid, fcreateorgid) values (1387624437804978176, 100000), (2, 100000)");

        ServiceHost.runUpgrade(AssistantDataGroupRootOrgReset.class.getName(), "1.0", "1", "basedata", "pmbs.sql");

        assertEquals(List.of("2|100000", "1387624437804978176|" + root),
                rows(BASEDATA, "select fid, fcreateorgid from t_bas_assistantdata order by fid", 2));
    }
}
