/*
 * Tests the condition dialog pmbs_supervisepropcond through FormHost, which sets which field
 * values of a bill are supervised. Before each test a pmbs_spvprop record is seeded with the bill
 * pmct_outclaimbill and three property rows. The dialog is opened with custom parameters that
 * point at that record. The tests check the filter grid the dialog builds from those rows, the
 * project filter put on the contract picker, the checks made on save, and the SupervisePropModel
 * handed back to the caller. A configuration stored on route cr is also reopened read-only, and
 * the base data picker is checked with and without the dialog as its parent.
 */
package kd.pmgt.pmbs.formplugin.supervision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.business.helper.SupervisionPropDBHelper;
import kd.pmgt.pmbs.business.model.pmbs.SupervisePropModel;

class SupervisePropF7PluginTest {
    /**
     * The pmbs_spvprop record seeded for each test; its pk goes into spv_prop_bill_pk, and a test
     * may edit and resave it before opening the dialog.
     */
    private DynamicObject spvProp;

    @BeforeEach
    void seed() {
        // Clearing the store and deleting t_pmbs_supervisepropcond on route cr keeps a
        // configuration saved by one test from showing up in another; the login gives the plug-ins
        // a current user and org.
        Store.get().clear();
        Session.login(1L, 100L);
        DB.execute(DBRoute.of("cr"), "delete from t_pmbs_supervisepropcond", new Object[0]);
        DynamicObject bill = Store.newObject("bos_entityobject");
        bill.set("number", "pmct_outclaimbill");
        bill.set("name", "支出索赔单");
        Store.get().save(bill);
        // sysbill holds the pk of the saved bos_entityobject, so the dialog reaches the bill
        // number pmct_outclaimbill through it; pickAValueOfAnyReferencedEntity renames the bill
        // through this same reference.
        spvProp = Store.newObject("pmbs_spvprop");
        spvProp.set("sysbill", bill.getPkValue());
        DynamicObjectCollection entries = spvProp.getDynamicObjectCollection("entryentity");
        // Three rows: contract (base data, kind visible "true"), paydirection (plain entity item,
        // "true") and project (base data, "false"); only the first two come back as columns at 90,
        // with base data shown as its .name property.
        entry(entries.addNew(), "contract", BasedataField.class.getName(), "true");
        entry(entries.addNew(), "paydirection", "kd.bos.metadata.entity.EntityItem", "true");
        entry(entries.addNew(), "project", BasedataField.class.getName(), "false");
        Store.get().save(spvProp);
    }

    /**
     * Fills one property row; the kind-visible flag is stored as the string "true" or "false", not
     * as a boolean.
     */
    private static void entry(DynamicObject e, String number, String type, String kindVisible) {
        e.set("propnumber", number);
        e.set("proptype", type);
        e.set("fieldprokindvisible", kindVisible);
    }

    /**
     * Opens the dialog for a new configuration: there is no spv_prop_pk, updates are allowed,
     * project kind is off, and the project id is the string "77", which reaches the contract
     * picker's filter as the long 77.
     */
    private FormView open() {
        Map<String, Object> params = new HashMap<>();
        params.put("spv_prop_bill_pk", spvProp.getPkValue());
        params.put("spv_project_kind_enable", "false");
        params.put("spv_project_id", "77");
        params.put("spv_enable_update", "true");
        return FormHost.open("pmbs_supervisepropcond", null, params);
    }

    /**
     * Wraps the rows in a FilterCondition; Arrays.asList gives a fixed-size list, so no rows can
     * be added to it later.
     */
    private static FilterCondition condition(SimpleFilterRow... rows) {
        FilterCondition c = new FilterCondition();
        c.setFilterRow(Arrays.asList(rows));
        return c;
    }

    /** The condition on the bill's supervisable fields is built, checked and returned as a model. */
    @Test
    void buildAndReturnTheCondition() {
        FormView view = open();
        FilterGrid grid = view.getControl("commonfilter");
        assertEquals("pmct_outclaimbill", grid.getEntityNumber());
        List<Map<String, Object>> columns = grid.getFilterColumns();
        assertEquals(Arrays.asList("contract.name", "paydirection"),
                columns.stream().map(c -> c.get("fieldName")).collect(Collectors.toList()));
        assertEquals("contract", columns.get(0).get("fieldCaption"));
        List<?> compareTypes = (List<?>) columns.get(0).get("compareTypes");
        // A base data column offers IN first and then EQUAL, and the order is part of the check.
        assertEquals(Arrays.asList(CompareTypeEnum.IN.getId(), CompareTypeEnum.EQUAL.getId()),
                compareTypes.stream().map(t -> ((CompareTypeDto) t).getId()).collect(Collectors.toList()));
        // The description starts as the bill name 支出索赔单 followed by 的关键属性配置。 before the user has
        // typed anything.
        assertEquals("支出索赔单的关键属性配置。", view.getModel().getValue("propdesc"));

        // a contract picked in the grid is kept to the project being configured
        BeforeFilterF7SelectEvent f7 = grid.f7Select("contract.name");
        QFilter projectFilter = f7.getCustomQFilters().get(0);
        assertEquals("project", projectFilter.getProperty());
        assertEquals(77L, projectFilter.getValue());

        grid.SetValue(condition(new SimpleFilterRow("contract.name", CompareTypeEnum.IN.getId(), "合同A", "合同B")));
        // A valid save closes the view and returns a ListSelectedRowCollection whose first row
        // carries the SupervisePropModel itself as its primary key value.
        FormHost.operate(view, "save");
        assertTrue(view.isClosed());
        SupervisePropModel model = (SupervisePropModel) ((ListSelectedRowCollection) view.getReturnData()).get(0)
                .getPrimaryKeyValue();
        assertEquals("pmct_outclaimbill", model.getBillNumber());
        assertEquals("支出索赔单的关键属性配置。", model.getPropDesc());
        assertEquals("contract.name", model.getCondition().getFilterRow().get(0).getFieldName());
        assertEquals(2, model.getCondition().getFilterRow().get(0).getValue().size());
    }

    /** A row that refers to an entity without form metadata (bd_bizpartner) gets its picker, with no project filter. */
    @Test
    void pickAValueOfAnyReferencedEntity() {
        // Renaming the bill to pmct_ininvoice and the first row to seller makes the column refer
        // to bd_bizpartner; the null first custom filter at 125 shows no project filter is added
        // for it.
        DynamicObject bill = spvProp.getDynamicObject("sysbill");
        bill.set("number", "pmct_ininvoice");
        Store.get().save(bill);
        spvProp.getDynamicObjectCollection("entryentity").get(0).set("propnumber", "seller");
        Store.get().save(spvProp);
        FilterGrid grid = open().getControl("commonfilter");
        assertEquals("bd_bizpartner", grid.getFilterColumns().get(0).get("entityId"));
        assertNull(grid.f7Select("seller.name").getCustomQFilters().get(0));
    }

    /** A description, complete rows and paired brackets are needed; nothing goes back before that. */
    @Test
    void theConditionIsChecked() {
        FormView view = open();
        FilterGrid grid = view.getControl("commonfilter");
        // A description of a single space is refused as empty, so the check has to trim before
        // testing.
        FormHost.setValue(view, "propdesc", " ");
        FormHost.operate(view, "save");
        assertTrue(view.getTipNotifications().contains("请输入配置描述。"));
        FormHost.setValue(view, "propdesc", "关键合同");
        // The row has a field and a compare type but no value, which raises the required-fields
        // tip.
        grid.SetValue(condition(new SimpleFilterRow("paydirection", CompareTypeEnum.EQUAL.getId())));
        FormHost.operate(view, "save");
        assertTrue(view.getTipNotifications().contains("“字段”“条件”“值”为必填项。"));
        // Two opening brackets against one closing bracket raise the bracket tip, even though
        // every row is complete.
        SimpleFilterRow open = new SimpleFilterRow("paydirection", CompareTypeEnum.EQUAL.getId(), "out");
        open.setLeftBracket("((");
        SimpleFilterRow close = new SimpleFilterRow("contract.name", CompareTypeEnum.IN.getId(), "合同A");
        close.setRightBracket(")");
        grid.SetValue(condition(open, close));
        FormHost.operate(view, "save");
        assertTrue(view.getTipNotifications().contains("括号需要成对出现。"));
        // After three refused saves the view is still open and nothing has been returned.
        assertFalse(view.isClosed());
        assertNull(view.getReturnData());
    }

    /** A configuration saved on route cr opens filled in, and frozen when it may not be changed. */
    @Test
    void aSavedConfigurationOpensReadOnly() {
        SimpleFilterRow row = new SimpleFilterRow("paydirection", CompareTypeEnum.EQUAL.getId(), "out");
        // The helper stores the model with the condition serialized as fastjson JSON and returns
        // the new pk, which the dialog receives as a string in spv_prop_pk.
        Long pk = SupervisionPropDBHelper.save(
                new SupervisePropModel("pmct_outclaimbill", "付款方向", JSON.toJSONString(condition(row))));
        Map<String, Object> params = new HashMap<>();
        params.put("spv_prop_bill_pk", spvProp.getPkValue());
        params.put("spv_prop_pk", pk.toString());
        // spv_enable_update "false" is what freezes the grid and the description checked at
        // 165–166.
        params.put("spv_enable_update", "false");
        FormView view = FormHost.open("pmbs_supervisepropcond", null, params);
        assertEquals("付款方向", view.getModel().getValue("propdesc"));
        FilterGrid grid = view.getControl("commonfilter");
        // The grid state is rebuilt from the stored JSON, so the saved paydirection row comes
        // back.
        assertEquals("paydirection", grid.getFilterGridState().getFilterCondition().getFilterRow().get(0).getFieldName());
        // Both controls read an explicit FALSE, whereas a getter on a control nobody touched reads
        // null, as 177 shows for visibility.
        assertEquals(Boolean.FALSE, view.getEnable("commonfilter"));
        assertEquals(Boolean.FALSE, view.getEnable("propdesc"));
    }

    /** The base data picker opened from the condition dialog hides "show disabled"; opened elsewhere it keeps it. */
    @Test
    void thePickerHidesShowDisabled() {
        FormView dialog = open();
        ListShowParameter p = new ListShowParameter();
        p.setFormId("pmbs_basedatalistf7");
        // Opening pmbs_basedatalistf7 with the dialog as parent hides isshowdisabled; opened on
        // its own at 177, its visibility is never set and reads null.
        FormView picker = FormHost.open(p, dialog);
        assertEquals(Boolean.FALSE, picker.getVisible("isshowdisabled"));
        assertNull(FormHost.open("pmbs_basedatalistf7").getVisible("isshowdisabled"));
    }
}
