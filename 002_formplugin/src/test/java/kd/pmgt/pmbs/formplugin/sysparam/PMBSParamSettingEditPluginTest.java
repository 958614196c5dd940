/*
 * Tests how the parameter form pmbs_paramsetting fills its project range pmgtprorange. The seed
 * saves three business clouds, the last with no number. Each test opens the form and compares the
 * sorted pks of the range rows.
 */
package kd.pmgt.pmbs.formplugin.sysparam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class PMBSParamSettingEditPluginTest {
    /**
     * Used both as the form id to open and as the entity id of the stored parameter record.
     */
    private static final String FORM = "pmbs_paramsetting";
    private DynamicObject pmgt;
    private DynamicObject fi;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        pmgt = cloud("PMGT", "工程项目云");
        fi = cloud("FI", "财务云");
        // A cloud with a null number, which the default range is expected to leave out.
        cloud(null, "未编号云");
    }

    private static DynamicObject cloud(String number, String name) {
        DynamicObject c = Store.newObject("bos_devportal_bizcloud");
        c.set("number", number);
        c.set("name", name);
        return Store.get().save(c);
    }

    /**
     * Collects the fbasedataid pk of each range row and sorts them, so the assertions do not
     * depend on row order.
     */
    private static List<Object> range(FormView view) {
        DynamicObjectCollection rows = (DynamicObjectCollection) view.getModel().getValue("pmgtprorange");
        return rows.stream().map(r -> r.getDynamicObject("fbasedataid").getPkValue()).sorted().collect(Collectors.toList());
    }

    /** An empty project range defaults to every business cloud that has a number, and is shown again. */
    @Test
    void emptyRangeDefaultsToAllClouds() {
        FormView view = FormHost.open(FORM);
        assertEquals(Arrays.asList(pmgt.getPkValue(), fi.getPkValue()), range(view));
        // pmgtprorange among the updated keys shows the default was pushed back to the view, not
        // only set in the model.
        assertTrue(view.getUpdatedKeys().contains("pmgtprorange"));
    }

    /** A range already set is kept as it is. */
    @Test
    void setRangeIsKept() {
        // A saved record whose range holds fi alone; opening it by pk must not widen the range to
        // every cloud.
        DynamicObject param = Store.newObject(FORM);
        param.getDynamicObjectCollection("pmgtprorange").addNew().set("fbasedataid", fi);
        Store.get().save(param);
        FormView view = FormHost.open(FORM, param.getPkValue());
        assertEquals(Collections.singletonList(fi.getPkValue()), range(view));
    }
}
