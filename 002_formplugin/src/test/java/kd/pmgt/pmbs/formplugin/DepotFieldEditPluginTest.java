/*
 * Tests the depot-field edit form by driving it as a user would. Each test opens pmbs_depotfield,
 * sets fields or runs "new", and then reads the model or the assistgroup control. The seed gives
 * every test the same two stored records, one field group and one assistant-data group. Their
 * primary keys are set on the form as the user's choices.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.common.enums.FieldTypeEnum;

class DepotFieldEditPluginTest {
    private DynamicObject group;
    private DynamicObject assistGroup;

    @BeforeEach
    void seed() {
        // The Store is emptied before the login and saves, so that lookups by primary key cannot
        // find records left by an earlier test.
        Store.get().clear();
        Session.login(1L, 100L);
        group = Store.get().save(named(Store.newObject("pmbs_depotfieldgroup"), "基本信息"));
        assistGroup = Store.get().save(named(Store.newObject("bos_assistantdatagroup"), "行业"));
    }

    /**
     * Sets the name and returns the same object, so that it can be passed straight to Store.save
     * in the seed.
     */
    private static DynamicObject named(DynamicObject o, String name) {
        o.set("name", name);
        return o;
    }

    /** "new" gives the next field the group of the one just edited. */
    @Test
    void newKeepsTheGroup() {
        FormView view = FormHost.open("pmbs_depotfield");
        // Only the primary key is set, but the form must resolve it to the stored record, because
        // the test later reads that record's name.
        FormHost.setValue(view, "group", group.getPkValue());
        FormHost.setValue(view, "name", "建设规模");
        FormHost.operate(view, "new");
        // After "new", the name must be empty, while the group must keep both its key and its
        // stored name "基本信息".
        assertNull(view.getModel().getValue("name"));
        DynamicObject kept = (DynamicObject) view.getModel().getValue("group");
        assertEquals(group.getPkValue(), kept.getPkValue());
        assertEquals("基本信息", kept.getString("name"));
    }

    /** "new" without a group gives an empty form. */
    @Test
    void newWithoutAGroup() {
        FormView view = FormHost.open("pmbs_depotfield");
        FormHost.setValue(view, "name", "建设规模");
        FormHost.operate(view, "new");
        assertNull(view.getModel().getValue("name"));
        // No group was set before "new", so there is nothing to carry over and the group stays
        // null.
        assertNull(view.getModel().getValue("group"));
    }

    /** Every type change clears the assist group; the assist-data type makes it required. */
    @Test
    void fieldTypeDrivesTheAssistGroup() {
        FormView view = FormHost.open("pmbs_depotfield");
        BasedataEdit edit = view.getControl("assistgroup");
        // A plain "text" type leaves the assist group optional.
        FormHost.setValue(view, "fieldtype", "text");
        assertFalse(edit.isMustInput());
        FormHost.setValue(view, "fieldtype", FieldTypeEnum.ASSISTDATATYPE.getValue());
        assertTrue(edit.isMustInput());
        // The assist group is filled first, so that the next type change can show it being emptied
        // rather than having been empty all along.
        FormHost.setValue(view, "assistgroup", assistGroup.getPkValue());
        FormHost.setValue(view, "fieldtype", "text");
        assertNull(view.getModel().getValue("assistgroup"));
    }
}
