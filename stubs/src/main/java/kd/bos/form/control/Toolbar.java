// Stand-in for the platform's class kd.bos.form.control.Toolbar: a toolbar; a click on an item is heard by the item
// listeners, then runs the item's operation, if it has one.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> itemListeners = new ArrayList<>();

    public Toolbar() {
    }

    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        addOnce(itemListeners, listener);
    }

    public List<ItemClickListener> getItemClickListeners() {
        return itemListeners;
    }

    /** The host clicks an item (operationKey may be null: then no operation runs). */
    public void itemClick(String itemKey, String operationKey) {
        ItemClickEvent e = new ItemClickEvent(this, itemKey, operationKey);
        for (ItemClickListener l : new ArrayList<>(itemListeners)) {
            l.itemClick(e);
        }
        if (operationKey != null && !operationKey.isEmpty() && getView() != null) {
            getView().invokeOperation(operationKey);
        }
    }
}
