/*
 * Holds shared constants; the operation list is unmodifiable, so adding to it at runtime throws
 * UnsupportedOperationException.
 */
package kd.pmgt.pmbs.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 公共常量
 */
public class CommonConstant {

    /**
     * 修改数据的操作标识：非集团用户在列表上不能执行这些操作
     */
    public static final List<String> UPDATE_OPERATES = Collections.unmodifiableList(Arrays.asList(
            "new", "modify", "delete", "save", "submit", "unsubmit", "audit", "unaudit",
            "enable", "disable", "import"));

    private CommonConstant() {
    }
}
