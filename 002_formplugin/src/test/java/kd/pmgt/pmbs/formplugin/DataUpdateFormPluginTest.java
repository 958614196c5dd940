/*
 * Runs the repair buttons of the pmbs_dataupdate form against seeded data and checks what each
 * repair wrote. Objects are kept in Store, while four tables on the cr route are written and read
 * with plain SQL through DB, and reset() empties both before every test. The click helper opens a
 * fresh view and runs one operation; tests that need a field value or a confirm answer open the
 * view themselves. Some tests click twice to check that a second run adds nothing or sums nothing
 * again.
 */
package kd.pmgt.pmbs.formplugin;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class DataUpdateFormPluginTest {
    /**
     * Notice text the repairs put among the success notifications when they finish.
     */
    private static final String DONE = "数据修复完成。";
    /**
     * Tip text shown by the repairs that do nothing else.
     */
    private static final String NOT_AVAILABLE = "该数据修复在当前版本中不可用。";
    /**
     * Route of the tables the repairs change by SQL and the tests seed and read directly.
     */
    private static final DBRoute CR = DBRoute.of("cr");

    @BeforeEach
    void reset() {
        Store.get().clear();
        Session.login(1L, 100L);
        // Clearing the store does not touch these SQL tables, so they are emptied one by one.
        DB.execute(CR, "delete from t_pmsc_projecthandover");
        DB.execute(CR, "delete from t_pmas_projectbudget");
        DB.execute(CR, "delete from t_pmpt_assigntask");
        DB.execute(CR, "delete from t_pmpt_assigntask_ext");
    }

    /**
     * Reads the saved state by entity name and primary key instead of the object the test built.
     */
    private static DynamicObject find(DynamicObject o) {
        return Store.get().find(o.getDataEntityType().getName(), o.getPkValue());
    }

    /**
     * Each call opens a new view, so a field set on an earlier view is not there.
     */
    private static FormView click(String button) {
        FormView view = FormHost.open("pmbs_dataupdate");
        FormHost.operate(view, button);
        return view;
    }

    /** A valid, latest, passed investment plan record of the project, not yet saved. */
    private static DynamicObject investRecord(DynamicObject project, String cycle, String period) {
        DynamicObject r = Store.newObject("pmim_invesclaimtrecord");
        r.set("project", project);
        r.set("entryinvestcycle", cycle);
        r.set("entryinvestperiod", period);
        r.set("isvalid", true);
        r.set("islatest", true);
        r.set("finalstate", "pass");
        return r;
    }

    /**
     * Gives local midnight of the day in the default time zone, the same kind of value the
     * expected year dates are built from.
     */
    private static Date day(String d) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(d);
    }

    /** The contract buttons repair the stored contracts and their items, each ending with a notice. */
    @Test
    void contractButtonsRepairTheData() {
        DynamicObject org = save("bos_org", "number", "ORG1", "name", "华东公司");
        DynamicObject supplier = save("bd_supplier", "name", "甲供应商");
        DynamicObject other = save("bd_supplier", "name", "乙供应商");
        // Party B is the supplier; of the two plan rows below, the first has no supplier and the
        // second already names the other one.
        DynamicObject out = Store.newObject("pmct_outcontract");
        out.set("billno", "HT-01");
        out.set("org", org);
        out.set("paydirection", "out");
        out.set("billstatus", "C");
        out.set("partb", supplier);
        DynamicObjectCollection plans = out.getDynamicObjectCollection("outcontpayplanentry");
        plans.addNew().set("payamount", BigDecimal.valueOf(100));
        plans.addNew().set("supplier", other);
        Store.get().save(out);

        // The empty plan supplier is filled from party B while the set one keeps the other
        // supplier.
        FormView view = click("repaircontractsupplier");
        assertEquals(Collections.singletonList(DONE), view.getSuccessNotifications());
        plans = find(out).getDynamicObjectCollection("outcontpayplanentry");
        assertEquals(supplier.getPkValue(), plans.get(0).getDynamicObject("supplier").getPkValue());
        assertEquals(other.getPkValue(), plans.get(1).getDynamicObject("supplier").getPkValue());

        // Each of the two plan rows gives one pay item, row 0 carrying its 100; the second click
        // keeps the count at 2, so items are not added twice.
        click("repaircontractpayitem");
        List<DynamicObject> items = Store.get().rows("pmbs_contractpayitem");
        assertEquals(2, items.size());
        assertEquals(0, BigDecimal.valueOf(100).compareTo(items.get(0).getBigDecimal("payamount")));
        click("repaircontractpayitem");
        assertEquals(2, Store.get().rows("pmbs_contractpayitem").size());

        DynamicObject customer = save("bd_customer", "name", "甲方");
        // Income side: party A fills the customer of the single plan row, and its 80 becomes the
        // amount of the one collect item.
        DynamicObject in = Store.newObject("pmct_incontract");
        in.set("billno", "SR-01");
        in.set("paydirection", "in");
        in.set("billstatus", "C");
        in.set("parta", customer);
        in.getDynamicObjectCollection("incontpayplanentry").addNew().set("payamount", BigDecimal.valueOf(80));
        Store.get().save(in);
        click("repaircontractincomeitem");
        assertEquals(customer.getPkValue(),
                find(in).getDynamicObjectCollection("incontpayplanentry").get(0).getDynamicObject("customer").getPkValue());
        List<DynamicObject> collect = Store.get().rows("pmbs_contractcollectitem");
        assertEquals(1, collect.size());
        assertEquals(0, BigDecimal.valueOf(80).compareTo(collect.get(0).getBigDecimal("collectamount")));
    }

    /** Applied totals: each audited apply bill is its payments less its loans, summed onto a contract still at zero. */
    @Test
    void applyPaymentRepairSumsTheAuditedBills() {
        // A pmct_outcontract is saved with the same primary key, so the bills' contract id finds a
        // contract in both entities.
        DynamicObject contract = save("pmct_contracttpl", "paydirection", "out", "billstatus", "C");
        Store.get().save(contractAs("pmct_outcontract", contract));
        DynamicObject bill = Store.newObject("pmct_applymentpay");
        bill.set("contract", contract.getPkValue());
        bill.set("billstatus", "C");
        bill.set("loantotal", BigDecimal.valueOf(100));
        // Payments 300 + 200 = 500, less the loan total of 100, give the 400 expected on the bill
        // and the contract.
        bill.getDynamicObjectCollection("paydetailentry").addNew().set("curpayamt", BigDecimal.valueOf(300));
        bill.getDynamicObjectCollection("paydetailentry").addNew().set("curpayamt", BigDecimal.valueOf(200));
        Store.get().save(bill);
        // This bill is at status B, so its loan total of 1 is left out of the sum.
        save("pmct_applymentpay", "contract", contract.getPkValue(), "billstatus", "B", "loantotal", BigDecimal.ONE);

        click("repaircontapplypayment");
        assertEquals(0, BigDecimal.valueOf(400).compareTo(find(bill).getBigDecimal("applypaytotal")));
        assertEquals(0, BigDecimal.valueOf(400).compareTo(find(contract).getBigDecimal("totalapplyamount")));
        // The contract total is no longer zero after the first run, so the second run leaves it at
        // 400 instead of adding again.
        click("repaircontapplypayment");
        assertEquals(0, BigDecimal.valueOf(400).compareTo(find(contract).getBigDecimal("totalapplyamount")));
    }

    /**
     * Builds an empty object of another entity that carries the given contract's primary key.
     */
    private static DynamicObject contractAs(String entity, DynamicObject contract) {
        DynamicObject o = Store.newObject(entity);
        o.setPkValue(contract.getPkValue());
        return o;
    }

    /** Contract types take the chargebyplan parameter of the contract app. */
    @Test
    void contractTypesTakeTheParameter() {
        save("bos_org", "name", "集团");
        DynamicObject type = save("pmct_conttype", "number", "T1", "chargebyplan", false);
        // The pmct parameter is "true", so the type's false chargebyplan turns true.
        save("bos_sysparameter", "app", "pmct", "key", "chargebyplan", "value", "true");
        click("contracttypedataupdate");
        assertTrue(find(type).getBoolean("chargebyplan"));
    }

    /** The budget tree gets leaf flags, levels and full names. */
    @Test
    void budgetTreeGetsLevelsAndFullNames() {
        // Rows chain 1 to 2 to 3 through fparent, with parent 0 at the top.
        DB.execute(CR, "insert into t_pmas_projectbudget (fid, fparent, fname) values (1, 0, '直接费'), (2, 1, '人工费'), (3, 2, '加班费')");
        click("probudgetupdatetree");
        List<String> rows = DB.query(CR, "select fleaf, flevel, ffullname from t_pmas_projectbudget order by fid", rs -> {
            List<String> r = new java.util.ArrayList<>();
            while (rs.next()) {
                r.add(rs.getBoolean(1) + " " + rs.getInt(2) + " " + rs.getString(3));
            }
            return r;
        });
        // Level counts depth from 1 at the root, the full name joins the names from the root with
        // dots, and only row 3, which no row has as parent, is a leaf.
        assertEquals(Arrays.asList("false 1 直接费", "false 2 直接费.人工费", "true 3 直接费.人工费.加班费"), rows);
    }

    /** Year records of project budgets are rebuilt from the audited budgets, later years carrying the remainder. */
    @Test
    void budgetYearRecordsAreRebuilt() throws ParseException {
        DynamicObject project = save("bd_project", "name", "一号项目");
        // The project budget starts with one stale year row of 10 and a remainder of 200.
        DynamicObject budget = Store.newObject("pmas_projectbudget");
        budget.set("project", project);
        budget.set("remainamt", BigDecimal.valueOf(200));
        budget.getDynamicObjectCollection("yearbudgetrecord").addNew().set("curyearamt", BigDecimal.TEN);
        Store.get().save(budget);
        // Two audited, valid budgets, for 2022 and 2023, each put one amount on this budget item.
        for (String[] y : new String[][] {{"2022-05-01", "500"}, {"2023-05-01", "300"}}) {
            DynamicObject b = Store.newObject("pmas_budget");
            b.set("project", project);
            b.set("billstatus", "C");
            b.set("isvalid", true);
            b.set("year", day(y[0]));
            DynamicObject row = b.getDynamicObjectCollection("treeentryentity").addNew();
            row.set("budgetamount", new BigDecimal(y[1]));
            row.set("projectbudgetitem", budget);
            Store.get().save(b);
        }
        // A record from pmas_outbudget: its year becomes the first of January of its apply date,
        // so 2021-07-15 gives 2021-01-01.
        DynamicObject record = save("pmco_budgetrecord", "project", project, "billsource", "pmas_outbudget",
                "relatebillid", "1", "projectapplydate", day("2021-07-15"));

        click("probudgetupdate");
        DynamicObjectCollection years = find(budget).getDynamicObjectCollection("yearbudgetrecord");
        // The stale row of 10 is replaced by one row per budget year in year order, and the 2023
        // row carries the remainder of 200 as last year's surplus.
        assertEquals(2, years.size());
        assertEquals(day("2022-05-01"), years.get(0).getDate("year"));
        assertEquals(0, BigDecimal.valueOf(500).compareTo(years.get(0).getBigDecimal("sumbudgetamt")));
        assertEquals(0, BigDecimal.valueOf(200).compareTo(years.get(1).getBigDecimal("lastyearsurplusamt")));
        assertEquals(0, BigDecimal.valueOf(500).compareTo(years.get(1).getBigDecimal("sumbudgetamt")));
        assertEquals(day("2021-01-01"), find(record).getDate("year"));
    }

    /** Budgets saved out of year order still give the earliest year no carry and the later year the remainder. */
    @Test
    void budgetYearRecordsFollowTheYears() throws ParseException {
        DynamicObject budget = save("pmas_projectbudget", "project", save("bd_project", "name", "一号项目"), "remainamt", BigDecimal.valueOf(200));
        // 2023 is saved before 2022, so the row order has to follow the years and not the save
        // order.
        for (String y : new String[] {"2023-05-01", "2022-05-01"}) {
            DynamicObject b = save("pmas_budget", "project", budget.getDynamicObject("project"), "billstatus", "C", "isvalid", true, "year", day(y));
            DynamicObject row = b.getDynamicObjectCollection("treeentryentity").addNew();
            row.set("budgetamount", BigDecimal.valueOf(500));
            row.set("projectbudgetitem", budget);
            Store.get().save(b);
        }

        click("probudgetupdate");
        DynamicObjectCollection years = find(budget).getDynamicObjectCollection("yearbudgetrecord");
        assertEquals(day("2022-05-01"), years.get(0).getDate("year"));
        // The earliest year gets a surplus of zero, and only the later year takes the remainder.
        assertEquals(0, BigDecimal.ZERO.compareTo(years.get(0).getBigDecimal("lastyearsurplusamt")));
        assertEquals(0, BigDecimal.valueOf(200).compareTo(years.get(1).getBigDecimal("lastyearsurplusamt")));
    }

    /** A project's year and month investment plans of one year make one fund source, with each source's share. */
    @Test
    void fundSourcesAreBuiltFromTheInvestPlans() throws ParseException {
        DynamicObject project = save("bd_project", "name", "一号项目", "number", "P01", "status", "C", "systemtype", "PMGT");
        save("pmas_pro_approval", "pro", project, "budgetproname", "预算项目");
        DynamicObject own = save("pmbs_fundsourcetype", "name", "自筹");
        DynamicObject loan = save("pmbs_fundsourcetype", "name", "贷款");
        // A 2023 year plan and a 2023-05 month plan fall in the same year, so together they make
        // one source; each has 30 own funds and 90 loan.
        for (String[] plan : new String[][] {{"yearplan", "2023"}, {"monthplan", "2023-05"}}) {
            DynamicObject r = investRecord(project, plan[0], plan[1]);
            r.getDynamicObjectCollection("investentry").addNew().set("fundsourcetype", own);
            r.getDynamicObjectCollection("investentry").get(0).set("entryamt", BigDecimal.valueOf(30));
            r.getDynamicObjectCollection("investentry").addNew().set("fundsourcetype", loan);
            r.getDynamicObjectCollection("investentry").get(1).set("entryamt", BigDecimal.valueOf(90));
            Store.get().save(r);
        }
        // An existing 2023 source of the project is replaced, so the one source left has a new
        // key.
        DynamicObject old = save("pmas_projfundsource", "project", project, "year", day("2023-01-01"), "billstatus", "C");

        click("funsourcedataupdate");
        List<DynamicObject> sources = Store.get().rows("pmas_projfundsource");
        assertEquals(1, sources.size());
        DynamicObject source = sources.get(0);
        assertNotEquals(old.getPkValue(), source.getPkValue());
        assertEquals("P01_FUND", source.getString("billno"));
        assertEquals(day("2023-01-01"), source.getDate("year"));
        // Total 240 = (30 + 90) × 2; own 60 / 240 gives 25.00 and loan 180 / 240 gives 75.00, kept
        // as strings with two decimals.
        assertEquals(0, BigDecimal.valueOf(240).compareTo(source.getBigDecimal("totalamount")));
        Map<String, String> scales = source.getDynamicObjectCollection("fundentry").stream().collect(Collectors.toMap(
                r -> r.getDynamicObject("sourcetype").getString("name"), r -> r.getString("scale")));
        assertEquals("25.00", scales.get("自筹"));
        assertEquals("75.00", scales.get("贷款"));
    }

    /** A project without an approval gets its fund source too, three equal sources 33.33 each, zero amounts a zero scale. */
    @Test
    void fundSourcesWithoutApprovalOrAmounts() {
        // With bounds 3p and 3 + 2p, project 0 takes k = 0..2 (10, 10, 10) and project 1 takes k =
        // 3..4 (0, 0); neither has an approval.
        String[] amounts = {"10", "10", "10", "0", "0"};
        for (int p = 0; p < 2; p++) {
            DynamicObject project = save("bd_project", "name", "项目" + p, "number", "P" + p, "status", "C", "systemtype", "PMGT");
            DynamicObject r = investRecord(project, "yearplan", "2023");
            for (int k = 3 * p; k < 3 + 2 * p; k++) {
                DynamicObject row = r.getDynamicObjectCollection("investentry").addNew();
                row.set("fundsourcetype", save("pmbs_fundsourcetype", "name", "来源" + k));
                row.set("entryamt", new BigDecimal(amounts[k]));
            }
            Store.get().save(r);
        }

        click("funsourcedataupdate");
        List<String> scales = Store.get().rows("pmas_projfundsource").stream()
                .flatMap(s -> s.getDynamicObjectCollection("fundentry").stream())
                .map(e -> e.getBigDecimal("scale").stripTrailingZeros().toPlainString()).sorted().collect(Collectors.toList());
        // Each 10 of 30 rounds to 33.33, so the three shares add up to 99.99; with a zero total
        // each share is 0, which stripTrailingZeros shows as "0".
        assertEquals(Arrays.asList("0", "0", "33.33", "33.33", "33.33"), scales);
    }

    /** Entries in another currency than the approval's: a source's scale is its converted amount over the converted total. */
    @Test
    void fundSourceScalesInTheApprovalCurrency() throws ParseException {
        // The approval currency is CNY, and the rate table of the project's org turns USD into CNY
        // at 7 from 2020 on.
        DynamicObject org = save("bos_org", "name", "华东公司");
        DynamicObject project = save("bd_project", "name", "一号项目", "number", "P01", "status", "C", "systemtype", "PMGT", "org", org);
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject usd = save("bd_currency", "number", "USD");
        save("pmas_pro_approval", "pro", project, "currencyfield", cny);
        save("bd_exrate", "exratetable", save("bd_exratetable", "org", org), "sourcecurrency", usd, "targetcurrency", cny,
                "rate", BigDecimal.valueOf(7), "effectdate", day("2020-01-01"));
        DynamicObject own = save("pmbs_fundsourcetype", "name", "自筹");
        DynamicObject loan = save("pmbs_fundsourcetype", "name", "贷款");
        DynamicObject r = investRecord(project, "yearplan", "2023");
        // Own funds are two USD entries of 10, which convert to 140 CNY, and the loan is 60 CNY;
        // the total is 200, giving shares of 140 / 200 = 70.00 and 60 / 200 = 30.00.
        Object[][] entries = {{own, usd, 10}, {own, usd, 10}, {loan, cny, 60}};
        for (Object[] e : entries) {
            DynamicObject row = r.getDynamicObjectCollection("investentry").addNew();
            row.set("fundsourcetype", e[0]);
            row.set("investcurrency", e[1]);
            row.set("entryamt", BigDecimal.valueOf((Integer) e[2]));
        }
        Store.get().save(r);

        click("funsourcedataupdate");
        DynamicObject source = Store.get().rows("pmas_projfundsource").get(0);
        assertEquals(0, BigDecimal.valueOf(200).compareTo(source.getBigDecimal("totalamount")));
        Map<String, String> scales = source.getDynamicObjectCollection("fundentry").stream().collect(Collectors.toMap(
                e -> e.getDynamicObject("sourcetype").getString("name"), e -> e.getString("scale")));
        assertEquals("70.00", scales.get("自筹"));
        assertEquals("30.00", scales.get("贷款"));
    }

    /** Execution status records of projects created by the cut-off date get the approval's org, period and split type. */
    @Test
    void execStatusDataUpToTheCutOffDate() throws ParseException {
        DynamicObject org = save("bos_org", "name", "华东公司");
        // With the cut-off at 2022-06-30 only the March project qualifies; the September project's
        // status stays untouched.
        DynamicObject early = save("bd_project", "name", "早项目", "createtime", day("2022-03-01"));
        DynamicObject late = save("bd_project", "name", "晚项目", "createtime", day("2022-09-01"));
        for (DynamicObject p : new DynamicObject[] {early, late}) {
            save("pmas_pro_approval", "pro", p, "billstatus", "C", "splittype", "2", "org", org, "budgetperiod", day("2022-01-01"));
        }
        DynamicObject status = execStatus(early);
        DynamicObject lateStatus = execStatus(late);

        // Without updatedatatime the button only asks for a date and writes nothing.
        assertEquals(Collections.singletonList("请选择截止日期。"), click("updateexecstatusdata").getTipNotifications());
        assertNull(find(status).get("budgetquerytype"));

        FormView view = FormHost.open("pmbs_dataupdate");
        FormHost.setValue(view, "updatedatatime", day("2022-06-30"));
        FormHost.operate(view, "updateexecstatusdata");
        assertEquals(Collections.singletonList(DONE), view.getSuccessNotifications());
        DynamicObject done = find(status);
        assertEquals("periodBalance", done.getString("budgetquerytype"));
        assertEquals("2", done.getString("splittype"));
        DynamicObject entry = done.getDynamicObjectCollection("budgetentry").get(0);
        assertEquals(org.getPkValue(), entry.getDynamicObject("undertakeorg").getPkValue());
        assertEquals(day("2022-01-01"), entry.getDate("undertakeperiod"));
        // The entry's project number is taken from the status's budgetpronumber, YS-01.
        assertEquals("YS-01", entry.getString("entrypronumber"));
        assertNull(find(lateStatus).get("budgetquerytype"));
    }

    /**
     * Each status gets one empty budget entry, which the repair fills with the org and period.
     */
    private static DynamicObject execStatus(DynamicObject project) {
        DynamicObject s = Store.newObject("pmsc_projectexecstatus");
        s.set("project", project);
        s.set("budgetpronumber", "YS-01");
        s.getDynamicObjectCollection("budgetentry").addNew();
        return Store.get().save(s);
    }

    /** An org that user 7, the creator of the test bills, has as the department of his main job. */
    private static DynamicObject creatorInOrg(String name) {
        DynamicObject org = save("bos_org", "name", name);
        DynamicObject user = Store.newObject("bos_user");
        // Key 7 matches the creator put on the test bills; no user 8 is saved, so bills created by
        // 8 find no org.
        user.setPkValue(7L);
        user.getDynamicObjectCollection("entryentity").addNew().set("dpt", org);
        Store.get().save(user);
        return org;
    }

    /** The create orgs of a table's rows, by id. */
    private static List<Long> createOrgs(String table) {
        // Ordering by fid makes the list follow the ids of the inserted rows.
        return DB.query(CR, "select fcreateorgid from " + table + " order by fid", rs -> {
            List<Long> r = new java.util.ArrayList<>();
            while (rs.next()) {
                r.add(rs.getLong(1));
            }
            return r;
        });
    }

    /** Bills with no create org get their creator's main org by SQL; a form whose creators have none is reported. */
    @Test
    void createOrgUpdateFillsEmptyCreateOrgs() {
        DynamicObject east = creatorInOrg("华东公司");
        DynamicObject empty = save("pmsc_projecthandover", "creator", 7L);
        DynamicObject set = save("pmsc_projecthandover", "creator", 7L, "createorg", east);
        save("pmsc_projectevaluation", "creator", 8L);
        // The repair works on this SQL table, where org 0 counts as empty and 5 as set, whatever
        // createorg the stored object holds.
        DB.execute(CR, "insert into t_pmsc_projecthandover (fid, fcreatorid, fcreateorgid) values (?, 7, 0), (?, 7, 5)",
                new Object[] {empty.getPkValue(), set.getPkValue()});

        FormView view = click("createorgupdate");
        // One message with a line per form: the evaluation bills, by creator 8, end in the failure
        // line, and the handover reports one updated row.
        assertEquals(Collections.singletonList("‘pmsc_projectevaluation’的创建组织升级失败，请查看是否有数据需要更新。\n"
                + "‘项目移交’的创建组织升级成功条数：1。\n"), view.getMessages());
        assertEquals(Arrays.asList(east.getPkValue(), 5L), createOrgs("t_pmsc_projecthandover"));
    }

    /** Every form of the lists has its tables; one that keeps its create org in an extension table is updated there. */
    @Test
    void createOrgUpdateReachesEveryForm() {
        DynamicObject east = creatorInOrg("华东公司");
        // Gathers every form id of the plugin's seven lists, each of which gets a bill created by
        // user 7.
        List<String> ids = Stream.of(DataUpdateFormPlugin.pmfsFormIds, DataUpdateFormPlugin.pmasFormIds,
                DataUpdateFormPlugin.pmcoFormIds, DataUpdateFormPlugin.pmscFormIds, DataUpdateFormPlugin.pmctFormIds,
                DataUpdateFormPlugin.pmimFormIds, DataUpdateFormPlugin.pmptFormIds).flatMap(Arrays::stream).collect(Collectors.toList());
        ids.forEach(id -> save(id, "creator", 7L));
        // assigntask keeps its create org in the _ext table, which shares fid with the main table.
        DB.execute(CR, "insert into t_pmpt_assigntask (fid, fcreatorid) values (1, 7)");
        DB.execute(CR, "insert into t_pmpt_assigntask_ext (fid, fcreateorgid) values (1, 0)");

        String message = click("createorgupdate").getMessages().get(0);
        // Counting the pieces split on the success word gives one success per form, so each listed
        // form has to find its tables.
        assertEquals(ids.size(), message.split("成功").length - 1, message);
        assertEquals(east.getPkValue(), DB.query(CR, "select fcreateorgid from t_pmpt_assigntask_ext", rs -> rs.next() ? rs.getLong(1) : null));
    }

    /** In an extension table, only the creator's bills without a create org are filled; a set org stays. */
    @Test
    void createOrgUpdateKeepsSetOrgsInTheExtensionTable() {
        DynamicObject east = creatorInOrg("华东公司");
        save("pmpt_assigntask", "creator", 7L);
        // Both rows belong to creator 7; row 1 with org 0 gets the org, and row 2 with org 5 keeps
        // it.
        DB.execute(CR, "insert into t_pmpt_assigntask (fid, fcreatorid) values (1, 7), (2, 7)");
        DB.execute(CR, "insert into t_pmpt_assigntask_ext (fid, fcreateorgid) values (1, 0), (2, 5)");

        click("createorgupdate");
        assertEquals(Arrays.asList(east.getPkValue(), 5L), createOrgs("t_pmpt_assigntask_ext"));
    }

    /** The yearly out-budget repair asks first; the repairs with no service only say they are not available. */
    @Test
    void yearAmountRepairAsksFirst() {
        // This button opens a confirm first: answering No leaves no tip, and Yes after a second
        // click reaches the repair, which only shows the tip.
        FormView view = click("outbudgetproyearamtupdate");
        assertEquals(1, view.getConfirms().size());
        FormHost.answerConfirm(view, MessageBoxResult.No);
        assertTrue(view.getTipNotifications().isEmpty());
        FormHost.operate(view, "outbudgetproyearamtupdate");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        assertEquals(Collections.singletonList(NOT_AVAILABLE), view.getTipNotifications());
        // updatestagestatus shows the same tip without asking.
        assertEquals(Collections.singletonList(NOT_AVAILABLE), click("updatestagestatus").getTipNotifications());
    }
}
