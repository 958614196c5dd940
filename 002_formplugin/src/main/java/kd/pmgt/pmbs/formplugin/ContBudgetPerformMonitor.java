/*
 * Drives a monitoring page that shows how one outgoing contract uses its project budget items.
 * Three cascading filter columns (organization, project and contract) are built from the user's
 * permissions. The page cache carries the chosen ids and the allowed id sets between requests, and
 * it is read again by the F7 limits and the data load. The organization column must be built
 * before the project column, and the project column before the contract column, because each
 * builder reads what the one before it stored. setFilter fills the budget grid. A hyperlink click
 * fills the bill grid beneath it, and the exportexcel operation writes both views to a two-sheet
 * workbook that the user downloads.
 */
package kd.pmgt.pmbs.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmgt.pmbs.business.helper.ContractHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectF7FilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectPermFilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectTeamPermissionHelper;
import kd.pmgt.pmbs.common.enums.PerformAmountTypeEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.param.PermCheckParam;
import kd.pmgt.pmbs.common.utils.BuildCommonFilterList;
import kd.pmgt.pmbs.common.utils.CheckPermissionHelper;
import kd.pmgt.pmbs.common.utils.OpenPageUtils;

import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * Registers itself as the hyperlink listener of both grids. beforeF7Select is left empty, so the
 * F7 lists are limited only in filterContainerBeforeF7Select.
 */
public class ContBudgetPerformMonitor extends AbstractPmbsListPlugin implements BeforeFilterF7SelectListener, HyperLinkClickListener {

    private static final Log logger = LogFactory.getLog(ContBudgetPerformMonitor.class);
    /**
     * JSON keys of the first export sheet. fillSheet pairs each key with the header at the same
     * index, so this array and contBudgetHeaders must keep the same length and order.
     */
    private String[] contBudgetColumnKeys = {"contractNo", "contractName", "probudget",
            "pronumber", "project", "occupyamount", "contractsubmitamt", "settlesubmitamt", "applysubmitamt"};
    /**
     * Header captions of the first sheet, resolved through ResManager when the plugin instance is
     * created.
     */
    String[] contBudgetHeaders = {
            ResManager.loadKDString("合同编号", "ContBudgetPerformMonitor_4", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("合同名称", "ContBudgetPerformMonitor_5", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("预算项名称", "ContBudgetPerformMonitor_6", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("项目编码", "ContBudgetPerformMonitor_7", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("项目名称", "ContBudgetPerformMonitor_8", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("本合同已占用预算金额", "ContBudgetPerformMonitor_9", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("合同累计预算占用金额（含在途）", "ContBudgetPerformMonitor_10", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("结算累计预算占用金额（含在途）", "ContBudgetPerformMonitor_11", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("付款申请累计预算占用金额（含在途）", "ContBudgetPerformMonitor_12", "pmgt-pmbs-formplugin", new Object[0])
    };

    /**
     * JSON keys of the second export sheet, matched by index with budgetRecordHeaders in the same
     * way as the first sheet.
     */
    private String[] budgetRecordColumnKeys = {"probudget", "billtype", "billno", "billname",
            "billproamt", "billcontamt", "billstatus", "billcreator", "billcreatedate", "billauditor", "billauditdate"};
    String[] budgetRecordHeaders = {
            ResManager.loadKDString("预算项", "ContBudgetPerformMonitor_13", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("业务单据类型", "ContBudgetPerformMonitor_14", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("单据编码", "ContBudgetPerformMonitor_15", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("单据名称", "ContBudgetPerformMonitor_16", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("含税金额（项目币）", "ContBudgetPerformMonitor_17", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("含税金额（合同签约币）", "ContBudgetPerformMonitor_18", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("单据状态", "ContBudgetPerformMonitor_19", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("创建人", "ContBudgetPerformMonitor_20", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("创建日期", "ContBudgetPerformMonitor_21", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("审核人", "ContBudgetPerformMonitor_22", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("审核日期", "ContBudgetPerformMonitor_23", "pmgt-pmbs-formplugin", new Object[0])
    };

    /**
     * The filter columns are matched by their ".name" field names when built, but search values
     * and the QFilters that reach setFilter use the ".id" forms, so both forms are kept.
     */
    private static final String ORG_FIELD_ID = "org.id";
    private static final String ORG_FIELD_NAME = "org.name";
    private static final String PROJECT_FIELD_ID = "project.id";
    private static final String PROJECT_FIELD_NAME = "project.name";
    private static final String CONTRACT_FIELD_ID = "contract.id";
    private static final String CONTRACT_FIELD_NAME = "contract.billname";
    private static final String BOS_ORG = "bos_org";
    /**
     * The SELECTED_* keys each hold one id as a string: the organization, project or contract
     * currently chosen in the filter. Blank means nothing is chosen.
     */
    private static final String SELECTED_ORGID = "selectedorgid";
    private static final String SELECTED_PROJECTID = "selectedprojectid";
    private static final String SELECTED_CONTRACTID = "selectedcontractid";
    /**
     * The serialized combo item lists, reused on later filter initializations so permissions and
     * contracts are not queried again.
     */
    private static final String CACHEKEY_ORGCOMBOITEMS = "orgcomboitems";
    private static final String CACHEKEY_PROJECTCOMBOITEMS = "projectcomboitems";
    private static final String CACHEKEY_CONTCOMBOITEMS = "contractcomboitems";
    /**
     * ALL_ORG_ID and ALL_PROJECT_ID hold JSON arrays such as [100,200] with every permitted
     * organization or project from the first build. The CUR_ALL_* keys hold the current, possibly
     * narrowed, sets that limit the F7 lists and the contract queries.
     */
    private static final String ALL_ORG_ID = "allorgid";
    private static final String ALL_PROJECT_ID = "allprojectid";
    private static final String CUR_ALL_PROJECT_ID = "curallprojectid";
    private static final String CUR_ALL_CONTRACT_ID = "curallcontractid";
    private static final String BUDGETPERFORM_ENTRY = "budgetperformentry";
    private static final String PERFORMBILL_ENTRY = "performbillentry";
    /**
     * Holds the column name and row index of the last clicked amount link, for example
     * "settlesubmitamt2", so that a second click on the same cell hides the bill grid again.
     */
    private static final String AMOUNTRECORD = "amountrecord";
    /**
     * Sheet names, built lazily by getSheets.
     */
    String[] sheets = null;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The budget grid raises clicks on its budget item and amount links, and the bill grid
        // raises clicks on bill numbers. hyperLinkClick tells them apart by field name.
        EntryGrid budgetPerformEntryGrid = (EntryGrid) this.getView().getControl(BUDGETPERFORM_ENTRY);
        budgetPerformEntryGrid.addHyperClickListener(this);
        EntryGrid performEntryGrid = (EntryGrid) this.getView().getControl(PERFORMBILL_ENTRY);
        performEntryGrid.addHyperClickListener(this);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn filterColumn : filterColumnList) {
            String fieldName = filterColumn.getFieldName();
            if (StringUtils.equals(ORG_FIELD_NAME, fieldName)) {
                CommonFilterColumn orgFilterColumn = (CommonFilterColumn) filterColumn;
                setOrgComboItems(orgFilterColumn);
            } else if (StringUtils.equals(PROJECT_FIELD_NAME, fieldName)) {
                CommonFilterColumn projectFilterColumn = (CommonFilterColumn) filterColumn;
                String orgIdCache = this.getPageCache().get(SELECTED_ORGID);
                // With no organization chosen, the full permitted project list is shown. A chosen
                // organization narrows the list through loadProjectPerm.
                if (StringUtils.isEmpty(orgIdCache)) {
                    setProjectComboItems(projectFilterColumn);
                } else {
                    rebuildProjectComboItems(projectFilterColumn);
                }
            } else if (StringUtils.equals(CONTRACT_FIELD_NAME, fieldName)) {
                CommonFilterColumn contractFilterColumn = (CommonFilterColumn) filterColumn;
                String orgIdCache = this.getPageCache().get(SELECTED_ORGID);
                String proIdCache = this.getPageCache().get(SELECTED_PROJECTID);
                // The full build also picks the newest contract as the default and stores it as
                // the selected contract, so loadData has a contract to show on first open.
                if (StringUtils.isEmpty(orgIdCache) && StringUtils.isEmpty(proIdCache)) {
                    setContractComboItems(contractFilterColumn);
                } else {
                    rebuildContractComboItems(contractFilterColumn);
                }
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Object>> currentCommonFilter = args.getSearchClickEvent().getCurrentCommonFilter();
        if (currentCommonFilter == null) {
            return;
        }
        // The current common filter carries parallel "FieldName" and "Value" lists. An empty list
        // means there is nothing to cascade.
        List<Object> fieldNames = currentCommonFilter.get("FieldName");
        if ((fieldNames == null) || fieldNames.isEmpty()) {
            return;
        }

        //当前过滤的相关属性ID
        if (StringUtils.equals(ORG_FIELD_ID, (String) fieldNames.get(0))) {
            resetOrgFilterColumn(args, currentCommonFilter.get("Value"));
        } else if (StringUtils.equals(PROJECT_FIELD_ID, (String) fieldNames.get(0))) {
            resetProjectFilterColumn(args, currentCommonFilter.get("Value"));
        } else if (StringUtils.equals(CONTRACT_FIELD_ID, (String) fieldNames.get(0))) {
            resetContractFilterColumn(args, currentCommonFilter.get("Value"));
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        if (ORG_FIELD_ID.equals(fieldName) || ORG_FIELD_NAME.equals(fieldName)) {
            String allOrgIdStr = this.getPageCache().get(ALL_ORG_ID);
            // The cached value is the JSON array written by the combo builders, so it is parsed
            // back into a set for the "in" condition.
            Set<Object> orgIdSet = JSON.parseObject(allOrgIdStr, new TypeReference<HashSet<Object>>() {
            });
            args.addCustomQFilter(new QFilter("id", "in", orgIdSet));
        } else if (PROJECT_FIELD_ID.equals(fieldName) || PROJECT_FIELD_NAME.equals(fieldName)) {
            String curAllProIdStr = this.getPageCache().get(CUR_ALL_PROJECT_ID);
            Set<Object> proIdSet = JSON.parseObject(curAllProIdStr, new TypeReference<HashSet<Object>>() {
            });
            args.addCustomQFilter(new QFilter("id", "in", proIdSet));
        } else if (CONTRACT_FIELD_ID.equals(fieldName) || CONTRACT_FIELD_NAME.equals(fieldName)) {
            String curAllContIdStr = this.getPageCache().get(CUR_ALL_CONTRACT_ID);
            Set<Object> contIdSet = JSON.parseObject(curAllContIdStr, new TypeReference<HashSet<Object>>() {
            });
            args.addCustomQFilter(new QFilter("id", "in", contIdSet));
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        rebuildContainerFilter(qFilters);
        loadData(qFilters);
    }

    /**
     * Required by BeforeFilterF7SelectListener. The filtering work is done in
     * filterContainerBeforeF7Select.
     */
    public void beforeF7Select(BeforeFilterF7SelectEvent beforeFilterF7SelectEvent) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        if (StringUtils.equals(operateKey, "exportexcel")) {
            exportExcel();
        }
    }

    /**
     * Index 0 names the contract budget sheet and index 1 the usage record sheet. This order must
     * match the order in which initContBudgetExcelData appends its lists.
     */
    private String[] getSheets() {
        if (sheets == null) {
            sheets = new String[]{ResManager.loadKDString("合同预算项执行监控","ContBudgetPerformMonitor_0",
                    "pmgt-pmbs-formplugin",new Object[0]),ResManager.loadKDString("预算项使用记录","ContBudgetPerformMonitor_1",
                    "pmgt-pmbs-formplugin",new Object[0])};
        }
        return sheets;
    }

    /**
     * Exports the budget grid and the matching usage records of the selected contract as an .xls
     * file, stores it in the temp file cache, registers a permission check for its URL, and starts
     * the download.
     */
    public void exportExcel() {
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1. The parts are formatted without padding,
        // so month 3 and day 5 produce "35" after the year.
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DATE);
        //导出Excel的文件名称
        String fileName = String.format(ResManager.loadKDString("合同预算项执行监控列表_%1$s%2$s%3$s.xls","ContBudgetPerformMonitor_2",
                "pmgt-pmbs-formplugin",new Object[0]), y, m, d);

        HSSFWorkbook wb = new HSSFWorkbook();
        String[] sheets = getSheets();
        List<String[]> headerList = new ArrayList<>();
        List<String[]> columnList = new ArrayList<>();
        // The three lists are filled in step by initContBudgetExcelData: entry i of each belongs
        // to sheet i.
        List<JSONArray> jsonDataList = new ArrayList<>();

        //给数据
        initContBudgetExcelData(headerList, columnList, jsonDataList);

        for (int i = 0; i < sheets.length; i++) {
            //没有建sheet，跳过
            if (headerList.isEmpty()) {
                continue;
            }
            //填充sheet数据
            fillSheet(sheets[i], headerList.get(i), columnList.get(i), jsonDataList.get(i), wb);
        }
        // The workbook is written to memory. An IOException is only logged, and the bytes written
        // so far are still passed to the cache.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            wb.write(os);
        } catch (IOException e) {
            logger.error(e);
        }
        byte[] content = os.toByteArray();

        //写入IO流
        InputStream in = new ByteArrayInputStream(content);
        //将IO流绑定至缓存
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, in, 5000);
        //关闭流
        if (wb != null) {
            try {
                wb.close();
            } catch (IOException e) {
                logger.error(e);
            }
        }

        // Registers a permission check for the download URL with the page entity, app id and
        // permission item before the view requests the file.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        PermCheckParam permCheckParam = new PermCheckParam(url, "pmbs_contbudgetperform",
                formShowParameter.getAppId(), "47150e89000000ac");
        CheckPermissionHelper.setFileUrlPermCheckParam(permCheckParam);
        this.getView().download(url);

        this.getView().showSuccessNotification(ResManager.loadKDString("导出成功。","ContBudgetPerformMonitor_3",
                "pmgt-pmbs-formplugin",new Object[0]), 2000);
    }

    /**
     * Builds both sheets for the contract id held in the page cache. The first sheet mirrors the
     * rows now in the budget grid, and the second lists the usage records of those budget items
     * that belong to the same contract.
     */
    private void initContBudgetExcelData(List<String[]> headerList, List<String[]> columnList, List<JSONArray> jsonDataList) {
        String contractId = this.getPageCache().get(SELECTED_CONTRACTID);
        if (StringUtils.isEmpty(contractId)) {
            return;
        }
        DynamicObject contract = BusinessDataServiceHelper.loadSingle("pmct_outcontract",
                "billno,billname,project,currency", new QFilter[]{new QFilter("id", "=", Long.parseLong(contractId))});
        DynamicObject project = contract.getDynamicObject("project");
        DynamicObject proCurrency = null;
        if (project != null) {
            // The project currency is read from the project approval record of the contract's
            // project. Its precision is used for the amounts in project currency.
            DynamicObject proApproval = BusinessDataServiceHelper.loadSingle("pmas_pro_approval",
                    "currencyfield", new QFilter[]{new QFilter("pro", "=", project.getPkValue())});
            if (proApproval != null) {
                proCurrency = proApproval.getDynamicObject("currencyfield");
            }
        }
        // When no currency is found, 10 decimal places are used. With a currency precision of 2,
        // an amount of 1234.565 is exported as 1234.57 because of HALF_UP rounding.
        int proPrecision = proCurrency == null ? 10 : proCurrency.getInt("amtprecision");
        DynamicObject contCurrency = contract.getDynamicObject("currency");
        int contPrecision = contCurrency == null ? 10 : contCurrency.getInt("amtprecision");

        JSONArray jsonArray = new JSONArray();
        DynamicObjectCollection budgetPerformEntry = this.getModel().getEntryEntity(BUDGETPERFORM_ENTRY);
        // Collects the budget item ids shown in the grid. They are used to load the usage records
        // for the second sheet.
        Set<Object> proBudgetSet = new HashSet<>(budgetPerformEntry.size());
        for (int i = 0; i < budgetPerformEntry.size(); i++) {
            DynamicObject budgetPerformEntryRow = budgetPerformEntry.get(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(contBudgetColumnKeys[0], contract.getString("billno"));
            jsonObject.put(contBudgetColumnKeys[1], contract.getString("billname"));
            DynamicObject proBudget = budgetPerformEntryRow.getDynamicObject("probudget");
            if (proBudget != null) {
                jsonObject.put(contBudgetColumnKeys[2], proBudget.getString("name"));
                proBudgetSet.add(proBudget.getPkValue());
                // The full budget item is loaded only when it exists, to get its project number
                // and name. Otherwise those two cells stay empty.
                if (QueryServiceHelper.exists("pmas_projectbudget", proBudget.getPkValue())) {
                    proBudget = BusinessDataServiceHelper.loadSingle(proBudget.getPkValue(), "pmas_projectbudget");
                    DynamicObject budGetProject = proBudget.getDynamicObject("project");
                    jsonObject.put(contBudgetColumnKeys[3], budGetProject.getString("number"));
                    jsonObject.put(contBudgetColumnKeys[4], budGetProject.getString("name"));
                }
            }
            // The four grid amounts are all in project currency and are rounded to the project
            // precision before being written as text.
            jsonObject.put(contBudgetColumnKeys[5], budgetPerformEntryRow.getBigDecimal("occupyamount").setScale(proPrecision, RoundingMode.HALF_UP));
            jsonObject.put(contBudgetColumnKeys[6], budgetPerformEntryRow.getBigDecimal("contractsubmitamt").setScale(proPrecision, RoundingMode.HALF_UP));
            jsonObject.put(contBudgetColumnKeys[7], budgetPerformEntryRow.getBigDecimal("settlesubmitamt").setScale(proPrecision, RoundingMode.HALF_UP));
            jsonObject.put(contBudgetColumnKeys[8], budgetPerformEntryRow.getBigDecimal("applysubmitamt").setScale(proPrecision, RoundingMode.HALF_UP));
            jsonArray.add(jsonObject);
        }

        headerList.add(contBudgetHeaders);
        columnList.add(contBudgetColumnKeys);
        jsonDataList.add(jsonArray);

        // Starts a new array for the second sheet. The first array has already been handed to
        // jsonDataList.
        jsonArray = new JSONArray();
        // Usage records are loaded with the same primary keys as the budget items in the grid.
        // Missing ones come back as null entries and are skipped.
        DynamicObject[] budgetPerforms = BusinessDataServiceHelper.load(proBudgetSet.toArray(),
                EntityMetadataCache.getDataEntityType("pmas_projectbudgetperform"));
        for (DynamicObject budgetPerform : budgetPerforms) {
            if (budgetPerform == null) {
                continue;
            }
            DynamicObjectCollection performEntry = budgetPerform.getDynamicObjectCollection("performentry");
            for (DynamicObject performEntryObj : performEntry) {
                //增加限制条件，只导出当前选中的合同的预算项
                DynamicObject performContract = performEntryObj.getDynamicObject("contract");
                // The ids are compared as strings, because the selected contract is held as a
                // string in the page cache.
                if (performContract == null || (!StringUtils.equals(performContract.getString("id"), contractId))) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(budgetRecordColumnKeys[0], budgetPerform.getString("name"));
                if (performEntryObj.getDynamicObject("billtype") != null) {
                    jsonObject.put(budgetRecordColumnKeys[1], performEntryObj.getDynamicObject("billtype").getLocaleString("name").getLocaleValue());
                }
                jsonObject.put(budgetRecordColumnKeys[2], performEntryObj.getString("billno"));
                jsonObject.put(budgetRecordColumnKeys[3], performEntryObj.getString("billname"));
                // billamt is in project currency and is rounded to the project precision.
                // billamtoncont is in the contract currency and is rounded to the contract
                // precision.
                jsonObject.put(budgetRecordColumnKeys[4], performEntryObj.getBigDecimal("billamt").setScale(proPrecision, RoundingMode.HALF_UP));
                jsonObject.put(budgetRecordColumnKeys[5], performEntryObj.getBigDecimal("billamtoncont").setScale(contPrecision, RoundingMode.HALF_UP));
                // Status codes are turned into their enum names. An unknown code leaves the status
                // cell empty.
                StatusEnum statusEnum = StatusEnum.getEnumByValue(performEntryObj.getString("billstatus"));
                if (statusEnum != null) {
                    jsonObject.put(budgetRecordColumnKeys[6], statusEnum.getName());
                }
                if (performEntryObj.getDynamicObject("billcreator") != null) {
                    jsonObject.put(budgetRecordColumnKeys[7], performEntryObj.getDynamicObject("billcreator").getLocaleString("name").getLocaleValue());
                }
                jsonObject.put(budgetRecordColumnKeys[8], performEntryObj.getDate("billcreatedate"));
                if (performEntryObj.getDynamicObject("billauditor") != null) {
                    jsonObject.put(budgetRecordColumnKeys[9], performEntryObj.getDynamicObject("billauditor").getLocaleString("name").getLocaleValue());
                }
                jsonObject.put(budgetRecordColumnKeys[10], performEntryObj.getDate("billauditdate"));
                jsonArray.add(jsonObject);
            }
        }

        headerList.add(budgetRecordHeaders);
        columnList.add(budgetRecordColumnKeys);
        jsonDataList.add(jsonArray);
    }

    //填充sheet数据
    @SuppressWarnings("deprecation")
    private static void fillSheet(String sheetName, String[] header, String[] columnKey, JSONArray data, HSSFWorkbook wb) {
        //创建标签页
        Sheet sheet = wb.createSheet(sheetName);
        //创建行
        Row valueRow = sheet.createRow(0);
        //设置标题行样式
        CellStyle titleCellStyle = wb.createCellStyle();
        titleCellStyle.setAlignment(HorizontalAlignment.CENTER);
        titleCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        titleCellStyle.setBorderTop(BorderStyle.THIN);
        titleCellStyle.setBorderLeft(BorderStyle.THIN);
        titleCellStyle.setBorderRight(BorderStyle.THIN);
        titleCellStyle.setBorderBottom(BorderStyle.THIN);
        titleCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        titleCellStyle.setFillForegroundColor(IndexedColors.PALE_BLUE.getIndex());
        // 设置标题列宽
        Cell valueCell = null;
        for (int i = 0; i < header.length; i++) {
            // The width is twice the UTF-8 byte length of the header, in units of 1/256 of a
            // character. A four-character Chinese header has 12 bytes, which gives 24 × 256 =
            // 6144, about 24 characters wide.
            sheet.setColumnWidth(i, (header[i].getBytes(StandardCharsets.UTF_8).length * 2) * 256);
            valueCell = valueRow.createCell(i);
            valueCell.setCellValue(header[i]);
            valueCell.setCellStyle(titleCellStyle);
        }
        //内容数据
        CellStyle contentCellStyle = wb.createCellStyle();
        contentCellStyle.setBorderTop(BorderStyle.THIN);
        contentCellStyle.setBorderLeft(BorderStyle.THIN);
        contentCellStyle.setBorderRight(BorderStyle.THIN);
        contentCellStyle.setBorderBottom(BorderStyle.THIN);
        HSSFDataFormat dataFormat = wb.createDataFormat();
        contentCellStyle.setDataFormat(dataFormat.getFormat("@"));
        // With no data, the sheet keeps only its header row.
        if (data == null || data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            valueRow = sheet.createRow(i + 1);
            for (int j = 0; j < columnKey.length; j++) {
                valueCell = valueRow.createCell(j);
                // Keys missing from a row, such as the bill type when a record has none, give a
                // null string value for the cell.
                valueCell.setCellValue(jsonObject.get(columnKey[j]) == null ? null : jsonObject.get(columnKey[j]).toString());
                valueCell.setCellStyle(contentCellStyle);
            }
        }
    }

    /**
     * Dispatches link clicks by column. The budget item and the three cumulative amount columns
     * belong to the budget grid, and billno belongs to the bill grid.
     */
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        switch (fieldName) {
            case "probudget":
            case "contractsubmitamt":
            case "settlesubmitamt":
            case "applysubmitamt":
                amountHyperLinkClick(rowIndex, fieldName);
                break;
            case "billno":
                billNoHyperLinkClick(rowIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the usage records behind one cell of the budget grid, or hides them when the same cell
     * is clicked again. The bill grid is cleared first in both cases.
     */
    protected void amountHyperLinkClick(int rowIndex, String columnName) {
        this.getModel().deleteEntryData(PERFORMBILL_ENTRY);
        // Reads the budget item of the clicked row. Its primary key is also used to load the usage
        // record.
        DynamicObject proBudget = (DynamicObject) this.getModel().getValue("probudget", rowIndex);
        String amountColumnRow = this.getPageCache().get(AMOUNTRECORD);
        String performAmtType = null;
        // Each amount column maps to one usage amount type, so only records of that type are
        // listed.
        if (StringUtils.equals(columnName, "contractsubmitamt")) {
            performAmtType = PerformAmountTypeEnum.CONTRACT.getValue();
        } else if (StringUtils.equals(columnName, "settlesubmitamt")) {
            performAmtType = PerformAmountTypeEnum.SETTLE.getValue();
        } else if (StringUtils.equals(columnName, "applysubmitamt")) {
            performAmtType = PerformAmountTypeEnum.PAY.getValue();
        } else if (StringUtils.equals(columnName, "probudget")) {
            // An empty type means the budget item link lists records of every amount type.
            performAmtType = "";
        }
        // Combines the column and the row, for example "contractsubmitamt0", so that a second
        // click on the same cell can be recognized.
        String amountColumnValue = String.format("%s%s", columnName, rowIndex);
        // A repeated click hides the grid and forgets the cell, so the next click on it shows the
        // records again.
        if (StringUtils.equals(amountColumnRow, amountColumnValue)) {
            this.getView().setVisible(false, PERFORMBILL_ENTRY);
            this.getPageCache().remove(AMOUNTRECORD);
        } else {
            this.getView().setVisible(true, PERFORMBILL_ENTRY);
            if (proBudget != null) {
                DynamicObject budgetPerform = BusinessDataServiceHelper.loadSingle(proBudget.getPkValue(),
                        "pmas_projectbudgetperform");
                if (budgetPerform != null) {
                    DynamicObject proCurrency = budgetPerform.getDynamicObject("currency");
                    DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(PERFORMBILL_ENTRY);
                    DynamicObjectType dt = entryEntity.getDynamicObjectType();
                    if (entryEntity != null) {
                        DynamicObjectCollection performEntry = budgetPerform.getDynamicObjectCollection("performentry");
                        for (DynamicObject performEntryObj : performEntry) {
                            // Returns null for records of other contracts or of another amount
                            // type, and those records are not added.
                            DynamicObject performEntryObject = buildPerformBillEntry(performEntryObj, dt, proCurrency, performAmtType);
                            if (performEntryObject != null) {
                                entryEntity.add(performEntryObject);
                            }
                        }
                        // The rows are added to the collection directly, so the entry cache and
                        // the view are refreshed explicitly.
                        this.getModel().updateEntryCache(entryEntity);
                        this.getView().updateView(PERFORMBILL_ENTRY);
                    }
                }
            }
            // Remembers the cell even when no records were found, so the next click on it hides
            // the grid.
            this.getPageCache().put(AMOUNTRECORD, amountColumnValue);
        }
    }

    /**
     * Turns one usage record into a row of the bill grid, or returns null when the record belongs
     * to a different contract than the one selected, or when a type is requested and the record's
     * type differs.
     */
    protected DynamicObject buildPerformBillEntry(DynamicObject performEntryObj,
                                                  DynamicObjectType dynamicObjectType, DynamicObject proCurrency, String performAmtType) {
        String contractId = this.getPageCache().get(SELECTED_CONTRACTID);
        DynamicObject contract = performEntryObj.getDynamicObject("contract");
        String curPerformAmtType = performEntryObj.getString("performamttype");
        if (contract == null || (!StringUtils.equals(contract.getString("id"), contractId))) {
            return null;
        }
        // An empty performAmtType accepts every type. Otherwise the record's own type must equal
        // it.
        if (!(StringUtils.equals("", performAmtType) || StringUtils.equals(curPerformAmtType, performAmtType))) {
            return null;
        }

        DynamicObject budgetEntry = new DynamicObject(dynamicObjectType);
        // The row reuses the primary key of the usage record as its id.
        budgetEntry.set("id", performEntryObj.getPkValue());
        //执行类型
        budgetEntry.set("performtype", performEntryObj.get("performtype"));
        //单据类型
        budgetEntry.set("billtype", performEntryObj.getDynamicObject("billtype"));
        //单据编码
        budgetEntry.set("billno", performEntryObj.getString("billno"));
        //单据名称
        budgetEntry.set("billname", performEntryObj.getString("billname"));
        //单据金额（项目币）
        budgetEntry.set("billproamt", performEntryObj.getBigDecimal("billamt"));
        //单据金额（合同签约币）
        budgetEntry.set("billcontamt", performEntryObj.getBigDecimal("billamtoncont"));
        //单据状态
        budgetEntry.set("billstatus", performEntryObj.getString("billstatus"));
        //制单人
        budgetEntry.set("billcreator", performEntryObj.getDynamicObject("billcreator"));
        //制单日期
        budgetEntry.set("billcreatedate", performEntryObj.getDate("billcreatedate"));
        //审核人
        budgetEntry.set("billauditor", performEntryObj.getDynamicObject("billauditor"));
        //审核日期
        budgetEntry.set("billauditdate", performEntryObj.getDate("billauditdate"));
        //金额占用类型
        budgetEntry.set("performamttype", performEntryObj.getString("performamttype"));
        //单据ID，用于跳转
        budgetEntry.set("billid", performEntryObj.getLong("billid"));
        // The project currency is set only when the usage record has one.
        if(proCurrency!=null) {
        	budgetEntry.set("procurrency", proCurrency);
        }
        return budgetEntry;
    }

    /**
     * Opens the source bill of a grid row, using the bill type's number as the form id and the
     * billid stored by buildPerformBillEntry.
     */
    protected void billNoHyperLinkClick(int rowIndex) {
        Object billId = this.getModel().getValue("billid", rowIndex);
        DynamicObject billType = (DynamicObject) this.getModel().getValue("billtype", rowIndex);
        String formId = billType.getString("number");
        BillShowParameter showParam = OpenPageUtils.buildBillShowParam(billId, formId);
        this.getView().showForm(showParam);
    }

    /**
     * Fills the organization combo with the organizations the user may access for the usage record
     * entity in this app, and stores their ids under ALL_ORG_ID. A cached list is reused as is,
     * and ALL_ORG_ID then keeps its earlier value.
     */
    protected void setOrgComboItems(CommonFilterColumn orgFilterColumn) {
        String orgsCombosCache = this.getPageCache().get(CACHEKEY_ORGCOMBOITEMS);
        if (StringUtils.isNotBlank(orgsCombosCache)) {
            List<ComboItem> combos = SerializationUtils.fromJsonStringToList(orgsCombosCache, ComboItem.class);
            orgFilterColumn.setComboItems(combos);
            return;
        }
        List<ComboItem> combos = new ArrayList<>();
        long userId = RequestContext.get().getCurrUserId();
        HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, getAppId(), "pmas_projectbudgetperform", "47150e89000000ac");
        List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
        boolean hasAllOrgPerm = permOrgResult.hasAllOrgPerm();
        DynamicObjectCollection orgColl = null;
        // With permission on all organizations, every organization except id 0 is listed. With no
        // permitted organizations, the combo stays empty.
        if (hasAllOrgPerm) {
            ORM orm = ORM.create();
            orgColl = orm.query(BOS_ORG, "id,name", new QFilter[]{new QFilter("id", "!=", 0L)});
        } else if (!hasPermOrgs.isEmpty()) {
            ORM orm = ORM.create();
            orgColl = orm.query(BOS_ORG, "id,name", new QFilter[]{new QFilter("id", "in", hasPermOrgs)});
        }
        Set<Object> hasPermOrgSet = new HashSet<>();
        if (orgColl != null && !orgColl.isEmpty()) {
            for (DynamicObject org : orgColl) {
                if (org == null) {
                    continue;
                }
                ComboItem item = new ComboItem();
                item.setId(String.valueOf(org.getPkValue()));
                item.setCaption(new LocaleString(org.getString("name")));
                item.setValue(String.valueOf(org.getPkValue()));
                combos.add(item);
                hasPermOrgSet.add(org.getPkValue());
            }
        }
        orgFilterColumn.setComboItems(combos);
        orgsCombosCache = SerializationUtils.toJsonString(combos);
        this.getPageCache().put(CACHEKEY_ORGCOMBOITEMS, orgsCombosCache);
        // Stored as a JSON array such as [100,200]. getOrgsByCacheString reads it back by
        // stripping the brackets and splitting on commas.
        this.getPageCache().put(ALL_ORG_ID, JSON.toJSONString(hasPermOrgSet));
    }

    /**
     * Falls back to "pmsc" when the page was opened without an app id.
     */
    protected String getAppId() {
        String appId = getView().getFormShowParameter().getAppId();
        return appId == null ? "pmsc" : appId;
    }

    /**
     * Fills the project combo with the permitted projects on the first build, and seeds both
     * ALL_PROJECT_ID and CUR_ALL_PROJECT_ID with them. When cached combos exist they are reused,
     * and neither id set is touched.
     */
    protected void setProjectComboItems(CommonFilterColumn projectFilterColumn) {
        String proCombosCache = this.getPageCache().get(CACHEKEY_PROJECTCOMBOITEMS);
        if (StringUtils.isNotBlank(proCombosCache)) {
            List<ComboItem> combos = SerializationUtils.fromJsonStringToList(proCombosCache, ComboItem.class);
            projectFilterColumn.setComboItems(combos);
            return;
        }
        Set<Long> projectIds = loadProjectPerm();
        QFilter qFilter = new QFilter("id", "in", projectIds);
        List<ComboItem> projectComboItems = BuildCommonFilterList.buildComboItem("bd_project", qFilter);
        projectFilterColumn.setComboItems(projectComboItems);
        String cacheString = SerializationUtils.toJsonString(projectComboItems);
        this.getPageCache().put(CACHEKEY_PROJECTCOMBOITEMS, cacheString);
        // JSON.toJSONString of the id set gives text such as [1,2], which is the form
        // getAllPermProjectFilter and getProjectByCacheString parse.
        this.getPageCache().put(ALL_PROJECT_ID, JSON.toJSONString(projectIds));
        this.getPageCache().put(CUR_ALL_PROJECT_ID, JSON.toJSONString(projectIds));
    }

    /**
     * Recomputes the project list for the current organization choice on every call. It refreshes
     * only CUR_ALL_PROJECT_ID, leaving ALL_PROJECT_ID with the first build's ids.
     */
    protected void rebuildProjectComboItems(CommonFilterColumn projectFilterColumn) {
        Set<Long> projectIds = loadProjectPerm();
        QFilter qFilter = new QFilter("id", "in", projectIds);
        List<ComboItem> projectComboItems = BuildCommonFilterList.buildComboItem("bd_project", qFilter);
        projectFilterColumn.setComboItems(projectComboItems);
        this.getPageCache().put(CUR_ALL_PROJECT_ID, JSON.toJSONString(projectIds));
    }

    /**
     * Collects the ids of checked projects the user may access in the selected organization, or in
     * all permitted organizations when none is selected, and adds the projects that
     * ProjectF7FilterHelper returns for the same organizations.
     */
    protected Set<Long> loadProjectPerm() {
        long userId = RequestContext.get().getCurrUserId();
        String billFormId = this.getView().getEntityId();
        String appId = this.getView().getFormShowParameter().getAppId();
        boolean isTeamPerm = ProjectPermFilterHelper.getTeamPermSysParam();
        String orgIds = this.getPageCache().get(SELECTED_ORGID);
        List<Long> orgIdList = getOrgsByCacheString(orgIds);
        Set<Long> projectIds;
        // The Boolean flag passed on depends only on whether an organization is selected. The
        // organization list itself comes from getOrgsByCacheString in both cases.
        if (StringUtils.isBlank(orgIds)) {
            projectIds = ProjectTeamPermissionHelper.loadHasPermProjects(getProjectStatusFilter(),
                    isTeamPerm, Boolean.TRUE, userId, orgIdList, appId, billFormId);
        } else {
            projectIds = ProjectTeamPermissionHelper.loadHasPermProjects(getProjectStatusFilter(),
                    isTeamPerm, Boolean.FALSE, userId, orgIdList, appId, billFormId);
        }
        Set<Long> otherCloudProjectIdList = ProjectF7FilterHelper.getOtherCloudProjectIdList(orgIdList);
        projectIds.addAll(otherCloudProjectIdList);
        return projectIds;
    }

    /**
     * Fills the contract combo with the unchecked and checked contracts of all permitted projects,
     * together with the multi-part settlement contracts of the current projects. The newest
     * contract becomes the default and the selected contract, or the selection is cleared when
     * there are none.
     */
    protected void setContractComboItems(CommonFilterColumn contractFilterColumn) {
        String contCombosCache = this.getPageCache().get(CACHEKEY_CONTCOMBOITEMS);
        if (StringUtils.isNotBlank(contCombosCache)) {
            List<ComboItem> combos = SerializationUtils.fromJsonStringToList(contCombosCache, ComboItem.class);
            contractFilterColumn.setComboItems(combos);
            return;
        }
        DynamicObject[] contracts = BusinessDataServiceHelper.load("pmct_outcontract",
                "billno, billname,createtime", new QFilter[]{
                        getAllPermProjectFilter(), getContractStatusFilter()}, "createtime desc");
        // The merged list is reloaded sorted by creation time, newest first, so combos.get(0) is
        // the newest contract.
        contracts = this.getMultiPartSettleConByOrgOrPro(contracts);
        List<ComboItem> combos = new ArrayList<>(contracts.length);
        Set<Object> contractIdSet = new HashSet<>(contracts.length);
        for (DynamicObject contract : contracts) {
            ComboItem item = new ComboItem();
            item.setId(String.valueOf(contract.getPkValue()));
            item.setCaption(new LocaleString(contract.getString("billno")));
            item.setValue(String.valueOf(contract.getPkValue()));
            combos.add(item);
            contractIdSet.add(contract.getPkValue());
        }
        // These ids limit the contract F7 list in filterContainerBeforeF7Select.
        this.getPageCache().put(CUR_ALL_CONTRACT_ID, JSON.toJSONString(contractIdSet));
        contractFilterColumn.setComboItems(combos);
        //默认展示最新的一条合同
        if (!combos.isEmpty()) {
            contractFilterColumn.setDefaultValue(combos.get(0).getValue());
            this.getView().getPageCache().put(SELECTED_CONTRACTID, combos.get(0).getValue());
        } else {
            contractFilterColumn.setDefaultValue(null);
            // An empty combo list clears the selected contract, and loadData then leaves the
            // budget grid empty.
            this.getView().getPageCache().put(SELECTED_CONTRACTID, null);
        }
    }

    /**
     * Rebuilds the contract list for the selected project, or for all current projects when none
     * is selected. It does not change the selected contract or the default; setFilterColumnValue
     * does that in the search path.
     */
    protected void rebuildContractComboItems(CommonFilterColumn contractFilterColumn) {
        DynamicObject[] contracts = BusinessDataServiceHelper.load("pmct_outcontract",
                "billno, billname,createtime", new QFilter[]{getProjectFilter(), getContractStatusFilter()},
                "createtime desc");
        contracts = this.getMultiPartSettleConByOrgOrPro(contracts);
        List<ComboItem> combos = new ArrayList<>(contracts.length);
        Set<Object> contractIdSet = new HashSet<>(contracts.length);
        for (DynamicObject contract : contracts) {
            ComboItem item = new ComboItem();
            item.setId(String.valueOf(contract.getPkValue()));
            item.setCaption(new LocaleString(contract.getString("billno")));
            item.setValue(String.valueOf(contract.getPkValue()));
            contractIdSet.add(contract.getPkValue());
            combos.add(item);
        }
        contractFilterColumn.setComboItems(combos);
        this.getPageCache().put(CUR_ALL_CONTRACT_ID, JSON.toJSONString(contractIdSet));
    }

    /**
     * Only projects with the checked status are offered.
     */
    protected QFilter getProjectStatusFilter() {
        return new QFilter("status", "=", StatusEnum.CHECKED.getValue());
    }

    /**
     * Produces a single-project filter when a project is selected, otherwise a filter on every id
     * in CUR_ALL_PROJECT_ID.
     */
    protected QFilter getProjectFilter() {
        String projectId = this.getPageCache().get(SELECTED_PROJECTID);
        List<Long> projectIdList = getProjectByCacheString(projectId);
        return new QFilter("project", "in", projectIdList);
    }

    /**
     * Returns the union of the given contracts and the multi-part settlement contracts of the
     * current projects, reloaded by id and sorted by creation time, newest first. When the union
     * is empty, the given, empty, array is returned unchanged.
     */
    protected DynamicObject[] getMultiPartSettleConByOrgOrPro(DynamicObject[] contracts) {
        Set<Long> contractIds = new HashSet<>(16);
        // Ids are read through toString, so any numeric primary key type is turned into a Long.
        if (contracts.length > 0) {
            contractIds = Arrays.stream(contracts).map(it -> Long.parseLong(it.getPkValue().toString())).collect(Collectors.toSet());
        }
        String proIds = this.getPageCache().get(SELECTED_PROJECTID);
        //取缓存中当前全部权限项目
        List<Long> projectsByCacheString = getProjectByCacheString(proIds);
        DynamicObject[] contractsByMultiByPro = ContractHelper.getMultiPartSettleContracts(projectsByCacheString);
        if (contractsByMultiByPro != null && contractsByMultiByPro.length > 0) {
            Set<Long> contractIdsByMulti = Arrays.stream(contractsByMultiByPro).map(it -> Long.parseLong(it.getPkValue().toString())).collect(Collectors.toSet());
            contractIds.addAll(contractIdsByMulti);
        }
        if (contractIds.size() > 0) {
            contracts = BusinessDataServiceHelper.load("pmct_outcontract",
                    "billno, billname,createtime", new QFilter[]{new QFilter("id", "in", contractIds)},
                    "createtime desc");
        }
        return contracts;
    }

    /**
     * Parses ALL_PROJECT_ID, for example "[11, 12]" into 11 and 12. A missing value or "[]" gives
     * an empty list, so the "in" filter matches no contract.
     */
    protected QFilter getAllPermProjectFilter() {
        List<Long> projectIdList = new ArrayList<>();
        String allProjectIds = this.getPageCache().get(ALL_PROJECT_ID);
        if (allProjectIds != null && allProjectIds.length() > 2) {
            String subAllProjectIds = allProjectIds.substring(1, allProjectIds.length() - 1);
            String[] projects = subAllProjectIds.split(",");
            for (String project : projects) {
                projectIdList.add(Long.valueOf(project.trim()));
            }
        }
        return new QFilter("project", "in", projectIdList);
    }

    /**
     * Only contracts in the unchecked or checked status are offered.
     */
    protected QFilter getContractStatusFilter() {
        Set<String> billStatusSet = new HashSet<>(4);
        billStatusSet.add(StatusEnum.UNCHECKED.getValue());
        billStatusSet.add(StatusEnum.CHECKED.getValue());
        return new QFilter("billstatus", "in", billStatusSet);
    }

    /**
     * Returns the selected organization as a one-element list. With none selected, it returns
     * every id parsed from ALL_ORG_ID, for example "[100, 200]" into 100 and 200, or an empty list
     * when that is missing or "[]".
     */
    protected List<Long> getOrgsByCacheString(String orgIds) {
        List<Long> orgList = new ArrayList<>();
        String allOrgs = this.getPageCache().get(ALL_ORG_ID);
        if (StringUtils.isNotEmpty(orgIds)) {
            orgList.add(Long.valueOf(orgIds));
            return orgList;
        }
        if (StringUtils.isEmpty(orgIds) && allOrgs != null) {
            orgIds = allOrgs;
        }
        if (orgIds != null && orgIds.length() > 2) {
            String substring = orgIds.substring(1, orgIds.length() - 1);
            String[] orgs = substring.split(",");
            for (String org : orgs) {
                orgList.add(Long.valueOf(org.trim()));
            }
        }
        return orgList;
    }

    /**
     * Same parsing as getOrgsByCacheString, but for a selected project or the CUR_ALL_PROJECT_ID
     * set.
     */
    protected List<Long> getProjectByCacheString(String projectId) {
        List<Long> projectList = new ArrayList<>();
        String allProjectIds = this.getPageCache().get(CUR_ALL_PROJECT_ID);
        if (StringUtils.isNotEmpty(projectId)) {
            projectList.add(Long.parseLong(projectId));
            return projectList;
        }
        if (allProjectIds != null && allProjectIds.length() > 2) {
            String subAllProjectIds = allProjectIds.substring(1, allProjectIds.length() - 1);
            String[] projects = subAllProjectIds.split(",");
            for (String project : projects) {
                projectList.add(Long.valueOf(project.trim()));
            }
        }
        return projectList;
    }

    /**
     * When the chosen organization changes, stores it, rebuilds the project and contract combos,
     * and fixes their selections. The same organization chosen again changes nothing.
     */
    protected void resetOrgFilterColumn(FilterContainerSearchClickArgs args, List<Object> ids) {
        if ((ids == null) || ids.isEmpty()) {
            return;
        }
        String orgIdCache = this.getPageCache().get(SELECTED_ORGID);
        if (!StringUtils.equals(orgIdCache, ids.get(0).toString())) {
            this.getPageCache().put(SELECTED_ORGID, ids.get(0).toString());
            // The layout is assumed fixed: item 1 of the filter container is the common filter
            // grid, whose items 1 and 2 are the project and contract columns.
            FilterContainer filterContainer = (FilterContainer) this.getControl("filtercontainerap");
            FilterGridView filterGridView = (FilterGridView) filterContainer.getItems().get(1);
            List<Control> items = filterGridView.getItems();
            CommonFilterColumn proFilterColumn = (CommonFilterColumn) items.get(1);
            // The project list is rebuilt and its selection fixed first, because the contract
            // rebuild reads the selected project and CUR_ALL_PROJECT_ID.
            rebuildProjectComboItems(proFilterColumn);
            setFilterColumnValue(args, proFilterColumn, SELECTED_PROJECTID, PROJECT_FIELD_ID);

            CommonFilterColumn contFilterColumn = (CommonFilterColumn) items.get(2);
            rebuildContractComboItems(contFilterColumn);
            setFilterColumnValue(args, contFilterColumn, SELECTED_CONTRACTID, CONTRACT_FIELD_ID);
        }
    }

    /**
     * On a new project choice, stores it, rebuilds both dependent combos for the unchanged
     * organization, and then fixes the contract selection against the new contract list.
     */
    protected void resetProjectFilterColumn(FilterContainerSearchClickArgs args, List<Object> ids) {
        args.getSearchClickEvent().getFilterValue(PROJECT_FIELD_ID);
        if ((ids == null) || ids.isEmpty()) {
            return;
        }
        String projectIdCache = this.getPageCache().get(SELECTED_PROJECTID);
        if (!StringUtils.equals(projectIdCache, ids.get(0).toString())) {
            this.getPageCache().put(SELECTED_PROJECTID, ids.get(0).toString());
            FilterContainer filterContainer = (FilterContainer) this.getControl("filtercontainerap");
            FilterGridView filterGridView = (FilterGridView) filterContainer.getItems().get(1);
            List<Control> items = filterGridView.getItems();
            CommonFilterColumn proFilterColumn = (CommonFilterColumn) items.get(1);
            rebuildProjectComboItems(proFilterColumn);

            CommonFilterColumn contractFilterColumn = (CommonFilterColumn) items.get(2);
            rebuildContractComboItems(contractFilterColumn);
            setFilterColumnValue(args, contractFilterColumn, SELECTED_CONTRACTID, CONTRACT_FIELD_ID);
        }
    }

    /**
     * Keeps the cached selection when it is still in the combo list. Otherwise a contract column
     * falls back to its first item, while a project column is cleared. In each case the search
     * values and the column default are rewritten to match. For example, with contract items [c1,
     * c2] and c9 cached, c1 becomes selected.
     */
    private void setFilterColumnValue(FilterContainerSearchClickArgs args, CommonFilterColumn filterColumn,
                                      String selectedField, String filterFieldName) {
        List<ComboItem> comboItems = filterColumn.getComboItems();
        String selectFieldIdValue = this.getPageCache().get(selectedField);
        if ((!comboItems.isEmpty()) && StringUtils.isNotEmpty(selectFieldIdValue)) {
            ComboItem selectedComboItem = null;
            for (ComboItem comboItem : comboItems) {
                if (selectFieldIdValue != null && comboItem.getValue().equals(selectFieldIdValue)) {
                    selectedComboItem = comboItem;
                    break;
                }
            }
            // Only contract and project columns are handled here; another column name keeps its
            // cached value.
            if (selectedComboItem == null) {
                // 找不到时，合同默认选第一个，项目清空
                if (StringUtils.equals(filterFieldName, CONTRACT_FIELD_ID)) {
                    String curSelectedId = comboItems.get(0).getValue();
                    this.getPageCache().put(selectedField, curSelectedId);
                    resetFilterFieldValue(args, filterFieldName, curSelectedId);
                    filterColumn.setDefaultValue(curSelectedId);
                } else if (StringUtils.equals(filterFieldName, PROJECT_FIELD_ID)) {
                    this.getPageCache().put(selectedField, null);
                    resetFilterFieldValue(args, filterFieldName, "");
                    filterColumn.setDefaultValue(null);
                }
                return;
            }
            String curSelectedId = selectedComboItem.getValue();
            this.getPageCache().put(selectedField, curSelectedId);
            resetFilterFieldValue(args, filterFieldName, curSelectedId);
            filterColumn.setDefaultValue(curSelectedId);
            return;
        }
        // Nothing was selected but items exist: a contract column picks its first item, and a
        // project column stays unselected.
        if ((!comboItems.isEmpty()) && StringUtils.isEmpty(selectFieldIdValue)) {
            if (StringUtils.equals(filterFieldName, CONTRACT_FIELD_ID)) {
                String curSelectedId = comboItems.get(0).getValue();
                this.getPageCache().put(selectedField, curSelectedId);
                resetFilterFieldValue(args, filterFieldName, curSelectedId);
                filterColumn.setDefaultValue(curSelectedId);
            } else if (StringUtils.equals(filterFieldName, PROJECT_FIELD_ID)) {
                resetFilterFieldValue(args, filterFieldName, "");
                this.getPageCache().put(selectedField, selectFieldIdValue);
                filterColumn.setDefaultValue(null);
            }
            return;
        }
        // With no combo items at all, there is nothing to keep, so the selection is dropped.
        this.getPageCache().remove(selectedField);
    }

    /**
     * Rewrites the value of the named column inside the search event's custom filter list in
     * place, so the search that follows uses the replaced id. Only the first matching entry is
     * changed, and nothing happens when there is no custom filter list.
     */
    private void resetFilterFieldValue(FilterContainerSearchClickArgs args, String columnName, String fieldValue) {
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        List<Map<String, List<Object>>> customFiterList = filterValues.get("customfilter");
        if (customFiterList == null) {
            return;
        }
        for (int i = 0; i < customFiterList.size(); i++) {
            Map<String, List<Object>> customFiter = customFiterList.get(i);
            List<Object> fieldNames = customFiter.get("FieldName");
            if ((fieldNames == null) || fieldNames.isEmpty()) {
                continue;
            }
            if (StringUtils.equals(columnName, (String) fieldNames.get(0))) {
                List<Object> contractIdValues = customFiter.get("Value");
                contractIdValues.clear();
                contractIdValues.add(fieldValue);
                return;
            }
        }
    }

    /**
     * On a contract choice, rebuilds the project and contract combos for the current organization
     * and project, then stores the chosen contract. This runs even when the same contract is
     * chosen again.
     */
    protected void resetContractFilterColumn(FilterContainerSearchClickArgs args, List<Object> contractIds) {
        if ((contractIds == null) || contractIds.isEmpty()) {
            return;
        }
        FilterContainer filterContainer = (FilterContainer) this.getControl("filtercontainerap");
        FilterGridView filterGridView = (FilterGridView) filterContainer.getItems().get(1);
        List<Control> items = filterGridView.getItems();
        CommonFilterColumn proFilterColumn = (CommonFilterColumn) items.get(1);
        rebuildProjectComboItems(proFilterColumn);

        CommonFilterColumn contractFilterColumn = (CommonFilterColumn) items.get(2);
        rebuildContractComboItems(contractFilterColumn);

        this.getPageCache().put(SELECTED_CONTRACTID, contractIds.get(0).toString());
    }

    /**
     * Removes the organization and project conditions from the caller's list in place, so they
     * never reach the contract budget query.
     */
    private void rebuildContainerFilter(List<QFilter> qFilters) {
        Iterator<QFilter> iterator = qFilters.iterator();
        while (iterator.hasNext()) {
            QFilter filter = iterator.next();
            String property = filter.getProperty();
            if (StringUtils.equals(ORG_FIELD_ID, property)) {
                iterator.remove();
            } else if (StringUtils.equals(PROJECT_FIELD_ID, property)) {
                iterator.remove();
            }
        }
    }

    /**
     * Clears and hides the bill grid, then refills the budget grid from the contract budget
     * records that match the remaining filter conditions, in budget item sequence order. Budget
     * items whose usage record has no entries are left out.
     */
    protected void loadData(List<QFilter> qFilters) {
        this.getModel().deleteEntryData(PERFORMBILL_ENTRY);
        this.getView().setVisible(false, PERFORMBILL_ENTRY);
        this.getModel().deleteEntryData(BUDGETPERFORM_ENTRY);
        // With no conditions left, the budget grid is shown empty rather than listing every
        // contract budget.
        if (qFilters.isEmpty()) {
            this.getView().updateView(BUDGETPERFORM_ENTRY);
            return;
        }
        DynamicObjectCollection budgetPerformEntry = this.getModel().getEntryEntity(BUDGETPERFORM_ENTRY);
        DynamicObject[] contractBudgets = BusinessDataServiceHelper.load("pmbs_contractbudget",
                "budgetitem,budgetitem.project,budgetitem.currency,occupyamt,contractsubmitamt,contractauditamt,settlesubmitamt,settleauditamt,"
                        + "payapplysubmitamt,payapplyauditamt",
                qFilters.toArray(new QFilter[qFilters.size()]), "budgetitem.sequence asc");
        String contractId = this.getPageCache().get(SELECTED_CONTRACTID);
        if (StringUtils.isEmpty(contractId)) {
            return;
        }
        Set<Object> budgetItemIdSet = Arrays.stream(contractBudgets).
                map(obj -> obj.getDynamicObject("budgetitem").getPkValue())
                .collect(Collectors.toSet());
        // Usage records share their primary keys with the budget items, so they are loaded by the
        // budget item ids.
        DynamicObject[] budgetPerforms = BusinessDataServiceHelper.load("pmas_projectbudgetperform",
                "performentry", new QFilter[]{new QFilter("id", "in", budgetItemIdSet)});
        Set<Object> notDetailBudgetIdSet = new HashSet<>(budgetPerforms.length);
        for (DynamicObject budgetPerform : budgetPerforms) {
            DynamicObjectCollection performEntry = budgetPerform.getDynamicObjectCollection("performentry");
            // A usage record with no entries marks its budget item for skipping. A budget item
            // with no usage record at all is not marked, and its row is still shown.
            if (performEntry.isEmpty()) {
                notDetailBudgetIdSet.add(budgetPerform.getPkValue());
            }
        }
        if (contractBudgets.length > 0) {
            for (DynamicObject contractBudget : contractBudgets) {
                DynamicObject budgetItem = contractBudget.getDynamicObject("budgetitem");
                if (notDetailBudgetIdSet.contains(budgetItem.getPkValue())) {
                    continue;
                }
                DynamicObject budgetPerformEntryObj = budgetPerformEntry.addNew();
                // The row id is the contract budget's key, so each row stands for one contract
                // budget record.
                budgetPerformEntryObj.set("id", contractBudget.getPkValue());
                budgetPerformEntryObj.set("probudget", budgetItem);
                //预算项所属项目
                budgetPerformEntryObj.set("project", budgetItem.getDynamicObject("project"));
                //本合同预算占用金额（项目币）
                budgetPerformEntryObj.set("occupyamount", contractBudget.get("occupyamt"));
                //合同累计占用金额（含在途）
                budgetPerformEntryObj.set("contractsubmitamt", contractBudget.get("contractsubmitamt"));
                //合同已审核金额
                budgetPerformEntryObj.set("contractauditamt", contractBudget.get("contractauditamt"));
                //结算累计占用金额（含在途）
                budgetPerformEntryObj.set("settlesubmitamt", contractBudget.get("settlesubmitamt"));
                //结算已审核金额
                budgetPerformEntryObj.set("settleauditamt", contractBudget.get("settleauditamt"));
                //付款申请累计占用金额（含在途）
                budgetPerformEntryObj.set("applysubmitamt", contractBudget.get("payapplysubmitamt"));
                //付款申请已审核金额
                budgetPerformEntryObj.set("applyauditamt", contractBudget.get("payapplyauditamt"));
                //预算项币别
                DynamicObject currency = budgetItem.getDynamicObject("currency");
                // The budget item's currency is loaded in full only when it exists in bd_currency;
                // otherwise the column stays empty.
                if ((currency != null) && QueryServiceHelper.exists("bd_currency", currency.getPkValue())) {
                    currency = BusinessDataServiceHelper.loadSingle(currency.getPkValue(), "bd_currency");
                    budgetPerformEntryObj.set("budgetprocurrency", currency);
                }
            }
        }
        // Rows were added through addNew on the cached collection, so the cache and the view are
        // refreshed explicitly.
        this.getModel().updateEntryCache(budgetPerformEntry);
        this.getView().updateView(BUDGETPERFORM_ENTRY);
    }
}
