/*
 * Drives a budget execution monitoring list page: it builds org and project filter columns from
 * the current user's permissions, loads the chosen project's budget records into a budget tree
 * grid, lets the user drill from a leaf budget item into its contract budget rows and then into
 * single execution records, and exports the data to an .xls file. State passes between events
 * through the page cache. filterContainerInit stores the permitted org and project ids, and
 * filterContainerSearchClick stores the selected org. setFilter records the selected project
 * before loadData reads it, and the drill-down handlers keep toggle keys so a second click on the
 * same link closes the detail grid. loadData puts a synthetic total row with id "1" and pid "0"
 * first, and the totalling, tree and export code all rely on it.
 */
package kd.pmgt.pmbs.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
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
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectF7FilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectPermFilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectTeamPermissionHelper;
import kd.pmgt.pmbs.business.report.OutBudgetReportHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.PerformAmountTypeEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.param.PermCheckParam;
import kd.pmgt.pmbs.common.tree.Tree;
import kd.pmgt.pmbs.common.tree.TreeNode;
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
 * 预算执行监控表单插件
 */
public class BudgetPerformMonitorFormPlugin extends AbstractPmbsListPlugin implements BeforeFilterF7SelectListener, HyperLinkClickListener {
    /**
     * Used only to log failures while writing or closing the export workbook.
     */
    protected static final Log logger = LogFactory.getLog(BudgetPerformMonitorFormPlugin.class);

    /**
     * 预算币别标识
     */
    protected static final String BUDGETCURRENCY = "budgetcurrency";
    /**
     * 单据币别标识
     */
    protected static final String BILLCURRENCY = "billcurrency";
    /**
     * 执行明细标识
     */
    protected static final String PERFORMBILLENTRY = "performbillentry";
    /**
     * 预算明细标识
     */
    protected static final String BUDGETENTRY = "budgetentry";
    protected static final String ID_NAME = "id,name";
    protected static final String BOS_ORG = "bos_org";
    protected static final String ORG_FIELD_NAME = "org.id";
    protected static final String PROJECT_FIELD_ID = "project.id";
    protected static final String PROJECT_FIELD_NAME = "project.name";
    /**
     * Page cache key for the org combo items serialized as JSON, so buildOrgComboItems queries
     * permissions and bos_org at most once per page.
     */
    protected static final String CACHEKEY_ORGCOMBOITEMS = "orgcomboitems";
    /**
     * Page cache key for the org value chosen at the last search, stored as List.toString text
     * such as "[101]"; putOrgValuesInCache removes it first on every search.
     */
    protected static final String ORG_ID = "orgid";
    /**
     * Page cache key for every permitted org id as Set.toString text; getOrgsByCacheString falls
     * back to it when no org was chosen.
     */
    protected static final String ALL_ORG_ID = "allorgid";
    /**
     * Page cache key for the pk of the budget row whose detail grid is open; clicking that row's
     * link again closes the grid.
     */
    protected static final String CHECKBILLID = "checkbillid";
    /**
     * This key and the next hold the project picked in the filter;
     * removeOrgFilterAndUpdateProjectValue sets them, and loadData and buildTotalRow read them.
     */
    protected static final String PROJECTFILTERID = "projectfilterid";
    protected static final String PROJECTFILTERNAME = "projectfiltername";
    /**
     * Page cache key holding the comparison operator of the last QFilter seen; loadData only fills
     * the grid when it reads "=".
     */
    protected static final String FILTERNAME = "filftername";
    /**
     * Page cache key for the permitted project ids as Set.toString text, e.g. "[1001, 1002]",
     * checked before a project.id filter is kept.
     */
    protected static final String ALLPROJECTID = "allprojectid";

    /**
     * 导出列
     */
    private String[] columns = new String[]{
            "name",
            "budgetamount",
            "remindamt",
            "controlamt",
            "occupyamt",
            "performamt",
            "remainamt",
            "remainrate"
    };

    private String[] headers = null;

    /**
     * Page cache key for the last clicked amount link: the column key plus the row index, such as
     * "settlesubmitamt3". A repeat click hides the execution grid.
     */
    protected static final String AMOUNTRECORD = "amountrecord";
    /**
     * Page cache key for the contractid of the clicked contract row, which buildPerformBillEntry
     * compares each execution entry against.
     */
    protected static final String SELECTED_CONTRACTID = "selectedcontractid";

    /**
     * Page cache key for the pay direction. loadData writes it only when the paydirection page
     * parameter is present; buildBudgetEntry, checkBillHyperLinkClick and exportExcel read it, the
     * last through the same literal text.
     */
    protected static final String PAYDIRECTION = "payDirection";

    /**
     * Project status id excluded by getProjectStatusFilter, together with status 0.
     */
    protected static final Long FAILEDSTATUSID = 696208189016036352L;

    @Override
    public void registerListener(EventObject e) {
        // The F7 listener routes org and project pickers to beforeF7Select. All three grids share
        // hyperLinkClick, which tells them apart by field key.
        super.registerListener(e);
        FilterContainer filterContainer = (FilterContainer) this.getView().getControl("filtercontainerap");
        filterContainer.addBeforeF7SelectListener(this);

        EntryGrid performEntryGrid = this.getView().getControl(PERFORMBILLENTRY);
        performEntryGrid.addHyperClickListener(this);

        EntryGrid contPerformEntryGrid = this.getView().getControl("contperformentry");
        contPerformEntryGrid.addHyperClickListener(this);

        EntryGrid budgetEntryGrid = this.getView().getControl("budgetentry");
        budgetEntryGrid.addHyperClickListener(this);
    }

    /**
     * 过滤下拉过滤
     *
     * @param event BeforeFilterF7SelectEvent
     */
    public void beforeF7Select(BeforeFilterF7SelectEvent event) {
        // Both project.id and project.name pickers get the same permission filter; any other field
        // passes through unfiltered.
        if (StringUtils.equals(ORG_FIELD_NAME, event.getFieldName())) {
            beforeOrgSelect(event);
        } else if (StringUtils.equals(PROJECT_FIELD_ID, event.getFieldName())) {
            beforeProjectSelect(event);
        } else if (StringUtils.equals(PROJECT_FIELD_NAME, event.getFieldName())) {
            beforeProjectSelect(event);
        }
    }

    /**
     * 项目下拉过滤
     *
     * @param beforeF7SelectEvent
     */
    protected void beforeProjectSelect(BeforeFilterF7SelectEvent beforeF7SelectEvent) {
        Set<Long> projectIdSet = loadProjectPerm();
        // An empty permission set adds no id restriction at all, so the picker is then limited
        // only by its own defaults.
        if (projectIdSet.size() > 0) {
            QFilter projectIdFilter = new QFilter("id", "in", projectIdSet);
            beforeF7SelectEvent.getQfilters().add(projectIdFilter);
        }
    }

    /**
     * 过滤有权限组织和项目
     */
    protected Set<Long> loadProjectPerm() {
        // Project permission depends on the user, this form's entity id, the app id and the team
        // permission system parameter.
        long userId = RequestContext.get().getCurrUserId();
        String billFormId = getView().getEntityId();
        String appId = getView().getFormShowParameter().getAppId();
        boolean isTeamPerm = ProjectPermFilterHelper.getTeamPermSysParam();
        String orgIds = getPageCache().get(ORG_ID);
        List<Long> orgIdList = getOrgsByCacheString(orgIds);
        Set<Long> projectIds;
        // With no org chosen (cache missing, blank or "[]") the helper gets TRUE as its third
        // argument. orgIdList then holds every permitted org through the fallback in
        // getOrgsByCacheString.
        if (StringUtils.isBlank(orgIds) || StringUtils.equals("[]", orgIds)) {
            projectIds = ProjectTeamPermissionHelper.loadHasPermProjects(getProjectStatusFilter(), isTeamPerm, Boolean.TRUE, userId, orgIdList, appId, billFormId);
        } else {
            projectIds = ProjectTeamPermissionHelper.loadHasPermProjects(getProjectStatusFilter(), isTeamPerm, Boolean.FALSE, userId, orgIdList, appId, billFormId);
        }
        /**加入其他云中的项目有权限的项目*/
        Set<Long> otherCloudProjectIdList = ProjectF7FilterHelper.getOtherCloudProjectIdList(orgIdList);
        // Projects from other clouds for the same orgs are merged into the returned set. Callers
        // use this set as the F7 filter, as the combo source and as ALLPROJECTID.
        projectIds.addAll(otherCloudProjectIdList);
        return projectIds;
    }

    /**
     * 项目状态过滤
     */
    protected QFilter getProjectStatusFilter() {
        // Excludes projects whose prostatus is FAILEDSTATUSID or 0, and is applied to every
        // project permission lookup here.
        return new QFilter("prostatus", "!=", FAILEDSTATUSID)
                .and(new QFilter("prostatus", "!=", 0L));
    }


    /**
     * 获取组织下拉过滤条件
     */
    protected QFilter getOrgFilter() {
        // Restricts pmascreateorg to the chosen org ids, or to all permitted orgs when none is
        // chosen.
        String orgIds = getPageCache().get(ORG_ID);
        List<Long> orgIdList = getOrgsByCacheString(orgIds);
        return new QFilter("pmascreateorg", "in", orgIdList);
    }


    /**
     * 获取组织ID
     */
    protected List<Long> getOrgsByCacheString(String orgIds) {
        // Parses list text such as "[101, 102]" into ids. A null argument takes ALL_ORG_ID, or ""
        // when that is missing too.
        String allOrgs = getPageCache().get(ALL_ORG_ID);
        if (orgIds == null) {
            orgIds = allOrgs == null ? "" : allOrgs;
        }
        // Quotes are stripped so JSON-style text such as ["101","102"] parses the same as [101,
        // 102].
        if (orgIds.contains("\"")) {
            orgIds = orgIds.replace("\"", "");
        }
        List<Long> orgList = new ArrayList<>();
        // An explicit "[]" selection is widened to all permitted orgs when ALL_ORG_ID exists.
        if (StringUtils.equals("[]", orgIds) && allOrgs != null) {
            orgIds = getPageCache().get(ALL_ORG_ID);
        }
        // Text of two characters or fewer ("" or "[]") yields an empty list. Example: "[101, 102]"
        // becomes "101, 102", splits on commas, and each trimmed part gives 101 and 102. A
        // non-numeric part throws NumberFormatException.
        if (orgIds != null && orgIds.length() > 2) {
            orgIds = orgIds.substring(1, orgIds.length() - 1);
            String[] orgs = orgIds.split(",");
            for (String org : orgs) {
                orgList.add(Long.valueOf(org.trim()));
            }
        }
        return orgList;
    }

    /**
     * 业务组织下拉过滤
     *
     * @param beforeF7SelectEvent
     */
    protected void beforeOrgSelect(BeforeFilterF7SelectEvent beforeF7SelectEvent) {
        // Points the org picker at bos_org by id. Passing null to getOrgsByCacheString makes it
        // offer all permitted orgs from ALL_ORG_ID, not just the org chosen at the last search.
        beforeF7SelectEvent.setRefEntityId(BOS_ORG);
        beforeF7SelectEvent.setRefPropKey("id");
        beforeF7SelectEvent.getQfilters().add(new QFilter("id", "in", getOrgsByCacheString(null)));
    }


    /**
     * 初始化组织和项目过滤列
     *
     * @param args
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The org column must be built first: it writes ALL_ORG_ID, which loadProjectPerm reads
        // through getOrgsByCacheString while the project column is filled.
        super.filterContainerInit(args);
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        initOrgFilterColumn(filterColumnList);
        initProjectFilterColumn(filterColumnList);
    }


    /**
     * 初始化项目过滤列
     *
     * @param filterColumnList 过滤条件列表
     */
    protected void initProjectFilterColumn(List<FilterColumn> filterColumnList) {
        // Only the project.name column gets permission-based combo items; the cast expects that
        // column to be a CommonFilterColumn.
        for (FilterColumn filterColumn : filterColumnList) {
            String fieldName = filterColumn.getFieldName();
            if (StringUtils.equals(PROJECT_FIELD_NAME, fieldName)) {
                CommonFilterColumn projectFilterColumn = (CommonFilterColumn) filterColumn;
                setProjectComboItems(projectFilterColumn);
            }
        }
    }

    protected void setProjectComboItems(CommonFilterColumn projectFilterColumn) {
        // The permitted ids feed both the combo items and ALLPROJECTID.
        // removeOrgFilterAndUpdateProjectValue later uses ALLPROJECTID to accept or drop a
        // project.id filter.
        Set<Long> projectIds = loadProjectPerm();
        QFilter qFilter = new QFilter("id", "in", projectIds);
        List<ComboItem> projectComboItems = BuildCommonFilterList.buildComboItem("bd_project", qFilter);
        projectFilterColumn.setComboItems(projectComboItems);
        // Stored as Set.toString, e.g. "[1001, 1002]". It is rewritten on each search, after the
        // chosen org may have changed.
        getPageCache().put(ALLPROJECTID, projectIds.toString());

        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        // A projectId custom page parameter wins as the default and must be a Long. Otherwise the
        // first permitted project becomes the default, or there is none when the list is empty.
        Object projectId = parameter.getCustomParam("projectId");
        if (!StringUtils.isBlank(projectId)) {
            String projectPKStr = ((Long) projectId).toString();
            projectFilterColumn.setDefaultValue(projectPKStr);
        } else if (!projectComboItems.isEmpty()) {
            projectFilterColumn.setDefaultValue(projectComboItems.get(0).getValue());
        } else {
            projectFilterColumn.setDefaultValue(null);
        }
    }

    /**
     * 初始化组织过滤列
     *
     * @param filterColumnList 过滤条件列表
     */
    protected void initOrgFilterColumn(List<FilterColumn> filterColumnList) {
        // The new column goes in front of the common filters. ALL_ORG_ID is rebuilt from its combo
        // item ids only when the column is added; for example, items 101 and 102 give "[101, 102]"
        // in HashSet order.
        CommonFilterColumn orgColumn = buildOrgFilterColumn();
        if (!filterColumnList.contains(orgColumn)) {
            filterColumnList.add(0, orgColumn);
            Set<Long> hasPermOrgs = new HashSet<>();
            if (orgColumn.getComboItems() != null) {
                for (ComboItem item : orgColumn.getComboItems()) {
                    hasPermOrgs.add(Long.valueOf(item.getId()));
                }
            }
            getPageCache().put(ALL_ORG_ID, hasPermOrgs.toString());
        }
    }

    /**
     * 构建组织过滤列
     *
     * @return 组织列
     */
    protected CommonFilterColumn buildOrgFilterColumn() {
        // A single-select, optional enum column keyed and bound to org.id; its choices come from
        // buildOrgComboItems.
        CommonFilterColumn orgColumn = new CommonFilterColumn();
        orgColumn.setKey(ORG_FIELD_NAME);
        orgColumn.setCaption(new LocaleString(ResManager.loadKDString("业务单元", "BudgetPerformMonitorFormPlugin_8", "pmgt-pmbs-formplugin", new Object[0])));
        orgColumn.setFieldName(ORG_FIELD_NAME);
        orgColumn.setMustInput(false);
        orgColumn.setMulti(false);
        List<ComboItem> combos = buildOrgComboItems();
        orgColumn.setComboItems(combos);
        orgColumn.setType("enum");
        return orgColumn;
    }

    /**
     * 构建组织下拉项
     *
     * @return 组织列表值
     */
    protected List<ComboItem> buildOrgComboItems() {
        // A cached JSON list is returned as is, even an empty one, so permissions are read at most
        // once per page.
        String cacheString = getPageCache().get(CACHEKEY_ORGCOMBOITEMS);
        if (StringUtils.isNotBlank(cacheString)) {
            return SerializationUtils.fromJsonStringToList(cacheString, ComboItem.class);
        }

        List<ComboItem> combos = new ArrayList<>();
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // Permission is checked for the user, the app id (default pmsc), the budget perform entity
        // and a fixed permission item id.
        HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, this.getAppId(), "pmas_projectbudgetperform",
                "47150e89000000ac");
        List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
        boolean hasAllOrgPerm = permOrgResult.hasAllOrgPerm();
        DynamicObjectCollection col = null;
        // Full org permission lists every bos_org except id 0. Otherwise only the permitted ids
        // are loaded, and with neither the list stays empty.
        if (hasAllOrgPerm) {
            ORM orm1 = ORM.create();
            col = orm1.query(BOS_ORG, ID_NAME, new QFilter[]{new QFilter("id", "!=", 0L)});
        } else if (!hasPermOrgs.isEmpty()) {
            ORM orm2 = ORM.create();
            col = orm2.query(BOS_ORG, ID_NAME, new QFilter[]{new QFilter("id", "in", hasPermOrgs)});
        }
        if (col != null && !col.isEmpty()) {
            for (DynamicObject org : col) {
                if (org == null) {
                    continue;
                }
                ComboItem item = new ComboItem();
                // Id and value both hold the org pk as text; initOrgFilterColumn parses the id
                // back into ALL_ORG_ID.
                item.setId(String.valueOf(org.getPkValue()));
                item.setCaption(new LocaleString(org.getString("name")));
                item.setValue(String.valueOf(org.getPkValue()));
                combos.add(item);
            }
        }
        cacheString = SerializationUtils.toJsonString(combos);
        getPageCache().put(CACHEKEY_ORGCOMBOITEMS, cacheString);
        return combos;
    }

    /**
     * 获取应用标识
     */
    protected String getAppId() {
        // Falls back to pmsc when the page was opened without an app id.
        String appId = this.getView().getFormShowParameter().getAppId();
        return appId == null ? "pmsc" : appId;
    }

    /**
     * 重设置过滤查询项
     *
     * @param args FilterContainerSearchClickArgs
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // Order matters: the chosen org must be in ORG_ID before the project column is rebuilt,
        // because loadProjectPerm limits projects to that org.
        putOrgValuesInCache(args);
        rebuildProjectFilterColumn();
        super.filterContainerSearchClick(args);
    }


    /**
     * 重新构建项目过滤项
     */
    protected void rebuildProjectFilterColumn() {
        FilterContainer filterContainer = this.getControl("filtercontainerap");
        // Relies on the filter container's second item being the grid view of common filter
        // columns; every item there is cast to CommonFilterColumn.
        FilterGridView filterGridView = (FilterGridView) filterContainer.getItems().get(1);
        List<Control> items = filterGridView.getItems();
        for (Control item : items) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) item;
            String fieldName = commonFilterColumn.getFieldName();
            if (StringUtils.equals(fieldName, PROJECT_FIELD_NAME)) {
                setProjectComboItems(commonFilterColumn);
            }
        }
    }


    /**
     * 放组织到缓存
     *
     * @param args searchClickArgs
     */
    protected void putOrgValuesInCache(FilterContainerSearchClickArgs args) {
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        // Only the first custom filter on org.id that has a value is cached, in List.toString
        // form. A search with no org value clears ORG_ID.
        getPageCache().remove(ORG_ID);
        List<Map<String, List<Object>>> customFiterList = filterValues.get("customfilter");
        // No custom filters means no org is cached, so later lookups fall back to all permitted
        // orgs.
        if (customFiterList == null) {
            return;
        }
        for (int i = 0; i < customFiterList.size(); i++) {
            Map<String, List<Object>> customFiter = customFiterList.get(i);
            List<Object> fieldNames = customFiter.get("FieldName");
            if (fieldNames == null || fieldNames.isEmpty()) {
                continue;
            }
            if (!StringUtils.equals(ORG_FIELD_NAME, (String) fieldNames.get(0))) {
                continue;
            }
            List<Object> orgIds = customFiter.get("Value");
            if (orgIds == null || orgIds.isEmpty()) {
                continue;
            }
            // For example, a Value list holding 101 is stored as "[101]", which
            // getOrgsByCacheString turns back into [101].
            getPageCache().put(ORG_ID, orgIds.toString());
            return;
        }
    }


    @Override
    public void setFilter(SetFilterEvent e) {
        // Project filters are read into the cache before loadData, which needs PROJECTFILTERID and
        // PROJECTFILTERNAME for the org check and the total row title.
        removeOrgFilterAndUpdateProjectValue(e);
        List<QFilter> qFilters = e.getQFilters();
        // loadData removes org.id and org.name filters from this list and adds a sourcetype filter
        // before super.setFilter runs with it.
        loadData(qFilters);
        super.setFilter(e);
    }


    /**
     * 加载数据
     *
     * @param qFilters
     */
    protected void loadData(List<QFilter> qFilters) {
        // Each load starts clean: execution rows and the open-row key are cleared and both detail
        // grids are hidden, so no drill-down from the previous search stays visible.
        getModel().deleteEntryData(PERFORMBILLENTRY);
        getPageCache().remove(CHECKBILLID);
        getView().setVisible(Boolean.FALSE, new String[]{"contperformentry", PERFORMBILLENTRY});
        String payDirection = (String) getView().getFormShowParameter().getCustomParam("paydirection");
        // OUT direction hides the income columns; any other value, including a missing parameter,
        // hides the pay-side columns.
        if (StringUtils.equals(payDirection, BudgetSourceTypeEnum.OUT.getValue())) {
            getView().setVisible(Boolean.FALSE, new String[]{"incomeamount", "remainincomeamt", "actualinrate"});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"remindamt", "controlamt", "performamt", "actualpayamount", "remainamt", "remainrate"});
        }
        // The budget grid is cleared even when no filters arrive, and then it stays empty.
        getModel().deleteEntryData(BUDGETENTRY);
        if (!qFilters.isEmpty()) {
            List<Long> orgList = new ArrayList<>(16);
            Iterator<QFilter> iterator = qFilters.iterator();
            // FILTERNAME ends up holding the operator of the last filter in the list. Org filters
            // are taken out and their values kept in orgList. An ArrayList value is used directly
            // as orgList; any other value is parsed as one id, e.g. "101" gives [101].
            while (iterator.hasNext()) {
                QFilter filter = iterator.next();
                String cp = filter.getCP();
                getPageCache().put(FILTERNAME, cp);
                String property = filter.getProperty();
                if (StringUtils.equals(ORG_FIELD_NAME, property) || StringUtils.equals("org.name", property)) {
                    iterator.remove();
                    if (filter.getValue() instanceof ArrayList) {
                        orgList = (List<Long>) filter.getValue();
                    } else {
                        orgList.add(Long.parseLong(filter.getValue().toString()));
                    }
                }
            }
            // 顺序加载
            DynamicObjectCollection budgetEntryEntity = getModel().getEntryEntity(BUDGETENTRY);
            String cpName = getPageCache().get(FILTERNAME);
            // Only an "=" comparison loads rows; any other operator leaves the budget grid empty
            // apart from the view refresh.
            if (cpName.equals("=")) {
                DynamicObject[] budgets = null;
                // With a paydirection parameter, the value is cached in PAYDIRECTION and used as
                // the sourcetype. Without one, the OUT source type is queried and PAYDIRECTION
                // keeps whatever value the cache already held.
                if (payDirection != null) {
                    getPageCache().put(PAYDIRECTION, payDirection);
                    qFilters.add(new QFilter("sourcetype", "=", payDirection));
                    budgets = BusinessDataServiceHelper.load("pmas_projectbudgetperform", "name, description, siamount, viamount, budgetamount, vichangeamount, budgetitem, sourcetype, project, parent, currency, sequence, remindrate, controlrate, remainrate, remindamt, controlamt, preoccupyamt, occupyamt, performamt, remainamt, contcurrency, org, contractcurrency,actualamt",
                            qFilters.toArray(new QFilter[qFilters.size()]), "sequence asc");
                } else {
                    qFilters.add(new QFilter("sourcetype", "=", BudgetSourceTypeEnum.OUT.getValue()));
                    budgets = BusinessDataServiceHelper.load("pmas_projectbudgetperform", "name, description, siamount, viamount, budgetamount, vichangeamount, budgetitem, sourcetype, project, parent, currency, sequence, remindrate, controlrate, remainrate, remindamt, controlamt, preoccupyamt, occupyamt, performamt, remainamt, contcurrency, org, contractcurrency,actualamt",
                            qFilters.toArray(new QFilter[qFilters.size()]), "sequence asc");
                }

                String projectId = getPageCache().get(PROJECTFILTERID);
                // When both a project and orgs are selected, the orgs must overlap the project's
                // approval orgs. Example: orgList [101] against approval orgs 200 to 204 ends up
                // empty, so budgets is cleared and no rows load. Without an approval record the
                // check is skipped.
                if (StringUtils.isNotEmpty(projectId) && !orgList.isEmpty()) {
                    DynamicObject project = BusinessDataServiceHelper.loadSingle("bd_project", ID_NAME, new QFilter[]{new QFilter("id", "=", Long.parseLong(projectId))});
                    DynamicObject proApp = BusinessDataServiceHelper.loadSingle("pmas_pro_approval", String.join(",", "org", "department", "syscreateorg", "accountorg", "createorg"),
                            new QFilter[]{new QFilter("pro", "=", project.getPkValue())});
                    if (proApp != null) {
                        // Each of the five org references must be set; their pks are parsed to
                        // longs for the comparison.
                        List<Long> projectOrgList = Arrays.asList(
                                Long.parseLong(proApp.getDynamicObject("org").getPkValue().toString()),
                                Long.parseLong(proApp.getDynamicObject("department").getPkValue().toString()),
                                Long.parseLong(proApp.getDynamicObject("syscreateorg").getPkValue().toString()),
                                Long.parseLong(proApp.getDynamicObject("accountorg").getPkValue().toString()),
                                Long.parseLong(proApp.getDynamicObject("createorg").getPkValue().toString())
                        );
                        // retainAll keeps only those selected orgs that appear among the project's
                        // approval orgs.
                        orgList.retainAll(projectOrgList);
                        if (orgList.isEmpty()) {
                            budgets = null;
                        }
                    }
                }
                if (budgets != null && budgets.length > 0) {
                    // The total row goes in first so it sits at index 0. mergeBudgetEntryDataToRow
                    // writes sums there, buildTree skips it, and exportExcel reads its title.
                    DynamicObject firstRow = buildTotalRow(budgetEntryEntity);
                    budgetEntryEntity.add(firstRow);

                    // Ancestors are fetched only to learn which ids are parents. Parents among the
                    // rows then get no checkbill link.
                    DynamicObject[] totalBudgets = findAllBudgets(budgets, null);
                    Set<Long> parentIdSet = getAllParents(totalBudgets);
                    DynamicObjectType dt = budgetEntryEntity.getDynamicObjectType();
                    // Only the queried budgets become rows, in their sequence order.
                    for (DynamicObject budget : budgets) {
                        budgetEntryEntity.add(buildBudgetEntry(budget, dt, parentIdSet));
                    }
                    // The total row takes the currency of the first budget row, index 1.
                    firstRow.set(BUDGETCURRENCY, budgetEntryEntity.get(1).get(BUDGETCURRENCY));
                }
                // Runs even when no budgets were found; with an empty grid it returns at once.
                mergeBudgetEntryDataToRow(budgetEntryEntity);
                getModel().updateEntryCache(budgetEntryEntity);
            }
        }
        // Refreshes the grid on every path, including the empty ones.
        getView().updateView(BUDGETENTRY);
    }


    protected DynamicObject buildTotalRow(DynamicObjectCollection budgetEntryEntity) {
        // id "1" and pid "0" mark the synthetic row: totalling skips that id, and buildTree starts
        // after index 0.
        DynamicObject firstRow = new DynamicObject(budgetEntryEntity.getDynamicObjectType());
        firstRow.set("id", "1");
        firstRow.set("pid", "0");
        firstRow.set("name", ResManager.loadKDString("总预算", "BudgetPerformMonitorFormPlugin_9", "pmgt-pmbs-formplugin", new Object[0]));

        String projectId = getPageCache().get(PROJECTFILTERID);
        String projectName = getPageCache().get(PROJECTFILTERNAME);
        // The title prefers the cached project name, then the name loaded for the cached project
        // id, and otherwise keeps the plain default text.
        if (projectName != null) {
            firstRow.set("name", String.format(ResManager.loadKDString("%s总预算", "BudgetPerformMonitorFormPlugin_10", "pmgt-pmbs-formplugin", new Object[0]), projectName));
        } else if (projectId != null) {
            DynamicObject[] project = BusinessDataServiceHelper.load("bd_project", ID_NAME, new QFilter[]{new QFilter("id", "=", Long.parseLong(projectId))});
            if (project != null && project.length > 0) {
                firstRow.set("name", String.format(ResManager.loadKDString("%s总预算", "BudgetPerformMonitorFormPlugin_10", "pmgt-pmbs-formplugin", new Object[0]), project[0].getString("name")));
            }
        }
        return firstRow;
    }

    /**
     * 统计金额数值存在顶层
     *
     * @param budgetEntryEntity 预算明细数据
     */
    protected void mergeBudgetEntryDataToRow(DynamicObjectCollection budgetEntryEntity) {
        // Nothing to total when the grid is empty.
        if (budgetEntryEntity.isEmpty()) {
            return;
        }
        BigDecimal totalBudgetAmt = BigDecimal.ZERO;
        BigDecimal totalPreOccupyAmt = BigDecimal.ZERO;
        BigDecimal totalOccupyAmt = BigDecimal.ZERO;
        BigDecimal totalPerformAmt = BigDecimal.ZERO;
        BigDecimal totalRemainAmt = BigDecimal.ZERO;
        BigDecimal totalActualPayAmt = BigDecimal.ZERO;
        BigDecimal totalActualIncomeAmt = BigDecimal.ZERO;
        BigDecimal totalRemainActualIncomeAmt = BigDecimal.ZERO;
        for (DynamicObject rowEntity : budgetEntryEntity) {
            // Only top-level rows with pid "0" are summed; the total row itself is excluded by its
            // id "1".
            if (StringUtils.equals(rowEntity.getString("pid"), "0") && !StringUtils.equals(rowEntity.getString("id"), "1")) {
                totalBudgetAmt = totalBudgetAmt.add(rowEntity.getBigDecimal("budgetamount"));
                totalPreOccupyAmt = totalPreOccupyAmt.add(rowEntity.getBigDecimal("preoccupyamt"));
                totalOccupyAmt = totalOccupyAmt.add(rowEntity.getBigDecimal("occupyamt"));
                totalPerformAmt = totalPerformAmt.add(rowEntity.getBigDecimal("performamt"));
                totalRemainAmt = totalRemainAmt.add(rowEntity.getBigDecimal("remainamt"));
                totalActualPayAmt = totalActualPayAmt.add(rowEntity.getBigDecimal("actualpayamount"));
                totalActualIncomeAmt = totalActualIncomeAmt.add(rowEntity.getBigDecimal("incomeamount"));
                totalRemainActualIncomeAmt = totalRemainActualIncomeAmt.add(rowEntity.getBigDecimal("remainincomeamt"));
            }
        }

        // The sums land on row 0, which loadData fills with the total row before calling this.
        DynamicObject firstEntry = budgetEntryEntity.get(0);
        firstEntry.set("budgetamount", totalBudgetAmt);
        firstEntry.set("preoccupyamt", totalPreOccupyAmt);
        firstEntry.set("occupyamt", totalOccupyAmt);
        firstEntry.set("performamt", totalPerformAmt);
        firstEntry.set("remainamt", totalRemainAmt);
        firstEntry.set("actualpayamount", totalActualPayAmt);
        firstEntry.set("incomeamount", totalActualIncomeAmt);
        firstEntry.set("remainincomeamt", totalRemainActualIncomeAmt);
        BigDecimal remainRate = BigDecimal.ZERO;
        BigDecimal actualInRate = BigDecimal.ZERO;
        // Rates use 10 decimal places, HALF_UP. Example: top rows with budgets 100 and 50 and
        // remaining amounts 30 and 20 give totals 150 and 50, and remainrate 50/150 =
        // 0.3333333333. A zero total budget leaves both rates at 0.
        if (totalBudgetAmt.compareTo(BigDecimal.ZERO) != 0) {
            remainRate = totalRemainAmt.divide(totalBudgetAmt, 10, RoundingMode.HALF_UP);
            actualInRate = totalActualIncomeAmt.divide(totalBudgetAmt, 10, RoundingMode.HALF_UP);
        }
        firstEntry.set("remainrate", remainRate);
        firstEntry.set("actualinrate", actualInRate);
    }

    /**
     * Collects every non-zero parent id among the given budgets; a budget whose id is in the set
     * has children. Example: A (parent B) and B (parent 0) give {B}.
     */
    protected Set<Long> getAllParents(DynamicObject[] totalBudgets) {
        Set<Long> parentIdSet = new HashSet<>(16);
        for (DynamicObject budget : totalBudgets) {
            long parentId = budget.getLong("parent");
            if (budget.get("parent") != null && parentId != 0) {
                parentIdSet.add(parentId);
            }
        }
        return parentIdSet;
    }

    /**
     * 根据查询到的预算列表查询未查询的上级节点
     *
     * @param budgets  预算节点
     * @param loadIdSet 已加载id
     * @return 包含全部上级节点的预算列表
     */
    protected DynamicObject[] findAllBudgets(DynamicObject[] budgets, Set<Long> loadIdSet) {
        // Recursion walks up one tree level per call. Example: A with parent B loaded alone
        // fetches B; if B's parent C is absent, the next call fetches C; when C has parent 0 the
        // call returns [A, B, C]. Seen ids stay in loadIdSet, so a parent id that loads nothing is
        // not queried again and the recursion ends.
        if (loadIdSet == null) {
            loadIdSet = new HashSet<>(budgets.length);
        }
        Set<Long> parentIdSet = new HashSet<>(budgets.length);
        for (DynamicObject budget : budgets) {
            long parentId = budget.getLong("parent");
            if (budget.get("parent") != null && parentId != 0) {
                parentIdSet.add(parentId);
            }
            loadIdSet.add(budget.getLong("id"));
        }
        // Parents already in hand are dropped, so only absent ancestors are queried, in one batch
        // per level.
        parentIdSet.removeAll(loadIdSet);
        if (!parentIdSet.isEmpty()) {
            DynamicObject[] parentBudgets = BusinessDataServiceHelper.load("pmas_projectbudgetperform", "name, description, siamount, viamount, budgetamount, vichangeamount, budgetitem, sourcetype, project, parent, currency, sequence, remindrate, controlrate, remainrate, remindamt, controlamt, preoccupyamt, occupyamt, performamt, remainamt, contcurrency, org, contractcurrency",
                    new QFilter[]{new QFilter("id", "in", parentIdSet)});
            // Loaded parents are appended after the given budgets, which keep their original order
            // at the front.
            DynamicObject[] totalBudgets = new DynamicObject[budgets.length + parentBudgets.length];
            System.arraycopy(budgets, 0, totalBudgets, 0, budgets.length);
            System.arraycopy(parentBudgets, 0, totalBudgets, budgets.length, parentBudgets.length);
            return findAllBudgets(totalBudgets, loadIdSet);
        }
        return budgets;
    }

    /**
     * Maps one budget record to a grid row: the pid comes from the parent reference, the amounts
     * are copied, and the remaining figures for the cached direction are computed.
     */
    protected DynamicObject buildBudgetEntry(DynamicObject budget, DynamicObjectType dt, Set<Long> parentIdSet) {
        DynamicObject budgetEntry = new DynamicObject(dt);
        String payDirection = getPageCache().get(PAYDIRECTION);
        budgetEntry.set("id", budget.getPkValue());
        if (budget.get("parent") != null) {
            budgetEntry.set("pid", budget.getLong("parent"));
        }
        budgetEntry.set("name", budget.get("name"));
        BigDecimal budgetAmount = budget.getBigDecimal("budgetamount");
        budgetEntry.set("budgetamount", budgetAmount);
        budgetEntry.set("remindamt", budget.get("remindamt"));
        budgetEntry.set("controlamt", budget.get("controlamt"));
        budgetEntry.set("preoccupyamt", budget.get("preoccupyamt"));
        budgetEntry.set("occupyamt", budget.get("occupyamt"));
        budgetEntry.set("performamt", budget.get("performamt"));
        // OUT direction: remaining = budget − occupied and remainrate = remaining / budget.
        // Example: budget 200 and occupied 50 give 150 and 0.75. A zero budget leaves the rate
        // unset.
        if (StringUtils.equals(payDirection, BudgetSourceTypeEnum.OUT.getValue())) {
            budgetEntry.set("actualpayamount", budget.getBigDecimal("actualamt"));
            BigDecimal remainAmt = budgetAmount.subtract(budget.getBigDecimal("occupyamt"));
            budgetEntry.set("remainamt", remainAmt);
            if (budgetAmount.compareTo(BigDecimal.ZERO) != 0) {
                budgetEntry.set("remainrate", remainAmt.divide(budgetAmount, 10,
                        RoundingMode.HALF_UP));
            }
        } else {
            // Income direction: the actual amount shows as income, remaining income = budget −
            // actual, and actualinrate = actual / budget. Example: budget 200 and actual 80 give
            // 120 and 0.4. A zero budget leaves the rate unset.
            BigDecimal actualAmt = budget.getBigDecimal("actualamt");
            budgetEntry.set("incomeamount", actualAmt);
            budgetEntry.set("remainincomeamt", budgetAmount.subtract(actualAmt));
            if (budgetAmount.compareTo(BigDecimal.ZERO) != 0) {
                budgetEntry.set("actualinrate", actualAmt.divide(budgetAmount, 10,
                        RoundingMode.HALF_UP));
            }
        }
        budgetEntry.set(BUDGETCURRENCY, budget.get("currency"));
        // Only rows with no children get the checkbill link text. exportExcel also uses that text
        // to pick leaf rows for its detail sheets.
        if (!parentIdSet.contains(budget.getLong("id"))) {
            budgetEntry.set("checkbill", ResManager.loadKDString("查看单据", "BudgetPerformMonitorFormPlugin_11", "pmgt-pmbs-formplugin", new Object[0]));
        }
        return budgetEntry;
    }

    /**
     * 移除组织条件并找到对应的项目
     *
     * @param e setfilterEvent
     */
    protected void removeOrgFilterAndUpdateProjectValue(SetFilterEvent e) {
        // Project keys are cleared first so a search without a project does not reuse the previous
        // one.
        getPageCache().remove(PROJECTFILTERID);
        getPageCache().remove(PROJECTFILTERNAME);
        List<QFilter> qFilters = e.getQFilters();
        Iterator<QFilter> iterator = qFilters.iterator();
        while (iterator.hasNext()) {
            QFilter filter = iterator.next();
            String cp = filter.getCP();
            // The operator of each filter is cached; loadData overwrites it again in its own pass.
            getPageCache().put(FILTERNAME, cp);
            String property = filter.getProperty();
            // Only project.id filters decide PROJECTFILTERID; a blank value is left in the list
            // untouched.
            if (StringUtils.equals(PROJECT_FIELD_ID, property)) {
                Object projectId = filter.getValue();
                String projectStr = projectId == null ? "" : projectId.toString();
                if (!projectStr.trim().isEmpty()) {
                    String allProjectId = getPageCache().get(ALLPROJECTID);
                    // A project.id filter is kept only when its text occurs in the cached
                    // ALLPROJECTID text. Otherwise it is removed from the list and PROJECTFILTERID
                    // stays unset.
                    if (allProjectId != null && allProjectId.contains(projectStr)) {
                        getPageCache().put(PROJECTFILTERID, projectStr);
                    } else {
                        iterator.remove();
                    }
                }
            } else if (StringUtils.equals(PROJECT_FIELD_ID, property) || StringUtils.equals(PROJECT_FIELD_NAME, property)) {
                // A project.name filter's non-blank value becomes PROJECTFILTERNAME, which
                // buildTotalRow uses for the total row title.
                Object projectName = filter.getValue();
                String proName = projectName == null ? null : projectName.toString();
                if (proName != null && !proName.trim().isEmpty()) {
                    getPageCache().put(PROJECTFILTERNAME, proName);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Export runs after the exportexcel operation completes.
        if (StringUtils.equals(operateKey, "exportexcel")) {
            exportExcel();
        }
    }

    /**
     * Sheet titles are computed once and kept for the plugin instance.
     */
    private String[] sheets = null;

    private String[] getSheets() {
        if (sheets == null) {
            // An "isNew" cache value of true gives one sheet title, otherwise three. exportExcel
            // pairs titles with data lists by index, so with one title only the budget item list
            // is written.
            String isNew = getPageCache().get("isNew");
            if (StringUtils.isNotEmpty(isNew) && Boolean.parseBoolean(isNew)) {
                sheets = new String[]{
                        ResManager.loadKDString("预算执行监控数据", "BudgetPerformMonitorFormPlugin_41", "pmgt-pmbs-formplugin", new Object[0])
                };
            } else {
                sheets = new String[]{
                        ResManager.loadKDString("预算执行监控数据", "BudgetPerformMonitorFormPlugin_41", "pmgt-pmbs-formplugin", new Object[0]),
                        ResManager.loadKDString("合同预算数据", "BudgetPerformMonitorFormPlugin_36", "pmgt-pmbs-formplugin", new Object[0]),
                        ResManager.loadKDString("预算项执行记录", "BudgetPerformMonitorFormPlugin_37", "pmgt-pmbs-formplugin", new Object[0])
                };
            }
        }
        return sheets;
    }

    /**
     * 前端导出
     */
    protected void exportExcel() {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(BUDGETENTRY);
        // Fewer than two rows means only the total row or nothing, so there is no data to export.
        if (entryEntity == null || entryEntity.size() < 2) {
            this.getView().showTipNotification(ResManager.loadKDString("导出数据为空。", "BudgetPerformMonitorFormPlugin_12", "pmgt-pmbs-formplugin", new Object[0]));
            return;
        }

        String firstRowName = entryEntity.get(0).getString("name");
        // The project name is the total row title minus its last three characters, the suffix
        // buildTotalRow adds. Titles of three characters or fewer use the default project text.
        String projectName = firstRowName != null && firstRowName.length() > 3 ? firstRowName.substring(0, firstRowName.length() - 3)
                : ResManager.loadKDString("项目", "BudgetPerformMonitorFormPlugin_14", "pmgt-pmbs-formplugin", new Object[0]);
        String fileName;
        // PAYDIRECTION chooses the outgoing or incoming file name; a missing value gives the
        // incoming one.
        String payDirection = getPageCache().get("payDirection");
        if (StringUtils.equals(payDirection, BudgetSourceTypeEnum.OUT.getValue())) {
            fileName = String.format(ResManager.loadKDString("%s支出预算执行监控.xls", "BudgetPerformMonitorFormPlugin_38", "pmgt-pmbs-formplugin", new Object[0]), projectName);
        } else {
            fileName = String.format(ResManager.loadKDString("%s收入预算执行监控.xls", "BudgetPerformMonitorFormPlugin_39", "pmgt-pmbs-formplugin", new Object[0]), projectName);
        }
        HSSFWorkbook wb = new HSSFWorkbook();
        String[] sheets = getSheets();
        List<String[]> headerList = new ArrayList<>();
        List<String[]> columnList = new ArrayList<>();
        List<JSONArray> jsonDataList = new ArrayList<>();
        // Fills three parallel lists in order: budget items, contract budgets, then execution
        // records.
        initProBudgetExcelData(headerList, columnList, jsonDataList);

        // Each title at index i is written with the header, column keys and data at the same
        // index.
        for (int i = 0; i < sheets.length; i++) {
            fillSheet(sheets[i], headerList.get(i), columnList.get(i), jsonDataList.get(i), wb);
        }
        // Write and close errors are only logged; the bytes written so far are still saved and
        // offered for download.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            wb.write(os);
        } catch (IOException e) {
            logger.error(e);
        } finally {
            if (wb != null) {
                try {
                    wb.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
        byte[] content = os.toByteArray();
        InputStream in = new ByteArrayInputStream(content);
        // The bytes go to the temporary file cache, which returns the download URL.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, in, 5000);
        // A permission check parameter is registered for the URL with this form id, the app id and
        // the permission item before the download starts.
        PermCheckParam permCheckParam = new PermCheckParam(url, this.getFormId(), this.getView().getFormShowParameter().getAppId(),
                "47150e89000000ac");
        CheckPermissionHelper.setFileUrlPermCheckParam(permCheckParam);
        this.getView().download(url);
        this.getView().showSuccessNotification(ResManager.loadKDString("导出成功。", "BudgetPerformMonitorFormPlugin_17", "pmgt-pmbs-formplugin", new Object[0]), 2000);
    }

    /**
     * Entity id used for the export file permission check.
     */
    public String getFormId() {
        return "pmas_projectbudgetperform";
    }


    /******************************** 初始化Excel数据 ******************************/
    /**
     * 预算项表头唯一标志
     */
    private String[] proBudgetColumnKeys = new String[]{
            "name",
            "budgetamount",
            "remindamt",
            "controlamt",
            "occupyamt",
            "performamt",
            "actualpayamount",
            "remainamt",
            "remainrate"
    };

    /**
     * 预算项表头名称
     */
    private String[] proBudgetHeaders = new String[]{
            ResManager.loadKDString("预算项名称", "BudgetPerformMonitorFormPlugin_0", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("预算金额", "BudgetPerformMonitorFormPlugin_1", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("提醒限额", "BudgetPerformMonitorFormPlugin_2", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("强控限额", "BudgetPerformMonitorFormPlugin_3", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("已占用金额", "BudgetPerformMonitorFormPlugin_4", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("已付款申请金额", "BudgetPerformMonitorFormPlugin_18", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("实付金额", "BudgetPerformMonitorFormPlugin_19", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("剩余金额", "BudgetPerformMonitorFormPlugin_6", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("剩余比例（%）", "BudgetPerformMonitorFormPlugin_40", "pmgt-pmbs-formplugin", new Object[0])
    };

    /**
     * 合同预算表头唯一标志
     */
    private String[] contBudgetColumnKeys = new String[]{
            "name",
            "contbillno",
            "contbillname",
            "contbillstatus",
            "occupyamount",
            "contractsubmitamt",
            "settlesubmitamt",
            "applysubmitamt",
            "paysubmitamt"
    };

    /**
     * 合同预算表头名称
     */
    private String[] contBudgetHeaders = new String[]{
            ResManager.loadKDString("预算项名称", "BudgetPerformMonitorFormPlugin_0", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("合同编码", "BudgetPerformMonitorFormPlugin_20", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("合同名称", "BudgetPerformMonitorFormPlugin_21", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("单据状态", "BudgetPerformMonitorFormPlugin_22", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("本合同已占用预算金额", "BudgetPerformMonitorFormPlugin_23", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("合同累计预算占用金额（含在途）①", "BudgetPerformMonitorFormPlugin_24", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("结算累计预算占用金额（含在途）②", "BudgetPerformMonitorFormPlugin_25", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("付款申请累计预算占用金额（含在途）③", "BudgetPerformMonitorFormPlugin_26", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("实付累计预算占用金额（含在途）④", "BudgetPerformMonitorFormPlugin_27", "pmgt-pmbs-formplugin", new Object[0])
    };

    /**
     * 预算项执行记录表头唯一标志
     */
    private String[] budgetRecordColumnKeys = new String[]{
            "name",
            "contbillno",
            "contbillname",
            "billtype",
            "billno",
            "billname",
            "billamt",
            "billstatus",
            "billcreator",
            "billcreatedate",
            "billauditor",
            "billauditdate"
    };

    /**
     * 预算项执行记录表头名称
     */
    private String[] budgetRecordHeaders = new String[]{
            ResManager.loadKDString("预算项名称", "BudgetPerformMonitorFormPlugin_0", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("合同编码", "BudgetPerformMonitorFormPlugin_20", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("合同名称", "BudgetPerformMonitorFormPlugin_21", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("业务单据类型", "BudgetPerformMonitorFormPlugin_28", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("单据编码", "BudgetPerformMonitorFormPlugin_29", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("单据名称", "BudgetPerformMonitorFormPlugin_30", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("含税金额（项目币）", "BudgetPerformMonitorFormPlugin_31", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("单据状态", "BudgetPerformMonitorFormPlugin_22", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("创建人", "BudgetPerformMonitorFormPlugin_32", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("创建日期", "BudgetPerformMonitorFormPlugin_33", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("审核人", "BudgetPerformMonitorFormPlugin_34", "pmgt-pmbs-formplugin", new Object[0]),
            ResManager.loadKDString("审核日期", "BudgetPerformMonitorFormPlugin_35", "pmgt-pmbs-formplugin", new Object[0]),
    };

    /**
     * Builds the three export data sets and appends each header array, column key array and data
     * array to the caller's lists in the same index order.
     */
    protected void initProBudgetExcelData(List<String[]> headerList, List<String[]> columnList, List<JSONArray> jsonDataList) {
        DynamicObjectCollection budgetEntryEntity = getModel().getEntryEntity(BUDGETENTRY);
        JSONArray jsonArray = new JSONArray();

        /* 第一页 预算项数据 */
        Set<DynamicObject> detailBudgetRowSet = new HashSet<>(budgetEntryEntity.size());
        // The tree holds every grid row except the synthetic total row at index 0.
        Tree tree = buildTree(budgetEntryEntity);
        List<TreeNode> treeNodeList = tree.getList();
        BigDecimal oneHundred = new BigDecimal("100");
        for (int i = 0; i < treeNodeList.size(); i++) {
            TreeNode node = treeNodeList.get(i);
            StringBuilder blank = new StringBuilder();
            int level = node.getLevel();
            // Indents four spaces per level below the first: level 1 gets none, level 3 gets eight
            // spaces.
            while (--level > 0) {
                blank.append("    ");
            }
            DynamicObject budgetEntryRow = node.getData();
            JSONObject jsonObject = new JSONObject();
            DynamicObject currency = budgetEntryRow.getDynamicObject(BUDGETCURRENCY);
            // Amounts are rounded to the currency's amount precision, or to 10 places when the row
            // has no currency.
            int precision = currency == null ? 10 : currency.getInt("amtprecision");
            // A non-empty checkbill text marks a leaf row; only buildBudgetEntry sets it.
            String checkBill = budgetEntryRow.getString("checkbill");
            /* 末级预算项需要加载合同预算数据和预算执行记录数据 */
            if (StringUtils.isNotEmpty(checkBill)) {
                detailBudgetRowSet.add(budgetEntryRow);
            }
            jsonObject.put(proBudgetColumnKeys[0], String.format("%s%s", blank, budgetEntryRow.getString("name")));
            jsonObject.put(proBudgetColumnKeys[1], budgetEntryRow.getBigDecimal("budgetamount").setScale(precision, RoundingMode.HALF_UP));
            jsonObject.put(proBudgetColumnKeys[2], budgetEntryRow.getBigDecimal("remindamt").setScale(precision, RoundingMode.HALF_UP));
            jsonObject.put(proBudgetColumnKeys[3], budgetEntryRow.getBigDecimal("controlamt").setScale(precision, RoundingMode.HALF_UP));
            jsonObject.put(proBudgetColumnKeys[4], budgetEntryRow.getBigDecimal("occupyamt").setScale(precision, RoundingMode.HALF_UP));
            jsonObject.put(proBudgetColumnKeys[5], budgetEntryRow.getBigDecimal("performamt").setScale(precision, RoundingMode.HALF_UP));
            jsonObject.put(proBudgetColumnKeys[6], budgetEntryRow.getBigDecimal("actualpayamount").setScale(precision, RoundingMode.HALF_UP));
            jsonObject.put(proBudgetColumnKeys[7], budgetEntryRow.getBigDecimal("remainamt").setScale(precision, RoundingMode.HALF_UP));
            // Rates are stored as fractions and shown as percentages with two decimals, e.g.
            // 0.3333333333 becomes 33.33.
            BigDecimal remainRate = budgetEntryRow.getBigDecimal("remainrate").multiply(oneHundred);
            jsonObject.put(proBudgetColumnKeys[8], remainRate.setScale(2, RoundingMode.HALF_UP));
            jsonArray.add(jsonObject);
        }

        headerList.add(proBudgetHeaders);
        columnList.add(proBudgetColumnKeys);
        jsonDataList.add(jsonArray);

        jsonArray = new JSONArray();
        /* 第二页 合同预算数据 */
        for (DynamicObject detailBudgetRow : detailBudgetRowSet) {
            DynamicObject currency = detailBudgetRow.getDynamicObject(BUDGETCURRENCY);
            int precision = currency == null ? 10 : currency.getInt("amtprecision");
            QFilter budgetItemFilter = new QFilter("budgetitem", "=", detailBudgetRow.getPkValue());
            // Contract budget rows are found by the leaf's pk as budgetitem.
            DynamicObject[] contBudgets = BusinessDataServiceHelper.load("pmbs_contractbudget",
                    "contract,occupyamt,contractsubmitamt,contractauditamt,settlesubmitamt,settleauditamt,payapplysubmitamt,payapplyauditamt,actualsubmitamt,actualauditamt,projectcurrency",
                    new QFilter[]{budgetItemFilter}
            );
            Set<Object> contractIdSet = new HashSet<>(contBudgets.length);
            for (DynamicObject contBudget : contBudgets) {
                DynamicObject contract = contBudget.getDynamicObject("contract");
                if (contract != null) {
                    contractIdSet.add(contract.getPkValue());
                }
            }

            // Contracts are loaded in one batch as pmct_contracttpl by their distinct pks and
            // indexed by pk.
            DynamicObject[] contracts = BusinessDataServiceHelper.load(contractIdSet.toArray(),
                    EntityMetadataCache.getDataEntityType("pmct_contracttpl"));
            Map<Object, DynamicObject> contractMap = new HashMap<>(contracts.length);
            for (DynamicObject contract : contracts) {
                contractMap.put(contract.getPkValue(), contract);
            }

            for (DynamicObject contBudget : contBudgets) {
                DynamicObject contract = contBudget.getDynamicObject("contract");
                if (contract != null) {
                    JSONObject jsonObject = new JSONObject();
                    // The loaded contract replaces the reference, so billno, billname and
                    // billstatus come from the contract record; every referenced contract is
                    // expected to load.
                    contract = contractMap.get(contract.getPkValue());
                    jsonObject.put(contBudgetColumnKeys[0], detailBudgetRow.getString("name"));
                    jsonObject.put(contBudgetColumnKeys[1], contract.get("billno"));
                    jsonObject.put(contBudgetColumnKeys[2], contract.get("billname"));
                    // Status is shown by its enum name; an unknown value leaves the column empty.
                    StatusEnum statusEnum = StatusEnum.getEnumByValue(contract.get("billstatus"));
                    if (statusEnum != null) {
                        jsonObject.put(contBudgetColumnKeys[3], statusEnum.getName());
                    }
                    jsonObject.put(contBudgetColumnKeys[4], contBudget.getBigDecimal("occupyamt").setScale(precision, RoundingMode.HALF_UP));
                    jsonObject.put(contBudgetColumnKeys[5], contBudget.getBigDecimal("contractsubmitamt").setScale(precision, RoundingMode.HALF_UP));
                    jsonObject.put(contBudgetColumnKeys[6], contBudget.getBigDecimal("settlesubmitamt").setScale(precision, RoundingMode.HALF_UP));
                    jsonObject.put(contBudgetColumnKeys[7], contBudget.getBigDecimal("payapplysubmitamt").setScale(precision, RoundingMode.HALF_UP));
                    jsonObject.put(contBudgetColumnKeys[8], contBudget.getBigDecimal("actualsubmitamt").setScale(precision, RoundingMode.HALF_UP));
                    jsonArray.add(jsonObject);
                }
            }
        }

        headerList.add(contBudgetHeaders);
        columnList.add(contBudgetColumnKeys);
        jsonDataList.add(jsonArray);

        jsonArray = new JSONArray();
        /* 第三页 预算项执行记录数据 */
        Set<Object> detailBudgetRowIdSet = detailBudgetRowSet.stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet());
        DynamicObject[] budgetPerforms = BusinessDataServiceHelper.load(detailBudgetRowIdSet.toArray(),
                EntityMetadataCache.getDataEntityType("pmas_projectbudgetperform"));
        for (DynamicObject budgetPerform : budgetPerforms) {
            // Precision comes from the record's own currency here, not from the grid row's
            // currency.
            DynamicObject currency = budgetPerform.getDynamicObject("currency");
            int precision = currency == null ? 10 : currency.getInt("amtprecision");
            DynamicObjectCollection performEntry = budgetPerform.getDynamicObjectCollection("performentry");
            // One exported row per execution entry; contract, bill type and people columns stay
            // empty when their references are unset.
            for (DynamicObject performEntryObj : performEntry) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(budgetRecordColumnKeys[0], budgetPerform.get("name"));
                DynamicObject contract = performEntryObj.getDynamicObject("contract");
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
     * 构建预算项树
     *
     * @param budgetEntryEntity 预算明细
     * @return 预算项树
     */
    public Tree buildTree(DynamicObjectCollection budgetEntryEntity) {
        List<TreeNode> nodesList = new ArrayList<>(budgetEntryEntity.size());
        // Starts at 1 to leave out the total row; ids and pids are passed as text, so top-level
        // rows carry pid "0".
        for (int i = 1; i < budgetEntryEntity.size(); i++) {
            DynamicObject row = budgetEntryEntity.get(i);
            String id = row.getString("id");
            String pid = row.getString("pid");
            nodesList.add(new TreeNode(id, pid, "", row));
        }
        return Tree.buildTreeByPid(nodesList);
    }

    /**
     * 填充sheet内容
     *
     * @param sheetName  sheet名字
     * @param header     表头标题
     * @param columnKey  列 唯一标识
     * @param data       填充的内容
     * @param wb         workbook
     */
    protected static void fillSheet(String sheetName, String[] header, String[] columnKey, JSONArray data, HSSFWorkbook wb) {
        // 创建默认Sheet
        Sheet sheet = wb.createSheet(sheetName);
        // 创建标题样式
        Row valueRow = sheet.createRow(0);
        // Row 0 holds the headers with a centred, thin-bordered, pale blue style.
        CellStyle titleCellStyle = wb.createCellStyle();
        titleCellStyle.setAlignment(HorizontalAlignment.CENTER);
        titleCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        // 设置边框
        titleCellStyle.setBorderTop(BorderStyle.THIN);
        titleCellStyle.setBorderLeft(BorderStyle.THIN);
        titleCellStyle.setBorderRight(BorderStyle.THIN);
        titleCellStyle.setBorderBottom(BorderStyle.THIN);
        // 设置背景色
        titleCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        titleCellStyle.setFillForegroundColor(IndexedColors.PALE_BLUE.getIndex());
        // 根据表头填充标题
        Cell valueCell = null;
        for (int i = 0; i < header.length; i++) {
            // Width is in units of 1/256 of a character and equals twice the header's UTF-8 byte
            // length. Example: a four-character CJK header is 12 bytes, giving 6144, about 24
            // characters.
            sheet.setColumnWidth(i, (header[i].getBytes(StandardCharsets.UTF_8).length) * 2 * 256);
            valueCell = valueRow.createCell(i);
            valueCell.setCellValue(header[i]);
            valueCell.setCellStyle(titleCellStyle);
        }
        CellStyle contentCellStyle = wb.createCellStyle(); // 创建 cell 样式
        HSSFDataFormat dataFormat = wb.createDataFormat();
        // Data cells use the text format "@", and every value is written with toString, so numbers
        // arrive as text that keeps its scale, e.g. 150.00.
        contentCellStyle.setDataFormat(dataFormat.getFormat("@"));
        // 设置边框
        contentCellStyle.setBorderTop(BorderStyle.THIN);
        contentCellStyle.setBorderLeft(BorderStyle.THIN);
        contentCellStyle.setBorderRight(BorderStyle.THIN);
        contentCellStyle.setBorderBottom(BorderStyle.THIN);
        // With no data only the header row is written.
        if (data == null || data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            // Data rows start at 1 below the header, with one cell per column key; a missing key
            // writes a null string.
            valueRow = sheet.createRow(i + 1);
            for (int j = 0; j < columnKey.length; j++) {
                valueCell = valueRow.createCell(j);
                valueCell.setCellValue(jsonObject.get(columnKey[j]) == null ? null : jsonObject.get(columnKey[j]).toString());
                valueCell.setCellStyle(contentCellStyle);
            }
        }
    }


    /**
     * Builds an execution row only when the entry's performtype flag is set or its bill type
     * number is pmct_applymentpay. Any other entry returns null, and checkBill skips it.
     */
    protected DynamicObject buildPerformEntry(DynamicObject performEntryObj, DynamicObjectType dynamicObjectType, DynamicObject currency) {

        DynamicObject billType = performEntryObj.getDynamicObject("billtype");
        if (performEntryObj.getBoolean("performtype") || (billType != null && billType.getString("number").equals("pmct_applymentpay"))) {
            DynamicObject budgetEntry = new DynamicObject(dynamicObjectType);
            budgetEntry.set("id", performEntryObj.getPkValue());
            budgetEntry.set("billtype", billType);
            budgetEntry.set("billno", performEntryObj.getString("billno"));
            budgetEntry.set("billname", performEntryObj.getString("billname"));
            budgetEntry.set("billamt", performEntryObj.getBigDecimal("billamt"));
            budgetEntry.set("billstatus", performEntryObj.getString("billstatus"));
            budgetEntry.set("billcreator", performEntryObj.getDynamicObject("billcreator"));
            budgetEntry.set("billcreatedate", performEntryObj.getDate("billcreatedate"));
            budgetEntry.set("billauditor", performEntryObj.getDynamicObject("billauditor"));
            budgetEntry.set("billauditdate", performEntryObj.getDate("billauditdate"));
            // billid and billtype are what billNoHyperLinkClick later uses to open the source
            // bill.
            budgetEntry.set("billid", performEntryObj.getLong("billid"));
            if (currency != null) {
                budgetEntry.set(BILLCURRENCY, currency);
            }
            return budgetEntry;
        }
        return null;
    }

    /**
     * The row index belongs to whichever grid raised the click: billno comes from
     * performbillentry, checkbill from budgetentry, and the amount and contbillno links from
     * contperformentry.
     */
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // 首先获取到引起超链接点击事件的字段标识。
        String fieldName = event.getFieldName();
        // 获取到行索引。
        int rowIndex = event.getRowIndex();
        switch (fieldName) {
            case "billno":
                billNoHyperLinkClick(rowIndex);
                break;
            case "checkbill":
                checkBillHyperLinkClick(rowIndex);
                break;
            case "contractsubmitamt":
            case "settlesubmitamt":
            case "applysubmitamt":
            case "paysubmitamt":
            case "occupyamount":
            case "reqfundsubmitamt":
            case "actualinsubmitamt":
            case "contcostsplitamt":
                amountHyperLinkClick(rowIndex, fieldName);
                break;
            case "contbillno":
                contBillNoHyperLinkClick(rowIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the contract detail under a budget row: clicking the open row closes both detail
     * grids, and any other row rebuilds contperformentry. AMOUNTRECORD is cleared so the first
     * amount click in the new list always opens.
     */
    protected void checkBillHyperLinkClick(int rowIndex) {
        getModel().deleteEntryData("contperformentry");
        getPageCache().remove(AMOUNTRECORD);
        DynamicObject rowEntity = getModel().getEntryRowEntity(BUDGETENTRY, rowIndex);
        String checkBillId = getPageCache().get(CHECKBILLID);
        // The row's pk text is compared with the cached open-row key.
        if (StringUtils.equals(checkBillId, rowEntity.getPkValue().toString())) {
            getView().setVisible(Boolean.FALSE, new String[]{"contperformentry", PERFORMBILLENTRY});
            getPageCache().remove(CHECKBILLID);
        } else {
            // The execution grid stays hidden until an amount link is clicked.
            getView().setVisible(Boolean.TRUE, new String[]{"contperformentry"});
            getView().setVisible(Boolean.FALSE, new String[]{PERFORMBILLENTRY});
            QFilter budgetItemFilter = new QFilter("budgetitem", "=", rowEntity.getPkValue());
            DynamicObject[] contBudgets = BusinessDataServiceHelper.load("pmbs_contractbudget",
                    "contract,occupyamt,contractsubmitamt,contractauditamt,settlesubmitamt,settleauditamt,payapplysubmitamt,payapplyauditamt,actualsubmitamt,actualauditamt,projectcurrency",
                    new QFilter[]{budgetItemFilter}
            );
            Set<Object> contractIdSet = new HashSet<>(contBudgets.length);
            for (DynamicObject contBudget : contBudgets) {
                DynamicObject contract = contBudget.getDynamicObject("contract");
                if (contract != null) {
                    contractIdSet.add(contract.getPkValue());
                }
            }

            DynamicObject[] contracts = BusinessDataServiceHelper.load(contractIdSet.toArray(),
                    EntityMetadataCache.getDataEntityType("pmct_contracttpl"));
            Map<Object, DynamicObject> contractMap = new HashMap<>(contracts.length);
            for (DynamicObject contract : contracts) {
                contractMap.put(contract.getPkValue(), contract);
            }

            // The direction cached by loadData picks which amount columns show and which fields
            // receive the apply and actual amounts.
            String payDirection = getPageCache().get(PAYDIRECTION);
            if (StringUtils.equals(payDirection, BudgetSourceTypeEnum.OUT.getValue())) {
                getView().setVisible(false, new String[]{"reqfundsubmitamt", "reqfundauditamt", "actualinsubmitamt", "actualinauditamt"});
            } else {
                getView().setVisible(false, new String[]{"applysubmitamt", "applyauditamt", "paysubmitamt", "payauditamt"});
            }

            DynamicObjectCollection contPerformEntry = getModel().getEntryEntity("contperformentry");
            // One row per contract budget that has a contract; each row carries contractid and
            // probudgetid for the amount and contract links.
            for (DynamicObject contBudget : contBudgets) {
                DynamicObject contract = contBudget.getDynamicObject("contract");
                if (contract != null) {
                    DynamicObject contPerformEntryObj = contPerformEntry.addNew();
                    contract = contractMap.get(contract.getPkValue());
                    contPerformEntryObj.set("id", contBudget.getPkValue());
                    contPerformEntryObj.set("contbillno", contract.get("billno"));
                    contPerformEntryObj.set("contbillname", contract.get("billname"));

                    // The bill type for the contract link is the outgoing or incoming contract
                    // form, looked up per row in bos_objecttype.
                    String formId = StringUtils.equals(payDirection, BudgetSourceTypeEnum.OUT.getValue()) ? "pmct_outcontract" : "pmct_incontract";
                    QFilter filter = new QFilter("number", "=", formId);
                    DynamicObject objectType = BusinessDataServiceHelper.loadSingle("bos_objecttype", "", new QFilter[]{filter});
                    contPerformEntryObj.set("contbilltype", objectType);

                    contPerformEntryObj.set("contbillstatus", contract.get("billstatus"));
                    contPerformEntryObj.set("occupyamount", contBudget.get("occupyamt"));
                    contPerformEntryObj.set("contractsubmitamt", contBudget.get("contractsubmitamt"));
                    contPerformEntryObj.set("contractauditamt", contBudget.get("contractauditamt"));
                    contPerformEntryObj.set("settlesubmitamt", contBudget.get("settlesubmitamt"));
                    contPerformEntryObj.set("settleauditamt", contBudget.get("settleauditamt"));
                    if (StringUtils.equals(payDirection, BudgetSourceTypeEnum.OUT.getValue())) {
                        contPerformEntryObj.set("applysubmitamt", contBudget.get("payapplysubmitamt"));
                        contPerformEntryObj.set("applyauditamt", contBudget.get("payapplyauditamt"));
                        contPerformEntryObj.set("paysubmitamt", contBudget.get("actualsubmitamt"));
                        contPerformEntryObj.set("payauditamt", contBudget.get("actualauditamt"));
                    } else {
                        contPerformEntryObj.set("reqfundsubmitamt", contBudget.get("payapplysubmitamt"));
                        contPerformEntryObj.set("reqfundauditamt", contBudget.get("payapplyauditamt"));
                        contPerformEntryObj.set("actualinsubmitamt", contBudget.get("actualsubmitamt"));
                        contPerformEntryObj.set("actualinauditamt", contBudget.get("actualauditamt"));
                    }
                    contPerformEntryObj.set("procurrency", contBudget.get("projectcurrency"));
                    contPerformEntryObj.set("contractid", contract.getPkValue().toString());
                    contPerformEntryObj.set("probudgetid", rowEntity.getPkValue().toString());
                }
            }

            // Execution entries typed OTHER on the same budget item are added as extra rows.
            budgetItemFilter = new QFilter("id", "=", rowEntity.getPkValue());
            DynamicObject projectBudget = BusinessDataServiceHelper.loadSingle("pmas_projectbudget",
                    "currency, , performentry.billid, performentry.billno, performentry.billname, performentry.billtype, performentry.billstatus, performentry.performamttype, performentry.billamtoncont",
                    new QFilter[]{budgetItemFilter});
            DynamicObjectCollection otherBillBudgets = projectBudget.getDynamicObjectCollection("performentry");
            for (DynamicObject otherBillBudget : otherBillBudgets) {
                // The type comparison ignores case.
                if (StringUtils.equalsIgnoreCase(otherBillBudget.getString("performamttype"),
                        PerformAmountTypeEnum.OTHER.getValue())) {
                    DynamicObject contPerformEntryObj = contPerformEntry.addNew();
                    contPerformEntryObj.set("id", otherBillBudget.getPkValue());
                    // billid is stored as contractid so the amount and contract links can match
                    // these rows.
                    contPerformEntryObj.set("contractid", String.valueOf(otherBillBudget.getLong("billid")));
                    contPerformEntryObj.set("contbillno", otherBillBudget.get("billno"));
                    contPerformEntryObj.set("contbillname", otherBillBudget.get("billname"));
                    contPerformEntryObj.set("contbilltype", otherBillBudget.get("billtype"));
                    contPerformEntryObj.set("contbillstatus", otherBillBudget.get("billstatus"));
                    contPerformEntryObj.set("procurrency", projectBudget.get("currency"));
                    contPerformEntryObj.set("occupyamount", otherBillBudget.get("billamtoncont"));
                    contPerformEntryObj.set("probudgetid", rowEntity.getPkValue().toString());
                }
            }
            // Rows from contracts and from other bills are pushed to the entry cache, then the
            // view is refreshed.
            getModel().updateEntryCache(contPerformEntry);
            getView().updateView("contperformentry");
            // Remembered so the next click on this row closes the detail.
            getPageCache().put(CHECKBILLID, rowEntity.getPkValue().toString());
        }
    }

    /**
     * Maps the clicked column to an execution amount type and toggles performbillentry;
     * reqfundsubmitamt and actualinsubmitamt are the income-side columns.
     */
    protected void amountHyperLinkClick(int rowIndex, String columnName) {
        getModel().deleteEntryData(PERFORMBILLENTRY);
        String amountColumnRow = getPageCache().get(AMOUNTRECORD);
        String performAmtType = null;
        if (StringUtils.equals(columnName, "contractsubmitamt")) {
            performAmtType = PerformAmountTypeEnum.CONTRACT.getValue();
        } else if (StringUtils.equals(columnName, "settlesubmitamt")) {
            performAmtType = PerformAmountTypeEnum.SETTLE.getValue();
        } else if (StringUtils.equals(columnName, "applysubmitamt")) {
            performAmtType = PerformAmountTypeEnum.PAY.getValue();
        } else if (StringUtils.equals(columnName, "paysubmitamt")) {
            performAmtType = PerformAmountTypeEnum.ACTUAL_PAY.getValue();
        } else if (StringUtils.equals(columnName, "reqfundsubmitamt")) {
            performAmtType = PerformAmountTypeEnum.INCOME.getValue();
        } else if (StringUtils.equals(columnName, "actualinsubmitamt")) {
            performAmtType = PerformAmountTypeEnum.ACTUAL_INCOME.getValue();
        } else if (StringUtils.equals(columnName, "occupyamount")) {
            // occupyamount maps to "", which buildPerformBillEntry treats as matching every type.
            performAmtType = "";
        }
        // The toggle key joins column and row; paysubmitamt at row 2 gives "paysubmitamt2". The
        // same key again hides the grid and clears the key.
        String amountColumnValue = String.format("%s%s", columnName, rowIndex);
        if (StringUtils.equals(amountColumnRow, amountColumnValue)) {
            getView().setVisible(Boolean.FALSE, new String[]{PERFORMBILLENTRY});
            getPageCache().remove(AMOUNTRECORD);
            return;
        } else {
            getView().setVisible(Boolean.TRUE, new String[]{PERFORMBILLENTRY});
        }
        // contractid here is the contract pk or, for OTHER rows, the bill id, both as text.
        String proBudgetId = (String) getModel().getValue("probudgetid", rowIndex);
        String contractId = (String) getModel().getValue("contractid", rowIndex);
        // Cached before building rows, because buildPerformBillEntry reads the selected id from
        // the cache.
        getPageCache().put(SELECTED_CONTRACTID, contractId);
        // probudgetid must be set on the clicked row; it names the budget record whose
        // performentry rows are filtered.
        DynamicObject budgetPerform = BusinessDataServiceHelper.loadSingle(Long.parseLong(proBudgetId), "pmas_projectbudgetperform");
        if (budgetPerform != null) {
            DynamicObject proCurrency = budgetPerform.getDynamicObject("currency");
            DynamicObjectCollection entryEntity = getModel().getEntryEntity(PERFORMBILLENTRY);
            DynamicObjectType dt = entryEntity.getDynamicObjectType();
            if (entryEntity != null) {
                DynamicObjectCollection performEntry = budgetPerform.getDynamicObjectCollection("performentry");
                for (DynamicObject performEntryObj : performEntry) {
                    DynamicObject performEntryObject = buildPerformBillEntry(performEntryObj, dt, proCurrency, performAmtType);
                    if (performEntryObject != null) {
                        entryEntity.add(performEntryObject);
                    }
                }
                getModel().updateEntryCache(entryEntity);
                getView().updateView(PERFORMBILLENTRY);
            }
        }
        getPageCache().put(AMOUNTRECORD, amountColumnValue);
    }

    /**
     * Entries with a contract match when the contract id equals the selected one and the type
     * equals the requested one, or "" for all types. Entries without a contract match when billid
     * equals the selected id and the type is OTHER, as for the rows checkBillHyperLinkClick adds
     * from other bills. Non-matching entries give null.
     */
    protected DynamicObject buildPerformBillEntry(DynamicObject performEntryObj, DynamicObjectType dt,
                                                  DynamicObject proCurrency, String performAmtType) {
        DynamicObject budgetEntry = null;
        String billId = getPageCache().get(SELECTED_CONTRACTID);
        DynamicObject contract = performEntryObj.getDynamicObject("contract");
        String curPerformAmtType = performEntryObj.getString("performamttype");
        if (contract != null) {
            if (StringUtils.equals(contract.getString("id"), billId)) {
                if (StringUtils.equals("", performAmtType) || StringUtils.equals(curPerformAmtType, performAmtType)) {
                    budgetEntry = OutBudgetReportHelper.buildBudgetEntry(performEntryObj, dt, proCurrency);
                }
            }
        } else {
            // billid must be set here, and a non-empty selected id must parse as a long.
            Long relateBillId = performEntryObj.getLong("billid");
            if (StringUtils.isNotEmpty(billId) && relateBillId.equals(Long.parseLong(billId))) {
                if (StringUtils.equalsIgnoreCase(performEntryObj.getString("performamttype"),
                        PerformAmountTypeEnum.OTHER.getValue())) {
                    budgetEntry = OutBudgetReportHelper.buildBudgetEntry(performEntryObj, dt, proCurrency);
                }
            }
        }
        return budgetEntry;
    }

    /**
     * Uses the same CHECKBILLID toggle as checkBillHyperLinkClick, but fills performbillentry
     * straight from the budget record through buildPerformEntry.
     */
    protected void checkBill(int rowIndex) {
        getModel().deleteEntryData(PERFORMBILLENTRY);
        DynamicObject rowEntity = getModel().getEntryRowEntity(BUDGETENTRY, rowIndex);
        String checkBillId = getPageCache().get(CHECKBILLID);
        if (StringUtils.equals(checkBillId, rowEntity.getPkValue().toString())) {
            getView().setVisible(Boolean.FALSE, new String[]{PERFORMBILLENTRY});
            getPageCache().remove(CHECKBILLID);
        } else {
            getView().setVisible(Boolean.TRUE, new String[]{PERFORMBILLENTRY});
            // Row 0 is the total row, so it opens an empty grid.
            if (rowIndex != 0) {
                DynamicObject budgetPerform = BusinessDataServiceHelper.loadSingle(rowEntity.getPkValue(), "pmas_projectbudgetperform");
                if (budgetPerform != null) {
                    DynamicObject currency = budgetPerform.getDynamicObject("currency");
                    DynamicObjectCollection performEntry = budgetPerform.getDynamicObjectCollection("performentry");
                    DynamicObjectCollection entryEntity = getModel().getEntryEntity(PERFORMBILLENTRY);
                    if (entryEntity != null) {
                        for (DynamicObject performEntryObj : performEntry) {
                            DynamicObject performEntryObject = buildPerformEntry(performEntryObj, entryEntity.getDynamicObjectType(), currency);
                            if (performEntryObject != null) {
                                entryEntity.add(performEntryObject);
                            }
                        }
                        getModel().updateEntryCache(entryEntity);
                        getView().updateView(PERFORMBILLENTRY);
                    }
                }
            }
            // The open row is remembered even for the total row.
            getPageCache().put(CHECKBILLID, rowEntity.getPkValue().toString());
        }
    }

    /**
     * Opens the source bill of an execution row from its billid and the number of its bill type,
     * which must be set.
     */
    protected void billNoHyperLinkClick(int rowIndex) {
        Object billId = getModel().getValue("billid", rowIndex);
        DynamicObject billType = (DynamicObject) getModel().getValue("billtype", rowIndex);
        String formId = billType.getString("number");
        BillShowParameter showParam = OpenPageUtils.buildBillShowParam(billId, formId);
        getView().showForm(showParam);
    }

    /**
     * contbilltype is the contract form type or, for OTHER rows, the entry's bill type;
     * checkBillHyperLinkClick sets both.
     */
    protected void contBillNoHyperLinkClick(int rowIndex) {
        DynamicObject contBillType = (DynamicObject) getModel().getValue("contbilltype", rowIndex);
        Object contractId = getModel().getValue("contractid", rowIndex);

        BillShowParameter showParam = OpenPageUtils.buildBillShowParam(contractId, contBillType.getString("number"));
        getView().showForm(showParam);
    }
}
