// Stand-in for the platform's class kd.bos.entity.botp.CRPlugin: a plug-in of a conversion rule (its class, and whether it
// is enabled).
package kd.bos.entity.botp;

public class CRPlugin {
    private String className;
    private boolean enabled = true;

    public CRPlugin() {
    }

    public CRPlugin(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
