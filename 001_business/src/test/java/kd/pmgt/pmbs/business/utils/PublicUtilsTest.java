/*
 * Exercises static helpers that other applications call. Each test saves records, calls one helper
 * and checks its result against those rows. setUp empties the store, resets ServiceHost and logs
 * in user 11 at org 100 before every test, so no test sees another's rows or parameters. The
 * helpers covered are the reporting org lookup from pmbs_reqorgconf, the supervision warning
 * lights and finish records, the list configs and templates of contract types, date formatting and
 * the EcCommonUtils value helpers.
 */
package kd.pmgt.pmbs.business.utils;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The public utilities other applications call (reporting org, supervision lights, contract types, dates...). */
class PublicUtilsTest {
    @BeforeEach
    void setUp() {
        // Ids, rows and parameters from a previous test would otherwise change the lookups below,
        // so the clear and reset come before the login.
        Store.get().clear();
        ServiceHost.reset();
        Session.login(11L, 100L);
    }

    /**
     * Adds one entryentity row to a reporting-org setting. A null kind is stored as a null
     * projectkind, and the assertions below show such a row matching any kind. Each declaring org
     * becomes its own declarateorg subrow, holding the whole object in fbasedataid, while kind and
     * report org are stored by pk.
     */
    private static void entry(DynamicObject conf, DynamicObject kind, DynamicObject report, DynamicObject... orgs) {
        DynamicObject row = conf.getDynamicObjectCollection("entryentity").addNew();
        row.set("projectkind", kind == null ? null : kind.getPkValue());
        row.set("reportorg", report.getPkValue());
        for (DynamicObject org : orgs) {
            row.getDynamicObjectCollection("declarateorg").addNew().set("fbasedataid", org);
        }
    }

    /**
     * Returns the current moment moved by offset calendar days, with the time of day kept, so
     * day(-1) is this time yesterday and day(0) is now.
     */
    private static Date day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return c.getTime();
    }

    @Test
    void theReportingOrgComesFromTheBillsSettingElseTheGeneralOne() {
        DynamicObject infra = save("bd_projectkind", "name", "基建");
        // road's parent is infra, which lets the first assertion show a setting row for a parent
        // kind covering its child kinds.
        DynamicObject road = save("bd_projectkind", "name", "道路", "parent", infra.getPkValue());
        DynamicObject other = save("bd_projectkind", "name", "信息化");
        DynamicObject[] org = new DynamicObject[6];
        for (int i = 0; i < org.length; i++) {
            org[i] = save("bos_adminorg", "name", "org" + i);
        }
        // Saves a bos_entityobject row whose id is the bill form id that the bill's own setting
        // below uses as billcode.
        save("bos_entityobject", "id", "pmas_pro_approval");
        DynamicObject bill = Store.newObject("pmbs_reqorgconf");
        bill.set("billcode", "pmas_pro_approval");
        bill.set("enable", "1");
        // Bill setting: an infra row declared by org0 reports to org3, and an any-kind row
        // declared by org1 reports to org4. The general setting, with a blank billcode, has one
        // any-kind row declared by org2 and org0 that reports to org5.
        entry(bill, infra, org[3], org[0]);
        entry(bill, null, org[4], org[1]);
        Store.get().save(bill);
        DynamicObject general = Store.newObject("pmbs_reqorgconf");
        general.set("billcode", "");
        general.set("enable", "1");
        entry(general, null, org[5], org[2], org[0]);
        Store.get().save(general);
        String formId = "pmas_pro_approval";

        // road falls under infra, and org0 declares in that row of the bill's setting, so the
        // result is org3.
        assertEquals(org[3].getPkValue(), ReportConfigUtils.gainReportorg(road.getPkValue().toString(), org[0].getPkValue().toString(), formId).getPkValue());
        // The "other" kind has no row of its own, but the bill's any-kind row declared by org1
        // matches and gives org4.
        assertEquals(org[4].getPkValue(), ReportConfigUtils.gainReportorg(other.getPkValue().toString(), org[1].getPkValue().toString(), formId).getPkValue());
        // the bill's setting has no row for this kind and org, the general one has
        assertEquals(org[5].getPkValue(), ReportConfigUtils.gainReportorg(other.getPkValue().toString(), org[0].getPkValue().toString(), formId).getPkValue());
        // pmas_other has no setting of its own, so only the general one is read: org2 declares
        // there, which gives org5.
        assertEquals(org[5].getPkValue(), ReportConfigUtils.gainReportorg(road.getPkValue().toString(), org[2].getPkValue().toString(), "pmas_other").getPkValue());
        // org3 declares in no row of either setting, so the lookup returns null and not an org.
        assertNull(ReportConfigUtils.gainReportorg(road.getPkValue().toString(), org[3].getPkValue().toString(), formId));
    }

    @Test
    void warningLightsOfWorkItemsAndTheirProject() {
        // With no planned and no finish date, the item counts as not finished and not overdue.
        assertEquals("notfinish", ProjectSupervisionHelper.getItemWarnLight(null, null));
        assertEquals("notfinish", ProjectSupervisionHelper.getItemWarnLight(new Date(), null), "the planned day itself");
        // Planned for yesterday and still not finished gives the overdue light. A finish on the
        // planned day counts as on time, while a finish one day later counts as overdue.
        assertEquals("overduenotfinish", ProjectSupervisionHelper.getItemWarnLight(day(-1), null));
        assertEquals("ontimefinish", ProjectSupervisionHelper.getItemWarnLight(day(-3), day(-3)));
        assertEquals("overduefinish", ProjectSupervisionHelper.getItemWarnLight(day(-3), day(-2)));

        DynamicObjectCollection items = Store.newObject("pmfs_projectsupervision").getDynamicObjectCollection("entryentity");
        // An empty entry collection gives an empty string, not a light.
        assertEquals("", ProjectSupervisionHelper.getProjectWarnLight(items));
        // Each added row is worse than the ones before it, and the project takes the worst visible
        // light in the order the assertions trace: notfinish, then ontimefinish, then
        // overduefinish, then overduenotfinish.
        items.addNew().set("itemwarninglight", "notfinish");
        assertEquals("notfinish", ProjectSupervisionHelper.getProjectWarnLight(items));
        items.addNew().set("itemwarninglight", "ontimefinish");
        assertEquals("ontimefinish", ProjectSupervisionHelper.getProjectWarnLight(items));
        items.addNew().set("itemwarninglight", "overduefinish");
        assertEquals("overduefinish", ProjectSupervisionHelper.getProjectWarnLight(items));
        DynamicObject hidden = items.addNew();
        hidden.set("itemwarninglight", "overduenotfinish");
        hidden.set("hiddendata", true);
        assertEquals("overduefinish", ProjectSupervisionHelper.getProjectWarnLight(items), "a hidden row does not count");
        items.addNew().set("itemwarninglight", "overduenotfinish");
        assertEquals("overduenotfinish", ProjectSupervisionHelper.getProjectWarnLight(items));
    }

    @Test
    void effectiveFinishRecordsAndWorkItemsOfAProject() {
        // Item 1 gets an audited on-time record from yesterday, an audited record of type unaudit,
        // a record with status B, and the current unaudited record from four days ago; item 2 gets
        // one audited record.
        DynamicObject late = save("pmfs_supervisionfinish", "workitem", 1L, "billstatus", "C", "identificationtype", "ontime", "actualendtime", day(-1));
        save("pmfs_supervisionfinish", "workitem", 1L, "billstatus", "C", "identificationtype", "unaudit", "actualendtime", day(-5));
        save("pmfs_supervisionfinish", "workitem", 1L, "billstatus", "B", "identificationtype", "ontime", "actualendtime", day(-5));
        save("pmfs_supervisionfinish", "workitem", 2L, "billstatus", "C", "identificationtype", "ontime", "actualendtime", day(-5));
        DynamicObject current = save("pmfs_supervisionfinish", "workitem", 1L, "billstatus", "A", "actualendtime", day(-4));

        // With the current record's id passed, the result holds that record followed by the one
        // audited on-time record of item 1. The unaudit-type record, the status-B record and item
        // 2's record are all left out.
        DynamicObject[] records = ProjectSupervisionHelper.getEffectiveSupervisionFinishRecordByWorkItem(1L, current.getPkValue());
        assertEquals(List.of(current.getPkValue(), late.getPkValue()), Arrays.stream(records).map(DynamicObject::getPkValue).collect(Collectors.toList()));
        // Without a current id, only the audited on-time record remains.
        assertEquals(1, ProjectSupervisionHelper.getEffectiveSupervisionFinishRecordByWorkItem(1L, null).length);

        // Of the four work items, only one belongs to project 7 with neither the deleted flag nor
        // the hiddendata flag set. The others are deleted, hidden, or belong to project 8.
        DynamicObject shown = save("pmfs_workitem", "project", 7L, "deleted", false, "hiddendata", false);
        save("pmfs_workitem", "project", 7L, "deleted", true);
        save("pmfs_workitem", "project", 7L, "hiddendata", true);
        save("pmfs_workitem", "project", 8L);
        // The filter is checked by loading through BusinessDataServiceHelper, so the rows it lets
        // through are what the assertions count.
        DynamicObject[] workItems = BusinessDataServiceHelper.load("pmfs_workitem", "id", new QFilter[] {ProjectSupervisionHelper.getWorkItemFilterByProject(7L)});
        assertEquals(1, workItems.length);
        assertEquals(shown.getPkValue(), workItems[0].getPkValue());
    }

    @Test
    void listConfigsAndTemplatesOfAContractTypeFallBackOnItsAttribute() {
        DynamicObject lm1 = save("pmct_listmodel", "name", "土建清单");
        DynamicObject lm2 = save("pmct_listmodel", "name", "安装清单");
        DynamicObject attr = Store.newObject("pmct_contattr");
        // The attribute gets one listconfigentry row per list model, with its tab name, in the
        // order 土建 then 安装.
        for (Object[] c : new Object[][] {{lm1, "土建"}, {lm2, "安装"}}) {
            DynamicObject row = attr.getDynamicObjectCollection("listconfigentry").addNew();
            row.set("listmodel", ((DynamicObject) c[0]).getPkValue());
            row.set("tabname", c[1]);
        }
        Store.get().save(attr);
        DynamicObject type = Store.newObject("pmct_conttype");
        type.set("contattr", attr.getPkValue());
        type.set("isonlist", true);
        // The type's own listconfigentry row carries only a tab name and no list model.
        type.getDynamicObjectCollection("listconfigentry").addNew().set("tabname", "土建");
        Store.get().save(type);

        // The result holds the attribute's two rows in their order, and each row's pk is the id of
        // its list model.
        DynamicObjectCollection configs = ContractTypeUtils.getListConfigs(type);
        assertEquals(List.of("土建", "安装"), configs.stream().map(c -> c.getString("tabname")).collect(Collectors.toList()));
        assertEquals(lm2.getPkValue(), configs.get(1).getPkValue(), "the attribute's row carries its list model as id");
        DynamicObject bareAttr = save("pmct_contattr", "name", "空");
        DynamicObject bare = save("pmct_conttype", "contattr", bareAttr.getPkValue(), "isonlist", true);
        // A type marked isonlist whose attribute has no list config rows makes getListConfigs
        // throw KDBizException.
        assertThrows(KDBizException.class, () -> ContractTypeUtils.getListConfigs(bare));

        // Templates: t1 is effective with type a and no group; the second is type a but not
        // effective; t3 is effective with type a and the attribute as its group; the fourth has
        // the same group but type b.
        DynamicObject t1 = save("pmct_conttemplate", "effective", true, "tpltype", "a");
        save("pmct_conttemplate", "effective", false, "tpltype", "a");
        DynamicObject t3 = save("pmct_conttemplate", "effective", true, "tpltype", "a", "group", attr.getPkValue());
        save("pmct_conttemplate", "effective", true, "tpltype", "b", "group", attr.getPkValue());
        type.getDynamicObjectCollection("conttplentry").addNew().set("conttemplate", t1.getPkValue());
        Store.get().save(type);
        QFilter typeA = new QFilter("tpltype", "=", "a");
        // The type lists t1 in its own conttplentry, so under the tpltype a filter the result is
        // just t1.
        assertEquals(Set.of(t1.getPkValue()), ContractTypeUtils.getContTplList(type.getPkValue(), typeA));
        DynamicObject byAttr = save("pmct_conttype", "contattr", attr.getPkValue());
        // A type with no template rows gets the effective templates grouped under its attribute;
        // the type b one fails the filter, which leaves t3.
        assertEquals(Set.of(t3.getPkValue()), ContractTypeUtils.getContTplList(byAttr.getPkValue(), typeA));
        // An id that matches no contract type gives an empty set rather than an exception.
        assertTrue(ContractTypeUtils.getContTplList(-1L, typeA).isEmpty());
    }

    @Test
    void datesAndCommonValueHelpers() {
        // 14:07:09 on 5 March 2024 in the default time zone, formatted as a day, as a month, and
        // as a day with a 24-hour time.
        Date d = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7, 9).getTime();
        assertEquals("2024-03-05|2024-03|2024-03-05 14:07:09",
                DateUtils.dateToString1(d) + "|" + DateUtils.dateToString2(d) + "|" + DateUtils.dateToString3(d));

        assertEquals("a,b", EcCommonUtils.join(",", "a", "b"));
        assertEquals(Long.valueOf(5), EcCommonUtils.getPk(5));
        // The text's scale is kept, so the result equals 2.50 under equals. A blank string gives
        // BigDecimal.ZERO.
        assertEquals(new BigDecimal("2.50"), EcCommonUtils.getBigDecimal("2.50"));
        assertEquals(BigDecimal.ZERO, EcCommonUtils.getBigDecimal(" "));
        // Every element of the first list is removed from the second, and order and duplicates are
        // kept: [1,2,3,3] minus [2] gives [1,3,3].
        assertEquals(List.of(1, 3, 3), EcCommonUtils.filter(List.of(2), List.of(1, 2, 3, 3)));
        DynamicObject src = save("pmct_outcontract", "billname", "A", "remark", null);
        DynamicObject dest = Store.newObject("pmct_outcontract");
        dest.set("remark", "kept");
        // billname is copied, but the source's null remark leaves the destination's "kept", which
        // shows that a null source value does not overwrite.
        EcCommonUtils.copyField(dest, src, new String[] {"billname", "remark"});
        assertEquals("A|kept", dest.getString("billname") + "|" + dest.getString("remark"));
        // Sets parameter er010 of application/FI/ER for org 300, which getLoanCheckType(300L) then
        // reads back.
        ServiceHost.setParameter("application/FI/ER", 300L, "er010", "strict");
        assertEquals("strict", EcCommonUtils.getLoanCheckType(300L));
        assertEquals(List.of("fsbillid", "ftbillid"), EcCommonUtils.getTableColumns("t_pmbs_autopushrelation"));
    }
}
