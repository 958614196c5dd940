/*
 * Runs PaymentItemUpgradeServiceImpl over pay items and contracts on the cr route, then lists each
 * item's supplier id. An outgoing item whose supplier is 0 takes its contract's party B; incoming
 * items and items that already have a supplier keep theirs.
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
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The empty supplier of outgoing pay items is filled with the contract's party B. */
class PaymentItemUpgradeServiceImplTest {
    private static final DBRoute CR = DBRoute.of("cr");

    @BeforeEach
    void setUp() {
        Store.get().clear();
        Session.login(1L, 100L);
        DB.execute(CR, "delete from t_pmbs_contractpayitem");
        DB.execute(CR, "delete from t_pmct_contract");
    }

    /**
     * A supplier id of 0 stands for an empty supplier.
     */
    private static void item(long id, long contractId, long supplierId, String direction) {
        DB.execute(CR, "insert into t_pmbs_contractpayitem (fid, fcontractid, fsupplierid, fpaydirection) values (?, ?, ?, ?)",
                new Object[] {id, contractId, supplierId, direction});
    }

    @Test
    void fillsEmptySupplierOfOutgoingItemsFromContract() {
        DB.execute(CR, "insert into t_pmct_contract (fid, fpartbid) values (1, 501), (2, 502)");
        item(11L, 1L, 0L, "out");
        item(12L, 1L, 0L, "in");
        item(13L, 1L, 777L, "out");
        item(21L, 2L, 0L, "out");

        ServiceHost.runUpgrade(new PaymentItemUpgradeServiceImpl(), "1.0", "1", "cr", "pmbs.sql");

        List<String> rows = new ArrayList<>();
        for (Row row : DB.queryDataSet("test", CR, "select fid, fsupplierid from t_pmbs_contractpayitem order by fid")) {
            rows.add(row.get(0) + "|" + row.get(1));
        }
        // Item 11 (out, 0) gets 501 from contract 1, and item 21 gets 502 from contract 2. Item 12
        // is incoming and item 13 already has 777, so neither changes.
        assertEquals(List.of("11|501", "12|0", "13|777", "21|502"), rows);
    }
}
