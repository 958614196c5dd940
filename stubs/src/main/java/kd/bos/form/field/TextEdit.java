// Stand-in for the platform's class kd.bos.form.field.TextEdit: a text field editor; its button click is heard by
// the listeners added with addButtonClickListener (the host clicks it with click()).
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
    public TextEdit() {
    }

    public TextEdit(String key) {
        super(key);
    }
}
