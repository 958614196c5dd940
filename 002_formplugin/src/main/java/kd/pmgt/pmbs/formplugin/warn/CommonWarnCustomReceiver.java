/*
 * Supplies receivers for an early-warning scheme through the IEarlyWarnCustomReceiver hook and
 * contributes no receiver ids.
 */
package kd.pmgt.pmbs.formplugin.warn;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;

/**
 * 预警接口人-自定义接受方法
 */
public class CommonWarnCustomReceiver implements IEarlyWarnCustomReceiver {

    @Override
    public List<Long> getReceiverIds(EarlyWarnContext context, DynamicObject[] data) {
        // A fresh empty list is returned whatever the context or data rows.
        return new ArrayList<>();
    }
}
