/*
 * Checks the contract attribute form's list-model picker and how saving an attribute flags the
 * contract types that use it. seed saves two list models, an attribute whose one list-config row
 * uses the first model, a second bare attribute, and one contract type on each attribute. isOnList
 * rereads a type from the Store, so the flag is checked as saved rather than as held in memory.
 */
package kd.pmgt.pmbs.formplugin.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ContractAttrEditPluginTest {
    private DynamicObject attr;
    private DynamicObject typeA;
    private DynamicObject typeOther;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        DynamicObject boq = model("工程量清单");
        model("材料清单");
        attr = Store.newObject("pmct_contattr");
        DynamicObject row = attr.getDynamicObjectCollection("listconfigentry").addNew();
        row.set("listmodel", boq);
        row.set("tabname", "工程量");
        Store.get().save(attr);
        // This second attribute gives typeOther, which saving the first attribute must leave
        // unflagged.
        DynamicObject otherAttr = Store.get().save(Store.newObject("pmct_contattr"));
        typeA = type(attr);
        typeOther = type(otherAttr);
    }

    private static DynamicObject model(String name) {
        DynamicObject m = Store.newObject("pmct_listmodel");
        m.set("name", name);
        return Store.get().save(m);
    }

    private static DynamicObject type(DynamicObject contAttr) {
        DynamicObject t = Store.newObject("pmct_conttype");
        t.set("contattr", contAttr);
        return Store.get().save(t);
    }

    private static boolean isOnList(DynamicObject type) {
        return Store.get().find("pmct_conttype", type.getPkValue()).getBoolean("isonlist");
    }

    /** The list-model picker hides models already used; each operation marks the types using the attribute. */
    @Test
    void pickerAndTypesMarked() {
        FormView view = FormHost.open("pmct_contattr", attr.getPkValue());
        view.getModel().createNewEntryRow("listconfigentry");
        // Row 1 is the new row; its picker's filters, applied to a real load, leave out the model
        // already used on row 0.
        ListShowParameter f7 = FormHost.openF7(view, "listmodel", 1);
        List<String> offered = new ArrayList<>();
        for (DynamicObject m : BusinessDataServiceHelper.load("pmct_listmodel", "name",
                f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]))) {
            offered.add(m.getString("name"));
        }
        assertEquals(Collections.singletonList("材料清单"), offered);

        FormHost.operate(view, "save");
        // After save the type on this attribute is flagged and the other type is not.
        assertTrue(isOnList(typeA));
        assertFalse(isOnList(typeOther));

        // With no list-config rows left, saving clears the flag again.
        view.getModel().deleteEntryData("listconfigentry");
        FormHost.operate(view, "save");
        assertFalse(isOnList(typeA));
    }
}
