// Stand-in for the platform's class kd.bos.form.field.ItemClassTypeEdit: the editor choosing the entity of an
// item-class field, with its combo items.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ItemClassTypeEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();

    public ItemClassTypeEdit() {
    }

    public ItemClassTypeEdit(String key) {
        super(key);
    }

    public void setComboItems(List<ComboItem> items) {
        this.comboItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
