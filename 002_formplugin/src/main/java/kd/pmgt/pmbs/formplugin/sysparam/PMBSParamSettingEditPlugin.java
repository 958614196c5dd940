/*
 * When the loaded form's pmgtprorange field has no rows, fills it with every business cloud that
 * has a number. The fill runs after data binding. Existing selections are left as they are.
 */
package kd.pmgt.pmbs.formplugin.sysparam;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

/**
 * 用于在未配置数据的情况下，为pmgtprorange字段设置默认值
 */
public class PMBSParamSettingEditPlugin extends AbstractPmbsBillPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        MulBasedataDynamicObjectCollection pMGTProRange = (MulBasedataDynamicObjectCollection) this.getModel().getValue("pmgtprorange");

        // 如果数据为空时
        if (pMGTProRange.isEmpty()) {
            // Reads only number and name. The non-null number filter decides which clouds become
            // rows, e.g. three numbered clouds give three rows.
            DynamicObject[] allClouds = BusinessDataServiceHelper.load("bos_devportal_bizcloud", "number,name", new QFilter[]{new QFilter("number", "!=", null)});
            for (DynamicObject cloud : allClouds) {
                // Each entry of a multi-basedata collection is a row of the collection's own type,
                // with the referenced record stored in fbasedataid.
                DynamicObject proRangeDynamicObject = new DynamicObject(pMGTProRange.getDynamicObjectType());
                proRangeDynamicObject.set("fbasedataid", cloud);
                pMGTProRange.add(proRangeDynamicObject);
            }
            // Sends the changed field to the client; without it the model holds the rows but the
            // page keeps showing the field empty.
            this.getView().updateView("pmgtprorange");
        }
    }
}
