// Stand-in for the platform's class kd.bos.form.field.FieldEdit: the editor of a field of the form's model (its key is
// the field's key); whether input is required.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private boolean mustInput;

    public FieldEdit() {
    }

    public FieldEdit(String key) {
        super(key);
    }

    public String getFieldKey() {
        return getKey();
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
