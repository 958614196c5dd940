/*
 * Fills a tree entry grid with the prepayment-split budget rows of one contract and returns the
 * chosen rows to the calling form. The org, project, contract id and currency come from the custom
 * parameters of the show parameter. setFilter rebuilds the entry on every filter pass from
 * BudgetPrePayService data, checked against the list's own filters. afterDoOperation gathers the
 * deductible amount of each selected row and returns it to the parent before closing.
 */
package kd.pmgt.pmbs.formplugin.budget;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.business.service.BudgetPrePayService;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * @Description: 预付款分割预付款部分列表插件
 */
public class PrePaySplitBudgetListPlugin extends AbstractPmbsListPlugin {

    /**
     * Key of the tree entry that holds one row per budget record.
     */
    private static final String KEY_TREEENTRYENTITY = "treeentryentity";
    /**
     * Operation key that sends the selected rows back to the caller.
     */
    private static final String RETURN_DATA = "doreturndata";
    private static final String OPERATE_CLOSE = "close";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        initList(e.getQFilters());
    }

    /**
     * 初始化列表数据
     *
     * @param filterList 原始过滤条件
     */
    private void initList(List<QFilter> filterList) {
        //清空单据体
        this.getModel().deleteEntryData(KEY_TREEENTRYENTITY);
        // org, contpro and entrycontract must be set by the caller. The contract is loaded as a
        // pmct_outcontract with the entrycontract id.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object orgId = showParameter.getCustomParam("org");
        Object projectId = showParameter.getCustomParam("contpro");
        Object contractId = showParameter.getCustomParam("entrycontract");
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(contractId, "pmct_outcontract");
        //查询项目预算
        BudgetPrePayService prePayService = new BudgetPrePayService();
        Map<Object, Map<String, Object>> prePaySplitBudgetData = prePayService.getPrePaySplitBudgetData(contract, projectId, orgId);
        // Each map key is a budget record id. Each value holds name, budgetitem, project,
        // prepayamount and prepaydeduction.
        int row;
        for (Map.Entry<Object, Map<String, Object>> entry : prePaySplitBudgetData.entrySet()) {
            // The array is one slot larger than the list filters. The extra last slot gets an id
            // filter for the current record, so the existence check applies every list filter plus
            // that id.
            QFilter[] filters = filterList.toArray(new QFilter[filterList.size() + 1]);
            filters[filterList.size()] = new QFilter("id", "=", entry.getKey());
            // When the list has no filters, every record is shown without a query. Otherwise a
            // record that fails the filters in pmas_projectbudget is skipped.
            if (!filterList.isEmpty() && !QueryServiceHelper.exists("pmas_projectbudget", filters)) {
                continue;
            }
            row = this.getModel().createNewEntryRow(KEY_TREEENTRYENTITY);//新增一行
            //给每一行的字段赋值，主键为0时不设置行主键
            if (!entry.getKey().equals(BigDecimal.ZERO.longValue())) {
                this.getModel().setValue(KEY_TREEENTRYENTITY + "." + "id", entry.getKey(), row);
            }
            this.getModel().setValue("name", entry.getValue().get("name"), row);
            this.getModel().setValue("budgetitem", entry.getValue().get("budgetitem"), row);
            this.getModel().setValue("project", entry.getValue().get("project"), row);
            // A missing amount counts as zero, so the subtraction below never meets null.
            BigDecimal prePayAmount = entry.getValue().get("prepayamount") == null ?
                    BigDecimal.ZERO : (BigDecimal) entry.getValue().get("prepayamount");
            BigDecimal prePayDeduction = entry.getValue().get("prepaydeduction") == null ?
                    BigDecimal.ZERO : (BigDecimal) entry.getValue().get("prepaydeduction");
            this.getModel().setValue("prepayamount", prePayAmount, row);
            this.getModel().setValue("prepaydeduction", prePayDeduction, row);
            // The deductible amount is the prepayment minus what has already been deducted. For
            // example, 1000 prepaid with 300 deducted gives 700.
            this.getModel().setValue("deductibleamount", prePayAmount.subtract(prePayDeduction), row);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        //设置币别字段这个字段的值
        this.getModel().setValue("currency", showParameter.getCustomParam("contcurrency"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        TreeEntryGrid grid = (TreeEntryGrid) this.getView().getControl(KEY_TREEENTRYENTITY);
        // The selection is read before the switch, so every operation gets it, though only
        // doreturndata uses it.
        int[] selectRows = grid.getSelectRows();//选中的行
        switch (operateKey) {
            case RETURN_DATA:
                if (selectRows == null || selectRows.length == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("没有选中行。",
                            "PrePaySplitBudgetListPlugin_0", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                // The map is keyed by row primary key, and LinkedHashMap keeps the order of the
                // selection. Rows without an id set in initList return whatever primary key the
                // entry row holds.
                Map<Object, BigDecimal> deductibleAmountByBudgetItem = new LinkedHashMap<>(16);
                for (int i : selectRows) {
                    DynamicObject entryRow = this.getModel().getEntryRowEntity(KEY_TREEENTRYENTITY, i);
                    deductibleAmountByBudgetItem.put(entryRow.getPkValue(), entryRow.getBigDecimal("deductibleamount"));
                }
                this.getView().returnDataToParent(deductibleAmountByBudgetItem);
                // The data is returned before the close operation runs, so the parent receives it
                // as this list closes.
                this.getView().invokeOperation(OPERATE_CLOSE);
                break;
            default:
                break;
        }

    }
}
