// Stand-in for the platform's class kd.bos.servicehelper.botp.ConvertServiceHelper: pushes source bills into new target
// bills by a conversion rule (see kd.bos.standin.PlatformConvert). The targets are made, not saved.
package kd.bos.servicehelper.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.standin.PlatformConvert;

public class ConvertServiceHelper {
    public static ConvertOperationResult push(PushArgs args) {
        return PlatformConvert.push(args);
    }
}
