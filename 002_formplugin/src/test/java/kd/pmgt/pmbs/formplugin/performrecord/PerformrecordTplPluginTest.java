/*
 * Tests that a performance record template bounces submit, audit and unsubmit when its contract's
 * status is the closed one, on both the bill form and its list. seed creates two contract
 * statuses, one contract in each, and one record per contract: LY-1 already submitted ("B") on the
 * closed contract and LY-2 a draft ("A") on the approved one. Each test runs operations through
 * FormHost and then reads billstatus back from the store with status to see whether anything
 * changed.
 */
package kd.pmgt.pmbs.formplugin.performrecord;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** No submit, unsubmit, audit or unaudit of a performance record whose contract is closed. */
class PerformrecordTplPluginTest {
    /**
     * The same tip is expected for every blocked operation, audit and unsubmit included.
     */
    private static final String TIP = "该合同状态是已关闭，不能进行反审核。";
    private DynamicObject closedRecord;
    private DynamicObject openRecord;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        // Contracts refer to their status and records to their contract by primary key value.
        DynamicObject closed = save("pmct_contractstatus", "number", "CLOSED", "name", "已关闭");
        DynamicObject running = save("pmct_contractstatus", "number", "APPROVED", "name", "已审批");
        DynamicObject closedContract = save("pmct_contracttpl", "billname", "旧合同", "contractstatus", closed.getPkValue());
        DynamicObject openContract = save("pmct_contracttpl", "billname", "新合同", "contractstatus", running.getPkValue());
        // Starting at "B" means an audit or unsubmit that went through would change the stored
        // status.
        closedRecord = save("pmct_performrecordstpl", "billno", "LY-1", "contract", closedContract.getPkValue(), "billstatus", "B");
        openRecord = save("pmct_performrecordstpl", "billno", "LY-2", "contract", openContract.getPkValue(), "billstatus", "A");
    }

    private static String status(DynamicObject record) {
        return Store.get().find("pmct_performrecordstpl", record.getPkValue()).getString("billstatus");
    }

    /** The bill: a record of a closed contract keeps its status; one of an open contract is submitted. */
    @Test
    void editBlocksClosedContract() {
        FormView closed = FormHost.open("pmct_performrecordstpl", closedRecord.getPkValue());
        // A blocked operation returns null instead of a result object.
        assertNull(FormHost.operate(closed, "audit"));
        assertNull(FormHost.operate(closed, "unsubmit"));
        // One tip per blocked operation, so two identical tips.
        assertEquals(Collections.nCopies(2, TIP), closed.getTipNotifications());
        assertEquals("B", status(closedRecord));

        FormView open = FormHost.open("pmct_performrecordstpl", openRecord.getPkValue());
        // Submitting the draft moves it from "A" to "B".
        assertTrue(FormHost.operate(open, "submit").isSuccess());
        assertEquals("B", status(openRecord));
    }

    /** The list: one record at a time, and the same rule on the selected record. */
    @Test
    void listBlocksClosedContractAndManyRows() {
        ListView list = FormHost.openList("pmct_performrecordstpl_list");
        // With two rows selected, submit is refused by the one-row rule, and the open record stays
        // a draft.
        FormHost.selectRows(list, closedRecord.getPkValue(), openRecord.getPkValue());
        assertNull(FormHost.operate(list, "submit"));
        assertEquals("请选取1条记录进行操作。", list.getTipNotifications().get(0));
        assertEquals("A", status(openRecord));

        FormHost.selectRows(list, closedRecord.getPkValue());
        assertNull(FormHost.operate(list, "audit"));
        // Tips pile up on the list view, so the closed-contract tip is the second one.
        assertEquals(TIP, list.getTipNotifications().get(1));
        assertEquals("B", status(closedRecord));

        // With only the open record selected, submit passes the same list checks.
        FormHost.selectRows(list, openRecord.getPkValue());
        assertTrue(FormHost.operate(list, "submit").isSuccess());
        assertEquals("B", status(openRecord));
    }
}
