/*
 * Opens the pmbs_budgettype picker, sets budgettype to "IN" and clicks btnok. It then checks that
 * the view hands back exactly that string and is closed.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * The budget-type picker returns the chosen type on OK and closes.
 */
class DynamicFormCallbackPluginTest {
    @BeforeEach
    void setUp() {
        // Each test starts from an empty Store with user 1 logged in under org 100.
        Store.get().clear();
        Session.login(1L, 100L);
    }

    @Test
    void okReturnsTheChosenBudgetType() {
        FormView view = FormHost.open("pmbs_budgettype");
        FormHost.setValue(view, "budgettype", "IN");
        FormHost.click(view, "btnok");
        assertEquals("IN", view.getReturnData());
        assertTrue(view.isClosed());
    }
}
