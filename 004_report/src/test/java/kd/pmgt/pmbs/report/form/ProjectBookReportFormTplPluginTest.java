/*
 * Runs the project ledger report over a seeded store and checks the rows in its entry grid. seed
 * builds two orgs, with the user's permission on the first only, plus an approved and a failed
 * project status and four approvals. Only one of those approvals is audited, approved and in the
 * permitted org. figures then gives that approval's project a team, warnings, stages, budgets,
 * contracts, settlements, applications, cost splits and budget remains. What a row shows depends
 * both on the filters passed to run and on whether figures ran first.
 */
package kd.pmgt.pmbs.report.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.report.ReportView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * The project ledger: audited approvals in the orgs the user may query, each completed with warnings, stage,
 * budget, contract, payment and cost figures.
 */
class ProjectBookReportFormTplPluginTest {
    /**
     * The same id runs the report and names the entity in the permission row, so both must agree
     * for any row to appear.
     */
    private static final String REPORT = "pmbs_projectbook";
    private DynamicObject east;
    private DynamicObject project;
    private DynamicObject approval;
    private DynamicObject failed;
    private DynamicObject failedApproval;

    @BeforeEach
    void seed() {
        // Clearing first keeps rows saved by an earlier test out of this test's report.
        Store.get().clear();
        Session.login(1L, 0L);
        east = save("bos_org", "name", "华东公司");
        // west is a child of east, yet its audited, approved approval never appears: the
        // permission row below names east alone.
        DynamicObject west = save("bos_org", "name", "华西公司", "parent", east);
        save("perm_userorgperm", "user", 1L, "org", east, "app", "pmbs", "entity", REPORT);
        DynamicObject ok = save("pmbs_projectstatus", "number", "APPROVAL_SUCC");
        failed = save("pmbs_projectstatus", "number", "APPROVAL_FAIL");

        project = save("bd_project", "name", "一号项目");
        DynamicObject proposal = save("pmim_projectproposal", "proinvestbudappamt", amt(1000));
        // The only approval that shows with no filters: status ok, bill status C, org east.
        approval = approval(project, east, ok, "C");
        approval.set("billno", "LX-01");
        approval.set("probudgetctrl", "sumyearbudget");
        approval.set("proproposal", proposal);
        // approval() already saved this object; it is saved again so that the store holds the bill
        // number, budget control and proposal set after it.
        Store.get().save(approval);
        // Audited and in east, but with the failed status, so only the status filter in
        // statusAndOrgFilters brings it in.
        failedApproval = approval(save("bd_project", "name", "未通过项目"), east, failed, "C");
        approval(save("bd_project", "name", "华西项目"), west, ok, "C");
        // Bill status B: excluded from every result, because the ledger takes only audited (C)
        // approvals.
        approval(save("bd_project", "name", "未审核项目"), east, ok, "B");
    }

    /**
     * Every approval carries an out amount of 900 and an in amount of 800, which a row shows only
     * when its lookups fail. Its bill name is the project name plus a fixed suffix, for example
     * "一号项目立项".
     */
    private static DynamicObject approval(DynamicObject pro, DynamicObject org, DynamicObject status, String billstatus) {
        return save("pmas_pro_approval", "pro", pro, "org", org, "prostatus", status, "billstatus", billstatus,
                "billname", pro.getString("name") + "立项", "outamount", amt(900), "inamount", amt(800), "auditdate", new Date());
    }

    /**
     * Creates, fills and saves a row in one step. kv must alternate field name and value: an odd
     * length throws ArrayIndexOutOfBoundsException, and a non-String name throws
     * ClassCastException.
     */
    private static DynamicObject save(String entity, Object... kv) {
        DynamicObject o = Store.newObject(entity);
        set(o, kv);
        return Store.get().save(o);
    }

    private static void set(DynamicObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
    }

    /** A bill of the project with one entry row of those values (the entry's project field named first). */
    private static DynamicObject entryBill(String entity, String entry, Object... kv) {
        // The bill is saved before it is returned, so a caller that changes a bill-level field
        // must save it again, as figures does with the multi-project cost split.
        DynamicObject bill = Store.newObject(entity);
        bill.set("billstatus", "C");
        set(bill.getDynamicObjectCollection(entry).addNew(), kv);
        return Store.get().save(bill);
    }

    private static BigDecimal amt(long v) {
        return BigDecimal.valueOf(v);
    }

    private static ReportView run(Map<String, Object> filters) {
        return FormHost.runReport(REPORT, filters);
    }

    private static DynamicObjectCollection entry(ReportView view) {
        return view.getModel().getEntryEntity("entryentity");
    }

    private static void assertAmount(long expected, DynamicObject row, String field) {
        // compareTo ignores scale, so 40 matches 40.00; the failure message shows the field and
        // the value actually found.
        assertEquals(0, amt(expected).compareTo(row.getBigDecimal(field)), field + " = " + row.get(field));
    }

    /** Fills the figures of the project's bills. */
    private void figures() {
        // The team member is tied to the role by that role's id. The role row and this team row
        // are what failedLookupIsReported lacks.
        DynamicObject leader = save("bos_user", "name", "张经理");
        DynamicObject role = Store.newObject("perm_role");
        role.setPkValue("117VXH+9X6P2");
        Store.get().save(role);
        save("pmas_nowteam", "project", project, "role", "117VXH+9X6P2", "member", leader, "telno", "138");
        // Of the two enabled warnings (levels 2 and 1) the row shows "2"; the disabled level-3
        // warning is ignored.
        save("pmbs_warnmessage", "project", project, "enable", true, "warnlevel", "2");
        save("pmbs_warnmessage", "project", project, "enable", true, "warnlevel", "1");
        save("pmbs_warnmessage", "project", project, "enable", false, "warnlevel", "3");
        // Stages with serials 1, 2 and 3 stand at 100%, 50% and 0%; the row names the half-done
        // one, 设计 (serial 2).
        DynamicObject design = save("pmbs_projectstage", "name", "设计", "serial", 2);
        save("pmas_prostatus", "proapproval", approval, "projectstage", save("pmbs_projectstage", "serial", 1), "statuspercent", 100);
        save("pmas_prostatus", "proapproval", approval, "projectstage", design, "statuspercent", 50);
        save("pmas_prostatus", "proapproval", approval, "projectstage", save("pmbs_projectstage", "serial", 3), "statuspercent", 0);
        // Of the OUT budget (300) and the TOTAL budget (500), the row's out budget is 300.
        save("pmas_outbudget", "project", project, "isvalid", "1", "sourcetype", "OUT", "totalamount", amt(300));
        save("pmas_outbudget", "project", project, "isvalid", "1", "sourcetype", "TOTAL", "totalamount", amt(500));
        save("pmas_inbudget", "project", project, "isvalid", "1", "sourcetype", "IN", "totalamount", amt(100));
        // Only the performing contract counts, so the out contract amount is 200, not 200 + 7 =
        // 207.
        DynamicObject performing = save("pmct_contractstatus", "number", "PERFORMING");
        DynamicObject approved = save("pmct_contractstatus", "number", "APPROVED");
        save("pmct_outcontract", "project", project, "paydirection", "out", "billstatus", "C", "contractstatus", performing, "totaloftaxamount", amt(200));
        save("pmct_outcontract", "project", project, "paydirection", "out", "billstatus", "C", "contractstatus", approved, "totaloftaxamount", amt(7));
        save("pmct_incontract", "project", project, "paydirection", "in", "billstatus", "C", "contractstatus", performing, "totaloftaxamount", amt(150));
        save("pmct_incontract_settle", "project", project, "paydirection", "in", "billstatus", "C", "settleoftaxamount", amt(120));
        save("pmct_outcontract_settle", "project", project, "paydirection", "out", "billstatus", "C", "settleoftaxamount", amt(180));
        entryBill("pmct_incomeapply", "entryentity", "contpro", project, "applyoftaxamount", amt(50), "entryrecamount", amt(40));
        // The pay-apply figure adds this 70 to the 30 of the pay bill below: 100.
        entryBill("pmct_paymentapply", "entryentity", "contpro", project, "thispayableamount", amt(70), "entrypaidamount", amt(60));
        save("pmct_applymentpay", "project", project, "billstatus", "C", "curpaytotal", amt(30));
        // The single-project split's total (25) plus the multi-project split's entry for this
        // project (15) gives the cost of 40.
        save("pmco_procostsplit", "project", project, "billstatus", "C", "enablemultipro", "0", "totalcostamt", amt(25));
        DynamicObject multi = entryBill("pmco_procostsplit", "procostsplitentry", "entryproject", project, "costamt", amt(15));
        multi.set("enablemultipro", "1");
        Store.get().save(multi);
        // Only the top budget's remain (260) counts; its child's 60 is not added.
        DynamicObject top = save("pmas_projectbudget", "project", project, "sourcetype", "OUT", "remainamt", amt(260));
        save("pmas_projectbudget", "project", project, "sourcetype", "OUT", "remainamt", amt(60), "parent", top);
    }

    @Test
    void ledgerRowsCarryTheProjectFigures() {
        figures();
        ReportView view = run(null);
        DynamicObjectCollection rows = entry(view);
        // A single row: the other three approvals fail on status, bill status or org.
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        assertEquals(approval.getPkValue(), row.getDynamicObject("ebillname").getPkValue());
        assertEquals(project.getPkValue(), row.getDynamicObject("epro").getPkValue());
        assertEquals(east.getPkValue(), row.getDynamicObject("ebusinessorg").getPkValue());
        assertEquals("LX-01", row.getString("epronum"));
        assertEquals("一号项目立项", row.getString("ebillnametxt"));
        assertEquals("2", row.getString("ewarnlevel"));
        assertEquals("设计", row.getDynamicObject("eprojectstage").getString("name"));
        assertEquals("张经理", row.getDynamicObject("eproleader").getString("name"));
        assertEquals("138", row.getString("eleaderconttype"));
        assertAmount(1000, row, "eproposalamount");
        assertAmount(300, row, "eoutbudgetamount");
        assertAmount(100, row, "einbudgetamount");
        // Expected income is in budget minus out budget: 100 − 300 = −200.
        assertAmount(-200, row, "eexpincomeamount");
        // −200 / 300 rounds to −0.6666666667 and, times 100, gives −66.6666666700. Unlike
        // assertAmount, assertEquals on BigDecimal also checks the scale.
        assertEquals(new BigDecimal("-66.6666666700"), row.getBigDecimal("eprofitrate"));
        assertAmount(150, row, "eincontamount");
        assertAmount(200, row, "eoutcontamount");
        assertAmount(120, row, "eincontsettleamt");
        assertAmount(50, row, "eincomeapplyamt");
        assertAmount(40, row, "eincomeregistamt");
        assertAmount(180, row, "eoutcontsettleamt");
        assertAmount(100, row, "epayapplyamt");
        assertAmount(60, row, "epayregistamt");
        assertAmount(40, row, "ecostamount");
        assertAmount(260, row, "eoutbudgetremain");
        assertTrue(view.getMessages().isEmpty());

        // the drill links open the lists of the bills behind a figure
        EntryGrid grid = view.getControl("entryentity");
        // Clicking the first row's out contract cell shows a list. The last shown form is that
        // list, and it holds one key: the performing contract behind the 200.
        grid.clickHyperLink("eoutcontamount", 0);
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("pmct_outcontract", list.getBillFormId());
        assertEquals(1, list.getLinkQueryPkIdCollection().size());
    }

    /** Failed approvals are left out unless a status filter is set; orgs outside the user's permission give nothing. */
    @Test
    void statusAndOrgFilters() {
        // With no filters, the failed, west and unaudited approvals are all left out.
        assertEquals(Collections.singletonList(approval.getPkValue()), approvals(run(null)));
        Map<String, Object> filters = new HashMap<>();
        // Filtering on the failed status returns the failed approval and drops the approved one.
        filters.put("prostatus.id", failed.getPkValue());
        assertEquals(Collections.singletonList(failedApproval.getPkValue()), approvals(run(filters)));

        filters.clear();
        filters.put("org.id", Arrays.asList(east.getPkValue()));
        assertEquals(1, approvals(run(filters)).size());
        // The second saved org is west. It has an audited, approved approval, yet nothing is
        // returned because the user has no permission on that org.
        filters.put("org.id", Store.get().rows("bos_org").get(1).getPkValue());
        assertTrue(approvals(run(filters)).isEmpty());
    }

    private static List<Object> approvals(ReportView view) {
        // Maps each row to the key of the approval it links through ebillname.
        return entry(view).stream().map(r -> r.getDynamicObject("ebillname").getPkValue()).collect(Collectors.toList());
    }

    /** Without the project leader role a lookup fails: the user is told, and the row keeps the approval's amounts. */
    @Test
    void failedLookupIsReported() {
        // figures is not called here, so there is no role or team row. The leader lookup fails,
        // the user gets the fixed message, and the budgets fall back to the approval's 900 and
        // 800.
        ReportView view = run(null);
        assertEquals(Collections.singletonList("获取数据时报异常，请联系管理员查看日志报错信息。"), view.getMessages());
        DynamicObject row = entry(view).get(0);
        assertAmount(900, row, "eoutbudgetamount");
        assertAmount(800, row, "einbudgetamount");
    }
}
