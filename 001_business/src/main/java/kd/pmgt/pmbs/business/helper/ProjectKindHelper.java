/*
 * Keeps the pmbs project kind records in step with the bd_projectkind base data, and builds the
 * query filters and trees used to show project kinds. getProjectKindFilter narrows base-data
 * queries to ids that also exist in pmbs_projectkind. The tree builders apply those filters to
 * bd_projectkind and pass the result to ConstructorTreeDataHelper. syncToPMGT first walks the
 * added ids and then the removed ids, creating, enabling or disabling pmbs kinds and creating or
 * deleting their control settings. It collects every change in two lists and saves them only after
 * both loops, with the kinds saved before the settings.
 */
package kd.pmgt.pmbs.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetCtlModeEnum;
import kd.pmgt.pmbs.common.enums.BudgetStageEnum;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.InvestBudgetEnum;
import kd.pmgt.pmbs.common.enums.ProjectStageEnum;

/**
 * 描述：项目类型公共业务
 */
public class ProjectKindHelper {
    /**
     * 描述：项目类型ID过滤条件
     */
    public static QFilter projectKindIdFilter() {
        // Loads only enabled pmbs kinds; each primary key is turned into a Long through its string
        // form.
        QFilter enableFilter = new QFilter("enable", "=", EnableEnum.ENABLE.getValue());
        DynamicObject[] pmbsProkinds = BusinessDataServiceHelper.load("pmbs_projectkind", "id", new QFilter[]{enableFilter});
        List<Long> ids = Arrays.stream(pmbsProkinds).map(kind -> Long.parseLong(kind.getPkValue().toString())).collect(Collectors.toList());
        // If no kind is enabled, the list is empty and the "in" filter matches no ids.
        return new QFilter("id", "in", ids);
    }

    /**
     * 构建项目类型树
     *
     * @param view         视图
     * @param treeKey      控件标识
     * @param rootNodeName 树形结构根节点名称
     * @param idFilter     项目类型过滤条件
     * @param showNumber   是否显示编码
     * @return 构建结果
     */
    public static String buildProjectKindTree(IFormView view, String treeKey, String rootNodeName, QFilter idFilter, boolean showNumber) {
        // A null idFilter means the default id restriction taken from the enabled pmbs kinds.
        List<QFilter> filterList = getProjectKindFilter(idFilter);
        // The tree reads bd_projectkind rows, while the id filter comes from pmbs_projectkind, so
        // a kind appears only when it exists in both.
        ConstructorTreeDataHelper tree = new ConstructorTreeDataHelper(view, treeKey, "bd_projectkind", rootNodeName);
        tree.setQFilters(filterList.toArray(new QFilter[filterList.size()]));
        return tree.constructorTreeData(showNumber);
    }

    /**
     * Returns three filters that callers combine with AND: the id restriction, enable and status.
     * A caller's idFilter replaces only the id lookup, and the enable and status filters are
     * always added.
     */
    public static List<QFilter> getProjectKindFilter(QFilter idFilter) {
        // 启用的
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // 已审核的
        QFilter statusFilter = new QFilter("status", "=", "C");
        // 未传入过滤条件时取启用的项目类型
        if (idFilter == null) {
            // Only the primary key of each loaded row is used; "number" is just the selected
            // field.
            DynamicObject[] pmasProkinds = BusinessDataServiceHelper.load("pmbs_projectkind", "number", new QFilter[]{enableFilter});
            List<Long> ids = new ArrayList<>(10);
            for (DynamicObject kind : pmasProkinds) {
                ids.add(Long.parseLong(kind.getPkValue().toString()));
            }
            // The parameter is reassigned, so the default id filter is what goes first in the
            // returned list.
            idFilter = new QFilter("id", "in", ids);
        }
        List<QFilter> filterList = new ArrayList<>(10);
        filterList.add(idFilter);
        filterList.add(enableFilter);
        filterList.add(statusFilter);
        return filterList;
    }

    /**
     * 描述：返回不带根节点的项目类型树
     */
    public static List<TreeNode> getProjectKindTreeNodeWithoutRoot(IFormView view) {
        // Passing null gives the default filter, so only enabled pmbs kinds are loaded.
        List<QFilter> filterList = ProjectKindHelper.getProjectKindFilter(null);
        DynamicObject[] projectKinds = BusinessDataServiceHelper.load("bd_projectkind", "number,parent,name",
                filterList.toArray(new QFilter[filterList.size()]));
        ConstructorTreeDataHelper helper = new ConstructorTreeDataHelper(view);
        return helper.getChildNodes(projectKinds, false);
    }

    /**
     * 同步生成项目类型信息
     */
    public static void syncToPMGT(Set<Long> pmgtNewIds, Set<Long> deleteIds) {
        // Kinds to create, re-enable or disable; they are saved together after both loops.
        List<DynamicObject> pmbsProjectKindList = new ArrayList<>(10);
        // New default control settings, saved after the kinds.
        List<DynamicObject> proKindCtrlSettingList = new ArrayList<>();
        DynamicObjectType proKindCtrlSettingtype = EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting");
        DynamicObjectType projectKindtype = EntityMetadataCache.getDataEntityType("pmbs_projectkind");
        for (Long id : pmgtNewIds) {
            // Loads only the enable field, which is all that is needed to choose between create,
            // re-enable or no change.
            DynamicObject pmbsProjectKind = BusinessDataServiceHelper.loadSingle("pmbs_projectkind", "enable",
                    new QFilter[]{new QFilter("id", "=", id)});
            // No pmbs record yet, so one is copied field by field from bd_projectkind with the
            // same id and its status set to "C".
            if (pmbsProjectKind == null) {
                DynamicObject bdProjectKind = BusinessDataServiceHelper.loadSingle(id, "bd_projectkind");
                pmbsProjectKind = new DynamicObject(projectKindtype);
                pmbsProjectKind.set("id", bdProjectKind.get("id"));
                pmbsProjectKind.set("createorg", bdProjectKind.get("createorg"));
                pmbsProjectKind.set("number", bdProjectKind.get("number"));
                pmbsProjectKind.set("name", bdProjectKind.get("name"));
                pmbsProjectKind.set("parent", bdProjectKind.get("parent"));
                pmbsProjectKind.set("ctrlstrategy", bdProjectKind.get("ctrlstrategy"));
                pmbsProjectKind.set("createtime", bdProjectKind.get("createtime"));
                pmbsProjectKind.set("modifytime", bdProjectKind.get("modifytime"));
                pmbsProjectKind.set("modifier", bdProjectKind.get("modifier"));
                pmbsProjectKind.set("org", bdProjectKind.get("org"));
                pmbsProjectKind.set("masterid", bdProjectKind.get("masterid"));
                pmbsProjectKind.set("enable", bdProjectKind.get("enable"));
                pmbsProjectKind.set("level", bdProjectKind.get("level"));
                pmbsProjectKind.set("creator", bdProjectKind.get("creator"));
                pmbsProjectKind.set("longnumber", bdProjectKind.get("longnumber"));
                pmbsProjectKind.set("fullname", bdProjectKind.get("fullname"));
                pmbsProjectKind.set("isleaf", bdProjectKind.get("isleaf"));
                pmbsProjectKind.set("status", "C");
                pmbsProjectKind.set("useorg", bdProjectKind.get("useorg"));
                pmbsProjectKindList.add(pmbsProjectKind);
            } else if (pmbsProjectKind.getString("enable").equals("0")) {
                pmbsProjectKind = BusinessDataServiceHelper.loadSingle(id, "pmbs_projectkind");
                pmbsProjectKind.set("enable", "1");
                pmbsProjectKindList.add(pmbsProjectKind);
            }
            // Any existing control setting for this kind stops default creation, whether the kind
            // was just created, re-enabled or left unchanged.
            QFilter qFilter = new QFilter("projectkind", "=", id);
            DynamicObject[] projectKindCtls = BusinessDataServiceHelper.load("pmbs_prokindctrlsetting", "id", new QFilter[]{qFilter});
            if (null != projectKindCtls && projectKindCtls.length >= 1) {
                continue;
            }
            // 获取默认值
            DynamicObject[] proStages = BusinessDataServiceHelper.load("pmbs_projectstage", "id",
                    new QFilter[]{new QFilter("number", "=", ProjectStageEnum.PROPOSALSTAGE_S.getValue())});
            DynamicObject[] budgetStages = BusinessDataServiceHelper.load("pmbs_budgetstage", "id",
                    new QFilter[]{new QFilter("number", "=", BudgetStageEnum.PREINSTALL_4.getValue())});
            // If either the default project stage or the default budget stage is missing, no
            // setting is created for this id.
            if (proStages == null || proStages.length <= 0 || null == budgetStages || budgetStages.length <= 0) {
                continue;
            }
            // Only the first match of each lookup is used.
            DynamicObject proStage = proStages[0];
            DynamicObject budgetStage = budgetStages[0];
            DynamicObject setting = new DynamicObject(proKindCtrlSettingtype);
            setting.set("enable", true);
            // Links the setting to the pmbs kind object from this pass, which may be new and still
            // unsaved.
            setting.set("projectkind", pmbsProjectKind);
            setting.set("budgetcontrolmode", BudgetCtlModeEnum.NOTCONTROL.getValue());
            // Each setting gets exactly one project stage row and one budget stage row.
            DynamicObjectCollection projextStageEntity = setting.getDynamicObjectCollection("projectstageentry");
            DynamicObject proEntry = new DynamicObject(projextStageEntity.getDynamicObjectType());
            proEntry.set("projectstage", proStage.getPkValue());
            projextStageEntity.add(proEntry);
            DynamicObjectCollection budgetStageEntity = setting.getDynamicObjectCollection("budgetstageentry");
            DynamicObject budgetentry = new DynamicObject(budgetStageEntity.getDynamicObjectType());
            budgetentry.set("budgetstage", budgetStage.getPkValue());
            budgetStageEntity.add(budgetentry);
            setting.set("budgetcontrolmode", "0");
            setting.set("projectcostcontrol", "0");
            // Each of the three default bill types is optional. The field stays unset when the
            // bos_billtype lookup finds nothing.
            DynamicObject proBillType = getDefProApprovalBillType();
            if (proBillType != null) {
                setting.set("probilltype", proBillType);
            }
            DynamicObject proposalBillType = getDefProjectProposalBillType();
            if (proposalBillType != null) {
                setting.set("proposalbilltype", proposalBillType);
            }
            DynamicObject proApplyBillType = getDefProApplyBillType();
            if (proApplyBillType != null) {
                setting.set("proapplybilltype", proApplyBillType);
            }
            setting.set("proposalctrlapplyamt", InvestBudgetEnum.REMINDER_CONTROL.getValue());
            setting.set("applyctrlapprovalamt", InvestBudgetEnum.REMINDER_CONTROL.getValue());
            setting.set("budgetauditctrldrawupamt", InvestBudgetEnum.REMINDER_CONTROL.getValue());
            proKindCtrlSettingList.add(setting);
        }
        // Removed ids disable the pmbs kind if it is enabled, and drop all of its control
        // settings.
        for (Long id : deleteIds) {
            DynamicObject pmbsProjectKind = BusinessDataServiceHelper.loadSingle("pmbs_projectkind", "enable",
                    new QFilter[]{new QFilter("id", "=", id)});
            // As in the add loop, the enable-only object is replaced by the full record before it
            // is changed.
            if (pmbsProjectKind.getString("enable").equals("1")) {
                pmbsProjectKind = BusinessDataServiceHelper.loadSingle(id, "pmbs_projectkind");
                pmbsProjectKind.set("enable", "0");
                pmbsProjectKindList.add(pmbsProjectKind);
            }
            QFilter qFilter = new QFilter("projectkind", "=", id);
            DynamicObject[] projectKindCtls = BusinessDataServiceHelper.load("pmbs_prokindctrlsetting", "id", new QFilter[]{qFilter});
            // The delete runs only when at least one setting matches; it removes every setting for
            // the kind.
            if (projectKindCtls != null && projectKindCtls.length > 0) {
                DeleteServiceHelper.delete("pmbs_prokindctrlsetting", new QFilter[]{qFilter});
            }
        }
        // All kind changes are written in one save call, and an empty list skips it.
        if (!pmbsProjectKindList.isEmpty()) {
            SaveServiceHelper.save(pmbsProjectKindList.toArray(new DynamicObject[pmbsProjectKindList.size()]));
        }
        if (!proKindCtrlSettingList.isEmpty()) {
            SaveServiceHelper.save(proKindCtrlSettingList.toArray(new DynamicObject[proKindCtrlSettingList.size()]));
        }
    }

    /**
     * 查询默认项目立项审批单据类型
     */
    public static DynamicObject getDefProApprovalBillType() {
        // Finds the bill type by its number and returns null when none matches, which is why
        // syncToPMGT checks the result.
        QFilter numberFilter = new QFilter("number", "=", "pmas_pro_approval_general");
        return BusinessDataServiceHelper.loadSingle("bos_billtype", "id", new QFilter[]{numberFilter});
    }

    /**
     * 查询默认项目建议书审批单据类型
     */
    public static DynamicObject getDefProjectProposalBillType() {
        QFilter numberFilter = new QFilter("number", "=", "pmim_projectproposal_general");
        return BusinessDataServiceHelper.loadSingle("bos_billtype", "id", new QFilter[]{numberFilter});
    }

    /**
     * 查询默认立项申请单据类型
     */
    public static DynamicObject getDefProApplyBillType() {
        QFilter numberFilter = new QFilter("number", "=", "pmas_approval_apply_BT_S");
        return BusinessDataServiceHelper.loadSingle("bos_billtype", "id", new QFilter[]{numberFilter});
    }

}
