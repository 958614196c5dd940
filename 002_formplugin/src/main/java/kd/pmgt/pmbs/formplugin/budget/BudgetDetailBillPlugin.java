/*
 * Shows a budget detail bill either as its normal base panel or, in a special case, as an embedded
 * read-only detail view. The switch happens in beforeBindData, before the bill's data is bound.
 * Four conditions must all hold: a project is set, the source type is "OUT", the helper reports
 * that the project uses the new budget control, and the bill is saved with the "isshowform" box
 * ticked. When they hold, the base panel is hidden and the view form is opened inside the view
 * panel.
 */
package kd.pmgt.pmbs.formplugin.budget;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsFormPlugin;

public class BudgetDetailBillPlugin extends AbstractPmbsFormPlugin {

    /**
     * Custom parameter key under which the bill's primary key is handed to the embedded view form.
     */
    private static final String PARAM_BUGETID = "budgetId";
    private static final String PANEL_BASE = "basepanelap";
    private static final String PANEL_VIEW = "viewpanelap";
    private static final String CB_IS_SHOW_FORM = "isshowform";
    private static final String FORM_VIEW_ID = "pmas_budgetdetailview";

    @Override
    public void beforeBindData(EventObject e) {
        DynamicObject project = (DynamicObject)this.getModel().getValue("project");
        String sourceType = (String)this.getModel().getValue("sourcetype");
        // Only outgoing ("OUT") bills tied to a project can switch to the view. Any other bill
        // keeps the base panel untouched.
        if(project != null && sourceType.equals("OUT")){
            boolean isNewProBudgetCtrl = ProBudgetControlHelper.checkIsNewProBudgetCtrl((Long) project.getPkValue());
            if(isNewProBudgetCtrl){
                Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
                boolean isShowForm = (Boolean) this.getModel().getValue(CB_IS_SHOW_FORM);
                // 出款预算，新项目预算管控，关联预算明细查询视图
                if (pkValue == null || pkValue.longValue() == 0) {
                    // A bill that is not saved yet has a null or zero id, so there is nothing for
                    // the view to look up; the normal panel stays.
                    return;
                }
                if(!isShowForm){
                    return;
                }
                // The panels are swapped before showForm, so that the container named as the
                // target key is visible when the form is placed into it.
                this.getView().setVisible(false, PANEL_BASE);
                this.getView().setVisible(true, PANEL_VIEW);
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId(FORM_VIEW_ID);
                // InContainer together with the target key PANEL_VIEW embeds the view form inside
                // that panel instead of opening a separate page.
                formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                formShowParameter.getOpenStyle().setTargetKey(PANEL_VIEW);
                formShowParameter.setStatus(OperationStatus.VIEW);
                // This is the same non-zero id that was checked above in pkValue.
                formShowParameter.setCustomParam(PARAM_BUGETID, this.getModel().getDataEntity().getPkValue());
                this.getView().showForm(formShowParameter);
            }
        }
    }

}
