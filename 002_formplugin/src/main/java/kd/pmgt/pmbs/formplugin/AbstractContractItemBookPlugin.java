/*
 * Backs a list form that shows contract plan items as an editable entry grid. It also offers
 * hyperlinks, an organization filter limited to permitted organizations, a permission check before
 * operations, and Excel export. When the filter changes, setFilter calls loadData. loadData
 * reloads the grid from the subclass's entity, adds organization, contract and status conditions,
 * drops rows that fail the task and contract status checks, and colours each row's date cell.
 * State is shared through the page cache under the keys ALL_ORG_ID, CACHEKEY_ORGCOMBOITEMS, ORG
 * and TASKCOMPLETESTATUS. filterContainerInit has to fill ALL_ORG_ID before beforeOrgSelect or
 * loadData can fall back on the permitted organizations. Subclasses supply entity ids, names,
 * select fields, export headers and how each row is filled.
 */
package kd.pmgt.pmbs.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmgt.pmbs.business.helper.ContractPayItemHelper;
import kd.pmgt.pmbs.common.enums.DefaultEnum;
import kd.pmgt.pmbs.common.enums.NodeSettingSourceEnum;
import kd.pmgt.pmbs.common.utils.DateUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * 合同结算计划台账和合同付款计划台账插件基类
 */
public abstract class AbstractContractItemBookPlugin extends AbstractPmbsListPlugin implements BeforeFilterF7SelectListener, HyperLinkClickListener{

    /**
     * Field name compared in beforeF7Select, together with "org.name", to decide when the
     * organization F7 list is narrowed.
     */
    protected static final String ORG_FIELD_NAME = "org.id";
    protected static final String BOS_ORG = "bos_org";

    /**
     * Page cache key for the permitted organization ids. They are stored as a Set's toString form,
     * such as "[101, 102]", which getOrgsByCacheString parses back.
     */
    protected static final String ALL_ORG_ID = "allorgid";
    protected static final String ID_NAME = "id,name";

    /**
     * Page cache key for the organization combo items as JSON, so the permission lookup in
     * buildOrgComboItems runs only while the key is blank.
     */
    protected static final String CACHEKEY_ORGCOMBOITEMS = "orgcomboitems";

    /**
     * Page cache key holding a JSON list of organization ids. loadData writes it and
     * setCustomFilter turns it into a contract.org condition.
     */
    protected static final String ORG="org";
    /**
     * Page cache key read by isCheckFitFilterCondition. A non-empty value keeps only task-sourced
     * rows whose task status matches it or is unknown.
     */
    protected static final String TASKCOMPLETESTATUS="taskcompletestatus";

    private static final Log logger = LogFactory.getLog(AbstractContractItemBookPlugin.class);
    /**
     * Operation key that makes beforeDoOperation build and download the workbook.
     */
    private static final String EXPORTEXCEL = "exportexcel";

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // 获取单击超链接的字段标识
        String fieldName = hyperLinkClickEvent.getFieldName();
        // 获取选中行索引，从0开始
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        // The row index from the event is used directly as a position in this entry collection. It
        // stays valid because loadData adds one entry per displayed row, in display order.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection contractItemEntries = dataEntity.getDynamicObjectCollection(getContractItemEntryEntityId());
        DynamicObject contractItem = contractItemEntries.get(rowIndex);
        // Field keys other than these three do nothing.
        switch (fieldName) {
            case "contract":
                contractHyperLinkClick(contractItem);
                break;
            case "contractproject":
                contractProjectHyperLinkClick(contractItem);
                break;
            case "nodesetting":
                nodeSettingHyperLinkClick(contractItem);
                break;
        }
    }

    /**
     * Opens the contract kanban in a new main tab, passing the contract's primary key as a string
     * under "contractId". A row without a contract does nothing.
     */
    protected void contractHyperLinkClick(DynamicObject contractColItem) {
        // 获取超链接bar所在的Id
        DynamicObject contract = contractColItem.getDynamicObject("contract");
        if (contract != null) {
            Map<Object, Object> customMap = new HashMap<>(8);
            customMap.put("contractId", contract.getPkValue().toString());
            Map<String ,Object> map = new HashMap<>(8);
            map.put("formId", "pmct_contractkanban");
            map.put("customParams", customMap);
            FormShowParameter parameter = FormShowParameter.createFormShowParameter(map);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(parameter);
        }

    }

    /**
     * Prefers the project kanban when the contract's project has a pmas_pro_approval record. If no
     * such record exists, it shows the basic project record in a modal window. A row without a
     * contract or project does nothing.
     */
    protected void contractProjectHyperLinkClick(DynamicObject contractColItem) {
        // 获取超链接bar所在的Id
        DynamicObject contract = contractColItem.getDynamicObject("contract");
        if (contract != null) {
            DynamicObject project = contract.getDynamicObject("project");
            if (project == null) {
                return;
            }
            // The cast assumes the project primary key is a Long.
            Long projectId = (Long) project.getPkValue();
            DynamicObject proApproval =QueryServiceHelper.queryOne("pmas_pro_approval", "id,pro",new QFilter[]{new QFilter("pro", "=", projectId)});
            if(proApproval !=null){
                Map<String ,Object> map = new HashMap<>(8);
                Map<String ,Object>  custormMap = new HashMap<>();
                custormMap.put("proAppId",proApproval.getString("id"));
                map.put("formId", "pmba_projectkanban");
                map.put("customParams", custormMap);
                FormShowParameter parameter = FormShowParameter.createFormShowParameter(map);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(parameter);
            }else {
                Map<String, Object> map = new HashMap<>(8);
                map.put("formId", "bd_project");
                map.put("pkId", projectId.toString());
                FormShowParameter parameter = FormShowParameter.createFormShowParameter(map);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(parameter);
            }
        }

    }

    /**
     * Acts only when the row's node comes from the task source and a node is set. It opens the
     * task report view in a new tab.
     */
    protected void nodeSettingHyperLinkClick(DynamicObject contractColItem) {
        // 获取超链接bar所在的Id
        String nodeSettingSource = contractColItem.getString("nodesettingsource");
        DynamicObject nodeSetting = contractColItem.getDynamicObject("nodesetting");
        if (StringUtils.equals(nodeSettingSource, NodeSettingSourceEnum.PMBS_TASK.getValue()) && nodeSetting != null) {
            Map<String, Object> paramMap = new HashMap<>();
            Long taskId = (Long)nodeSetting.getPkValue();
            DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId,NodeSettingSourceEnum.PMBS_TASK.getValue(),String.join(",", "islatest","sourcetask"));
            // When the stored task is not the latest version, the code searches for the record
            // that shares its sourcetask and is marked latest. For example, task 10 is not latest,
            // its sourcetask is 5, and record 12 has sourcetask 5 and islatest yes, so view 12 is
            // opened. If no latest record is found, id 10 is kept.
            if (!task.getBoolean("islatest")) {
                DynamicObject sourcetask = task.getDynamicObject("sourcetask");
                if (sourcetask != null) {
                    DynamicObject lastestTask = BusinessDataServiceHelper.loadSingle(NodeSettingSourceEnum.PMBS_TASK.getValue(),"percent,completionstatus,islatest,sourcetask",new QFilter[]{new QFilter("sourcetask", "=",sourcetask.getPkValue()),new QFilter("islatest","=", DefaultEnum.YES.getValue())});
                    if (lastestTask != null) {
                        taskId = (Long)lastestTask.getPkValue();
                    }
                }
            }
            paramMap.put("formId", "pmpt_reporttaskview");
            paramMap.put( "pkId", String.valueOf(taskId));
            FormShowParameter showParameter = FormShowParameter.createFormShowParameter(paramMap);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Both the id and name forms of the organization field lead to the same restriction.
     */
    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent beforeFilterF7SelectEvent) {
        // 设置组织过滤
        if (StringUtils.equals(ORG_FIELD_NAME, beforeFilterF7SelectEvent.getFieldName())
                || StringUtils.equals("org.name", beforeFilterF7SelectEvent.getFieldName())) {
            beforeOrgSelect(beforeFilterF7SelectEvent);
        }
    }

    /**
     * Sends the F7 lookup to bos_org, keyed by id, and limits it to the ids that
     * getOrgsByCacheString(null) reads from ALL_ORG_ID.
     */
    protected void beforeOrgSelect(BeforeFilterF7SelectEvent beforeFilterF7SelectEvent) {
        beforeFilterF7SelectEvent.setRefEntityId(BOS_ORG);
        beforeFilterF7SelectEvent.setRefPropKey("id");
        beforeFilterF7SelectEvent.getQfilters().add(new QFilter("id", "in",getOrgsByCacheString(null)));
    }
    /**
     * 将缓存中的所有组织拼接的字符串转换成list
     */
    protected List<Long> getOrgsByCacheString(String orgIds) {
        String allOrgs = getPageCache().get(ALL_ORG_ID);
        if (orgIds ==null){
            orgIds = allOrgs ==null?"":allOrgs;
        }
        if(orgIds.contains("\"")){
            orgIds= orgIds.replace("\"", "");
        }
        List<Long> orgList = new ArrayList<>(16);
        // An explicit empty list is replaced by the full permitted list when one is cached. For
        // example, "[]" with a cache of "[7, 9]" gives [7, 9].
        if(StringUtils.equals("[]",orgIds)&& (allOrgs !=null)) {
            orgIds = getPageCache().get(ALL_ORG_ID);
        }
        // Length above 2 skips "" and "[]". Those, and a null, give an empty list.
        if(orgIds !=null && orgIds.length()>2){
            String substring = orgIds.substring(1, orgIds.length() - 1);
            String[] orgs = substring.split(",");
            for ( String org1:orgs) {
                orgList.add(Long.valueOf(org1.trim()));
            }
        }
        return orgList;
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The organization column is set up before the custom "org" parameter is applied, so that
        // parameter's defaults win over the current-org default.
        super.filterContainerInit(args);
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // 查找出"组织"字段,并设置其初始值和可选范围
        initOrgFilterColumn(filterColumnList);
        //如果传递了分包组织参数，那么设置默认值
        JSONArray org = (JSONArray) this.getView().getFormShowParameter().getCustomParam("org");
        if(null!=org){
            for (FilterColumn filterColumn : filterColumnList) {
                // contains("org") matches any field name with that text. Every other column has
                // its default cleared, so only the passed organizations filter the first load.
                if (filterColumn.getFieldName().contains("org")) {
                    filterColumn.setDefaultValues(new ArrayList<>(org));
                } else {
                    filterColumn.setDefaultValue(null);
                }
            }
        }
    }
    /**
     * 查找出"组织"字段,并设置其初始值和可选范围
     */
    protected void initOrgFilterColumn(List<FilterColumn> filterColumnList) {
        FilterColumn orgFilterColumn = null;
        // 查找出"组织"字段
        for (FilterColumn filterColumn : filterColumnList) {
            if ("org.name".equals(filterColumn.getFieldName())) {
                orgFilterColumn = filterColumn;
            }
        }
        if (orgFilterColumn != null) {
            CommonFilterColumn orgColumn = buildOrgFilterColumn(orgFilterColumn);
            Set<Long> hasPermOrgs= new HashSet<Long>(16);
            if (orgColumn.getComboItems() != null) {
                for (ComboItem item : orgColumn.getComboItems()) {
                    hasPermOrgs.add(Long.valueOf(item.getValue()));
                }
            }
            // A HashSet's toString gives the "[a, b]" shape that getOrgsByCacheString expects. The
            // element order is not fixed.
            this.getPageCache().put(ALL_ORG_ID, hasPermOrgs.toString());
        }
    }

    /**
     * 构建组织参考列
     */
    protected CommonFilterColumn buildOrgFilterColumn(FilterColumn orgFilterColumn) {
        CommonFilterColumn orgColumn = (CommonFilterColumn) orgFilterColumn;
        orgColumn.setMustInput(true);
        orgColumn.setMulti(true);
        List<ComboItem> combos = buildOrgComboItems();
        orgColumn.setComboItems(combos);
        orgColumn.setType("enum");
        orgColumn.setDefaultValues(new Object[] { String.valueOf(  RequestContext.get().getOrgId()) });
        return orgColumn;
    }

    /**
     * 构建组织字段的comboItems列表：该用户任一权限方案中，含有“合同结算计划台账”权限组织的组织
     */
    protected List<ComboItem> buildOrgComboItems() {
        String cacheString = getPageCache().get(CACHEKEY_ORGCOMBOITEMS);
        if (StringUtils.isNotBlank(cacheString)) {
            return SerializationUtils.fromJsonStringToList(cacheString, ComboItem.class);
        }
        List<ComboItem> combos = new ArrayList<>(16);

        // The permission lookup always uses the pmbs_contractcolitembook form id together with the
        // given item id, whichever subclass is running.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        HasPermOrgResult permOrgResult =
                PermissionServiceHelper.getAllPermOrgs(Long.valueOf(userId), getAppId(), "pmbs_contractcolitembook", "47150e89000000ac");
        List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
        boolean hasAllOrgPerm = permOrgResult.hasAllOrgPerm();
        DynamicObjectCollection col = null;
        // With all-organization permission, every bos_org row except id 0 is listed. Otherwise
        // only the returned ids are listed. If neither applies, col stays null and the combo list
        // is empty.
        if (hasAllOrgPerm) {
            ORM orm = ORM.create();
            col = orm.query(BOS_ORG, ID_NAME,
                    new QFilter[] {new QFilter("id", "!=",Long.valueOf(0L))});
        } else if (!hasPermOrgs.isEmpty()) {
            ORM orm = ORM.create();
            col = orm.query(BOS_ORG, ID_NAME,
                    new QFilter[] {new QFilter("id", "in", hasPermOrgs)});
        }
        if (col != null && !col.isEmpty()) {
            for (Iterator iterator = col.iterator(); iterator.hasNext();) {
                DynamicObject org = (DynamicObject) iterator.next();
                if (org == null) {
                    continue;
                }
                ComboItem item = new ComboItem();
                // The caption is the organization name and the value is the primary key as a
                // string, which initOrgFilterColumn later parses with Long.valueOf.
                item.setCaption(new LocaleString(org.getString("name")));
                item.setValue(String.valueOf(org.getPkValue()));
                combos.add(item);
            }
        }
        cacheString = SerializationUtils.toJsonString(combos);
        getPageCache().put(CACHEKEY_ORGCOMBOITEMS, cacheString);
        return combos;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The permission check runs before anything else. A refusal throws, so no selection sync
        // or export takes place.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        checkOperationPermission(args);

        // Every operation, not only export, rebuilds the bill list's selection from the rows
        // ticked in the entry grid.
        DynamicObject[] selectContractPayItem = getSelectContractPayItem();
        setBillListSelectRows(selectContractPayItem);
        if (StringUtils.equals(operateKey, EXPORTEXCEL)) {
            exportExcel();
        }
    }

    /**
     * Checks only operations that carry a permission item. The check is made for the current user
     * and current organization against the subclass's entity. Any result other than 1 cancels the
     * operation and throws a localized message naming the entity and the operation.
     */
    public void checkOperationPermission(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate)args.getSource();
        String permissionItemId = operate.getPermissionItemId();
        if (StringUtils.isNotEmpty(permissionItemId)) {
            LocaleString operateName = operate.getOperateName();
            int permission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    RequestContext.get().getOrgId(), this.getAppId(),
                    this.getContractItemEntityId(), permissionItemId);
            if (permission != 1) {
                args.setCancel(true);
                throw new KDBizException(String.format(ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "AbstractContractItemBookPlugin_3", "pmgt-pmbs-formplugin", new Object[0]), this.getContractItemEntityName(), operateName.getLocaleValue()));
            }
        }
    }

    /**
     * Exports the entries currently in the grid, not a fresh query. An empty collection shows a
     * tip instead of producing a file.
     */
    protected void exportExcel() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection contractItemEntries = dataEntity.getDynamicObjectCollection(getContractItemEntryEntityId());
        if (contractItemEntries == null || contractItemEntries.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("导出数据为空。", "AbstractContractItemBookPlugin_1", "pmgt-pmbs-formplugin", new Object[0]));
        } else {
            String fileName = getExcelName();
            HSSFWorkbook wb = new HSSFWorkbook();
            List<String[]> headerList = new ArrayList<>(4);
            List<String[]> columnList = new ArrayList<>(4);
            List<JSONArray> jsonDataList = new ArrayList<>(4);
            // This fills each list with exactly one element, which is why index 0 is used for the
            // single sheet below.
            initContractPayItemBookExeclDate(headerList, columnList, jsonDataList);
            fillSheet(getContractItemEntityName(), headerList.get(0), columnList.get(0), jsonDataList.get(0), wb);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // A write failure is only logged, and the code still continues to the upload with
            // whatever bytes os holds.
            try {
                wb.write(os);
            } catch (IOException writeException) {
                logger.error(writeException);
            } finally {
                if (wb != null) {
                    try {
                        wb.close();
                    } catch (IOException closeException) {
                        logger.error(closeException);
                    }
                }

            }
            byte[] content = os.toByteArray();
            InputStream in = new ByteArrayInputStream(content);
            // The bytes are stored in the temporary file cache under the generated file name, and
            // the returned URL is handed to the browser download.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, in, 5000);
            this.getView().download(url);
            this.getView().showSuccessNotification(ResManager.loadKDString("导出成功。", "AbstractContractItemBookPlugin_2", "pmgt-pmbs-formplugin", new Object[0]));
        }
    }

    /**
     * Row 0 holds the styled headers and data starts at row 1. Each data row has one cell per
     * column key, in the same order as the headers.
     */
    public void fillSheet(String sheetName, String[] header, String[] columnKey, JSONArray data, HSSFWorkbook wb) {
        Sheet sheet = wb.createSheet(sheetName);
        Row valueRow = sheet.createRow(0);
        CellStyle titleCellStyle = wb.createCellStyle();
        titleCellStyle.setAlignment(HorizontalAlignment.CENTER);
        titleCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        titleCellStyle.setBorderTop(BorderStyle.THIN);
        titleCellStyle.setBorderLeft(BorderStyle.THIN);
        titleCellStyle.setBorderRight(BorderStyle.THIN);
        titleCellStyle.setBorderBottom(BorderStyle.THIN);
        titleCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        titleCellStyle.setFillForegroundColor(IndexedColors.PALE_BLUE.getIndex());
        Cell valueCell = null;

        int i;
        for (i = 0; i < header.length; ++i) {
            // POI column width is in 1/256 of a character, so the width is the header's UTF-8 byte
            // length doubled. For example, a header of two CJK characters is 6 bytes, giving
            // 6*2*256 = 3072, about 12 characters wide.
            sheet.setColumnWidth(i, header[i].getBytes(StandardCharsets.UTF_8).length * 2 * 256);
            valueCell = valueRow.createCell(i);
            valueCell.setCellValue(header[i]);
            valueCell.setCellStyle(titleCellStyle);
        }

        CellStyle contentCellStyle = wb.createCellStyle();
        contentCellStyle.setBorderTop(BorderStyle.THIN);
        contentCellStyle.setBorderLeft(BorderStyle.THIN);
        contentCellStyle.setBorderRight(BorderStyle.THIN);
        contentCellStyle.setBorderBottom(BorderStyle.THIN);
        DataFormat format = sheet.getWorkbook().createDataFormat();
        // Content cells use the "TEXT" format. A null value leaves the cell empty but still
        // styled.
        contentCellStyle.setDataFormat(format.getFormat("TEXT"));
        if (data != null && !data.isEmpty()) {
            for (i = 0; i < data.size(); ++i) {
                JSONObject jsonObject = data.getJSONObject(i);
                valueRow = sheet.createRow(i + 1);
                for (int j = 0; j < columnKey.length; ++j) {
                    valueCell = valueRow.createCell(j);
                    Object columnValue = jsonObject.get(columnKey[j]);
                    if (columnValue != null) {
                        String columnValueStr = columnValue.toString();
                        // Because of the else-if chain, only the first marker found, in the order
                        // cmd, _PID_HLINKS, IMPORTXML, is removed (every occurrence of that
                        // marker). For example, "acmdb" becomes "ab".
                        if (columnValueStr.contains("cmd")) {
                            columnValueStr = columnValueStr.replace("cmd", "");
                        } else if (columnValueStr.contains("_PID_HLINKS")) {
                            columnValueStr = columnValueStr.replace("_PID_HLINKS", "");
                        } else if (columnValueStr.contains("IMPORTXML")) {
                            columnValueStr = columnValueStr.replace("IMPORTXML", "");
                        }

                        valueCell.setCellValue(columnValueStr);
                    }

                    valueCell.setCellStyle(contentCellStyle);
                }
            }
        }
    }

    /**
     * The file name is the entity name, then the current date as eight digits in yyyyMMdd form,
     * then ".xls".
     */
    protected String getExcelName() {
        Date currentDate = DateUtil.getCurrentDate();
        String dateFormat = "yyyyMMdd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        String currentShortDate = simpleDateFormat.format(currentDate);
        return getContractItemEntityName()+currentShortDate + ".xls";
    }

    /**
     * Header captions and column keys come from one map, so both arrays share its iteration order
     * and stay aligned. Rows for which the subclass returns false are left out of the export.
     */
    protected void initContractPayItemBookExeclDate(List<String[]> headerList, List<String[]> columnList, List<JSONArray> jsonDataList) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection contractColItemEntries = dataEntity.getDynamicObjectCollection(getContractItemEntryEntityId());

        JSONArray jsonArray = new JSONArray();

        // 设置合同付款计划工作台数据表头
        Map<String, String> contractPayItemHeaderMap = getContractItemHeaderMap();
        headerList.add(contractPayItemHeaderMap.values().toArray(new String[0]));
        String[] columnKeys = contractPayItemHeaderMap.keySet().toArray(new String[0]);
        columnList.add(columnKeys);

        for (int i = 0; i < contractColItemEntries.size(); i++) {
            DynamicObject contractPayItemEntry = contractColItemEntries.get(i);
            JSONObject jsonObject = new JSONObject();
            if(putContractPayItemToJsonObject(contractPayItemEntry, jsonObject)){
                jsonArray.add(jsonObject);
            }

        }

        jsonDataList.add(jsonArray);
    }

    /**
     * Returns null when no grid row is ticked. Otherwise it takes each ticked entry row's primary
     * key as a Long and loads those ids as full records of the subclass's entity.
     */
    protected DynamicObject[] getSelectContractPayItem() {
        DynamicObject[] selectRows = null;
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection contractColItemEntries = dataEntity.getDynamicObjectCollection(getContractItemEntryEntityId());
        final EntryGrid contractColItemEntryGird = this.getView().getControl(getContractItemEntryEntityId());
        int[] selectionRows = contractColItemEntryGird.getSelectRows();
        //没有选中时，返回空
        if (selectionRows == null || selectionRows.length <= 0) {
            return selectRows;
        }
        if (contractColItemEntries.size() > 0) {
            List<Long> selectIds = new ArrayList<>(selectionRows.length);
            for (int index : selectionRows) {
                DynamicObject contractPayItem = contractColItemEntries.get(index);
                selectIds.add((Long) contractPayItem.getPkValue());

            }
            selectRows = BusinessDataServiceHelper.load(selectIds.toArray(), MetadataServiceHelper.getDataEntityType(getContractItemEntityId()));
        }
        return selectRows;
    }

    /**
     * Always clears the bill list selection first, so a null argument leaves nothing selected.
     * Each item's "name" is set as the selected row's number.
     */
    protected void setBillListSelectRows(DynamicObject[] selectContractPayItems) {
        BillList billList = (BillList)this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        selectedRows.clear();
        if (selectContractPayItems != null) {
            for (int i = 0; i < selectContractPayItems.length; i++) {
                DynamicObject selectContractPayItem = selectContractPayItems[i];
                ListSelectedRow listSelectedRow = new ListSelectedRow(selectContractPayItem.getPkValue());
                listSelectedRow.setNumber(selectContractPayItem.getString("name"));
                selectedRows.add(i,listSelectedRow);
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // F7 filtering depends on this listener on the filter container, and the row links depend
        // on the hyperlink listener on the entry grid.
        FilterContainer filterContainer = this.getView().getControl("filtercontainerap");
        filterContainer.addBeforeF7SelectListener(this);
        final EntryGrid contractPayItemEntryGird = this.getView().getControl(getContractItemEntryEntityId());
        contractPayItemEntryGird.addHyperClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setFilter(SetFilterEvent e) {
        // Subclass-specific filters are removed before the list is used to load data.
        removeCustomControlFilter(e);
        Object org = this.getView().getFormShowParameter().getCustomParam("org");
        List<QFilter> qFilters = e.getQFilters();
        /*
         * 如果传递了参数分包组织id那么走id过滤逻辑
         * */
        if(null != org){
            for (QFilter qFilter : qFilters) {
                if(qFilter.getProperty().equals("id")){
                    qFilters = new ArrayList<QFilter>(1);
                    qFilters.add(qFilter);
                    this.loadData(qFilters,Boolean.TRUE);
                    break;
                }
            }
        }else {
            // On this path loadData appends its conditions to the event's own list, so
            // super.setFilter sees them as well.
            this.loadData(qFilters,Boolean.FALSE);
        }

        super.setFilter(e);
    }

    @SuppressWarnings({"unchecked", "unused"})
    protected void loadData(List<QFilter> qFilters,Boolean ifTrackUpFlag) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection contractPayItemEntries = dataEntity.getDynamicObjectCollection(getContractItemEntryEntityId());
        contractPayItemEntries.clear();

        // ORG is written only while it is absent, so later loads reuse the first value. In filter
        // mode 1 with control filters, the chosen "org.id" values are used. In other modes, all
        // permitted ids are used. If no filter mode is present, nothing is written.
        if (getPageCache().get("org") == null) {
            ListCache listCache = new ListCache(this.getPageCache());
            if (listCache.getFilterMode().isPresent()) {
                Integer integer = listCache.getFilterMode().get();
                ControlFilters controlFilters = this.getControlFilters();
                if (integer == 1 && controlFilters != null && !controlFilters.getFilters().isEmpty()){
                // This line needs the control filters to contain an "org.id" entry.
                List<Object> orgList = controlFilters.getFilters().get("org.id").getValue();
                    if (orgList.size()>0){
                        List<Long> orgIds = orgList.stream().map(o->Long.parseLong(o.toString())).collect(Collectors.toList());
                        getPageCache().put(ORG, SerializationUtils.toJsonString(orgIds));
                    }
                }else{
                    getPageCache().put(ORG, SerializationUtils.toJsonString(getOrgsByCacheString(null)));
                }
            }

        }

        //非按分包组织id跳转进入时，追加自定义过滤条件
        if(!(ifTrackUpFlag)){
            qFilters = setCustomFilter(qFilters);
        }

        // Loads full records with the subclass's select fields, as listed by getAllProperty.
        DynamicObject[] queryResults = BusinessDataServiceHelper.load(getContractItemEntityId(), getAllProperty(), qFilters.toArray(new QFilter[0]));

        if (queryResults != null && queryResults.length > 0) {
            // Both lookup maps are built once for the whole result set and passed to every row.
            Map<Long, DynamicObject> projectMap = this.getBdProjectToProjectMap(queryResults);

            Map<String, Map<Object, String>> taskCompileMap = ContractPayItemHelper.getSrcObjCompleteMap(queryResults);
            List<kd.bos.entity.report.CellStyle> cellStyles = new ArrayList<>(queryResults.length);
            // index counts only the rows that were added, so each style's row number matches the
            // entry's position in the grid.
            int index = 0;
            DynamicObject tempContractPayItem;
            String timePropertyName = getTimePropertyName();
            for (DynamicObject queryResult : queryResults) {

                if (!isCheckFitFilterCondition(queryResult, taskCompileMap)) {
                    continue;
                }

                if(checkContractStatus(queryResult.getDynamicObject("contract"))){
                    tempContractPayItem = contractPayItemEntries.addNew();
                    fillContractPayItemEntry(tempContractPayItem,projectMap,taskCompileMap,queryResult);
                    // 设置款待办颜色预警
                    kd.bos.entity.report.CellStyle cellStyle = setCellStyle(index, timePropertyName,getPlanPayTimeForeColor(queryResult, timePropertyName));
                    cellStyles.add(cellStyle);
                    index++;
                }
            }
            EntryGrid grid = (EntryGrid)this.getView().getControl(getContractItemEntryEntityId());
            grid.setCellStyle(cellStyles);
        }
        // The entry and model caches are refreshed before the grid is redrawn, so the view shows
        // the new rows.
        this.getModel().updateEntryCache(contractPayItemEntries);
        this.getModel().updateCache();
        this.getView().updateView(getContractItemEntryEntityId());
    }

    /**
     * Comma-separated field list passed to BusinessDataServiceHelper.load in loadData.
     */
    protected abstract String getAllProperty();

    /**
     * Compares by day against the last day of the current month. A date on or before that day,
     * past dates included, is red. A later date is green, and a missing date is black.
     */
    protected String getPlanPayTimeForeColor(DynamicObject queryResult, String timeName) {
        String foreColor;
        Date planPayTime = queryResult.getDate(timeName);
        if (planPayTime != null) {
            Date lastDayOfThisMonth = DateUtil.getLastDayOfThisMonth(new Date());

            if (DateUtil.compareByDay(planPayTime, lastDayOfThisMonth) <= 0) {
                foreColor = "red";
            } else {
                foreColor = "green";
            }
        } else {
            foreColor = "black";
        }

        return foreColor;
    }

    /**
     * Maps each basic project id to its pmas_pro_approval record, found through the contracts of
     * the loaded items. Projects without an approval record have no entry in the map.
     */
    protected Map<Long, DynamicObject> getBdProjectToProjectMap(DynamicObject[] queryResults) {
        Set<Long> projectIds = new HashSet<>(queryResults.length);
        for (DynamicObject queryResult : queryResults) {
            DynamicObject contract = queryResult.getDynamicObject("contract");

            if (contract != null) {
                DynamicObject project = contract.getDynamicObject("project");

                if (project != null) {
                    projectIds.add((Long)project.getPkValue());
                }
            }
        }
        // An empty project id set is still passed to the "in" condition.
        DynamicObject[] projectApprovals = BusinessDataServiceHelper.load("pmas_pro_approval", String.join(",", "id", "prostatus", "pro"),
                new QFilter[] {new QFilter("pro","in",projectIds)});
        Map<Long,DynamicObject> projectMap = new HashMap<>(projectApprovals.length);
        for (DynamicObject projectApproval : projectApprovals) {
            DynamicObject bdProject = projectApproval.getDynamicObject("pro");

            if (bdProject != null) {
                projectMap.put((Long)bdProject.getPkValue(),projectApproval);
            }
        }

        return projectMap;
    }

    /**
     * Builds one style for a single cell: the given row, the column named by columnKey, and the
     * given fore colour.
     */
    protected kd.bos.entity.report.CellStyle setCellStyle(int index, String columnKey, String foreColor) {
        kd.bos.entity.report.CellStyle cellStyle = new kd.bos.entity.report.CellStyle();
        cellStyle.setForeColor(foreColor);
        cellStyle.setFieldKey(columnKey);
        cellStyle.setRow(Integer.valueOf(index));
        cellStyle.setStyles();
        return cellStyle;
    }

    /**
     * Rows without a contract are always dropped. With no TASKCOMPLETESTATUS set, every other row
     * passes. With it set, non-task rows pass, and task rows pass when their status is empty or
     * equal to it. For example, a filter of "complete" and a task status of "doing" drops the row.
     */
    protected boolean isCheckFitFilterCondition(DynamicObject queryResult, Map<String, Map<Object, String>> taskCompileMap) {
        DynamicObject contract = queryResult.getDynamicObject("contract");
        if (contract == null) {
            return false;
        }

        String taskCompleteStatus = getPageCache().get(TASKCOMPLETESTATUS);
        if (StringUtils.isNotEmpty(taskCompleteStatus)) {
            Map<Object, String> taskMessageMap = taskCompileMap.get(NodeSettingSourceEnum.PMBS_TASK.getValue());
            DynamicObject nodeSetting = queryResult.getDynamicObject("nodesetting");
            String nodeSettingSource = queryResult.getString("nodesettingsource");
            if(taskMessageMap == null || nodeSetting == null || !StringUtils.equals(nodeSettingSource, NodeSettingSourceEnum.PMBS_TASK.getValue())){
                return true;
            } else {
                String taskStatus = taskMessageMap.get(nodeSetting.getPkValue());
                return !StringUtils.isNotEmpty(taskStatus) || StringUtils.equals(taskStatus, taskCompleteStatus);
            }
        }
        return true;
    }

    /**
     * True only for a task-sourced row whose status in the map is exactly "complete". Any missing
     * map, node or source gives false.
     */
    public boolean getTaskStatus(Map<String, Map<Object, String>> taskCompileMap, DynamicObject tempContractPayItem) {
        Map<Object, String> taskMessageMap = taskCompileMap.get(NodeSettingSourceEnum.PMBS_TASK.getValue());
        String nodeSettingSource = tempContractPayItem.getString("nodesettingsource");
        DynamicObject nodeSetting = tempContractPayItem.getDynamicObject("nodesetting");
        if (taskMessageMap != null && nodeSetting != null
                && StringUtils.equals(nodeSettingSource, NodeSettingSourceEnum.PMBS_TASK.getValue())) {
            String taskStatus = taskMessageMap.get(nodeSetting.getPkValue());
            return StringUtils.equals(taskStatus, "complete");
        }
        return false;
    }

    /**
     * Appends conditions to the list it receives (or to a new list when given null). The org
     * condition is added only when ORG holds a non-empty list. The contract flags and status "C"
     * conditions are added every time.
     */
    @SuppressWarnings("unchecked")
    protected List<QFilter> setCustomFilter(List<QFilter> qFilters) {
        if (qFilters == null) {
            qFilters = new ArrayList<>(16);
        }
        String orgIdsString = getPageCache().get(ORG);
        if (StringUtils.isNotEmpty(orgIdsString)) {
            List<Long> OrgIds = (List<Long>) SerializationUtils.fromJsonString(orgIdsString, List.class);
            if (OrgIds != null && OrgIds.size() > 0) {
                qFilters.add(new QFilter("contract.org", "in", OrgIds));
            }
        }
        qFilters.add(new QFilter("contract.openedcontract", "=", Boolean.FALSE));
        qFilters.add(new QFilter("contract.multipartsettlement", "=", Boolean.FALSE));
        qFilters.add(new QFilter("status", "=", "C"));
        return qFilters;
    }

    /**
     * Falls back to "pmct" when the form was opened without an app id.
     */
    protected String getAppId() {
        String appId = this.getView().getFormShowParameter().getAppId();
        return appId == null ? "pmct" : appId;
    }

    /**
     * Reloads the contract's status record for each row. The row is kept only when that status is
     * preset and its number equals "04".
     */
    protected boolean checkContractStatus(DynamicObject contract) {
        DynamicObject contractStatus = contract.getDynamicObject("contractstatus");
        String selectProperties = String.join(",", "number", "ispreset");
        contractStatus = BusinessDataServiceHelper.loadSingle(contractStatus.getPkValue(),
                "pmct_contractstatus", selectProperties);
        boolean isPreset = contractStatus.getBoolean("ispreset");
        String contractStatusNumber = contractStatus.getString("number");
        if (isPreset && StringUtils.equals(contractStatusNumber, "04")) {
            return true;
        }
        return false;
    }

    /**
     * 获取合同计划台账分录编码
     */
    protected abstract String getContractItemEntryEntityId();

    /**
     * 获取合同计划台账编码(eg:pmbs_contractcolitembook)
     */
    protected abstract String getContractItemEntityId();

    /**
     * 获取合同计划台账名字(eg:合同结算计划台账、合同付款计划台账)
     */
    protected abstract String getContractItemEntityName();

    /**
     * Ordered map from export column key to header caption. Its iteration order sets the column
     * order.
     */
    protected abstract Map<String, String> getContractItemHeaderMap();

    /**
     * Fills jsonObject from one entry row. Returning false leaves the row out of the export.
     */
    protected abstract boolean putContractPayItemToJsonObject(DynamicObject contractPayItemEntry, JSONObject jsonObject);

    /**
     * Called first in setFilter, before the filters are used to load data.
     */
    protected abstract void removeCustomControlFilter(SetFilterEvent e);

    /**
     * Copies one loaded record into a new grid entry, using the project and task maps built in
     * loadData.
     */
    protected abstract void fillContractPayItemEntry(DynamicObject tempContractPayItem, Map<Long, DynamicObject> projectMap, Map<String, Map<Object, String>> taskCompileMap, DynamicObject queryResult);

    /**
     * Names the date field that drives the row colour. The same name is the column key the colour
     * style is applied to.
     */
    protected abstract String getTimePropertyName();
}
