// Stand-in for the platform's enum kd.bos.form.ShowType: where a form opens.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer, NonModal
}
