// Stand-in for the platform's class kd.bos.form.control.Html: a control showing HTML content.
package kd.bos.form.control;

public class Html extends Control {
    private String content;

    public Html() {
    }

    public Html(String key) {
        super(key);
    }

    public void setConent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
