// Stand-in for the platform's class kd.bos.form.control.Control: a control of a form, known by its key; it keeps the
// listeners registered on it and fires them when the host acts on it (a click for any button-like control).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    private String key;
    private IFormView view;
    private LocaleString caption;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control() {
    }

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /** Adds a listener for clicks on this control (kept once). */
    public void addButtonClickListener(ClickListener listener) {
        addOnce(clickListeners, listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** The host clicks this control: its click listeners hear it. */
    public void click() {
        EventObject e = new EventObject(this);
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.click(e);
        }
    }

    /** Adds a listener to a list unless that very object is there already. */
    protected static <T> void addOnce(List<T> listeners, T listener) {
        for (T l : listeners) {
            if (l == listener) {
                return;
            }
        }
        listeners.add(listener);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + key + ")";
    }
}
