/*
 * Checks that the income and outflow template lists filter by source type, and how the name link
 * opens a template. Four templates are seeded, one per entity and source type, and each list shows
 * only its matching one. Opened as a single-select picker, the income list shows as bos_listf7
 * with the same filter. The picker's name link opens the template read-only in a new main tab,
 * while the plain list opens it for edit.
 */
package kd.pmgt.pmbs.formplugin.budget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class BudgetTemplateListPluginTest {
    private DynamicObject inTpl;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        inTpl = template("pmbs_inbudgettpl", "收入模板", "IN");
        template("pmbs_inbudgettpl", "支出模板", "OUT");
        template("pmbs_outbudgettpl", "支出模板2", "OUT");
        template("pmbs_outbudgettpl", "收入模板2", "IN");
    }

    /**
     * Saves a template with a name and source type in the given entity; seeding gives each entity
     * one matching and one non-matching record.
     */
    private static DynamicObject template(String entity, String name, String sourceType) {
        DynamicObject t = Store.newObject(entity);
        t.set("name", name);
        t.set("sourcetype", sourceType);
        return Store.get().save(t);
    }

    /**
     * Collects the row names in the order the list returns its rows.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (DynamicObject row : list.getRows()) {
            names.add(row.getString("name"));
        }
        return names;
    }

    /** Each list shows its own source type; as a picker the name link opens the template read-only. */
    @Test
    void filtersBySourceTypeAndOpensFromPicker() {
        // Only the IN template of the income entity and the OUT template of the outflow entity
        // appear.
        assertEquals(Arrays.asList("收入模板"), names(FormHost.openList("pmbs_inbudgettpl_list")));
        assertEquals(Arrays.asList("支出模板2"), names(FormHost.openList("pmbs_outbudgettpl_list")));

        ListView picker = (ListView) FormHost.open(ShowFormHelper.createShowListForm("pmbs_inbudgettpl", false), null);
        assertEquals("bos_listf7", picker.getFormId());
        assertEquals(Arrays.asList("收入模板"), names(picker));
        picker.clickHyperLink("name", inTpl.getPkValue());
        assertEquals(1, picker.getShownForms().size());
        BillShowParameter shown = (BillShowParameter) picker.getShownForms().get(0);
        assertEquals("pmbs_inbudgettpl", shown.getFormId());
        assertEquals(inTpl.getPkValue(), shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());

        ListView list = FormHost.openList("pmbs_inbudgettpl_list");
        list.clickHyperLink("name", inTpl.getPkValue());
        assertEquals(OperationStatus.EDIT, list.getShownForms().get(0).getStatus());
    }
}
