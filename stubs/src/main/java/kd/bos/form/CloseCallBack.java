// Stand-in for the platform's class kd.bos.form.CloseCallBack: which plug-in of the opener hears the closing of a child
// form, and under which action id.
package kd.bos.form;

public class CloseCallBack {
    private Object plugin;
    private String actionId;

    public CloseCallBack() {
    }

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
