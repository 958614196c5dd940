/*
 * Tests how the industry-category edit form fills and links its parent. A parent passed by the
 * opener as the "parent" custom parameter is set when the form opens and again after "new". A
 * saved category opened without that parameter keeps the parent stored on it. The parent field's
 * detail link opens the parent in a separate view-only bill form. The seed stores one category,
 * 建筑业, to serve as that parent.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class IndustryCategoryEditPluginTest {
    private DynamicObject building;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        building = Store.newObject("pmbs_industrykind");
        building.set("name", "建筑业");
        Store.get().save(building);
    }

    /** The parent comes from the opener, again after "new"; its link opens the parent read-only. */
    @Test
    void parentFromOpenerAndItsDetail() {
        // The opener passes only the parent's primary key. The model must resolve it to the stored
        // record, since its name is read back.
        FormView view = FormHost.open("pmbs_industrykind", null, Collections.singletonMap("parent", building.getPkValue()));
        assertEquals("建筑业", ((DynamicObject) view.getModel().getValue("parent")).getString("name"));
        // The parent is cleared by hand before "new". A parent found afterwards can only have come
        // from the opener's parameter again.
        FormHost.setValue(view, "parent", null);
        FormHost.operate(view, "new");
        assertEquals(building.getPkValue(), ((DynamicObject) view.getModel().getValue("parent")).getPkValue());

        BasedataEdit parent = view.getControl("parent");
        // viewDetail returns false. The form opens a BillShowParameter itself instead: same form
        // id, the parent's key and VIEW status.
        assertFalse(parent.viewDetail(building.getPkValue()));
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("pmbs_industrykind", shown.getFormId());
        assertEquals(building.getPkValue(), shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
    }

    /** A saved category opened without the opener's parent, e.g. as a parent's detail, keeps its own parent. */
    @Test
    void savedCategoryKeepsItsParent() {
        DynamicObject housing = Store.newObject("pmbs_industrykind");
        housing.set("name", "房屋建筑");
        housing.set("parent", building);
        Store.get().save(housing);
        // Opened by primary key with no custom parameter, as happens when a category is opened as
        // some other category's detail.
        FormView view = FormHost.open("pmbs_industrykind", housing.getPkValue());
        assertEquals(building.getPkValue(), ((DynamicObject) view.getModel().getValue("parent")).getPkValue());
    }

    /** Opened with no parent: parent stays empty and the link opens nothing. */
    @Test
    void noParent() {
        FormView view = FormHost.open("pmbs_industrykind");
        assertNull(view.getModel().getValue("parent"));
        BasedataEdit parent = view.getControl("parent");
        // With no key, viewDetail still returns false but shows no form.
        assertFalse(parent.viewDetail(null));
        assertEquals(0, view.getShownForms().size());
    }
}
