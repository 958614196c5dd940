/*
 * Drives the budget mapping form through FormHost against the Store, which setUp empties and
 * reseeds before each test with two dimension entities, two material values and one budget item.
 * Each test opens the form, picks a dimension by closing the mappingdim F7 child with a selection,
 * and fills or edits entry rows. It then checks the model, the view's confirms and tips, or the
 * bill read back from the Store. storedMapping builds an existing bill with one row, and rows and
 * named build the selections handed back as F7 results.
 */
package kd.pmgt.pmbs.formplugin.event;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.ItemClassTypeEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * Maps the values of a dimension (a base-data entity) to budget items; a dimension switch clears the rows after a
 * confirm; a dimension already mapped or in use by a project budget mapping cannot be taken or changed.
 */
class BudgetMappingEditPluginTest {
    private static final String FORM = "pmbs_budgetmapping";
    private DynamicObject steel;
    private DynamicObject cement;
    private DynamicObject material;

    @BeforeEach
    void setUp() {
        // The Store is emptied and user 1 logged in before seeding, so each test sees only the
        // rows stored here and no bill from an earlier test.
        Store.get().clear();
        Session.login(1L, 100L);
        // Both dimension rows carry modeltype BaseFormModel, the property the dimension F7 filters
        // on, so both can be offered by the F7.
        save("bos_entityobject", "id", "bd_material", "number", "bd_material", "name", "物料", "modeltype", "BaseFormModel");
        save("bos_entityobject", "id", "bd_supplier", "number", "bd_supplier", "name", "供应商", "modeltype", "BaseFormModel");
        steel = save("bd_material", "number", "M01", "name", "钢筋");
        cement = save("bd_material", "number", "M02", "name", "水泥");
        material = save("pmbs_budgetitem", "number", "B01", "name", "材料费");
    }

    @Test
    void mapsPickedValuesToTheBudgetItemAndAuditsOnSave() {
        FormView view = FormHost.open(FORM);
        ListShowParameter dimF7 = FormHost.openF7(view, "mappingdim", -1);
        // The dimension F7 must carry at least one filter on modeltype, which limits the list to
        // entities of a given model type.
        assertTrue(dimF7.getListFilterParameter().getQFilters().stream().anyMatch(f -> "modeltype".equals(f.getProperty())));
        // The selected row's key is the entity number, and the plugin copies that same number into
        // mappingdimtype.
        FormHost.closeLastChild(view, rows(new ListSelectedRow("bd_material")));
        IDataModel model = view.getModel();
        assertEquals("bd_material", model.getValue("mappingdimtype"));
        ItemClassTypeEdit type = view.getControl("mappingdimtype");
        // The first combo item takes its caption from the picked entity's name, so the combo is
        // rebuilt from the chosen dimension.
        assertEquals("物料", type.getComboItems().get(0).getCaption().getLocaleValue());

        model.createNewEntryRow("budgetmappingentry");
        // The budget item is set on row 0 before the value F7 opens; after two values are picked,
        // row 1 holds the same budget item, so a multi-select adds rows that share it.
        model.setValue("budgetitem", material.getPkValue(), 0);
        FormHost.openF7(view, "mappingvalue", 0);
        FormHost.closeLastChild(view, rows(named(steel), named(cement)));
        // A single save also moves the bill to billstatus C, as read back from the Store below.
        FormHost.operate(view, "save");

        DynamicObject saved = Store.get().find(FORM, model.getDataEntity().getPkValue());
        assertEquals("C", saved.getString("billstatus"));
        DynamicObjectCollection entries = saved.getDynamicObjectCollection("budgetmappingentry");
        assertEquals(2, entries.size());
        // Row 1 holds the second pick, cement, and its name is copied into mappingname.
        assertEquals(cement.getPkValue(), entries.get(1).getDynamicObject("mappingvalue").getPkValue());
        assertEquals("水泥", entries.get(1).getString("mappingname"));
        assertEquals(material.getPkValue(), entries.get(1).getDynamicObject("budgetitem").getPkValue());
    }

    @Test
    void valueTypedIntoARowNamesThatRow() {
        FormView view = FormHost.open(FORM);
        FormHost.openF7(view, "mappingdim", -1);
        FormHost.closeLastChild(view, rows(new ListSelectedRow("bd_material")));
        IDataModel model = view.getModel();
        model.createNewEntryRow("budgetmappingentry");
        model.createNewEntryRow("budgetmappingentry");
        // Row 0 has focus while the value is set on row 1; only row 1 gets a name, so the plugin
        // names the row of the change, not the focused one.
        FormHost.clickEntryRow(view, "budgetmappingentry", 0);
        FormHost.setValue(view, "mappingvalue", cement.getPkValue(), 1);
        assertEquals("水泥", model.getValue("mappingname", 1));
        assertNull(model.getValue("mappingname", 0));
    }

    @Test
    void dimensionSwitchAsksBeforeClearingTheRows() {
        FormView view = FormHost.open(FORM, storedMapping().getPkValue());
        IDataModel model = view.getModel();
        // storedMapping never sets mappingname, so this name is filled in by the plugin when the
        // bill loads.
        assertEquals("钢筋", model.getValue("mappingname", 0));
        // An enable state that was never set reads as null, so both null and true count as enabled
        // for a mapping no project uses.
        assertTrue(view.getEnable("mappingdim") == null || view.getEnable("mappingdim"));
        ListShowParameter valueF7 = FormHost.openF7(view, "mappingvalue", 0);
        // The first value filter is "not in" over the set holding only steel, the single value
        // already mapped in the stored row, so mapped values are not offered again.
        QFilter used = valueF7.getListFilterParameter().getQFilters().get(0);
        assertEquals("not in", used.getCP());
        assertEquals(java.util.Collections.singleton(steel.getPkValue()), used.getValue());
        assertTrue(valueF7.isMultiSelect());

        // Switching the dimension on a bill with rows raises exactly one confirm instead of
        // clearing at once.
        model.setValue("mappingdim", "bd_supplier");
        assertEquals(1, view.getConfirms().size());
        // Cancel puts the old dimension back and keeps the one row.
        FormHost.answerConfirm(view, MessageBoxResult.Cancel);
        assertEquals("bd_material", model.getDataEntity().getDynamicObject("mappingdim").getPkValue());
        assertEquals(1, model.getEntryRowCount("budgetmappingentry"));

        // A second switch raises a new confirm; answering Yes clears every row and moves
        // mappingdimtype to the new dimension.
        model.setValue("mappingdim", "bd_supplier");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        assertEquals(0, model.getEntryRowCount("budgetmappingentry"));
        assertEquals("bd_supplier", model.getValue("mappingdimtype"));
    }

    @Test
    void mappedOrUsedDimensionIsRefusedOrLocked() {
        DynamicObject stored = storedMapping();
        FormView fresh = FormHost.open(FORM);
        FormHost.openF7(fresh, "mappingdim", -1);
        FormHost.closeLastChild(fresh, rows(new ListSelectedRow("bd_material")));
        // The stored mapping already uses bd_material, so picking it again on a new bill is
        // refused: the field stays null and one tip is shown.
        assertNull(fresh.getModel().getValue("mappingdim"));
        assertEquals(1, fresh.getTipNotifications().size());

        // A project budget mapping that points at the stored bill marks it as in use, and
        // reopening the bill then disables mappingdim.
        save("pmco_probudgetmapping", "budgetmapping", stored.getPkValue());
        FormView used = FormHost.open(FORM, stored.getPkValue());
        assertFalse(used.getEnable("mappingdim"));
    }

    private DynamicObject storedMapping() {
        DynamicObject mapping = Store.newObject(FORM);
        mapping.set("billstatus", "C");
        mapping.set("mappingdim", "bd_material");
        mapping.set("mappingdimtype", "bd_material");
        DynamicObject row = mapping.getDynamicObjectCollection("budgetmappingentry").addNew();
        row.set("mappingvalue", steel.getPkValue());
        row.set("budgetitem", material.getPkValue());
        return Store.get().save(mapping);
    }

    private static ListSelectedRow named(DynamicObject value) {
        // The key and the name both go into the selected row, the shape a value F7 returns, so the
        // plugin can read the name without a lookup.
        ListSelectedRow row = new ListSelectedRow(value.getPkValue());
        row.setName(value.getString("name"));
        return row;
    }

    private static ListSelectedRowCollection rows(ListSelectedRow... rows) {
        ListSelectedRowCollection c = new ListSelectedRowCollection();
        for (ListSelectedRow r : rows) {
            c.add(r);
        }
        return c;
    }
}
