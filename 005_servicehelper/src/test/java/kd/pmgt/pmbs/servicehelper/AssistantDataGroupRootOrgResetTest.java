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

/** J75: the one assistant-data group 1387624437804978176 gets the root org as its create org, and no other group. */
class AssistantDataGroupRootOrgResetTest {
    private static final DBRoute BASEDATA = DBRoute.of("basedata");
    private long root;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        DynamicObject org = Store.newObject("bos_org");
        org.set("name", "集团");
        root = (Long) Store.get().save(org).getPkValue();
        Session.login(1L, root);
        DB.execute(BASEDATA, "delete from t_bas_assistantdata");
    }

    @Test
    void givesTheFixedGroupTheRootOrg() {
        DB.execute(BASEDATA, "insert into t_bas_assistantdata (fid, fcreateorgid) values (1387624437804978176, 100000), (2, 100000)");

        ServiceHost.runUpgrade(AssistantDataGroupRootOrgReset.class.getName(), "1.0", "1", "basedata", "pmbs.sql");

        List<String> rows = new ArrayList<>();
        for (Row row : DB.queryDataSet("test", BASEDATA, "select fid, fcreateorgid from t_bas_assistantdata order by fid")) {
            rows.add(row.get(0) + "|" + row.get(1));
        }
        assertEquals(List.of("2|100000", "1387624437804978176|" + root), rows);
    }
}
