/*
 * Drives the cost-control parameter form through Session, Store and FormHost. Each test starts
 * from an emptied store holding two global parameter rows at "0", then adds kind settings, edits
 * the form, saves it and reads back what the save wrote. Stored values are fetched again by entity
 * name and key, so the assertions see the saved state and not the objects the test still holds.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class CostControlParamsPluginTest {
    @BeforeEach
    void seed() {
        // Clearing first keeps rows of an earlier test out of the indexed row lists; the tests
        // read row 0 as budgetcontrolmode and row 1 as projectcostcontrol, which relies on rows
        // coming back in this save order.
        Store.get().clear();
        Session.login(1L, 100L);
        param("budgetcontrolmode", "0");
        param("projectcostcontrol", "0");
    }

    private static DynamicObject param(String name, String value) {
        DynamicObject p = Store.newObject("pmbs_costcontrolparams");
        p.set("paramname", name);
        p.set("paramvalue", value);
        return Store.get().save(p);
    }

    private static DynamicObject setting(String mode, String costControl) {
        DynamicObject s = Store.newObject("pmbs_prokindctrlsetting");
        s.set("budgetcontrolmode", mode);
        s.set("projectcostcontrol", costControl);
        return Store.get().save(s);
    }

    /**
     * Looks the row up again by entity name and primary key, because the object passed in still
     * holds the values the test set.
     */
    private static String stored(DynamicObject o, String field) {
        return Store.get().find(o.getDataEntityType().getName(), o.getPkValue()).getString(field);
    }

    /** The new global values reach only the kind settings that still hold both old ones. */
    @Test
    void newDefaultsReachTheSettingsOnTheOldDefaults() {
        // Only the first setting holds both old values (0, 0), so saving 2 and 1 turns it into (2,
        // 1); the other two differ from the old values in one field each and keep what they have.
        DynamicObject onDefaults = setting("0", "0");
        DynamicObject ownMode = setting("2", "0");
        DynamicObject ownCost = setting("0", "1");
        FormView view = FormHost.open("pmbs_costcontrolparamsf7");
        // The form shows the stored global value, so the old "0" is on screen before any edit.
        assertEquals("0", view.getModel().getValue("budgetcontrolmode"));
        FormHost.setValue(view, "budgetcontrolmode", "2");
        FormHost.setValue(view, "projectcostcontrol", "1");
        FormHost.operate(view, "dosave");

        assertEquals("2", stored(onDefaults, "budgetcontrolmode"));
        assertEquals("1", stored(onDefaults, "projectcostcontrol"));
        assertEquals("2", stored(ownMode, "budgetcontrolmode"));
        assertEquals("0", stored(ownMode, "projectcostcontrol"));
        assertEquals("0", stored(ownCost, "budgetcontrolmode"));
        assertEquals("1", stored(ownCost, "projectcostcontrol"));
        assertEquals("2", Store.get().rows("pmbs_costcontrolparams").get(0).getString("paramvalue"));
        assertEquals("1", Store.get().rows("pmbs_costcontrolparams").get(1).getString("paramvalue"));
        assertTrue(view.getMessages().contains("保存成功。"));
        assertTrue(view.isClosed());
    }

    /** Without the old value of one parameter no setting is pushed, and the missing row is not created. */
    @Test
    void aMissingParameterPushesNothing() {
        // Removing row 1, the projectcostcontrol parameter, leaves only budgetcontrolmode with an
        // old value to compare against.
        Store.get().delete("pmbs_costcontrolparams", Store.get().rows("pmbs_costcontrolparams").get(1).getPkValue());
        DynamicObject onDefaults = setting("0", "0");
        FormView view = FormHost.open("pmbs_costcontrolparamsf7");
        FormHost.setValue(view, "budgetcontrolmode", "2");
        FormHost.setValue(view, "projectcostcontrol", "1");
        FormHost.operate(view, "dosave");
        assertEquals("0", stored(onDefaults, "budgetcontrolmode"));
        // Still one row, so the save updates the remaining parameter to 2 and inserts nothing for
        // projectcostcontrol.
        assertEquals(1, Store.get().rows("pmbs_costcontrolparams").size());
        assertEquals("2", Store.get().rows("pmbs_costcontrolparams").get(0).getString("paramvalue"));
    }
}
