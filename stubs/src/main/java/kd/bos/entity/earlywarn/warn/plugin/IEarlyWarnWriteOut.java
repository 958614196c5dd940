// Stand-in for the platform's interface kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut: writes the rows an
// early-warning scan found.
package kd.bos.entity.earlywarn.warn.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnWriteOut {
    void writeOut(DynamicObjectCollection list, EarlyWarnContext context);
}
