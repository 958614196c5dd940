/*
 * Turns one business bill into a list of budget control values, one per row of the entry that
 * holds the amount. The constructor indexes the field registrations by dimension and then, in the
 * same call, expands the amount path into row chains and resolves every dimension for each chain.
 * Each dimension is read through resolveValue, which tries a source field or formula and falls
 * back to the constant. Conversion helpers then turn the raw value into base data, a budget type,
 * a project budget item, a date or an amount. The budget item lookup depends on the project and
 * budget type already resolved for the same row.
 */
package kd.pmgt.pmbs.common.budget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.utils.EcCommonUtils;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.IdentifyValueEnum;

/**
 * 单据的预算控制参数：按控制单据注册（pmbs_structofbill）和控制字段注册（pmbs_bgcontrolbizreg）把单据转成预算取值。
 * <p>
 * 每条控制字段注册是一个维度（type：项目、预算类型、预算项、期间、币别、金额等），取值方式（identify）为：
 * 来源单据字段（number，可带分录路径，如 entryentity.amount）、公式（fieldformula，公式 JSON）或常量（defaultvalue，
 * 公式 JSON，表达式为值或主键）。来源字段或公式取不到值时用常量兜底。
 * <p>
 * 金额字段在分录上时，金额所在分录的每一行生成一条预算取值，其他维度先取同一行、再取单据头（分录字段不在该行时取分录首行）；
 * 金额在单据头时只生成一条。
 */
public class BudgetParam extends CommonBudgetParam {
    /**
     * 业务单据
     */
    public DynamicObject bill;

    /**
     * 匹配到的控制单据注册
     */
    public DynamicObject regBillInfo;

    /**
     * 预算动作，即业务规则标识，如 requestProjectBudget、execProjectBudget
     */
    public String budgetAction;

    /**
     * 单据各行的预算取值
     */
    public List<BudgetRegValue> budgetRegValues;

    /**
     * Only handed back by getOp; nothing in this class reads it.
     */
    private final Operation op;

    /**
     * 每个维度的控制字段注册（同一维度有多条时取第一条）
     */
    private final Map<BillFieldTypeEnum, DynamicObject> regByType = new EnumMap<>(BillFieldTypeEnum.class);

    /**
     * Registrations whose type text maps to no dimension are skipped, and for a repeated dimension
     * the first one in array order wins. A null array leaves every dimension unregistered, which
     * yields exactly one value with every field null.
     */
    public BudgetParam(DynamicObject regBillInfo, DynamicObject[] bgControlBizRegs, DynamicObject bill, Operation op, String budgetAction) {
        this.regBillInfo = regBillInfo;
        this.bill = bill;
        this.op = op;
        this.budgetAction = budgetAction;
        if (bgControlBizRegs != null) {
            for (DynamicObject bgControlBizReg : bgControlBizRegs) {
                BillFieldTypeEnum type = BillFieldTypeEnum.getEnumByNumber(bgControlBizReg.getString("type"));
                if (type != null && !regByType.containsKey(type)) {
                    regByType.put(type, bgControlBizReg);
                }
            }
        }
        // Must run after regByType is filled, because building reads the registrations; the list
        // is computed once here, and getBudgetRegValues returns it as built.
        this.budgetRegValues = buildBudgetRegValues();
    }

    public List<BudgetRegValue> getBudgetRegValues() {
        return budgetRegValues;
    }

    /**
     * Returns this same object typed as the base class, so a caller can hold it generically and
     * cast back.
     */
    public CommonBudgetParam getCommonBudgetUpdateParam() {
        return this;
    }

    public Operation getOp() {
        return op;
    }

    /**
     * Also used by getBaseEntityId to fetch this bill's metadata.
     */
    public String getEntityNumber() {
        return bill.getDataEntityType().getName();
    }

    public String getBillId() {
        return bill.getPkValue().toString();
    }

    /**
     * 单据编号：注册了单据编号维度时取注册字段，否则取单据的编号字段
     */
    public String getBillNo() {
        // An empty row chain means the bill header, so a registered field under an entry is read
        // from that entry's first row.
        if (regByType.containsKey(BillFieldTypeEnum.BILL_NO)) {
            Object value = resolveValue(BillFieldTypeEnum.BILL_NO, new LinkedHashMap<>());
            return value == null ? null : value.toString();
        }
        String billNoField = "billno";
        // Falls back to "billno" when the entity is not a bill type or declares no bill-number
        // field.
        if (bill.getDataEntityType() instanceof BillEntityType
                && StringUtils.isNotBlank(((BillEntityType) bill.getDataEntityType()).getBillNo())) {
            billNoField = ((BillEntityType) bill.getDataEntityType()).getBillNo();
        }
        return bill.getString(billNoField);
    }

    /**
     * 单据名称：注册了单据名称维度时取注册字段，否则取 billname
     */
    public String getBillName() {
        if (regByType.containsKey(BillFieldTypeEnum.BILL_NAME)) {
            Object value = resolveValue(BillFieldTypeEnum.BILL_NAME, new LinkedHashMap<>());
            return value == null ? null : value.toString();
        }
        return bill.getString("billname");
    }

    /**
     * 创建人：注册了创建人维度时取注册字段，否则取 creator
     */
    public DynamicObject getCreator() {
        // The resolved value may be a user object or key text; toBaseData loads bos_user only for
        // the latter.
        if (regByType.containsKey(BillFieldTypeEnum.CREATOR)) {
            return toBaseData(resolveValue(BillFieldTypeEnum.CREATOR, new LinkedHashMap<>()), "bos_user");
        }
        return bill.getDynamicObject("creator");
    }

    private List<BudgetRegValue> buildBudgetRegValues() {
        List<BudgetRegValue> values = new ArrayList<>(16);
        // One value per row chain; if the amount entry has no rows, the list comes out empty.
        for (Map<String, DynamicObject> rowChain : getAmountRows()) {
            values.add(buildBudgetRegValue(rowChain));
        }
        return values;
    }

    /**
     * 金额所在的行：金额字段路径的每一级分录展开成行，一行用“分录路径 -> 行”表示；金额在单据头时只有一个空的行
     */
    private List<Map<String, DynamicObject>> getAmountRows() {
        List<Map<String, DynamicObject>> rows = new ArrayList<>(16);
        // Seeds a single empty chain that stands for the bill header.
        rows.add(new LinkedHashMap<>());
        DynamicObject amountReg = regByType.get(BillFieldTypeEnum.AMOUNT);
        // A missing amount registration, or an amount taken by formula or constant, keeps the
        // single header row.
        if (amountReg == null || !isSourceField(amountReg)) {
            return rows;
        }
        String[] segments = getFieldPath(amountReg).split("\\.");
        String prefix = null;
        // The last segment is the field itself, so only the segments before it are expanded.
        // Example: "entryentity.subentryentity.amount" with two entry rows holding 3 and 1
        // sub-rows gives 4 chains, each keyed "entryentity" and "entryentity.subentryentity".
        for (int i = 0; i < segments.length - 1; i++) {
            prefix = prefix == null ? segments[i] : prefix + "." + segments[i];
            List<Map<String, DynamicObject>> expanded = new ArrayList<>(16);
            for (Map<String, DynamicObject> row : rows) {
                // At deeper levels the parent is the row stored under the previous prefix, i.e.
                // the prefix with its last segment cut.
                DynamicObject parent = i == 0 ? bill : row.get(prefix.substring(0, prefix.lastIndexOf('.')));
                Object child = parent == null ? null : parent.get(segments[i]);
                // Chains already expanded at earlier levels are returned as they are.
                if (!(child instanceof DynamicObjectCollection)) {
                    // 不是分录（如基础资料的属性），按单据头取值
                    return rows;
                }
                for (DynamicObject entryRow : (DynamicObjectCollection) child) {
                    // Copies the outer chain so each expanded row keeps its own outer rows.
                    Map<String, DynamicObject> expandedRow = new LinkedHashMap<>(row);
                    expandedRow.put(prefix, entryRow);
                    expanded.add(expandedRow);
                }
            }
            // An empty collection at any level leaves no chains at all.
            rows = expanded;
        }
        return rows;
    }

    private BudgetRegValue buildBudgetRegValue(Map<String, DynamicObject> rowChain) {
        BudgetRegValue regValue = new BudgetRegValue();
        // The project is resolved first because the budget item lookup filters by it.
        DynamicObject project = toBaseData(resolveValue(BillFieldTypeEnum.PROJECT, rowChain), "bd_project");
        regValue.setProjectValue(project);
        // The budget type is resolved before the budget item; when it is null the item lookup does
        // not filter by source type.
        BudgetSourceTypeEnum budgetType = toBudgetType(resolveValue(BillFieldTypeEnum.BUDGETTYPE, rowChain));
        DynamicObject budget = toProjectBudget(rowChain, project, budgetType);
        if (budgetType == null && budget != null) {
            // 预算类型取不到时按项目预算项的来源类型
            budgetType = toBudgetType(budget.getString("sourcetype"));
        }
        regValue.setBudgetTypeValue(budgetType);
        regValue.setBudgetValue(budget);
        regValue.setBizDateValue(toBizDate(resolveValue(BillFieldTypeEnum.PERIOD, rowChain)));
        regValue.setCurrencyValue(toBaseData(resolveValue(BillFieldTypeEnum.CURRENCY, rowChain), "bd_currency"));
        regValue.setAmountValue(toAmount(resolveValue(BillFieldTypeEnum.AMOUNT, rowChain)));
        return regValue;
    }

    /**
     * 维度在当前行的取值：按注册的取值方式取，取不到时用常量
     */
    private Object resolveValue(BillFieldTypeEnum type, Map<String, DynamicObject> rowChain) {
        // An unregistered dimension yields null and never reaches the constant.
        DynamicObject reg = regByType.get(type);
        if (reg == null) {
            return null;
        }
        Object value = resolveNonConstant(reg, rowChain);
        // The constant applies only when the field or formula gave null or blank text.
        return value == null ? getConstant(reg) : value;
    }

    /**
     * 按来源字段或公式取值，取不到（或是空文本）时为空
     */
    private Object resolveNonConstant(DynamicObject reg, Map<String, DynamicObject> rowChain) {
        String identify = reg.getString("identify");
        Object value = null;
        // Any identify value other than formula and constant, null included, is treated as a
        // source field.
        if (IdentifyValueEnum.FORMULA.getValue().equals(identify)) {
            value = evaluateFormula(reg.getString("fieldformula"), rowChain);
        } else if (!IdentifyValueEnum.CONSTANT.getValue().equals(identify)) {
            String fieldPath = getFieldPath(reg);
            if (StringUtils.isNotBlank(fieldPath)) {
                value = readPath(fieldPath, rowChain);
            }
        }
        // Blank text counts as missing so the constant fallback can apply.
        if (value instanceof String && StringUtils.isBlank(value)) {
            return null;
        }
        return value;
    }

    /**
     * True only for source-field registrations with a non-blank path; getAmountRows expands rows
     * only in this case, and toProjectBudget consults field metadata only in this case.
     */
    private static boolean isSourceField(DynamicObject reg) {
        String identify = reg.getString("identify");
        return !IdentifyValueEnum.FORMULA.getValue().equals(identify) && !IdentifyValueEnum.CONSTANT.getValue().equals(identify)
                && StringUtils.isNotBlank(getFieldPath(reg));
    }

    private static String getFieldPath(DynamicObject reg) {
        String number = reg.getString("number");
        // The number is preferred; fieldalias is used when the number is blank.
        return StringUtils.isNotBlank(number) ? number : reg.getString("fieldalias");
    }

    /**
     * 按字段路径取值：路径中的分录取当前行，当前行没有该分录时取分录首行；其他中间级按引用对象取下一级
     */
    private Object readPath(String fieldPath, Map<String, DynamicObject> rowChain) {
        // Example "entryentity.project": when the chain holds an "entryentity" row that row is
        // used; with an empty chain the first entry row is used; an empty entry gives null.
        String[] segments = fieldPath.split("\\.");
        DynamicObject current = bill;
        String prefix = null;
        for (int i = 0; i < segments.length - 1; i++) {
            prefix = prefix == null ? segments[i] : prefix + "." + segments[i];
            // Chain keys are the same dotted prefixes that getAmountRows builds.
            DynamicObject row = rowChain.get(prefix);
            if (row != null) {
                current = row;
                continue;
            }
            Object child = current.get(segments[i]);
            if (child instanceof DynamicObjectCollection) {
                DynamicObjectCollection entryRows = (DynamicObjectCollection) child;
                if (entryRows.isEmpty()) {
                    return null;
                }
                current = entryRows.get(0);
            } else if (child instanceof DynamicObject) {
                current = (DynamicObject) child;
            } else {
                // A null or scalar value partway along the path ends the read with null.
                return null;
            }
        }
        return current.get(segments[segments.length - 1]);
    }

    /**
     * 按当前行（最内层分录行，单据头时为单据）计算字段公式
     */
    private Object evaluateFormula(String formulaJson, Map<String, DynamicObject> rowChain) {
        if (StringUtils.isBlank(formulaJson)) {
            return null;
        }
        CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
        if (formula == null || StringUtils.isBlank(formula.getExpression())) {
            return null;
        }
        DynamicObject activeRow = bill;
        // A LinkedHashMap keeps insertion order from outer to inner, so the last value is the
        // innermost row; an empty chain keeps the bill.
        for (DynamicObject row : rowChain.values()) {
            activeRow = row;
        }
        // The cast requires the bill's type to be a MainEntityType.
        MainEntityType mainType = (MainEntityType) bill.getDataEntityType();
        RowDataModel dataModel = new RowDataModel(mainType.getName(), mainType);
        ExpressionParameter parameter = new ExpressionParameter(formula.getExpression(), dataModel);
        parameter.setActiveRow(activeRow);
        return CalcExprParser.getExpressionValue(parameter);
    }

    /**
     * 常量：默认值公式 JSON 的表达式（值或主键文本）
     */
    private static Object getConstant(DynamicObject reg) {
        // The constant comes back as the expression text, a String, and each converter interprets
        // it; for example toPk parses digits into a Long.
        String defaultValue = reg.getString("defaultvalue");
        if (StringUtils.isBlank(defaultValue)) {
            return null;
        }
        CRFormula formula = SerializationUtils.fromJsonString(defaultValue, CRFormula.class);
        if (formula == null || StringUtils.isBlank(formula.getExpression())) {
            return null;
        }
        return formula.getExpression();
    }

    /**
     * 基础资料取值：对象原样返回，主键按实体加载
     */
    private static DynamicObject toBaseData(Object value, String entityId) {
        // An object is returned whatever its entity; any other value goes through toPk and is
        // loaded from entityId.
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        Object pk = toPk(value);
        return pk == null ? null : BusinessDataServiceHelper.loadSingle(pk, entityId);
    }

    private static Object toPk(Object value) {
        // Example: " 42 " gives 42L, "A01" stays as text, and blank text gives null, so nothing is
        // loaded.
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /**
     * 预算类型：按值（IN、OUT、TOTAL，不区分大小写）匹配；基础资料按其编码匹配
     */
    private static BudgetSourceTypeEnum toBudgetType(Object value) {
        if (value == null) {
            return null;
        }
        // Base data is matched by its number field; other values by their text.
        String text = value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value.toString();
        if (text == null) {
            return null;
        }
        for (BudgetSourceTypeEnum budgetType : BudgetSourceTypeEnum.values()) {
            // Example: " out " matches OUT after trimming and ignoring case; unmatched text gives
            // null.
            if (budgetType.getValue().equalsIgnoreCase(text.trim())) {
                return budgetType;
            }
        }
        return null;
    }

    /**
     * 项目预算项（pmas_projectbudget）。来源字段或公式的值：配置了预算映射（pmbs_budgetmapping）时按映射转成标准预算项；
     * 本身是项目预算项时直接使用；是标准预算项（pmbs_budgetitem）时转换。常量是标准预算项的主键。
     * 标准预算项转成项目下该标准预算项、该预算类型的项目预算项。
     */
    private DynamicObject toProjectBudget(Map<String, DynamicObject> rowChain, DynamicObject project, BudgetSourceTypeEnum budgetType) {
        DynamicObject reg = regByType.get(BillFieldTypeEnum.BUDGET);
        if (reg == null) {
            return null;
        }
        Object value = resolveNonConstant(reg, rowChain);
        // The constant path is always read as a standard budget item key and never goes through
        // the mapping.
        if (value == null) {
            Object constant = getConstant(reg);
            return findProjectBudget(constant == null ? null : toBaseData(constant, "pmbs_budgetitem"), project, budgetType);
        }
        // A configured mapping takes precedence over the value's own entity.
        DynamicObject budgetMapping = getBudgetMapping(reg);
        if (budgetMapping != null) {
            return findProjectBudget(mapToBudgetItem(budgetMapping, value), project, budgetType);
        }
        if (value instanceof DynamicObject) {
            DynamicObject budgetValue = (DynamicObject) value;
            String entityId = budgetValue.getDataEntityType().getName();
            if ("pmbs_budgetitem".equals(entityId)) {
                return findProjectBudget(budgetValue, project, budgetType);
            }
            // An object of any other entity yields no budget item.
            return "pmas_projectbudget".equals(entityId) ? budgetValue : null;
        }
        Object pk = toPk(value);
        if (pk == null) {
            return null;
        }
        // For a key from a source field, the field's declared base entity decides the conversion;
        // formula keys and fields of other entities are loaded directly as project budget items.
        String baseEntityId = isSourceField(reg) ? getBaseEntityId(getFieldPath(reg)) : null;
        if ("pmbs_budgetitem".equals(baseEntityId)) {
            return findProjectBudget(BusinessDataServiceHelper.loadSingle(pk, "pmbs_budgetitem"), project, budgetType);
        }
        return BusinessDataServiceHelper.loadSingle(pk, "pmas_projectbudget");
    }

    private static DynamicObject findProjectBudget(DynamicObject standardItem, DynamicObject project, BudgetSourceTypeEnum budgetType) {
        // Without a project, or without a standard item, there is no lookup and the result is
        // null.
        if (standardItem == null || project == null) {
            return null;
        }
        QFilter filter = new QFilter("project", "=", project.getPkValue());
        filter.and("budgetitem", "=", standardItem.getPkValue());
        // With no budget type, items of any source type under that project and standard item can
        // match.
        if (budgetType != null) {
            filter.and("sourcetype", "=", budgetType.getValue());
        }
        // Loads only the listed fields of the matching project budget item.
        return BusinessDataServiceHelper.loadSingle("pmas_projectbudget", "id,name,number,project,budgetitem,sourcetype,parent",
                new QFilter[]{filter});
    }

    private static DynamicObject getBudgetMapping(DynamicObject reg) {
        if (reg == null) {
            return null;
        }
        Object mapping = reg.get("budgetmapping");
        Object pk = mapping instanceof DynamicObject ? ((DynamicObject) mapping).getPkValue() : mapping;
        // A missing key, "0" or blank text all mean no mapping is configured.
        if (pk == null || "0".equals(pk.toString()) || StringUtils.isBlank(pk.toString())) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(pk, "pmbs_budgetmapping");
    }

    /**
     * 按预算映射的分录（映射值 mappingvalue -> 标准预算项 budgetitem）找字段值对应的标准预算项
     */
    private static DynamicObject mapToBudgetItem(DynamicObject budgetMapping, Object value) {
        // Example: value 1001L and an entry whose mappingvalue_id is 1001 match, because both
        // sides are compared as text.
        Object valuePk = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : toPk(value);
        if (valuePk == null) {
            return null;
        }
        DynamicObjectCollection mappingEntries = budgetMapping.getDynamicObjectCollection("budgetmappingentry");
        for (DynamicObject mappingEntry : mappingEntries) {
            Object mappingValue = mappingEntry.get("mappingvalue");
            // Falls back to the stored key column when the mapping value is not loaded as an
            // object.
            Object mappingPk = mappingValue instanceof DynamicObject ? ((DynamicObject) mappingValue).getPkValue()
                    : mappingEntry.get("mappingvalue_id");
            // The first matching entry wins; its budgetitem is the standard item used for the
            // lookup.
            if (mappingPk != null && mappingPk.toString().equals(valuePk.toString())) {
                return mappingEntry.getDynamicObject("budgetitem");
            }
        }
        return null;
    }

    /**
     * 字段路径最后一级在单据元数据中声明的基础资料实体，未声明时为空
     */
    private String getBaseEntityId(String fieldPath) {
        String[] segments = fieldPath.split("\\.");
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(getEntityNumber());
        // Only the last segment's name is looked up; a property that is not base data gives null.
        IDataEntityProperty property = mainType.findProperty(segments[segments.length - 1]);
        return property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId() : null;
    }

    /**
     * 业务日期：日期原样使用；期间（bd_period）取开始日期
     */
    private static Date toBizDate(Object value) {
        if (value == null) {
            return null;
        }
        // A Date is used as it is; anything else is treated as a period object or key and its
        // begindate is taken.
        if (value instanceof Date) {
            return (Date) value;
        }
        DynamicObject period = toBaseData(value, "bd_period");
        return period == null ? null : period.getDate("begindate");
    }

    private static BigDecimal toAmount(Object value) {
        return EcCommonUtils.getBigDecimal(value);
    }
}
