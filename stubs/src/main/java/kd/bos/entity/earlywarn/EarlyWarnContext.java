// Stand-in for the platform's class kd.bos.entity.earlywarn.EarlyWarnContext: what an early-warning run works on (the
// warning definition and the schedule that runs it). The host fills it (kd.bos.standin.ServiceHost.warnContext).
package kd.bos.entity.earlywarn;

import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;

public class EarlyWarnContext {
    private EarlyWarnElement earlyWarn;
    private WarnSchedule warnSchedule;

    public EarlyWarnContext() {
    }

    public EarlyWarnContext(EarlyWarnElement earlyWarn, WarnSchedule warnSchedule) {
        this.earlyWarn = earlyWarn;
        this.warnSchedule = warnSchedule;
    }

    public EarlyWarnElement getEarlyWarn() {
        return earlyWarn;
    }

    public void setEarlyWarn(EarlyWarnElement earlyWarn) {
        this.earlyWarn = earlyWarn;
    }

    public WarnSchedule getWarnSchedule() {
        return warnSchedule;
    }

    public void setWarnSchedule(WarnSchedule warnSchedule) {
        this.warnSchedule = warnSchedule;
    }
}
