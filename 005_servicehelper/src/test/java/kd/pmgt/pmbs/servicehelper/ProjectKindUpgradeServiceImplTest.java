/*
 * Runs ProjectKindUpgradeServiceImpl, which copies project kinds from the sys route into the pmbs
 * kind tables on the cr route. For each kind it copies the name and adds a control setting with
 * one milestone stage entry and one budget stage entry. setUp empties the two source tables and
 * the five target tables. kind seeds source rows, upgrade runs the service and requires every
 * result to succeed, and rows reads query results back as joined strings. The tests cover which
 * kinds are copied, that a rerun adds nothing, and what an existing kind or setting blocks.
 */
package kd.pmgt.pmbs.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** System project kinds (route sys) copied into the project kinds of pmbs (route cr) with default settings. */
class ProjectKindUpgradeServiceImplTest {
    private static final DBRoute SYS = DBRoute.of("sys");
    private static final DBRoute CR = DBRoute.of("cr");

    @BeforeEach
    void setUp() {
        Store.get().clear();
        Session.login(1L, 100L);
        for (String t : new String[] {"t_bd_projectkind", "t_bd_projectkind_l"}) {
            DB.execute(SYS, "delete from " + t);
        }
        for (String t : new String[] {"t_pmbs_projectkind", "t_pmbs_projectkind_l", "t_pmbs_prokindctrlsetting",
                "t_pmbs_projectstageentry", "t_pmbs_budgetstageentry"}) {
            DB.execute(CR, "delete from " + t);
        }
    }

    /**
     * Every seeded kind has create org 100000, control strategy '5' and is a leaf. Its zh_CN name
     * row gets the key "pk" plus the id.
     */
    private static void kind(long id, String number, String status, String enable, String name) {
        DB.execute(SYS, "insert into t_bd_projectkind (fid, fnumber, fstatus, fenable, fcreateorgid, fctrlstrategy, fisleaf)"
                + " values (?, ?, ?, ?, 100000, '5', '1')", new Object[] {id, number, status, enable});
        DB.execute(SYS, "insert into t_bd_projectkind_l (fpkid, fid, flocaleid, fname) values (?, ?, 'zh_CN', ?)",
                new Object[] {"pk" + id, id, name});
    }

    /**
     * Joins the columns of each row with "|", for example "11|K11|C|1|100000|5".
     */
    private static List<String> rows(DBRoute route, String sql) {
        List<String> result = new ArrayList<>();
        for (Row row : DB.queryDataSet("test", route, sql)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < row.size(); i++) {
                sb.append(i == 0 ? "" : "|").append(row.get(i));
            }
            result.add(sb.toString());
        }
        return result;
    }

    private static void upgrade() {
        for (UpgradeResult r : ServiceHost.runUpgrade(new ProjectKindUpgradeServiceImpl(), "1.0", "1", "cr", "pmbs.sql")) {
            assertTrue(r.isSuccess());
        }
    }

    @Test
    void copiesEnabledAuditedKindsWithNamesSettingsAndStagesOnce() {
        kind(11L, "K11", "C", "1", "房建");
        kind(12L, "K12", "C", "1", "市政");
        kind(13L, "K13", "A", "1", "暂存");
        kind(14L, "K14", "C", "0", "禁用");

        upgrade();

        // Only the audited (C) and enabled kinds 11 and 12 are copied. Kind 13 (status A) and kind
        // 14 (disabled) are skipped.
        assertEquals(List.of("11|K11|C|1|100000|5", "12|K12|C|1|100000|5"),
                rows(CR, "select fid, fnumber, fstatus, fenable, fcreateorgid, fctrlstrategy from t_pmbs_projectkind order by fid"));
        assertEquals(List.of("11|房建", "12|市政"), rows(CR, "select fid, fname from t_pmbs_projectkind_l order by fid"));
        // New settings are enabled, not a major type, have no in or out budget template, control
        // mode 0 and no project cost control.
        assertEquals(List.of("11|true|false|0|0|0|false", "12|true|false|0|0|0|false"),
                rows(CR, "select fprojectkindid, fenable, fismajortype, finbudgettplid, foutbudgettplid, fbudgetcontrolmode,"
                        + " fprojectcostcontrol from t_pmbs_prokindctrlsetting order by fprojectkindid"));
        // each setting has one milestone stage entry and one budget stage entry, with the fixed stage ids
        assertEquals(List.of("11|841049277089613824|0|843410915230915584|0", "12|841049277089613824|0|843410915230915584|0"),
                rows(CR, "select s.fprojectkindid, p.fprojectstageid, p.fseq, b.fbudgetstageid, b.fseq"
                        + " from t_pmbs_prokindctrlsetting s join t_pmbs_projectstageentry p on p.fid = s.fid"
                        + " join t_pmbs_budgetstageentry b on b.fid = s.fid order by s.fprojectkindid"));

        // A second run must not add rows: each of the five tables still holds 2.
        upgrade();

        assertEquals(List.of("2|2|2|2|2"), rows(CR, "select (select count(*) from t_pmbs_projectkind),"
                + " (select count(*) from t_pmbs_projectkind_l), (select count(*) from t_pmbs_prokindctrlsetting),"
                + " (select count(*) from t_pmbs_projectstageentry), (select count(*) from t_pmbs_budgetstageentry)"));
    }

    @Test
    void skipsKindsAlreadyCopiedAndSettingsAlreadyPresent() {
        kind(21L, "K21", "C", "1", "已有");
        kind(22L, "K22", "C", "1", "有设置");
        kind(23L, "K23", "C", "1", "新");
        // Kind 21 already exists in pmbs under its own number OWN.
        DB.execute(CR, "insert into t_pmbs_projectkind (fid, fnumber) values (21, 'OWN')");
        // Kind 22 has no pmbs kind yet but already has a setting: disabled, control mode '2'.
        DB.execute(CR, "insert into t_pmbs_prokindctrlsetting (fid, fenable, fprojectkindid, fbudgetcontrolmode)"
                + " values (900, false, 22, '2')");

        upgrade();

        // Kind 21 keeps OWN; 22 and 23 are copied with their source numbers.
        assertEquals(List.of("21|OWN", "22|K22", "23|K23"), rows(CR, "select fid, fnumber from t_pmbs_projectkind order by fid"));
        // Kind 21 gets no name row, while 22 and 23 are copied whole.
        assertEquals(List.of("22|有设置", "23|新"),
                rows(CR, "select fid, fname from t_pmbs_projectkind_l order by fid"));
        // Kind 22's setting is left as it was (false, 2), kind 23 gets a new default one, and kind
        // 21 gets none.
        assertEquals(List.of("22|false|2", "23|true|0"),
                rows(CR, "select fprojectkindid, fenable, fbudgetcontrolmode from t_pmbs_prokindctrlsetting order by fprojectkindid"));
        // Only the new setting of kind 23 gets stage entries; the existing setting of 22 gets
        // none.
        assertEquals(List.of("23"), rows(CR, "select s.fprojectkindid from t_pmbs_prokindctrlsetting s"
                + " join t_pmbs_projectstageentry p on p.fid = s.fid join t_pmbs_budgetstageentry b on b.fid = s.fid"));
    }
}
