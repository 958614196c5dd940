/*
 * Reacts to a change of the warnsolution field on the warning monitor form by following the chosen
 * scheme to its early-warning object and data source. When the data source's entity has a project
 * or pro field, billno and earlywarn are filled from the scheme; when it has neither, the choice
 * is undone. A missing data source only raises a tip and still fills both fields. Changes to any
 * other field are ignored.
 */
package kd.pmgt.pmbs.formplugin.warn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsFormPlugin;

public class WarnMonitorConfigEditPlugin extends AbstractPmbsFormPlugin {
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first change entry is read, taking the new value of the changed row.
        Object propValue = valueSet[0].getNewValue();
        switch (key) {
            // 变更方案后，自动更新编码和预警对象
            case "warnsolution":
                // A cleared scheme does nothing here, leaving billno and earlywarn as they were.
                if (propValue != null) {
                    QFilter q1 = new QFilter("id", "=", ((DynamicObject)propValue).getPkValue());
                    DynamicObject warnschedule =
                        BusinessDataServiceHelper.loadSingle("bos_warnschedule", "number,early_warn", new QFilter[] {q1});
                    // The scheme holds only a reference to the early-warning object, so that
                    // object is loaded again to read its data_source.
                    DynamicObject earlyWarn = warnschedule.getDynamicObject("early_warn");
                    q1 = new QFilter("id", "=", earlyWarn.getPkValue());
                    earlyWarn = BusinessDataServiceHelper.loadSingle("warn_earlywarn", "data_source", new QFilter[] {q1});
                    DynamicObject dataSource = earlyWarn.getDynamicObject("data_source");
                    if (dataSource != null) {
                        // The data source's number is used as the form id whose entity metadata is
                        // probed for the project fields.
                        String formId = dataSource.getString("number");
                        DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formId);
                        //数据源对象既没有“project”也没有“pro”字段时，不允许选择该方案
                        DynamicProperty projectProperty = dt.getProperty("project");
                        // A data source with neither "project" nor "pro" is rejected; the
                        // scheme, billno and earlywarn are cleared and an error is shown.
                        if (projectProperty == null) {
                            projectProperty = dt.getProperty("pro");
                            if (projectProperty == null) {
                                this.getModel().setValue("warnsolution", null);
                                this.getModel().setValue("billno", null);
                                this.getModel().setValue("earlywarn", null);
                                this.getView().showErrorNotification(ResManager.loadKDString(
                                    "当前所选方案关联的数据源对象中，不存在取值来源是（系统服务云）主数据“项目”的字段，请重新选择。",
                                    "WarnMonitorConfigEditPlugin_1", "pmgt-pmbs-formplugin", new Object[0]));
                                // Leaving the switch here skips the billno and earlywarn fill
                                // below, so the cleared values stay.
                                break;
                            }
                        }
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString(
                            "当前预警对象“数据源”为空，若“数据源插件”也为空或“数据源插件”用到的元数据不存在取值来源是（系统服务云）主数据“项目”的字段，请重新选择。",
                            "WarnMonitorConfigEditPlugin_2", "pmgt-pmbs-formplugin", new Object[0]));
                    }
                    // This is reached when the entity has project or pro, or when the data source
                    // is empty.
                    this.getModel().setValue("billno", warnschedule.getString("number"));
                    this.getModel().setValue("earlywarn", earlyWarn);
                }
                break;
            default:
                break;
        }
    }
    
    
}
