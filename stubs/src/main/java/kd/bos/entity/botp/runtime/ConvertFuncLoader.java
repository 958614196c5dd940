// Stand-in for the platform's class kd.bos.entity.botp.runtime.ConvertFuncLoader: the functions the business clouds add to
// conversion formulas (bos_functiontype objects with scope "bizcloud").
package kd.bos.entity.botp.runtime;

import kd.bos.entity.function.FunctionTypes;
import kd.bos.standin.PlatformData;

public class ConvertFuncLoader {
    public static FunctionTypes loadBizCloudFuncTypes() {
        return PlatformData.functions("bizcloud");
    }
}
