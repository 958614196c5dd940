// Stand-in for the platform's class kd.bos.form.field.ItemClassEdit: an item-class field editor (a reference whose
// entity is chosen by another field); its picker works like a base-data field's.
package kd.bos.form.field;

public class ItemClassEdit extends BasedataEdit {
    public ItemClassEdit() {
    }

    public ItemClassEdit(String key) {
        super(key);
    }
}
