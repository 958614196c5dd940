// Stand-in for the platform's enum kd.bos.form.ConfirmTypes: the kind of a confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Delete, Save
}
