// Stand-in for the platform's interface kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver: names the users who
// receive the messages of an early-warning scan.
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnCustomReceiver {
    List<Long> getReceiverIds(EarlyWarnContext context, DynamicObject[] data);
}
