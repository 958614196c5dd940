/*
 * Tests `AutoPushOperation`, which pushes a source bill into a target bill through a conversion
 * rule and then saves, submits and audits the target. On any failure it deletes the target and the
 * relation rows of the source bill. Relation rows live in a raw SQL table on the "cr" route, with
 * `fsbillid` as the source and `ftbillid` as the target. `contract` builds an audited contract of
 * 800 with a project, and `relatedTargets` reads back the target ids still related.
 */
package kd.pmgt.pmbs.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.standin.PlatformConvert;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** A source bill pushed into a downstream bill that is saved, submitted and audited, or undone on failure. */
class AutoPushOperationTest {
    private static final DBRoute CR = DBRoute.of("cr");
    /**
     * The relation table whose rows are cleaned up when a push fails.
     */
    private static final List<AssociatedTableModel> RELATION = List.of(new AssociatedTableModel("cr", "t_pmbs_autopushrelation"));

    @BeforeEach
    void setUp() {
        Store.get().clear();
        ServiceHost.reset();
        Session.login(11L, 100L);
        // The relation table is raw SQL and not part of the store, so it is emptied here.
        DB.execute(CR, "delete from t_pmbs_autopushrelation");
    }

    private static DynamicObject contract() {
        DynamicObject project = Store.get().save(Store.newObject("bd_project"));
        DynamicObject c = Store.newObject("pmct_outcontract");
        c.set("billno", "HT-1");
        c.set("billstatus", "C");
        c.set("project", project.getPkValue());
        c.set("originaloftaxamount", new BigDecimal("800"));
        return Store.get().save(c);
    }

    private static List<Long> relatedTargets() {
        List<Long> ids = new ArrayList<>();
        for (Row row : DB.queryDataSet("test", CR, "select ftbillid from t_pmbs_autopushrelation")) {
            ids.add(((Number) row.get(0)).longValue());
        }
        return ids;
    }

    @Test
    void theDownstreamBillIsPushedSavedSubmittedAndAudited() {
        DynamicObject contract = contract();
        // The rule maps the target's project, amount and description from the source, and its
        // returned id is passed to the operation.
        String rule = ServiceHost.registerConvertRule("{\"source\": \"pmct_outcontract\", \"target\": \"pmct_paymentapply\","
                + " \"fields\": {\"project\": \"project\", \"applyamount\": \"originaloftaxamount\", \"description\": \"billno\"}}");

        DynamicObject pushed = new AutoPushOperation(contract.getPkValue(), "pmct_outcontract", "pmct_paymentapply", "pmct", rule, RELATION).pushAction();

        DynamicObject stored = Store.get().find("pmct_paymentapply", pushed.getPkValue());
        // Status C shows that the save, submit and audit steps all ran.
        assertEquals("C", stored.getString("billstatus"));
        assertEquals(0, new BigDecimal("800").compareTo(stored.getBigDecimal("applyamount")));
        assertEquals("HT-1", stored.getString("description"));
        assertEquals(contract.getDynamicObject("project").getPkValue(), stored.getDynamicObject("project").getPkValue());
        // The pushed bill is linked back to its source contract.
        assertEquals(List.of(contract.getPkValue()), PlatformConvert.sourcesOf("pmct_paymentapply", (Long) pushed.getPkValue()).get("pmct_outcontract"));
    }

    @Test
    void aFailedPushOrSubmitLeavesNoDownstreamBillNorRelation() {
        DynamicObject contract = contract();
        // No rule is registered yet, so the push step itself fails and the message names that
        // step.
        KDBizException e = assertThrows(KDBizException.class,
                () -> new AutoPushOperation(contract.getPkValue(), "pmct_outcontract", "pmct_paymentapply", "pmct", RELATION).pushAction());
        assertTrue(e.getMessage().startsWith("自动下推单据/基础资料：付款申请时，下推失败：No conversion rule"), e.getMessage());

        // the rule makes bills already submitted: the submit step refuses them
        ServiceHost.registerConvertRule("{\"source\": \"pmct_outcontract\", \"target\": \"pmct_paymentapply\","
                + " \"fields\": {\"project\": \"project\"}, \"constants\": {\"billstatus\": \"B\"}}");
        // One relation row has this contract as its source and target 1, and another has source 2
        // and target 2.
        DB.execute(CR, "insert into t_pmbs_autopushrelation (fsbillid, ftbillid) values (?, 1), (2, 2)", new Object[] {contract.getPkValue()});
        e = assertThrows(KDBizException.class,
                () -> new AutoPushOperation(contract.getPkValue(), "pmct_outcontract", "pmct_paymentapply", "pmct", RELATION).pushAction());
        assertTrue(e.getMessage().startsWith("自动下推单据/基础资料：付款申请时，提交失败：提交失败：单据状态不对。"), e.getMessage());
        assertTrue(Store.get().rows("pmct_paymentapply").isEmpty());
        // Only the row whose source is this contract is deleted, so target 2 remains.
        assertEquals(List.of(2L), relatedTargets(), "only the relation rows of this source bill are deleted");

        // This constructor takes ready-made push args with no rule id and uses the rule registered
        // above, so it also fails at the submit step.
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber("pmct_outcontract");
        args.setTargetEntityNumber("pmct_paymentapply");
        args.setSelectedRows(List.of(new ListSelectedRow(contract.getPkValue())));
        e = assertThrows(KDBizException.class, () -> new AutoPushOperation(args, contract.getPkValue()).pushAction());
        assertTrue(e.getMessage().startsWith("自动下推单据/基础资料：付款申请时，提交失败："), e.getMessage());
        assertTrue(Store.get().rows("pmct_paymentapply").isEmpty());

        // An empty list of relation tables is rejected when the operation is built, before any
        // push.
        assertThrows(IllegalArgumentException.class,
                () -> new AutoPushOperation(contract.getPkValue(), "pmct_outcontract", "pmct_paymentapply", "pmct", new ArrayList<>()));
        // An empty table name is rejected, and so is a null source bill when deleting
        // associations.
        assertThrows(KDBizException.class, () -> new AssociatedTableModel("cr", ""));
        assertThrows(KDBizException.class, () -> AutoPushUtil.deleteAssociation(null, RELATION));
    }
}
