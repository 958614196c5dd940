// Stand-in for the platform's enum kd.bos.form.MessageBoxOptions: the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
