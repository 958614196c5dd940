/*
 * Drives a popup in which the user builds a filter condition over the fields configured on a
 * supervisable-property bill, then hands the result back to the calling form. Before binding, it
 * loads the pmbs_spvprop bill named by a custom parameter, points the "commonfilter" grid at that
 * bill's source entity and limits the grid to the configured fields. After binding, it trims each
 * column's compare types and captions, then fills the grid and description from a JSON or stored
 * model, or a default text. On save it validates the rows, wraps the serialized condition in a
 * SupervisePropModel, returns it to the parent and closes; basedata pickers inside the grid are
 * restricted to the passed project.
 */
package kd.pmgt.pmbs.formplugin.supervision;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.helper.SupervisionPropDBHelper;
import kd.pmgt.pmbs.business.model.pmbs.SupervisePropModel;
import kd.pmgt.pmbs.formplugin.AbstractPmbsFormPlugin;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @description: 可监管属性f7插件
 */
public class SupervisePropF7Plugin extends AbstractPmbsFormPlugin implements BeforeFilterF7SelectListener {
    private static final Log logger = LogFactory.getLog(SupervisePropF7Plugin.class);
    /**
     * Keys of custom parameters read from the form show parameter: the bill key is cast to Long,
     * the property key, JSON and project id to String, and the two flags are strings compared with
     * "true" or "false".
     */
    public final static String SPV_PROP_BILL_PK = "spv_prop_bill_pk";
    public final static String SPV_PROP_PK = "spv_prop_pk";
    public final static String SPV_PROP_JSON = "spv_prop_json";
    public final static String SPV_PROJECT_ID = "spv_project_id";
    public final static String SPV_PROJECT_KIND_ENABLE = "spv_project_kind_enable";
    public final static String SPV_ENABLE_UPDATE = "spv_enable_update";

    /**
     * Key under which each filter-column map holds its list of CompareTypeDto choices.
     */
    protected static final String COMPARE_TYPES = "compareTypes";
    private static final String BTN_SAVE = "save";
    private static final String BTN_CLOSE = "close";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here makes beforeF7Select run whenever a basedata picker inside the filter
        // grid opens.
        FilterGrid control = this.getView().getControl("commonfilter");
        control.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Configuring the grid's entity and field keys at this point means afterBindData sees the
        // restricted columns when it reads getFilterColumns.
        init();
    }

    private void init() {
        Long spvPropPk = this.getView().getFormShowParameter()
            .getCustomParam(SPV_PROP_BILL_PK);
        // Without a bill key the grid is left as designed, and afterBindData can still fill it
        // from a JSON or stored model.
        if (spvPropPk == null) {
            return;
        }
        String visible = this.getView().getFormShowParameter()
            .getCustomParam(SPV_PROJECT_KIND_ENABLE);
        // Any non-blank parameter value is normalised to "true" or "false" here, and a blank or
        // absent value is kept as it is.
        visible = StringUtils.isNotBlank(visible) ? Boolean.toString(Boolean.parseBoolean(visible)) : visible;
        // 获取参数中的关键属性配置单据
        DynamicObject superviableProp = BusinessDataServiceHelper.loadSingle(spvPropPk,
            "pmbs_spvprop");
        // 如果项目类别关键字段为不显示且单据的项目类别也不显示，则不处理
        if (superviableProp == null || (StringUtils.equals(Boolean.FALSE.toString(), visible) && StringUtils
            .equals(superviableProp.getString("prokindvisible"), "false"))) {
            return;
        }
        // 编辑状态
        String enableUpdate = this.getView().getFormShowParameter()
            .getCustomParam(SPV_ENABLE_UPDATE);
        // 不允许编辑时冻结所有已赋值属性
        if (StringUtils.equals(enableUpdate, Boolean.FALSE.toString())) {
            // Only the controls are disabled; the grid is still pointed at the entity below, so
            // existing values remain visible.
            this.getView().setEnable(false, "propdesc", "commonfilter", "confirm", "close");
        }

        // The number of the sysbill basedata becomes the grid's entity, and beforeDoOperation
        // later reads it back into the model.
        String entityNumber = superviableProp.getDynamicObject("sysbill").getString("number");
        DynamicObjectCollection spvPropEntries = superviableProp
            .getDynamicObjectCollection("entryentity");

        // 配置项设置字段过滤器，添加过滤字段
        String finalVisible = visible;
        // When the project-kind flag is "false", entries whose fieldprokindvisible is "false" are
        // dropped; otherwise every entry is kept. Example: entries A ("true") and B ("false") with
        // the flag "false" yield only A; with the flag "true" or blank they yield A and B.
        List<String> fieldKeys = spvPropEntries.stream().filter((propEntry) -> {
            if (StringUtils.equals(Boolean.FALSE.toString(), finalVisible)) {
                return !StringUtils.equals(propEntry.getString("fieldprokindvisible"), finalVisible);
            }
            return true;
        }).map((propEntry) -> {
            String propNumber = propEntry.getString("propnumber");
            // A basedata-typed property filters on the referenced record's name, e.g. propnumber
            // "supplier" becomes "supplier.name"; setCustomShow later cuts basedata captions at
            // the first dot.
            if (StringUtils
                .equals(BasedataField.class.getName(), propEntry.getString("proptype"))) {
                return String.format("%s.name", propNumber);
            }
            return propNumber;
        }).collect(Collectors.toList());

        FilterGrid filterGrid = this.getView().getControl("commonfilter");
        filterGrid.setEntityNumber(entityNumber);

        // 拼装显示字段
        if (CollectionUtils.isEmpty(fieldKeys)) {
            // With no configured fields the grid receives a list holding a single null key rather
            // than an empty list.
            fieldKeys.add(null);
        }
        filterGrid.setFilterFieldKeys(fieldKeys);
    }


    /**
     * @description: 获取可监管属性实体
     */
    private SupervisePropModel getSpvPropModel() {

        // A non-blank JSON parameter wins over the stored key; when both are blank the result is
        // null, and a non-numeric key makes Long.valueOf throw NumberFormatException.
        SupervisePropModel spvPropModel = null;
        // 获取可监管属性主键
        String spvPropPk = (String) this.getView().getFormShowParameter()
            .getCustomParam(SPV_PROP_PK);
        String spvPropJson = (String) this.getView().getFormShowParameter()
            .getCustomParam(SPV_PROP_JSON);
        // 使用配置参数新建弹窗
        if (StringUtils.isNotBlank(spvPropJson)) {
            spvPropModel = JSON.parseObject(spvPropJson, SupervisePropModel.class);
            // 通过已有可监管属性配置编辑弹窗
        } else if (StringUtils.isNotBlank(spvPropPk)) {
            spvPropModel = SupervisionPropDBHelper.getById(Long.valueOf(spvPropPk));
        }

        return spvPropModel;
    }

    @Override
    public void afterBindData(EventObject e) {
        FilterGrid filterGrid = this.getView().getControl("commonfilter");
        // 预设配置
        List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();
        // Compare types and captions are adjusted before a saved condition is written into the
        // grid.
        customSetting(filterColumns);
        String propDesc = null;
        // 获取需要被配置的可监管属性实体
        SupervisePropModel spvProp = getSpvPropModel();
        // 通过已有可监管属性配置回填弹窗
        if (spvProp != null) {
            // The model's condition string is restored into the grid, and its description becomes
            // the starting text.
            filterGrid.SetValue(spvProp.getCondition());
            propDesc = spvProp.getPropDesc();
        }

        // 如果没有配置描述，则填写默认描述
        if (StringUtils.isBlank(propDesc)) {
            Long spvPropPk = (Long) this.getView().getFormShowParameter()
                .getCustomParam(SPV_PROP_BILL_PK);
            DynamicObject superviableProp = spvPropPk == null ? null
                : BusinessDataServiceHelper.loadSingle(spvPropPk, "pmbs_spvprop");
            if (superviableProp != null) {
                // Despite the variable name this is the sysbill name, which fills the localized
                // template, e.g. name "Contract" gives "Contract" followed by the template text.
                String entityNumber = superviableProp.getDynamicObject("sysbill").getString("name");
                propDesc = String.format(ResManager.loadKDString("%s的关键属性配置。",
                    "SupervisePropF7Plugin_4", "pmgt-pmbs-formplugin"), entityNumber);
            }

        }
        // propDesc stays null when neither the model nor the bill supplies one, and save then
        // stops at its blank-description check.
        getModel().setValue("propdesc", propDesc);
        this.getView().updateView("propdesc");
    }

    /**
     * The maps returned by the grid are modified in place, with the compare types changed before
     * the caption in each column.
     */
    protected void customSetting(List<Map<String, Object>> filterColumns) {
        for (Map<String, Object> filterColumn : filterColumns) {
            setCompareTypes(filterColumn);
            setCustomShow(filterColumn);
        }
    }

    protected void setCustomShow(Map<String, Object> filterColumn) {
        // Each column map must contain "type", or toString throws NullPointerException.
        String type = filterColumn.get("type")
            .toString();
        // 基础资料名字特殊处理
        if (StringUtils.equals("basedata", type)) {
            // Only the text before the first dot is kept; a caption without a dot is unchanged.
            filterColumn.put("fieldCaption", filterColumn.get("fieldCaption")
                .toString()
                .split("\\.")[0]);
        }
    }

    protected void setCompareTypes(Map<String, Object> filterColumn) {
        // The unchecked cast assumes the column holds a list under compareTypes; a missing entry
        // throws NullPointerException. Example: [EQUAL, NOTEQUAL, IN] filters to [EQUAL, IN] and
        // then reverses to [IN, EQUAL].
        List<CompareTypeDto> compareTypes = (List<CompareTypeDto>) (filterColumn.get(COMPARE_TYPES));
        List<CompareTypeDto> newTypes = compareTypes.stream()
            .filter(type -> Lists.newArrayList(CompareTypeEnum.IN.getId(),
                CompareTypeEnum.EQUAL.getId()).contains(type.getId()))
            .collect(Collectors.toList());
        // 仅保留范围和等于，并反转顺序
        Collections.reverse(newTypes);
        filterColumn.put(COMPARE_TYPES, newTypes);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // Only the save key is handled here; every other operation passes through untouched.
        String operateKey = operate.getOperateKey();
        if (StringUtils.equals(BTN_SAVE, operateKey)) {
            String propDesc = (String) this.getModel().getValue("propdesc");
            if (StringUtils.isBlank(propDesc)) {
                // The tip lasts 3000 ms, and returning before returnDataToParent leaves the popup
                // open with nothing sent back.
                this.getView().showTipNotification(
                        ResManager.loadKDString("请输入配置描述。", "SupervisePropF7Plugin_1",
                            "pmgt-pmbs-formplugin"), 3000);
                    return;
            }
            FilterGrid filterGrid = this.getView().getControl("commonfilter");
            FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
            boolean conditionOk = checkCondition(filterCondition);
            if (!conditionOk) {
                return;
            }
            // The condition is stored as JSON text together with the grid's entity number and the
            // description.
            String conditionString = SerializationUtils.toJsonString(filterCondition);
            String entityNumber = filterGrid.getEntityNumber();
            SupervisePropModel spvPropModel = new SupervisePropModel(entityNumber, propDesc,
                conditionString);
            ListSelectedRowCollection collection = new ListSelectedRowCollection();
            ListSelectedRow selectedRow = new ListSelectedRow();
            // The model itself travels as the primary-key value of a single selected row, which is
            // how the parent receives it.
            selectedRow.setPrimaryKeyValue(spvPropModel);
            collection.add(selectedRow);
            this.getView().returnDataToParent(collection);
            // Closing happens only after the data has been handed back, so a failed validation
            // never reaches this line.
            this.getView().invokeOperation(BTN_CLOSE);
        }

    }

    /**
     * Returns true for an empty row list. Validation stops at the first row missing a field,
     * compare type or value and shows one tip.
     */
    private boolean checkCondition(FilterCondition filterCondition) {
        boolean result = true;
        List<String> leftBrackets = new ArrayList<>();
        List<String> rightBrackets = new ArrayList<>();
        List<SimpleFilterRow> filterRow = filterCondition.getFilterRow();
        for (SimpleFilterRow row : filterRow) {
            String fieldName = row.getFieldName();
            String compareType = row.getCompareType();
            List<FilterValue> values = row.getValue();
            // 设置条件中只要存在 字段、条件、值中的一个为空，则提示
            if (StringUtils.isBlank(fieldName) || StringUtils.isBlank(compareType) || CollectionUtils
                .isEmpty(values)) {
                result = false;
                this.getView().showTipNotification(
                        ResManager.loadKDString("“字段”“条件”“值”为必填项。", "SupervisePropF7Plugin_0",
                            "pmgt-pmbs-formplugin"), 3000);
                    break;
            }
            leftBrackets.add(row.getLeftBracket());
            rightBrackets.add(row.getRightBracket());
        }
        if (result) {
            // Bracket strings are concatenated and their characters counted, so only the totals
            // are compared. Example: left "((" and "" against right ")" and ")" gives 2 and 2 and
            // passes.
            int leftBracketCount = leftBrackets.stream().filter(Objects::nonNull)
                .collect(Collectors.joining()).toCharArray().length;
            int rightBracketCount = rightBrackets.stream().filter(Objects::nonNull)
                .collect(Collectors.joining()).toCharArray().length;
            // 两边都没有括号，或者括号成对出现
            if (leftBracketCount != rightBracketCount) {
                result = false;
                this.getView().showTipNotification(
                        ResManager.loadKDString("括号需要成对出现。", "SupervisePropF7Plugin_3",
                            "pmgt-pmbs-formplugin"), 3000);
            }
        }
        return result;
    }

    /**
     * @description: 过滤当前配置单据相对应的项目
     */
    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent event) {
        String projectId = (String) this.getView().getFormShowParameter()
            .getCustomParam(SPV_PROJECT_ID);
        // The matching field keys come from the referenced entity's root, not from the form being
        // edited.
        List<String> projectFieldNames = getProjectFieldNumber(event.getRefEntityId());
        QFilter projectFilter = null;
        // 如果需要增加过滤条件，增加过项目过滤
        if (!CollectionUtils.isEmpty(projectFieldNames)) {
            List<QFilter> projectFilters = projectFieldNames.stream()
                .map(projectFieldName -> new QFilter(projectFieldName, "=",
                    StringUtils.isNotBlank(projectId) ? Long.parseLong(projectId) : 0L))
                .collect(Collectors.toList());
            for (QFilter filter : projectFilters) {
                // The first filter becomes the base, and each further one, such as "project" after
                // "pro", is passed to its or.
                if (projectFilter == null) {
                    projectFilter = filter;
                } else {
                    projectFilter.or(filter);
                }
            }
        }
        // When the entity has no pro or project field, projectFilter is still null and null is
        // passed on.
        event.addCustomQFilter(projectFilter);
    }

    /**
     * @description: 获取实体根节点中编号为pro或project的项目字段编号
     */
    protected List<String> getProjectFieldNumber(String entityId) {
        List<String> projectFieldNames = new ArrayList<>();
        List<String> projectPropName = Lists.newArrayList("pro", "project");
        // The form id is looked up from the entity number before the runtime entity metadata is
        // read.
        EntityMetadata entityMeta = (EntityMetadata) MetadataDao
            .readRuntimeMeta(MetadataDao.getIdByNumber(entityId, MetaCategory.Form), MetaCategory.Entity);
        MainEntity rootEntity = entityMeta.getRootEntity();
        List<EntityItem<?>> items = rootEntity.getItems();
        // Only root-entity items are scanned, so fields in entries are never matched, and the keys
        // come back in item order.
        for (EntityItem<?> property : items) {
            String number = property.getKey();
            if (projectPropName.contains(number)) {
                projectFieldNames.add(number);
            }
        }
        return projectFieldNames;
    }
}
