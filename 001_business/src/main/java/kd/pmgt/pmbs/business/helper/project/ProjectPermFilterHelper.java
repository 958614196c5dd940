/*
 * Helps list views limit their rows to projects the current user may view. getHasPermOrgMap
 * collects org ids, taken from the list's org filter or, failing that, from every org where the
 * user has "view" permission. getHasPermProjectList takes that map, finds the projects referenced
 * by this form's bills in those orgs, and keeps only the ones ProjectTeamPermissionHelper judges
 * viewable. Other methods resolve the main org field and the project field from entity metadata,
 * and find the matching columns in the filter panel. The last method reads the team-permission
 * system parameter, which defaults to true.
 */
package kd.pmgt.pmbs.business.helper.project;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;

/**
 * 项目权限过滤助手
 */
public class ProjectPermFilterHelper {

    private static final Log logger = LogFactory.getLog(ProjectPermFilterHelper.class);

    /**
     * 过滤字段未选择器不限制  true:是不限制即都显示  false:有筛选条件
     */
    public static boolean isFilterFieldSelectedNoLimit(IListView listView, String fieldKey) {
        // True when there is no filter for the key, it has no values, or its first value is blank.
        // Only the first value is checked, so ["", "123"] also counts as no limit.
        ControlFilter fieldFilter = listView.getControlFilters().getFilters().get(fieldKey);
        return fieldFilter == null || fieldFilter.getValue().size() == 0
                || StringUtils.isBlank(fieldFilter.getValue().get(0));
    }

    /**
     * 获取当前组织及项目有权限的项目
     *
     * @param listView 列表视图
     * @param orgKey   组织字段标识
     */
    public static Set<Long> getHasPermProjectList(IListView listView,
                                                  Map<String, Set<Long>> permOrgMap,
                                                  String orgKey,
                                                  String projectKey) {
        // The form id picks the extra direction or type condition below.
        String formId = listView.getBillFormId();

        // Org sets from every key of the map, "permOrgList" and any special business types alike,
        // are merged into one set, so an org listed under two keys is queried once.
        HashSet<Long> orgList = new HashSet<>(2000);
        for (Map.Entry<String, Set<Long>> item : permOrgMap.entrySet()) {
            orgList.addAll(item.getValue());
        }

        QFilter orgFilter = new QFilter(orgKey, "in", orgList);
        List<QFilter> filterList = new ArrayList<>(10);
        filterList.add(orgFilter);

        //根据单据增加过滤条件 收支方向、预算类型 等
        if ("pmct_outcontract".equalsIgnoreCase(formId)) {
            //支出合同
            filterList.add(new QFilter("paydirection", "=", "out"));
        } else if ("pmct_incontract".equalsIgnoreCase(formId)) {
            //收入合同
            filterList.add(new QFilter("paydirection", "=", "in"));
        } else if ("pmct_outaddagreement".equalsIgnoreCase(formId)) {
            //支出补充协议
            filterList.add(new QFilter("paydirection", "=", "out"));
        } else if ("pmct_inaddagreement".equalsIgnoreCase(formId)) {
            //收入补充协议
            filterList.add(new QFilter("paydirection", "=", "in"));
        } else if ("pmct_outclaimbill".equalsIgnoreCase(formId)) {
            //支出索赔单
            filterList.add(new QFilter("paydirection", "=", "out"));
        } else if ("pmct_inclaimbill".equalsIgnoreCase(formId)) {
            //收入索赔单
            filterList.add(new QFilter("paydirection", "=", "in"));
        } else if ("pmct_outclarificbill".equalsIgnoreCase(formId)) {
            //支出签证澄清单
            filterList.add(new QFilter("paydirection", "=", "out"));
        } else if ("pmct_inclarificbill".equalsIgnoreCase(formId)) {
            //收入签证澄清单
            filterList.add(new QFilter("paydirection", "=", "in"));
        } else if ("pmct_outcontract_settle".equalsIgnoreCase(formId)) {
            //支出合同结算
            filterList.add(new QFilter("paydirection", "=", "out"));
        } else if ("pmct_incontract_settle".equalsIgnoreCase(formId)) {
            //收入合同结算
            filterList.add(new QFilter("paydirection", "=", "in"));
        } else if ("pmct_outcontractrevision".equalsIgnoreCase(formId)) {
            //支出合同变更
            filterList.add(new QFilter("paydirection", "=", "out"));
        } else if ("pmct_incontractrevision".equalsIgnoreCase(formId)) {
            //收入合同变更
            filterList.add(new QFilter("paydirection", "=", "in"));
        } else if ("pmct_outfinalsettle".equalsIgnoreCase(formId)) {
            //支出最终结算
            filterList.add(new QFilter("paydirection", "=", "out"));
        } else if ("pmct_infinalsettle".equalsIgnoreCase(formId)) {
            //收入最终结算
            filterList.add(new QFilter("paydirection", "=", "in"));
        } else if ("pmct_outperformrecords".equalsIgnoreCase(formId)) {
            //支出履约记录
            filterList.add(new QFilter("paydirection", "=", "out"));
        } else if ("pmct_inperformrecords".equalsIgnoreCase(formId)) {
            //收入履约记录
            filterList.add(new QFilter("paydirection", "=", "in"));
        } else if ("pmas_outbudget".equalsIgnoreCase(formId)) {
            // The budget forms filter sourcetype on upper-case OUT, IN and TOTAL, while the
            // contract forms above filter paydirection on lower-case out and in. The form id is
            // compared case-insensitively, and any other form gets only the org condition.
            filterList.add(new QFilter("sourcetype", "=", "OUT"));
        } else if ("pmas_inbudget".equalsIgnoreCase(formId)) {
            filterList.add(new QFilter("sourcetype", "=", "IN"));
        } else if ("pmas_totalbudget".equalsIgnoreCase(formId)) {
            filterList.add(new QFilter("sourcetype", "=", "TOTAL"));
        }
        logger.info("[项目云项目权限日志]：开始获取单据列表数据，条件入参{}，项目字段标识{}，实体标识{}", filterList, projectKey, formId);
        // Project ids are read from each matching bill through projectKey, so the field name must
        // exist on formId.
        Set<Long> projectList = ProjectTeamPermissionHelper.loadProjectsByBizBill(filterList, projectKey, formId);
        logger.info("[项目云项目权限日志]：完成单据列表数据获取，项目数量{}", projectList.size());
        //在项目查看权限表中判断是否有查看权限
        Map<Long, Boolean> longBooleanMap =
                ProjectTeamPermissionHelper.judgeIsHasProOpPerm(projectList, formId, "view", RequestContext.get().getCurrUserId(), permOrgMap);
        // The loaded set is reused: it is cleared and refilled with only the ids mapped to true,
        // so projects absent from the map or mapped to false are dropped.
        projectList.clear();
        for (Map.Entry<Long, Boolean> entry : longBooleanMap.entrySet()) {
            if (entry.getValue()) {
                projectList.add(entry.getKey());
            }
        }
        return projectList;
    }

    /**
     * 根据当前用户ID获取其有数据查看权限的组织列表
     *
     * @return map.key 业务类型 ；map.value 组织id合集
     */
    public static Map<String, Set<Long>> getHasPermOrgMap(IListView listView, String orgKey, String orgFilterKey) {

        // The special org sets for the user come first. The put then sets "permOrgList" to the
        // selected orgs, replacing any entry already under that key.
        Map<String, Set<Long>> otherSpecialOrgMap = ProjectTeamPermissionHelper.getOtherSpecialOrgMap(RequestContext.get().getCurrUserId());

        otherSpecialOrgMap.put("permOrgList",
                new HashSet<>(getOrgFilterIdList(listView, orgKey, orgFilterKey)));

        return otherSpecialOrgMap;
    }

    /**
     * 获取当前选择的组织
     */
    public static List<Long> getOrgFilterIdList(IListView listView, String orgKey, String orgFilterKey) {

        // Empty by default; each branch below either fills it or replaces it.
        List<Long> orgIds = new ArrayList<>(2000);

        // Org ids are chosen in this order: the first active control filter whose key contains
        // orgFilterKey; then the org column's default values when there are no control filters;
        // and otherwise every org where the user has "view" permission.
        ControlFilters filters = listView.getControlFilters();
        if (filters != null) {
            Map<String, ControlFilter> commonFilters = filters.getFilters();
            //原有的过滤条件列表 不包含默认条件
            Set<Map.Entry<String, ControlFilter>> entrySet = commonFilters.entrySet();
            // index counts the keys skipped before a match. The loop breaks on the first matching
            // key, so index equals the entry count only when no key contains orgFilterKey.
            int index = 0;
            for (Map.Entry<String, ControlFilter> entry : entrySet) {
                //查询条件迭代
                if (!entry.getKey().contains(orgFilterKey)) {
                    index++;
                    continue;
                }
                //查询条件是否具有组织项
                List<Object> orgFilters = filters.getFilter(entry.getKey());
                // All non-blank values become Long ids, so ["101", "", "102"] gives [101, 102].
                if (orgFilters.size() > 0 && !orgFilters.get(0).equals("")) {
                    orgIds = orgFilters.stream().filter(StringUtils::isNotBlank)
                            .map(o -> Long.valueOf(o.toString())).collect(Collectors.toList());
                    //获取查询中的组织值
                    CommonFilterColumn orgFilter = getOrgFilter(listView, orgKey);
                    //同步默认值
                    if (orgFilter != null && orgFilter.getDefaultValues() != null
                            && !orgFilter.getDefaultValues().isEmpty()
                            && !orgFilter.getDefaultValues().get(0).toString().equals(orgIds.get(0).toString())) {
                        // The column's defaults are replaced only when they are non-empty and
                        // their first value differs from the first selected id. For example,
                        // defaults ["100"] with selection [101, 102] become ["101", "102"]; empty
                        // defaults are left alone.
                        orgFilter.getDefaultValues().clear();
                        List<String> collect = orgIds.stream().map(Object::toString).collect(Collectors.toList());
                        orgFilter.getDefaultValues().addAll(collect);
                    }
                    break;
                } else {
                    //查询无组织值时
                    CommonFilterColumn orgFilter = getOrgFilter(listView, orgKey);
                    // The org filter exists but its first value is empty. Any default orgs are
                    // cleared from the column, and the user's "view"-permitted orgs are used
                    // instead.
                    if (orgFilter != null) {
                        List<Object> defaultValues = orgFilter.getDefaultValues();
                        if (defaultValues != null) {
                            //清空默认值
                            defaultValues.clear();
                        }
                    }
                    orgIds = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(RequestContext.get().getCurrUserId()),
                            listView.getFormShowParameter().getAppId(),
                            listView.getBillFormId(),
                            "view");
                    break;
                }
            }
            //存在组织值为空情况
            if (index == entrySet.size()) {
                // No filter key contained orgFilterKey, so the same fallback applies: defaults are
                // cleared and all "view"-permitted orgs are used.
                CommonFilterColumn orgFilter = getOrgFilter(listView, orgKey);
                if (orgFilter != null) {
                    List<Object> defaultValues = orgFilter.getDefaultValues();
                    if (defaultValues != null) {
                        //清空默认值
                        defaultValues.clear();
                    }
                }
                orgIds = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(RequestContext.get().getCurrUserId()),
                        listView.getFormShowParameter().getAppId(),
                        listView.getBillFormId(),
                        "view");
            }
        } else {
            // Without control filters, the org column's default values are used. If every default
            // is blank, orgIds stays empty, because the fallback runs only when the list itself is
            // empty.
            CommonFilterColumn orgFilterColumn = getOrgFilter(listView, orgKey);
            if (orgFilterColumn != null) {
                List<Object> orgList = orgFilterColumn.getDefaultValues();
                if (orgList.size() > 0) {
                    orgIds.addAll(orgList.stream().filter(StringUtils::isNotBlank)
                            .map(o -> Long.valueOf(o.toString()))
                            .collect(Collectors.toList()));
                } else {
                    orgIds = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(RequestContext.get().getCurrUserId()),
                            listView.getFormShowParameter().getAppId(),
                            listView.getBillFormId(),
                            "view");
                }
            } else {
                orgIds = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(RequestContext.get().getCurrUserId()),
                        listView.getFormShowParameter().getAppId(),
                        listView.getBillFormId(),
                        "view");
            }
        }

        // Duplicate ids are removed through the set, so the order of the returned list is not
        // kept.
        Set<Long> orgIdList = new HashSet<>(orgIds);
        return new ArrayList<>(orgIdList);
    }

    /**
     * 获取组织过滤字段标识，组织字段一般为"org"，但存在例外
     */
    public static String getOrgFilterKey(String formId) {
        // Appends ".id" to the org field, so "org" becomes "org.id".
        String orgKey = getOrgKey(formId);
        orgKey = orgKey.concat(".id");
        return orgKey;
    }

    public static String getOrgKey(String formId) {
        // The form's entity type gives the main org field. When that field is blank, "org" is
        // used, except for pmpt_promeettaskmonitor, which reads the org through its project as
        // "project.pmascreateorg".
        FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
        String entityTypeId = formConfig.getEntityTypeId();
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityTypeId);
        String mainOrg = mainType.getMainOrg();
        if (StringUtils.isBlank(mainOrg)) {
            mainOrg = "org";
            if ("pmpt_promeettaskmonitor".equalsIgnoreCase(formId)) {
                mainOrg = "project.pmascreateorg";
            }
        }
        return mainOrg;
    }

    public static CommonFilterColumn getOrgFilter(IListView listView, String orgField) {
        // Looks in the "filtercontainerap" container for a FilterGridView and returns one of its
        // columns whose field name starts with orgField, so "org" matches "org.id". Returns null
        // when there is no grid or no matching column.
        FilterContainer filterContainer = (FilterContainer) listView.getControl("filtercontainerap");
        List<Control> filterControlList = filterContainer.getItems();
        Optional<Control> isFindGridView = filterControlList.stream().filter(control -> control instanceof FilterGridView).findAny();
        if (isFindGridView.isPresent()) {
            FilterGridView filterGridView = (FilterGridView) isFindGridView.get();
            // filterColumns
            List<Control> items = filterGridView.getItems();
            Optional<CommonFilterColumn> result = items.stream()
                    // 组织过滤
                    .filter(item -> StringUtils.startsWith((((CommonFilterColumn) item).getFilterField()).getFieldName(), orgField)).map(item -> (CommonFilterColumn) item)
                    .findAny();
            if (result.isPresent()) {
                return result.get();
            }
        }
        return null;
    }

    /**
     * 获取项目过滤字段标识
     */
    public static String getProjectFilterKey(String formId) {
        // Appends ".id" to the project field, for example "project.id".
        String projectKey = getProjectKey(formId);
        projectKey = projectKey.concat(".id");
        return projectKey;
    }

    public static String getProjectKey(String formId) {
        // Unlike getOrgKey, this reads metadata with the form id itself. It returns the name of
        // the first basedata or multi-basedata property that references bd_project, or "project"
        // when no such property exists.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formId);
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        String projectKey = "project";
        for (IDataEntityProperty property : properties) {
            String baseEntityId = null;
            if (property.getPropertyType() != null && DynamicObject.class.equals(property.getPropertyType())) {
                if (property instanceof BasedataProp) {
                    baseEntityId = ((BasedataProp) property).getBaseEntityId();
                } else if (property instanceof MulBasedataProp) {
                    baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
                }
                if (StringUtils.equals(baseEntityId, "bd_project")) {
                    projectKey = property.getName();
                    break;
                }
            }
        }
        return projectKey;
    }

    public static CommonFilterColumn getProjectFilter(IListView listView) {
        // Returns the first column of the first FilterGridView whose referenced entity is
        // bd_project, or null when there is none.
        FilterContainer filterContainer = (FilterContainer) listView.getControl("filtercontainerap");
        List<Control> filterControlList = filterContainer.getItems();
        CommonFilterColumn projectCommonFilterColumn = null;
        FilterGridView filterGridView = (FilterGridView) filterControlList.stream().filter(control -> control instanceof FilterGridView).findFirst().orElse(null);
        if (filterGridView != null) {
            // filterColumns
            List<Control> items = filterGridView.getItems();
            projectCommonFilterColumn = items.stream()
                    // 项目过滤
                    .filter(item -> StringUtils.equals(((CommonFilterColumn) item).getFilterField().getRefEntityId(), "bd_project"))
                    .map(item -> (CommonFilterColumn) item).collect(Collectors.toList()).stream().findFirst().orElse(null);
        }
        return projectCommonFilterColumn;
    }

    /**
     * 查询bos_customparam_app中是否启用项目团队的系统参数
     */
    public static boolean getTeamPermSysParam() {
        //查询bos_customparam_app中是否启用项目团队的系统参数
        boolean isProTeamCtrl = true;
        // Reads the cached bos_customparam_app records for the fixed app id and the "isteamperm"
        // key. With no record, the result stays true.
        QFilter qFilter = new QFilter("appid", "=", "03PF22H/7KKW");
        qFilter.and("key", "=", "isteamperm");
        Map<Object, DynamicObject> customParamAppMap =
                BusinessDataServiceHelper.loadFromCache("bos_customparam_app",
                        "id,value",
                        new QFilter[]{qFilter});
        if (!customParamAppMap.isEmpty()) {
            Set<Map.Entry<Object, DynamicObject>> customParamApps = customParamAppMap.entrySet();
            for (Map.Entry<Object, DynamicObject> customParamApp : customParamApps) {
                DynamicObject dyObj = customParamApp.getValue();
                //获取参数中的数据值
                Object value = dyObj.get("value");
                if (value != null) {
                    // Only "true" or "false", in any letter case, change the result; other values
                    // are ignored. With several records, the last one iterated wins.
                    if (value.toString().equalsIgnoreCase("true") ||
                            value.toString().equalsIgnoreCase("false")) {
                        isProTeamCtrl = Boolean.parseBoolean(value.toString());
                    }
                }
            }
        }
        return isProTeamCtrl;
    }
}
