// Stand-in for the platform's class kd.bos.entity.earlywarn.warnschedule.WarnSchedule: a warning schedule (its id, the id
// of a bos_warnschedule object, and its message settings).
package kd.bos.entity.earlywarn.warnschedule;

public class WarnSchedule {
    private Object id;
    private WarnMessageConfig messageConfig;

    public WarnSchedule() {
    }

    public WarnSchedule(Object id, WarnMessageConfig messageConfig) {
        this.id = id;
        this.messageConfig = messageConfig;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public WarnMessageConfig getMessageConfig() {
        return messageConfig;
    }

    public void setMessageConfig(WarnMessageConfig messageConfig) {
        this.messageConfig = messageConfig;
    }
}
