// Stand-in for the platform's class kd.bos.form.control.IFrame: a control showing a page by its address.
package kd.bos.form.control;

public class IFrame extends Control {
    private Object src;

    public IFrame() {
    }

    public IFrame(String key) {
        super(key);
    }

    public void setSrc(Object src) {
        this.src = src;
    }

    public Object getSrc() {
        return src;
    }
}
