// Stand-in for the platform's class kd.bos.form.field.MulBasedataEdit: a multi-select base-data field editor.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
    public MulBasedataEdit() {
    }

    public MulBasedataEdit(String key) {
        super(key);
    }

    @Override
    protected boolean isMulti() {
        return true;
    }
}
