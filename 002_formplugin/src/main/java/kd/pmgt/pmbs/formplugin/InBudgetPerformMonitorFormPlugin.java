/*
 * Exports the income-side project budget monitor as three tables, added in order to three parallel
 * lists so that index 0, 1 and 2 of the header, column-key and data lists always belong together.
 * The first table walks the budget-entry tree and records which rows have a check bill. The second
 * and third tables are built only from those recorded rows. The second looks up contract budget
 * occupation per row and batch-loads the contracts for their number, name and status. The third
 * loads project budget perform records and flattens their perform entries.
 */
package kd.pmgt.pmbs.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.tree.Tree;
import kd.pmgt.pmbs.common.tree.TreeNode;

/**
 * 项目预算执行监控插件（收入）
 */
public class InBudgetPerformMonitorFormPlugin extends BudgetPerformMonitorFormPlugin {
    /**
     * Column keys and header captions of the first table; each key lines up by index with its
     * caption, so both arrays must change together.
     */
    private String[] proBudgetColumnKeys = new String[]{"name", "budgetamount", "occupyamt", "incomeamount", "remainincomeamt", "actualinrate"};
    private String[] proBudgetHeaders = new String[]{
            ResManager.loadKDString("预算项名称", "InBudgetPerformMonitorFormPlugin_0", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("预算金额", "InBudgetPerformMonitorFormPlugin_1", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("已占用金额", "InBudgetPerformMonitorFormPlugin_2", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("实付收金额", "InBudgetPerformMonitorFormPlugin_3", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("剩余应收金额", "InBudgetPerformMonitorFormPlugin_4", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("实收占预算比例（%）", "InBudgetPerformMonitorFormPlugin_5", "pmgt-pmbs-formplugin")};

    /**
     * Keys of the second table, paired by index with contBudgetHeaders; the last four keys receive
     * the submitted amounts, which the headers describe as including in-transit bills.
     */
    private String[] contBudgetColumnKeys = new String[]{"name", "contbillno", "contbillname", "contbillstatus", "occupyamount", "contractsubmitamt",
            "settlesubmitamt", "reqfundsubmitamt", "actualinsubmitamt"};
    private String[] contBudgetHeaders = new String[]{
            ResManager.loadKDString("预算项名称", "InBudgetPerformMonitorFormPlugin_0", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("合同编码", "InBudgetPerformMonitorFormPlugin_6", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("合同名称", "InBudgetPerformMonitorFormPlugin_7", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("单据状态", "InBudgetPerformMonitorFormPlugin_8", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("本合同已占用预算金额", "InBudgetPerformMonitorFormPlugin_9", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("合同累计预算占用金额（含在途）①", "InBudgetPerformMonitorFormPlugin_10", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("结算累计预算占用金额（含在途）②", "InBudgetPerformMonitorFormPlugin_11", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("请款累计预算占用金额（含在途）③", "InBudgetPerformMonitorFormPlugin_12", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("实收累计预算占用金额（含在途）④", "InBudgetPerformMonitorFormPlugin_13", "pmgt-pmbs-formplugin")};

    /**
     * Keys of the third table, one per perform-entry field, paired by index with
     * budgetRecordHeaders.
     */
    private String[] budgetRecordColumnKeys = new String[]{"name", "contbillno", "contbillname", "billtype", "billno", "billname", "billamt", "billstatus",
            "billcreator", "billcreatedate", "billauditor", "billauditdate"};
    private String[] budgetRecordHeaders = new String[]{
            ResManager.loadKDString("预算项名称", "InBudgetPerformMonitorFormPlugin_0", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("合同编码", "InBudgetPerformMonitorFormPlugin_6", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("合同名称", "InBudgetPerformMonitorFormPlugin_7", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("业务单据类型", "InBudgetPerformMonitorFormPlugin_14", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("单据编码", "InBudgetPerformMonitorFormPlugin_15", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("单据名称", "InBudgetPerformMonitorFormPlugin_16", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("含税金额（项目币）", "InBudgetPerformMonitorFormPlugin_17", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("单据状态", "InBudgetPerformMonitorFormPlugin_8", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("创建人", "InBudgetPerformMonitorFormPlugin_18", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("创建日期", "InBudgetPerformMonitorFormPlugin_19", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("审核人", "InBudgetPerformMonitorFormPlugin_20", "pmgt-pmbs-formplugin"),
            ResManager.loadKDString("审核日期", "InBudgetPerformMonitorFormPlugin_21", "pmgt-pmbs-formplugin")};


    /**
     * Appends exactly three tables per call; callers can rely on the list positions, so adding or
     * reordering a section shifts every later table.
     */
    @Override
    protected void initProBudgetExcelData(List<String[]> headerList, List<String[]> columnList, List<JSONArray> jsonDataList) {
        DynamicObjectCollection budgetEntryEntity = getModel().getEntryEntity("budgetentry");

        JSONArray jsonArray = new JSONArray();
        Set<DynamicObject> detailBudgetRowSet = new HashSet<>(budgetEntryEntity.size());

        String format = "%s%s";

        // The tree's list order sets the row order of the first table, and each node's level sets
        // that row's indent.
        Tree tree = buildTree(budgetEntryEntity);
        List<TreeNode> treeNodeList = tree.getList();
        //列表展示层级关系
        BigDecimal oneHundred = new BigDecimal("100");
        for (int i = 0; i < treeNodeList.size(); i++) {
            TreeNode node = treeNodeList.get(i);
            StringBuilder blank = new StringBuilder();
            int level = node.getLevel();
            // Adds four spaces per level below the first: level 1 gets none, while level 3 runs
            // the loop twice and gets eight spaces before the name.
            while (--level > 0) {
                blank.append("    ");
            }
            DynamicObject budgetEntryRow = (DynamicObject) node.getData();
            JSONObject jsonObject = new JSONObject();
            DynamicObject currency = budgetEntryRow.getDynamicObject("budgetcurrency");
            // With no budget currency the amounts are rounded to 10 decimal places; otherwise the
            // currency's amount precision applies, e.g. 2 turns 1234.565 into 1234.57.
            int precision = currency == null ? 10 : currency.getInt("amtprecision");
            String checkBill = budgetEntryRow.getString("checkbill");
            // Rows carrying a check bill are the ones later tables use; a HashSet is used, so
            // those tables do not follow the tree order.
            if (StringUtils.isNotEmpty(checkBill)){
                //选了预算核算单的行
                detailBudgetRowSet.add(budgetEntryRow);
            }

            jsonObject.put(proBudgetColumnKeys[0], String.format(format, blank, budgetEntryRow.getString("name")));
            jsonObject.put(proBudgetColumnKeys[1], budgetEntryRow.getBigDecimal("budgetamount").setScale(precision, RoundingMode.HALF_UP));
            jsonObject.put(proBudgetColumnKeys[2], budgetEntryRow.getBigDecimal("occupyamt").setScale(precision, RoundingMode.HALF_UP));
            jsonObject.put(proBudgetColumnKeys[3], budgetEntryRow.getBigDecimal("incomeamount").setScale(precision, RoundingMode.HALF_UP));
            jsonObject.put(proBudgetColumnKeys[4], budgetEntryRow.getBigDecimal("remainincomeamt").setScale(precision, RoundingMode.HALF_UP));
            // The rate is held as a fraction and shown as a percentage with two decimals: 0.12345
            // becomes 12.345 and then 12.35 under HALF_UP.
            jsonObject.put(proBudgetColumnKeys[5], budgetEntryRow.getBigDecimal("actualinrate").multiply(oneHundred).setScale(2, RoundingMode.HALF_UP));

            jsonArray.add(jsonObject);
        }
        headerList.add(proBudgetHeaders);
        columnList.add(proBudgetColumnKeys);
        jsonDataList.add(jsonArray);

        // 合同预算占用信息
        jsonArray = new JSONArray();
        //detailBudgetRowSet 就是勾选了预算核算单的行，要找到这些行匹配到的合同信息
        for (DynamicObject detailBudgetRow : detailBudgetRowSet) {
            // Each row is rounded with its own currency's precision, falling back to 10 decimals
            // when no currency is set.
            DynamicObject currency = detailBudgetRow.getDynamicObject("budgetcurrency");
            int precision = currency == null ? 10 : currency.getInt("amtprecision");
            QFilter budgetItemFilter = new QFilter("budgetitem", "=", detailBudgetRow.getPkValue());
            //查出匹配预算项的占用明细信息
            DynamicObject[] contBudgets = BusinessDataServiceHelper.load("pmbs_contractbudget",
                    "contract,occupyamt,contractsubmitamt,contractauditamt,settlesubmitamt,settleauditamt,payapplysubmitamt,payapplyauditamt,actualsubmitamt,actualauditamt,projectcurrency",
                    new QFilter[]{budgetItemFilter});
            // Collects distinct contract ids so all contracts for this budget item are fetched in
            // one load instead of one per occupation record.
            Set<Object> contractIdSet = new HashSet<>(contBudgets.length);
            for (DynamicObject contBudget : contBudgets) {
                DynamicObject contract = contBudget.getDynamicObject("contract");
                if (contract != null) {
                    contractIdSet.add(contract.getPkValue());
                }
            }
            DynamicObject[] contracts = BusinessDataServiceHelper.load(contractIdSet.toArray(), EntityMetadataCache.getDataEntityType("pmct_contracttpl"));
            Map<Object, DynamicObject> contractMap = new HashMap<>(contracts.length);
            for (DynamicObject contract : contracts) {
                contractMap.put(contract.getPkValue(), contract);
            }

            // Emits one row per occupation record with a contract; records without a contract
            // produce no row.
            for (DynamicObject contBudget : contBudgets) {
                DynamicObject contract = contBudget.getDynamicObject("contract");
                if (contract != null) {
                    JSONObject jsonObject = new JSONObject();
                    // Swaps the reference held on the occupation record for the fully loaded
                    // contract, which supplies the number, name and status cells.
                    contract = contractMap.get(contract.getPkValue());
                    jsonObject.put(contBudgetColumnKeys[0], detailBudgetRow.getString("name"));
                    jsonObject.put(contBudgetColumnKeys[1], contract.get("billno"));
                    jsonObject.put(contBudgetColumnKeys[2], contract.get("billname"));
                    StatusEnum statusEnum = StatusEnum.getEnumByValue(contract.get("billstatus"));
                    // Leaves the status cell absent when the stored value matches no StatusEnum
                    // entry.
                    if (statusEnum != null) {
                        jsonObject.put(contBudgetColumnKeys[3], statusEnum.getName());
                    }
                    jsonObject.put(contBudgetColumnKeys[4], contBudget.getBigDecimal("occupyamt").setScale(precision, RoundingMode.HALF_UP));
                    jsonObject.put(contBudgetColumnKeys[5], contBudget.getBigDecimal("contractsubmitamt").setScale(precision, RoundingMode.HALF_UP));
                    jsonObject.put(contBudgetColumnKeys[6], contBudget.getBigDecimal("settlesubmitamt").setScale(precision, RoundingMode.HALF_UP));
                    // The pay-apply submitted amount fills the column keyed reqfundsubmitamt, and
                    // the actual submitted amount fills actualinsubmitamt.
                    jsonObject.put(contBudgetColumnKeys[7], contBudget.getBigDecimal("payapplysubmitamt").setScale(precision, RoundingMode.HALF_UP));
                    jsonObject.put(contBudgetColumnKeys[8], contBudget.getBigDecimal("actualsubmitamt").setScale(precision, RoundingMode.HALF_UP));

                    jsonArray.add(jsonObject);
                }
            }
        }
        headerList.add(contBudgetHeaders);
        columnList.add(contBudgetColumnKeys);
        jsonDataList.add(jsonArray);

        // 预算执行统计
        jsonArray = new JSONArray();

        //勾选了预算核算单的预算行的id集合
        Set<Object> detailBudgetRowIdSet = detailBudgetRowSet.stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet());
        //使用这些id查询项目预算执行统计
        DynamicObject[] budgetPerforms = BusinessDataServiceHelper.load(detailBudgetRowIdSet.toArray(), EntityMetadataCache.getDataEntityType("pmas_projectbudgetperform"));
        // The perform records are loaded using the same primary keys as the checked budget rows.
        // Each record contributes one row per perform entry, all labelled with the record's name.
        for (DynamicObject budgetPerform : budgetPerforms) {
            // Precision comes from the perform record's own currency, not the budget row's, again
            // defaulting to 10 decimals when absent.
            DynamicObject currency = budgetPerform.getDynamicObject("currency");
            int precision = currency == null ? 10 : currency.getInt("amtprecision");
            DynamicObjectCollection performEntry = budgetPerform.getDynamicObjectCollection("performentry");
            for (DynamicObject performEntryObj : performEntry) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(budgetRecordColumnKeys[0], budgetPerform.get("name"));
                DynamicObject contract = performEntryObj.getDynamicObject("contract");
                // Contract, bill type, creator and auditor cells are written only when the
                // reference is set; otherwise the key is missing from the JSON row.
                if (contract != null) {
                    jsonObject.put(budgetRecordColumnKeys[1], contract.get("billno"));
                    jsonObject.put(budgetRecordColumnKeys[2], contract.get("billname"));
                }
                if (performEntryObj.getDynamicObject("billtype") != null) {
                    jsonObject.put(budgetRecordColumnKeys[3], performEntryObj.getDynamicObject("billtype").getLocaleString("name"));
                }
                jsonObject.put(budgetRecordColumnKeys[4], performEntryObj.getString("billno"));
                jsonObject.put(budgetRecordColumnKeys[5], performEntryObj.getString("billname"));
                jsonObject.put(budgetRecordColumnKeys[6], performEntryObj.getBigDecimal("billamt").setScale(precision, RoundingMode.HALF_UP));
                StatusEnum statusEnum = StatusEnum.getEnumByValue(performEntryObj.getString("billstatus"));
                if (statusEnum != null) {
                    jsonObject.put(budgetRecordColumnKeys[7], statusEnum.getName());
                }
                if (performEntryObj.getDynamicObject("billcreator") != null) {
                    jsonObject.put(budgetRecordColumnKeys[8], performEntryObj.getDynamicObject("billcreator").getLocaleString("name"));
                }
                jsonObject.put(budgetRecordColumnKeys[9], performEntryObj.getDate("billcreatedate"));
                if (performEntryObj.getDynamicObject("billauditor") != null) {
                    jsonObject.put(budgetRecordColumnKeys[10], performEntryObj.getDynamicObject("billauditor").getLocaleString("name"));
                }
                jsonObject.put(budgetRecordColumnKeys[11], performEntryObj.getDate("billauditdate"));

                jsonArray.add(jsonObject);
            }

        }
        headerList.add(budgetRecordHeaders);
        columnList.add(budgetRecordColumnKeys);
        jsonDataList.add(jsonArray);
    }

    /**
     * Form id of the income budget perform page this plugin serves.
     */
    @Override
    public String getFormId() {
        return "pmas_projectinbudgetperf";
    }
}
