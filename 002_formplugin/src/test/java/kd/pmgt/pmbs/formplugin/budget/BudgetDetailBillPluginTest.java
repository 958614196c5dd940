package kd.pmgt.pmbs.formplugin.budget;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** A saved outflow budget under the new budget control shows the detail view (form pmas_outbudget). */
class BudgetDetailBillPluginTest {
    Object project;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(7L, 100L);
        project = save("bd_project", "name", "P1").getPkValue();
    }

    FormView openBill(String sourceType, boolean showForm) {
        Object pk = save("pmas_outbudget", "project", project, "sourcetype", sourceType, "isshowform", showForm).getPkValue();
        return FormHost.open("pmas_outbudget", pk);
    }

    /** Under the new control, the detail view opens read-only in the view panel, given the bill's id. */
    @Test
    void newControlShowsDetailViewInPlaceOfBasePanel() {
        save("pmas_ybudgetctrl", "yproject", project);
        FormView view = openBill("OUT", true);
        assertEquals(1, view.getShownForms().size());
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("pmas_budgetdetailview", shown.getFormId());
        assertEquals("viewpanelap", shown.getOpenStyle().getTargetKey());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(view.getModel().getDataEntity().getPkValue(), shown.getCustomParam("budgetId"));
        assertEquals(Boolean.FALSE, view.getVisible("basepanelap"));
        assertEquals(Boolean.TRUE, view.getVisible("viewpanelap"));
    }

    /** The base panel stays for income budgets, without the show flag, under the old control, and on a new bill. */
    @Test
    void basePanelStaysOtherwise() {
        assertTrue(openBill("OUT", true).getShownForms().isEmpty());
        save("pmas_totalbudgetctrl", "tproject", project);
        assertTrue(openBill("IN", true).getShownForms().isEmpty());
        assertTrue(openBill("OUT", false).getShownForms().isEmpty());
        assertTrue(FormHost.open("pmas_outbudget").getShownForms().isEmpty());
    }
}
