/*
 * Opens the pmbs_budgetstage form after emptying the store and logging in, then checks that the
 * HTML content of its htmlap control holds the 说明 label and both help sentences. The sentences say
 * that one project may have several budgets across stages and that the budget with the highest
 * sort order is the final control budget.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.control.Html;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class BudgetStagedEditPluginTest {

    @BeforeEach
    void reset() {
        Store.get().clear();
        Session.login(1L, 100L);
    }

    /** The budget stage form shows the help text on stages in its HTML control. */
    @Test
    void showsTheHelpText() {
        FormView view = FormHost.open("pmbs_budgetstage");
        String html = ((Html) view.getControl("htmlap")).getContent();
        assertTrue(html.contains(">说明：</span>"), html);
        assertTrue(html.contains("同一项目在不同“阶段”可能编制多套预算"), html);
        assertTrue(html.contains("系统将按照最大排序的预算作为本项目的最终控制预算"), html);
    }
}
