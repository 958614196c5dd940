/*
 * Checks the contract type form: merging list tabs from the type's attribute, refreshing template
 * versions, the save guards on tabs, the template picker and the opened-contract parameter. seed
 * saves an org and an attribute with the tabs 工程量 and 材料. It also saves two templates at versions
 * 2 and 1, and a type with its own 工程量 tab, isonlist on, and a row for the version-2 template
 * stored at version 1. tabs() renders each entry row as name:rule, so merged tabs can be told
 * apart from the type's own.
 */
package kd.pmgt.pmbs.formplugin.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.FormHost;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.common.enums.ContractControlEnum;

class ContractTypeEditPluginTest {
    private DynamicObject type;
    private DynamicObject tplA;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        Store.get().save(Store.newObject("bos_org"));
        DynamicObject attr = Store.newObject("pmct_contattr");
        tab(attr.getDynamicObjectCollection("listconfigentry"), "工程量", "属性规则");
        tab(attr.getDynamicObjectCollection("listconfigentry"), "材料", "属性规则");
        Store.get().save(attr);
        tplA = template("施工合同模板", "2");
        template("采购合同模板", "1");
        type = Store.newObject("pmct_conttype");
        type.set("contattr", attr);
        // isonlist starts on, and the save guards rely on it.
        type.set("isonlist", true);
        tab(type.getDynamicObjectCollection("listconfigentry"), "工程量", "类型规则");
        DynamicObject row = type.getDynamicObjectCollection("conttplentry").addNew();
        row.set("conttemplate", tplA);
        // The row is stored as 1 while the template is at 2, so opening the form shows whether the
        // version is refreshed.
        row.set("contplversion", BigDecimal.ONE);
        Store.get().save(type);
    }

    private static void tab(DynamicObjectCollection rows, String name, String rule) {
        DynamicObject row = rows.addNew();
        row.set("tabname", name);
        row.set("computerule", rule);
    }

    private static DynamicObject template(String name, String version) {
        DynamicObject t = Store.newObject("pmct_conttemplate");
        t.set("name", name);
        t.set("version", new BigDecimal(version));
        return Store.get().save(t);
    }

    private static List<String> tabs(FormView view) {
        List<String> tabs = new ArrayList<>();
        for (DynamicObject r : view.getModel().getEntryEntity("listconfigentry")) {
            tabs.add(r.getString("tabname") + ":" + r.getString("computerule"));
        }
        return tabs;
    }

    /** The attribute's missing tabs are merged in, template versions refreshed, and the type saves; the
     * opened-contract parameter, never saved, answers its default (off). */
    @Test
    void mergesTabsAndRefreshesVersions() {
        FormView view = FormHost.open("pmct_conttype", type.getPkValue());
        // The type's own 工程量 rule wins over the attribute's; only the missing 材料 tab is copied in.
        assertEquals(Arrays.asList("工程量:类型规则", "材料:属性规则"), tabs(view));
        assertEquals(0, new BigDecimal("2").compareTo(view.getModel().getEntryEntity("conttplentry").get(0).getBigDecimal("contplversion")));
        assertEquals(Boolean.FALSE, view.getVisible("openedcontract"));
        FormHost.operate(view, "save");
        // Two tabs are stored after save, so the merged tab is persisted.
        assertEquals(2, Store.get().find("pmct_conttype", type.getPkValue()).getDynamicObjectCollection("listconfigentry").size());
    }

    /** isonlist stays on while tabs exist; save needs a tab and no blank tab name. */
    @Test
    void saveGuards() {
        FormView view = FormHost.open("pmct_conttype", type.getPkValue());
        // Unticking is refused while tabs exist, which gives the first tip below.
        FormHost.setValue(view, "isonlist", false);
        assertEquals(Boolean.TRUE, view.getModel().getValue("isonlist"));
        // Blanks the tab name of row 1, the merged 材料 row, so save is stopped with the second tip.
        FormHost.setValue(view, "tabname", "", 1);
        // The expected null result marks the blocked save.
        assertNull(FormHost.operate(view, "save"));
        view.getModel().deleteEntryData("listconfigentry");
        // With no rows left and isonlist still on, save is stopped with the third tip.
        assertNull(FormHost.operate(view, "save"));
        assertEquals(Arrays.asList("已存在清单页签，请先删除。", "清单分录行中存在清单标题为空的分录。",
                "勾选清单后，请填入至少一行清单模板。"), view.getTipNotifications());
    }

    /** A referenced type keeps its entry rows; the template picker hides chosen templates and sets the version. */
    @Test
    void entryDeleteAndTemplatePicker() {
        DynamicObject contract = Store.newObject("pmct_outcontract");
        contract.set("contracttype", Store.get().find("pmct_conttype", type.getPkValue()));
        Store.get().save(contract);
        FormView view = FormHost.open("pmct_conttype", type.getPkValue());
        // A contract referencing the type blocks deleting template rows.
        assertNull(FormHost.operate(view, "deleteentry"));
        assertEquals(Collections.singletonList("当前合同类型已被引用，不能删除清单模板分录行。"), view.getTipNotifications());

        view.getModel().createNewEntryRow("conttplentry");
        // The picker for the new row 1 offers one template, since tplA is already on row 0.
        ListShowParameter f7 = FormHost.openF7(view, "conttemplate", 1);
        DynamicObject[] offered = BusinessDataServiceHelper.load("pmct_conttemplate", "name",
                f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
        assertEquals(1, offered.length);
        FormHost.setValue(view, "conttemplate", offered[0].getPkValue(), 1);
        // Choosing a template copies its version (1) into the row, and clearing it resets the
        // version to 0.
        assertEquals(0, BigDecimal.ONE.compareTo(view.getModel().getEntryEntity("conttplentry").get(1).getBigDecimal("contplversion")));
        FormHost.setValue(view, "conttemplate", null, 1);
        assertEquals(0, BigDecimal.ZERO.compareTo(view.getModel().getEntryEntity("conttplentry").get(1).getBigDecimal("contplversion")));
    }

    /** With the opened-contract parameter on, a new type starts as an opened contract without amount control. */
    @Test
    void openedContractParameter() {
        // Sets the pmct parameter at org 0, which is read when a new type is created.
        ServiceHost.setParameter("pmct", 0L, "openedcontractparam", true);
        FormView view = FormHost.open("pmct_conttype");
        assertEquals(Boolean.TRUE, view.getModel().getValue("openedcontract"));
        // When the parameter is on, both amount-control fields default to not controlled.
        assertEquals(ContractControlEnum.NOTCONTROL.getValue(), view.getModel().getValue("ammountcontrolapply"));
        assertEquals(ContractControlEnum.NOTCONTROL.getValue(), view.getModel().getValue("ammountcontrolsettle"));
        assertTrue(view.getVisible("openedcontract"));
    }

    /** A tab's list model is a reference: set by id on the form, the saved type's row gives the list model. */
    @Test
    void listModelIsAReference() {
        DynamicObject model = Store.newObject("pmct_listmodel");
        model.set("name", "土建清单");
        Store.get().save(model);
        FormView view = FormHost.open("pmct_conttype", type.getPkValue());
        // The model is set by pk only; after save the stored row resolves to the full list model
        // record.
        FormHost.setValue(view, "listmodel", model.getPkValue(), 0);
        FormHost.operate(view, "save");
        DynamicObject row = Store.get().find("pmct_conttype", type.getPkValue()).getDynamicObjectCollection("listconfigentry").get(0);
        assertEquals("土建清单", row.getDynamicObject("listmodel").getString("name"));
    }
}
