// Stand-in for the platform's class kd.bos.form.field.AmountEdit: an amount field editor.
package kd.bos.form.field;

public class AmountEdit extends TextEdit {
    public AmountEdit() {
    }

    public AmountEdit(String key) {
        super(key);
    }
}
