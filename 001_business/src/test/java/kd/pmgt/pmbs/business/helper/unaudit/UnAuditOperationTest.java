/*
 * Drives `UnAuditOperation` on a contract revision with lambdas built in `operation`. An upstream
 * checker looks for a later revision made from this one, a downstream checker looks for payment
 * applications paying an item, a finder goes from the revision to its contract, and a generator
 * builds a pay item from that contract. Each test gets a fresh contract HT-1 of 1000 and an
 * audited revision XD-1 of it. The tests check that items are rebuilt, that a failed rebuild keeps
 * them, and that a reference stops the un-audit.
 */
package kd.pmgt.pmbs.business.helper.unaudit;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * Un-auditing a contract revision, as the calling application drives it: the revision and the pay items it made
 * are checked for references, then the items are deleted and rebuilt from the contract it revised.
 */
class UnAuditOperationTest {
    /**
     * Both are replaced in each `setUp`.
     */
    private DynamicObject contract;
    private DynamicObject revision;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        ServiceHost.reset();
        Session.login(11L, 100L);
        // The amount of 1000 is what the generator copies into each rebuilt item.
        contract = save("pmct_outcontract", "billno", "HT-1", "originaloftaxamount", new BigDecimal("1000"));
        revision = save("pmct_contractrevision", "contract", contract, "billno", "XD-1", "billstatus", "C");
    }

    private DynamicObject item(String name, int amount) {
        // Items point at the contract's pk, not at the revision.
        return save("pmbs_contractpayitem", "contract", contract.getPkValue(), "name", name, "payamount", new BigDecimal(amount));
    }

    private UnAuditOperation operation(DynamicObject... items) {
        // the revision is referenced when a later revision was made from it
        UpstreamReferenceChecker upstream = pk -> new ReferenceResult("pmct_contractrevision",
                QueryServiceHelper.exists("pmct_contractrevision", new QFilter[] {new QFilter("sourcerevision", "=", pk)}));
        // a pay item is referenced when a payment application pays it
        DownStreamReferenceChecker downstream = (formId, pk) -> {
            ReferenceResult r = new ReferenceResult(formId,
                    QueryServiceHelper.exists("pmct_paymentapply", new QFilter[] {new QFilter("entryentity.payitem", "=", pk)}));
            r.setMsg(r.isReferenced() ? "付款条目已被付款申请引用。" : null);
            return r;
        };
        // The finder goes from the revision's pk to its `contract` and loads that contract. Once
        // the contract is deleted the rebuild cannot succeed, which the failed-rebuild test relies
        // on.
        PreviousBillFinder finder = pk -> BusinessDataServiceHelper.loadSingle(
                BusinessDataServiceHelper.loadSingle(pk, "pmct_contractrevision").getDynamicObject("contract").getPkValue(), "pmct_outcontract");
        // Every rebuilt item gets the contract's bill number plus "_合同付款" as its name and the
        // contract amount as `payamount`, so all rebuilt items are alike.
        DownStreamBillGenerator generator = (bill, type) -> {
            DynamicObject item = new DynamicObject(type);
            item.set("contract", bill.getPkValue());
            item.set("name", bill.getString("billno") + "_合同付款");
            item.set("payamount", bill.getBigDecimal("originaloftaxamount"));
            return item;
        };
        // There is one rebuild info per item, each with the downstream checker. The downstream
        // results follow this argument order.
        List<DownStreamRebuildInfo> infos = java.util.Arrays.stream(items).map(i -> {
            DownStreamRebuildInfo info = new DownStreamRebuildInfo("pmbs_contractpayitem", (Long) i.getPkValue(), generator);
            info.setChecker(downstream);
            return info;
        }).collect(Collectors.toList());
        return new UnAuditOperation("pmct_contractrevision", (Long) revision.getPkValue(), finder, upstream, infos);
    }

    /**
     * The names are sorted so that comparisons do not depend on row order.
     */
    private List<String> itemNames() {
        return Store.get().rows("pmbs_contractpayitem").stream().map(i -> i.getString("name")).sorted().collect(Collectors.toList());
    }

    @Test
    void theRevisionsItemsAreRebuiltFromTheContract() {
        UnAuditOperation op = operation(item("XD-1_1", 600), item("XD-1_2", 500));

        assertTrue(op.doUnAudit());

        // Each of the two infos rebuilds its own item, so two identical items replace the two
        // revision items.
        assertEquals(List.of("HT-1_合同付款", "HT-1_合同付款"), itemNames());
        // `compareTo` ignores scale, so 1000 and 1000.00 compare as equal.
        assertEquals(0, new BigDecimal("1000").compareTo(Store.get().rows("pmbs_contractpayitem").get(0).getBigDecimal("payamount")));
        assertFalse(op.getUpstreamReferenceResult().isReferenced());
        assertEquals(2, op.getDownstreamReferenceResults().size());
    }

    @Test
    void aFailedRebuildKeepsTheItems() {
        UnAuditOperation op = operation(item("XD-1_1", 600));
        // the revised contract is gone, so no item can be rebuilt from it
        Store.get().delete("pmct_outcontract", contract.getPkValue());

        // The exception escapes `doUnAudit`, and the original item is still there afterwards.
        assertThrows(RuntimeException.class, op::doUnAudit);
        assertEquals(List.of("XD-1_1"), itemNames());
    }

    @Test
    void aReferencedRevisionOrItemStopsTheUnAudit() {
        DynamicObject paid = item("XD-1_1", 600);
        DynamicObject free = item("XD-1_2", 500);
        DynamicObject apply = Store.newObject("pmct_paymentapply");
        // The payment application's entry pays the first item, so only that item is referenced.
        apply.getDynamicObjectCollection("entryentity").addNew().set("payitem", paid.getPkValue());
        Store.get().save(apply);

        // The free item comes first and the paid one second, so the results read false, then true.
        UnAuditOperation op = operation(free, paid);
        assertFalse(op.doUnAudit());
        assertEquals(List.of(false, true), op.getDownstreamReferenceResults().stream().map(ReferenceResult::isReferenced).collect(Collectors.toList()));
        assertEquals("付款条目已被付款申请引用。", op.getDownstreamReferenceResults().get(1).getMsg());
        // The free item is kept as well: a single referenced item stops the whole un-audit.
        assertEquals(List.of("XD-1_1", "XD-1_2"), itemNames(), "nothing is deleted");

        // A later revision made from this one makes the upstream check report a reference.
        save("pmct_contractrevision", "contract", contract, "sourcerevision", revision.getPkValue());
        op = operation(free);
        assertFalse(op.doUnAudit());
        assertTrue(op.getUpstreamReferenceResult().isReferenced());
        // The downstream results stay null, so no downstream check runs once the upstream one
        // finds a reference.
        assertNull(op.getDownstreamReferenceResults());
        assertEquals(List.of("XD-1_1", "XD-1_2"), itemNames());
    }
}
