/*
 * Narrows the budget template list and handles hyperlink clicks on it. setFilter reads the bill
 * form id from the list's show parameter and adds a sourcetype filter for the inbound or outbound
 * template form. billListHyperLinkClick only acts when the list is shown as bos_listf7, where
 * clicking the name column opens the clicked bill in view status.
 */
package kd.pmgt.pmbs.formplugin.budget;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * 预算模板列表插件
 */
public class BudgetTemplateListPlugin extends AbstractPmbsListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = listShowParameter.getBillFormId();
        // Each variable is only built in its own case; a bill form id that matches neither case
        // adds no filter, so that list shows templates of every source type.
        QFilter inFilter, outFilter;
        switch (billFormId) {
            case "pmbs_inbudgettpl":
                inFilter = new QFilter("sourcetype", "=", BudgetSourceTypeEnum.IN.getValue());
                e.getQFilters().add(inFilter);
                break;
            case "pmbs_outbudgettpl":
                outFilter = new QFilter("sourcetype", "=", BudgetSourceTypeEnum.OUT.getValue());
                e.getQFilters().add(outFilter);
                break;
        }

    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        // Every other form id falls through with nothing done, so the click keeps its normal
        // handling.
        if ("bos_listf7".equals(this.getView().getFormShowParameter().getFormId())) {
            // 取得当前行主键值
            Object primaryKeyValue = billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
            String billFormId = billList.getBillFormId();
            String fieldName = args.getFieldName();
            if ("name".equals(fieldName)) {
                // The click is cancelled only for the name column, so that the custom show below
                // replaces the default action.
                args.setCancel(true);
                BillShowParameter showParameter = new BillShowParameter();
                showParameter.setPkId(primaryKeyValue);
                showParameter.setFormId(billFormId);
                // The bill opens in a new main tab in VIEW status, so it can't be edited from the
                // selection list.
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(showParameter);
            }
        }
    }

}
