/*
 * Drives the edit form of a project-permission record that ties a user to an organization. A new
 * record takes its org from the "orgId" parameter passed by the opener. Before binding, the
 * organization pattern for "personseparate" is looked up for the login org and kept in the page
 * cache under "pattern", where the user picker later reads it. The plugin is the pre-open hook of
 * both the user and excluded-project pickers and adds a filter to each one's list. On change it
 * copies the names of picked projects or roles into comma-joined text fields.
 */
package kd.pmgt.pmbs.formplugin.propermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.pmgt.pmbs.business.helper.UserOrgRangeHelper;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

public class ProPermissionBillPlugin extends AbstractPmbsBillPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit user = this.getControl("user");
        // Registering one listener on both fields means beforeF7Select receives both pickers and
        // tells them apart by property name.
        user.addBeforeF7SelectListener(this);
        BasedataEdit exclusionProj = this.getControl("exclusionproj");
        exclusionProj.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 获取组织
        Object orgId = this.getView().getFormShowParameter().getCustomParam("orgId");
        // Runs only for a new record; if no orgId was passed, the value set is null, so the
        // excluded-project picker stays blocked until an org is chosen.
        this.getModel().setValue("org",orgId);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Looked up once per bind; the user picker reads the cached value instead of repeating the
        // lookup.
        String pattern = ProjectPermissionHelper.getPatternIdByParam(RequestContext.get().getOrgId(),"personseparate");
        // 人事隔离
        this.getPageCache().put("pattern",pattern);
    }
    @Override
    public String getOrgViewType() {
        // Also used as the view type when the excluded-project picker widens the org list.
        return "01";
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
         String name = e.getProperty().getName();
        switch (name) {
            case "exclusionproj":
                //除开的项目,只能是直接或者间接【归属】
                Boolean isSubordinate = (Boolean) this.getModel().getValue("issubordinate");
                DynamicObject orgObj = (DynamicObject)this.getModel().getValue("org");
                if (orgObj == null) {
                    this.getView().showTipNotification("请先选择组织。");
                    e.setCancel(true);
                    break;
                }
                // The picker is cancelled while no org is chosen. issubordinate must be filled
                // before this picker opens, because it is dereferenced here.
                Long orgId = Long.valueOf(orgObj.getPkValue().toString());
                List<Long> orgList = new ArrayList<>();
                orgList.add(orgId);
                ListShowParameter parameter = (ListShowParameter) e.getFormShowParameter();
                if (isSubordinate) {
                    //包含下级，取下级组织
                    List<Long> subOrgIds = OrgServiceHelper.getAllSubordinateOrgs(getOrgViewType(), orgList, true);
                    orgList.addAll(subOrgIds);
                }
                // The picker list is limited to the ids of the projects returned for these orgs.
                DynamicObject[] projects = ProjectPermissionHelper.getPermProject(orgList);
                List<Object> ids = Arrays.stream(projects).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                // 只显示有权限的项目
                QFilter proStatusFilter = new QFilter("id", "in", ids);
                parameter.getListFilterParameter().getQFilters().add(proStatusFilter);
                break;
            case "user":
                //人员
                List<Long> orgUnitIds = new ArrayList<>(16);
                long currUserId = RequestContext.get().getCurrUserId();
                List<Long> userOrgRanges = UserOrgRangeHelper.getUserOrgRanges(currUserId);
                // Three outcomes: a range containing the root org is used as is; otherwise the
                // range is expanded through the cached pattern; with no pattern or no range at all
                // the list holds only 0L, which still adds a filter.
                if (userOrgRanges.size() > 0) {
                    long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
                    if (userOrgRanges.contains(rootOrgId)) {
                        orgUnitIds = userOrgRanges;
                    } else {
                        String pattern = this.getPageCache().get("pattern");
                        if (StringUtils.isNotBlank(pattern)) {
                            orgUnitIds = ProjectPermissionHelper.getAllSubOrgUnitsByPattern(pattern, userOrgRanges, "01");
                        } else {
                            orgUnitIds.add(0L);
                        }
                    }
                } else {
                    orgUnitIds.add(0L);
                }

                // Only the pattern expansion can leave this list empty, and then no department
                // filter is added.
                if (orgUnitIds.size() > 0) {
                    ListShowParameter param = (ListShowParameter) e.getFormShowParameter();
                    param.setF7Style(3);
                    List<QFilter> qFilterList = param.getListFilterParameter().getQFilters();
                    // Matches users whose entry rows carry a department (dpt) among the collected
                    // org ids.
                    qFilterList.add(new QFilter("entryentity.dpt.id", "in", orgUnitIds));
                }
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change in the set is read, so each event is handled as a single-row
        // change.
        ChangeData changeData = e.getChangeSet()[0];
        String name = e.getProperty().getName();
        Object newValue = changeData.getNewValue();
        switch (name) {
            case "exclusionproj":
                // 除开的项目
                DynamicObjectCollection projs = (DynamicObjectCollection) newValue;
                // Each row of a multi-select basedata collection holds the picked object under
                // fbasedataId. Projects A and B give "A,B", and an empty selection gives an empty
                // string.
                List<DynamicObject> proObjs = projs.stream().map(pro->pro.getDynamicObject("fbasedataId")).collect(Collectors.toList());
                String projsStr = proObjs.stream().map(proj->proj.getString("name")).collect(Collectors.joining(","));
                this.getModel().setValue("excluprojstr",projsStr);
                break;
            case "roles":
                // 角色
                DynamicObjectCollection roles = (DynamicObjectCollection) newValue;
                List<DynamicObject> roleObjs = roles.stream().map(ro->ro.getDynamicObject("fbasedataId")).collect(Collectors.toList());
                // Same derivation as excluprojstr, written to rolesstr.
                String rolestr = roleObjs.stream().map(roleobj->roleobj.getString("name")).collect(Collectors.joining(","));
                this.getModel().setValue("rolesstr",rolestr);
                break;
        }
    }

}
