/*
 * Edits two global cost control parameters, budgetcontrolmode and projectcostcontrol, which are
 * stored as name/value rows in pmbs_costcontrolparams. When the data model is created, the form
 * fields are filled from those rows. On dosave, every pmbs_prokindctrlsetting record whose two
 * values still equal the old global values takes the new form values, and all settings are saved.
 * The parameter rows then take the new values and are saved, and the form shows a success message
 * and closes. Settings that already differ from the global values keep their own values.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CostControlParamsPlugin extends AbstractTreeListPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // Loads every parameter row and ignores rows with other names; if a named row is missing,
        // its form field keeps the value it was created with.
        DynamicObject[] costcontrolparamsList = BusinessDataServiceHelper.load("pmbs_costcontrolparams", "paramname,paramvalue", new QFilter[0]);
        for (DynamicObject costcontrolparams : costcontrolparamsList) {
            if ("budgetcontrolmode".equals(costcontrolparams.getString("paramname"))) {
                getModel().setValue("budgetcontrolmode", costcontrolparams.get("paramvalue"));
            } else if ("projectcostcontrol".equals(costcontrolparams.getString("paramname"))) {
                getModel().setValue("projectcostcontrol", costcontrolparams.get("paramvalue"));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only dosave is handled, and the work runs before the operation itself; the event is
        // never cancelled here.
        if (operateKey.equals("dosave")) {
            // 获取保存前的值
            DynamicObject[] proKindCtrlSettingList = BusinessDataServiceHelper.load("pmbs_prokindctrlsetting", "budgetcontrolmode,projectcostcontrol", new QFilter[0]);
            // The parameter rows are read again from the database, not from the form, so at this
            // point they still hold the values from before this save.
            DynamicObject[] costcontrolparamsList = BusinessDataServiceHelper.load("pmbs_costcontrolparams", "paramname,paramvalue", new QFilter[0]);
            DynamicObject budgetControlModeSetting = null;
            DynamicObject projectCostControlSetting = null;
            // If several rows share a name, the last one found is the one used.
            for (DynamicObject costcontrolparams : costcontrolparamsList) {
                if (costcontrolparams.getString("paramname").equals("budgetcontrolmode")) {
                    budgetControlModeSetting = costcontrolparams;
                } else if (costcontrolparams.getString("paramname").equals("projectcostcontrol")) {
                    projectCostControlSetting = costcontrolparams;
                }
            }

            for (DynamicObject proKindCtrlSetting : proKindCtrlSettingList) {
                String budgetControlMode = proKindCtrlSetting.getString("budgetControlMode");
                String projectCostControl = proKindCtrlSetting.getString("projectcostcontrol");
                // A setting follows the new values only if both parameter rows exist and both of
                // its own values equal the old ones. For example, with old mode A and control B, a
                // setting holding A/B takes the form values, while one holding A/C keeps its own
                // values.
                if (budgetControlModeSetting != null && projectCostControlSetting != null
                        && budgetControlMode != null && budgetControlMode.equals(budgetControlModeSetting.getString("paramvalue"))
                        && projectCostControl != null && projectCostControl.equals(projectCostControlSetting.getString("paramvalue"))) {
                    proKindCtrlSetting.set("budgetControlMode", getModel().getValue("budgetControlMode"));
                    proKindCtrlSetting.set("projectcostcontrol", getModel().getValue("projectcostcontrol"));
                }
            }

            // The whole settings array is saved, including records the loop did not change.
            SaveServiceHelper.save(proKindCtrlSettingList);

            // The parameter rows are changed only after the comparison loop, because that loop
            // needs their old values; a missing row is not created.
            if (budgetControlModeSetting != null) {
                budgetControlModeSetting.set("paramvalue", getModel().getValue("budgetcontrolmode"));
            }
            if (projectCostControlSetting != null) {
                projectCostControlSetting.set("paramvalue", getModel().getValue("projectcostcontrol"));
            }

            SaveServiceHelper.save(costcontrolparamsList);

            getView().showMessage(ResManager.loadKDStringExt("保存成功。","CostControlParamsPlugin_1", "pmgt-pmbs-formplugin", new Object[0]));
            //关闭界面
            getView().close();
        }
    }
}
