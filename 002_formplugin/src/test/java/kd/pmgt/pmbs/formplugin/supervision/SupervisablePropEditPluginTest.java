/*
 * Drives the supervisable-property form: choosing a bill from bos_entityobject, picking its
 * project field and supervisable fields in a tree picker child view, and saving, with at most one
 * property list per bill. The tests rely on the picker listing the bill root first and then its
 * header fields in a fixed order, since pick chooses rows by index.
 */
package kd.pmgt.pmbs.formplugin.supervision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class SupervisablePropEditPluginTest {
    /**
     * A fresh entity-object row for the claim bill each test; its key fills sysbill.
     */
    private DynamicObject claimBill;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        claimBill = Store.newObject("bos_entityobject");
        claimBill.set("number", "pmct_outclaimbill");
        claimBill.set("name", "支出索赔单");
        Store.get().save(claimBill);
    }

    /**
     * Picker row numbers in tree order, root first.
     */
    private static List<String> offered(FormView picker) {
        return picker.getModel().getEntryEntity("treeentryentity").stream().map(r -> r.getString("number"))
                .collect(Collectors.toList());
    }

    private static void pick(FormView picker, int row) {
        ((EntryGrid) picker.getControl("treeentryentity")).selectRows(new int[] {row}, row);
        FormHost.operate(picker, "btnok");
    }

    /** The project field and the supervisable fields are picked from the bill's header fields and saved. */
    @Test
    void pickFieldsOfTheBillAndSave() {
        FormView view = FormHost.open("pmbs_spvprop");
        // Opening the property picker before a bill is chosen throws.
        assertThrows(KDBizException.class, () -> FormHost.click(view, "propname"));
        FormHost.setValue(view, "sysbill", claimBill.getPkValue());
        // billname is copied from the chosen entity object's name.
        assertEquals("支出索赔单", view.getModel().getValue("billname"));

        // the project field: only base data fields of the bill
        FormHost.click(view, "profieldname");
        FormView picker = view.getLastChildView();
        assertEquals("pmct_outclaimbill", picker.getFormShowParameter().getCustomParam("billNumber"));
        // The project picker offers only the root and base data fields, so paydirection is absent.
        assertEquals(java.util.Arrays.asList("pmct_outclaimbill", "org", "project", "contract"), offered(picker));
        // Row 0 is the root and is refused with a tip; row 2 is project.
        pick(picker, 0);
        assertTrue(picker.getTipNotifications().contains("不可选择根节点。"));
        pick(picker, 2);
        assertEquals("project", view.getModel().getValue("profieldnum"));

        // a supervisable field goes into the current row; fields already listed are not offered again
        view.getModel().createNewEntryRow("entryentity");
        FormHost.click(view, "propname");
        // Row 3 (contract) fills the current entry row, with its field class name as proptype.
        pick(view.getLastChildView(), 3);
        DynamicObject row = view.getModel().getEntryEntity("entryentity").get(0);
        assertEquals("contract", row.getString("propnumber"));
        assertEquals(BasedataField.class.getName(), row.getString("proptype"));
        view.getModel().createNewEntryRow("entryentity");
        FormHost.click(view, "propname");
        // contract is no longer offered and paydirection fills row 3, so this picker is not
        // limited to base data fields.
        assertEquals(java.util.Arrays.asList("pmct_outclaimbill", "org", "project", "paydirection"),
                offered(view.getLastChildView()));

        FormHost.operate(view, "save");
        // A successful save closes the view.
        assertTrue(view.isClosed());
        assertEquals(1, Store.get().rows("pmbs_spvprop").size());
    }

    /** One list per bill: a second list for the same bill is refused; another bill clears the fields picked. */
    @Test
    void oneListPerBill() {
        FormView first = FormHost.open("pmbs_spvprop");
        FormHost.setValue(first, "sysbill", claimBill.getPkValue());
        FormHost.operate(first, "save");
        FormView second = FormHost.open("pmbs_spvprop");
        FormHost.setValue(second, "sysbill", claimBill.getPkValue());
        second.getModel().createNewEntryRow("entryentity");
        FormHost.setValue(second, "profieldnum", "project");
        // The duplicate bill is refused with a tip and nothing new is stored.
        FormHost.operate(second, "save");
        assertTrue(second.getTipNotifications().contains("已存在本单据的属性列表，请不要重复添加。"));
        assertEquals(1, Store.get().rows("pmbs_spvprop").size());
        // Clearing sysbill also clears profieldnum, billname and the entry rows.
        FormHost.setValue(second, "sysbill", null);
        assertNull(second.getModel().getValue("profieldnum"));
        assertNull(second.getModel().getValue("billname"));
        assertTrue(second.getModel().getEntryEntity("entryentity").isEmpty());
        // the stored list itself saves again
        FormView again = FormHost.open("pmbs_spvprop", Store.get().rows("pmbs_spvprop").get(0).getPkValue());
        FormHost.operate(again, "save");
        assertTrue(again.isClosed());
    }
}
