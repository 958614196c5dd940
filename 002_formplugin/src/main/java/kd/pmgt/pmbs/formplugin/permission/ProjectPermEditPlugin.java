/*
 * Filters project and contract lookups by the user's permissions on a bill form, keeps the form's
 * org field in step with the chosen project, and checks project operation rights before
 * operations. At registration it finds every field that references bd_project. It stores their
 * names, minus multisettlepro, in the show parameter's custom params under bdProjectKey. That list
 * is the shared state read later: beforeF7Select uses it to pick project fields, and
 * propertyChanged, initOperateOption and beforeDoOperation return early when it is absent or
 * empty. While a project is set the org field is locked; clearing the project unlocks it.
 */
package kd.pmgt.pmbs.formplugin.permission;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectF7FilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectPermFilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectTeamPermissionHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 项目权限编辑页面插件
 * 控制项目、合同F7的过滤及操作权限校验
 */
public class ProjectPermEditPlugin extends AbstractPmbsBillPlugin implements BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(ProjectPermEditPlugin.class);
    /**
     * Custom-param key under which the list of project field names is kept for the other handlers
     * to read.
     */
    private static final String BD_PROJECT_KEY = "bdProjectKey";

    /**
     * Runs before the other handlers; if this fails to store the project field list, project
     * filtering, org sync and permission checks are all skipped.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 从表单定义中找出项目字段，注册F7选择监听
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(getView().getFormShowParameter().getFormId());
        // Every field of the form's entity is scanned, including entry fields, so project fields
        // in entries are picked up too.
        Map<String, IDataEntityProperty> propertyMap = dataEntityType.getAllFields();
        // 项目业务字段
        List<String> bdProjectKey = new ArrayList<>(10);
        // 遍历所有字段，找出基础资料属性
        for (Map.Entry<String, IDataEntityProperty> propertyEntry : propertyMap.entrySet()) {
            // Stays null for any field that is not single or multi base data, so the bd_project
            // test below rejects it.
            String baseEntityId = null;
            if (propertyEntry.getValue() instanceof BasedataProp) {
                // 基础资料
                baseEntityId = ((BasedataProp) propertyEntry.getValue()).getBaseEntityId();
            } else if (propertyEntry.getValue() instanceof MulBasedataProp) {
                baseEntityId = ((MulBasedataProp) propertyEntry.getValue()).getBaseEntityId();
            }
            if (baseEntityId != null && StringUtils.equals(baseEntityId, "bd_project")) {
                // A project field with no control on this view gets neither the listener nor a
                // place in the list.
                BasedataEdit project = this.getControl(propertyEntry.getValue().getName());
                if (project == null) {
                    continue;
                }
                project.addBeforeF7SelectListener(this);
                // 排除多项目结算字段，其余项目字段收集起来
                String entryName = propertyEntry.getValue().getName();
                // multisettlepro still gets the F7 listener but is left out of the list, so
                // beforeF7Select adds no project filter for it and propertyChanged does not sync
                // the org from it.
                if (!StringUtils.equals("multisettlepro", entryName)) {
                    bdProjectKey.add(propertyEntry.getValue().getName());
                }
            }
        }

        //自定义参数
        FormShowParameter formShowParameter = getView().getFormShowParameter();

        //将项目字段存入自定义参数
        List<String> bdProjectPageCache = (List<String>) formShowParameter.getCustomParam(BD_PROJECT_KEY);
        // Written only when nothing is stored yet and at least one field was found; an empty list
        // is never stored, so readers see null instead.
        if (bdProjectPageCache == null && !bdProjectKey.isEmpty()) {
            formShowParameter.setCustomParam(BD_PROJECT_KEY, bdProjectKey);
        }

        // 获取合同字段 做F7控制
        BasedataEdit contract = this.getControl(this.getContractName());
        // The contract field is optional; getContractName can be overridden to point at a
        // differently named field.
        if (contract != null) { // 交易合同界面
            contract.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Once data is bound, the org field is locked if the loaded bill already has a project.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据项目是否有值决定组织字段是否是只读
        enableOrgField();
    }

    /**
     * Adds filters to the lookup list, not to the selected value; the project branch and the
     * contract branch can both run for the same key.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The cast assumes every hooked F7 opens a list form.
        ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
        List<String> bdProjectKey = (List<String>) formShowParameter.getCustomParam(BD_PROJECT_KEY);

        // 项目字段过滤 和 项目F7过滤一致
        if (bdProjectKey != null && bdProjectKey.contains(key)) {
            // 加入默认项目过滤
            listShowParameter.getListFilterParameter().getQFilters().add(ProjectF7FilterHelper.getProjectQFilter());
            // Super and admin users return after the default project filter is added, so they see
            // every project that filter allows.
            boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
            if (superUser) {
                return;
            }
            boolean adminUser = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId());
            if (adminUser) {
                return;
            }
            // 加入权限过滤
            List<Long> orgList = new ArrayList<>(1);
            // getOrg falls back to the current org when the org field is empty, so this never uses
            // a null org.
            orgList.add(Long.valueOf(Long.parseLong(getOrg().getPkValue().toString())));
            Set<Long> projectIdList = ProjectF7FilterHelper.loadHasPermProjectList(getView(), orgList);
            // Restricts the list to projects the user may access in that one org; an empty set
            // shows no projects.
            QFilter idFilter = new QFilter("id", "in", projectIdList);
            listShowParameter.getListFilterParameter().getQFilters().add(idFilter);
        }

        // 过滤合同
        if (StringUtils.equals(key, this.getContractName())) {
            // The project is read from the field named by the helper for this entity, not from the
            // lookup's own field.
            String projectKey = ProjectPermFilterHelper.getProjectKey(this.getView().getEntityId());
            DynamicObject project = (DynamicObject) this.getModel().getValue(projectKey);
            QFilter qFilter;
            // With a project chosen, only that project's contracts are offered, and no super/admin
            // shortcut applies.
            if (project != null) { // 项目过滤
                Long projectId = (Long) (project.getPkValue());
                // 根据项目过滤合同
                qFilter = new QFilter("project", "=", projectId);
            } else { // 组织过滤
                // Without a project, super and admin users get no contract filter at all.
                boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
                if (superUser) {
                    return;
                }
                boolean adminUser = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId());
                if (adminUser) {
                    return;
                }
                // Unlike the project branch, this checks getOrg for null before reading its key.
                long orgId = getOrg() != null ? (Long) getOrg().getPkValue() : RequestContext.get().getOrgId();
                // 加入权限过滤
                List<Long> orgList = new ArrayList<>(1);
                orgList.add(orgId);
                Set<Long> projectIds = ProjectF7FilterHelper.loadHasPermProjectList(getView(), orgList);

                // Example: org 100 with permitted projects {1, 2} offers contracts of project 1 or
                // 2, or contracts of org 100 whose project is 0, meaning no project.
                qFilter = new QFilter("project", "in", projectIds);
                QFilter noProQFilter = new QFilter("org", "=", orgId).and("project", "=", 0L);
                qFilter.or(noProQFilter);
            }
            // Reached by both branches except for the super/admin returns.
            listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Only the first change row is used, so for entry fields only one row's change is handled.
        ChangeData changeData = e.getChangeSet()[0];
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<String> bdProjectKey = (List<String>) formShowParameter.getCustomParam(BD_PROJECT_KEY);
        // 项目修改过后  带到 组织字段上
        if (bdProjectKey == null || bdProjectKey.isEmpty()) {
            return;
        }

        if (bdProjectKey.contains(key)) {
            String orgKey = ProjectPermFilterHelper.getOrgKey(this.getView().getEntityId());
            Object newValue = changeData.getNewValue();
            long orgId;
            // Clearing the project sets the org to the login org.
            if (newValue == null) {//清空项目，组织带入当前组织
                orgId = RequestContext.get().getOrgId();
            } else {
                DynamicObject project = (DynamicObject) newValue;
                //动态对象属性缺失重新加载
                project = BusinessDataServiceHelper.loadSingle(project.getPkValue(), "bd_project");
                // A project without a creating org also falls back to the login org.
                if (project.getDynamicObject("pmascreateorg") != null) {
                    orgId = Long.parseLong(project.getDynamicObject("pmascreateorg").getPkValue().toString());
                } else {
                    orgId = RequestContext.get().getOrgId();
                }
            }
            // The org write sits between beginInit and endInit so it is treated as initialization
            // rather than a user edit.
            this.getModel().beginInit();
            this.getModel().setValue(orgKey, orgId);
            this.getView().updateView(orgKey);
            this.getModel().endInit();
            // Re-evaluated here because the project just changed.
            enableOrgField();
        }
    }

    /**
     * Same exemptions as beforeDoOperation: close, refresh and new are skipped.
     */
    @Override
    public void initOperateOption(InitOperateOptionEventArgs e) {
        FormOperate operate = (FormOperate) e.getSource();
        String operateKey = operate.getOperateKey();
        // 非保存相关按钮放行
        if ("close".equals(operateKey) || "refresh".equals(operateKey) || "new".equals(operateKey)) {
            return;
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<String> projectFilterNames = (List<String>) formShowParameter.getCustomParam(BD_PROJECT_KEY);

        if (CollectionUtils.isEmpty(projectFilterNames)) {
            return;
        }
        // Only the first recorded project field is considered.
        String projectField = projectFilterNames.get(0);
        DynamicObject project = (DynamicObject) this.getModel().getValue(projectField);
        if (project == null) {
            return;
        }
        // Team permission is a system parameter; when off, the option is left untouched.
        boolean isTeamPerm = ProjectPermFilterHelper.getTeamPermSysParam();

        if (isTeamPerm) {
            OperateOption option = ((FormOperate) e.getSource()).getOption();
            // Marks the operation as already having rights when team permission is on and a
            // project is set.
            option.setVariableValue("ishasright", String.valueOf(true));
        }
    }

    /**
     * Save, unsubmit and unaudit can change which project is stored, so the org field lock is
     * re-evaluated only after they succeed.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        //保存、撤销提交、反审核
        if ("save".equals(operateKey) || "unsubmit".equals(operateKey) || "unaudit".equals(operateKey)) {
            OperationResult operationResult = args.getOperationResult();
            if (operationResult.isSuccess()) {
                // 操作成功后组织字段可编辑性控制
                enableOrgField();
            }
        }

    }

    /**
     * Blocks operations on a bill whose project the user lacks operation rights for.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        FormOperate formOperate = (FormOperate) beforeDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        // 非保存相关按钮放行
        if ("close".equals(operateKey) || "refresh".equals(operateKey) || "new".equals(operateKey)) {
            return;
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<String> projectFilterNames = (List<String>) formShowParameter.getCustomParam(BD_PROJECT_KEY);
        long userId = RequestContext.get().getCurrUserId();
        String billFormId = this.getView().getEntityId();
        // No project fields, or an empty project, means nothing to check.
        if (projectFilterNames == null || projectFilterNames.isEmpty()) {
            return;
        }
        // As in initOperateOption, only the first project field decides the check.
        String projectField = projectFilterNames.get(0);
        DynamicObject project = (DynamicObject) this.getModel().getValue(projectField);
        if (project == null) {
            return;
        }
        // Super and admin users skip the check entirely.
        boolean superUser = PermissionServiceHelper.isSuperUser(userId);
        if (superUser) {
            return;
        }
        boolean adminUser = PermissionServiceHelper.isAdminUser(userId);
        if (adminUser) {
            return;
        }
        // 判断项目权限操作权限
        Map<String, String> permMap = ProjectTeamPermissionHelper
                .judgeIsHasProOpPerm((Long) project.getPkValue(), billFormId, operateKey, userId);
        // A noHasPerm entry carries the message to show; throwing it aborts the operation.
        if (permMap.get("noHasPerm") != null) {
            throw new KDBizException(permMap.get("noHasPerm"));
        }
    }

    /**
     * 根据项目是否有值决定组织字段是否是只读
     */
    private void enableOrgField() {
        // The org field is editable only when the helper's project field is empty, which may
        // differ from the first field in the recorded list.
        String projectKey = ProjectPermFilterHelper.getProjectKey(this.getView().getEntityId());
        Object projectObj = this.getModel().getValue(projectKey);
        boolean enable = projectObj == null;
        String orgKey = ProjectPermFilterHelper.getOrgKey(this.getView().getEntityId());
        this.getView().setEnable(enable, orgKey);
    }


    /**
     * Returns the org field value, or the login org loaded as bos_org when the field is empty.
     */
    protected DynamicObject getOrg() {
        String orgKey = ProjectPermFilterHelper.getOrgKey(this.getView().getEntityId());
        DynamicObject org = (DynamicObject) this.getModel().getValue(orgKey);
        if (org == null) {
            org = BusinessDataServiceHelper.loadSingle(Long.valueOf(Long.parseLong(RequestContext.get().getOrgId() + "")), "bos_org");
        }
        return org;
    }

    /**
     * Field key of the contract lookup, hooked in registerListener and matched in beforeF7Select.
     */
    protected String getContractName() {
        return "contract";
    }
}
