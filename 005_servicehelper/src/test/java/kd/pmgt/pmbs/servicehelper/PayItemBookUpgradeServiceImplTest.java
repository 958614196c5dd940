/*
 * Runs PayItemBookUpgradeServiceImpl over pay items, pay and income applications and their entry
 * rows on the cr route, then reads every item's paid amount back in id order. setUp empties all
 * five tables, so each run sees only the rows inserted by the test. One test covers the audited,
 * unaudited and unmatched entries in a single upgrade run.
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

/** The paid amount of pay items recomputed from audited pay applications and income applications. */
class PayItemBookUpgradeServiceImplTest {
    private static final DBRoute CR = DBRoute.of("cr");

    @BeforeEach
    void setUp() {
        Store.get().clear();
        Session.login(1L, 100L);
        for (String t : new String[] {"t_pmbs_contractpayitem", "t_pmct_paytapply", "t_pmct_payapplyentry",
                "t_pmct_incomeapply", "t_pmct_inapplyentry"}) {
            DB.execute(CR, "delete from " + t);
        }
    }

    private static void sql(String sql, Object... params) {
        DB.execute(CR, sql, params);
    }

    @Test
    void recomputesPaidAmountFromAuditedApplications() {
        // Items 1, 2 and 4 are outgoing and item 3 is incoming; 2 and 4 start with 70 and 9
        // already paid.
        sql("insert into t_pmbs_contractpayitem (fid, fpaydirection, fpaidamount) values"
                + " (1, 'out', 0), (2, 'out', 70), (3, 'in', 0), (4, 'out', 9)");
        // pay applications: 10 audited, 20 submitted
        sql("insert into t_pmct_paytapply (fid, fbillstatus) values (10, 'C'), (20, 'B')");
        // Entry 103 points at item 0, which matches no pay item.
        sql("insert into t_pmct_payapplyentry (fentryid, fid, fpayitemid, fentrypaidamount) values"
                + " (101, 10, 1, 300), (102, 10, 1, 200), (103, 10, 0, 50), (201, 20, 1, 1000), (202, 20, 2, 40)");
        // income applications: 30 audited, 40 saved
        sql("insert into t_pmct_incomeapply (fid, fbillstatus) values (30, 'C'), (40, 'A')");
        // Income entries hold amounts received against item 3 (fincomeitemid), and those count as
        // its paid amount.
        sql("insert into t_pmct_inapplyentry (fentryid, fid, fincomeitemid, fentryrecamount) values"
                + " (301, 30, 3, 120), (302, 30, 3, 30), (401, 40, 4, 500)");

        ServiceHost.runUpgrade(new PayItemBookUpgradeServiceImpl(), "1.0", "1", "cr", "pmbs.sql");

        List<String> rows = new ArrayList<>();
        for (Row row : DB.queryDataSet("test", CR, "select fid, fpaidamount from t_pmbs_contractpayitem order by fid")) {
            // stripTrailingZeros lets the decimal column compare as 500 rather than 500.00 or a
            // similar scale.
            rows.add(row.get(0) + "|" + ((java.math.BigDecimal) row.get(1)).stripTrailingZeros().toPlainString());
        }
        // Item 1 gets 300 + 200 from audited bill 10; the 1000 on submitted bill 20 is ignored.
        // Item 2 keeps 70, since its only entry is on bill 20. Item 3 gets 120 + 30 from audited
        // income 30. Item 4 keeps 9, since its only entry is on saved income 40.
        assertEquals(List.of("1|500", "2|70", "3|150", "4|9"), rows);
    }
}
