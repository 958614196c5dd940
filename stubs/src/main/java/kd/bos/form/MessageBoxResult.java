// Stand-in for the platform's enum kd.bos.form.MessageBoxResult: the button the user pressed on a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, OK, Cancel
}
