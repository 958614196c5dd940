/*
 * Shows, for one user and org, the permission records that apply and the projects they grant. The
 * user and org arrive as the "userid" and "org" form parameters. beforeBindData writes the user
 * into the header and calls loadData, and any later change of the user field calls it again with
 * the same org parameter. loadData rebuilds two entries: userexclusions gets one row per enabled
 * matching record. prolist gets the projects in the permitted orgs that are at the proposal stage
 * with approval succeeded and not excluded by any record. The user picker is limited through the
 * same cached "personseparate" pattern as the bill form.
 */
package kd.pmgt.pmbs.formplugin.propermission;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.ksql.util.StringUtil;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.pmgt.pmbs.business.helper.UserOrgRangeHelper;
import kd.pmgt.pmbs.common.enums.ProjectStageEnum;
import kd.pmgt.pmbs.common.enums.ProjectStatusEnum;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

public class ProPermissionViewPlugin extends AbstractPmbsBillPlugin implements BeforeF7SelectListener {
    private static final String projorg = "department";
    private static final String USER_KEY = "user";
    private static final String UserIDParam = "userid";
    private static final String OrgParam = "org";
    public final static String PROJECT = "project";
    /**
     * Only these fields are loaded for each permission record in loadData.
     */
    private static final String selectors1 = Stream.of("org", "issubordinate","excluprojstr","rolesstr","exclusionproj").collect(Collectors.joining(","));
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit user = this.getControl("user");
        user.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object userId=this.getView().getFormShowParameter().getCustomParam(UserIDParam);
        Object orgId=this.getView().getFormShowParameter().getCustomParam(OrgParam);
        this.getModel().setValue("user",userId);
        // Each load clears both entries first, so calling it again replaces rows instead of
        // appending them.
        loadData(userId,orgId);

        // Cached after loadData, for use by the user picker only.
        String pattern = ProjectPermissionHelper.getPatternIdByParam(RequestContext.get().getOrgId(), "personseparate");
        // 人事隔离
        this.getPageCache().put("pattern", pattern);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        switch (name){
            case USER_KEY:
                DynamicObject user=(DynamicObject)newValue;
                // The org always comes from the opening parameter, so changing the user keeps the
                // org fixed.
                Object orgId = this.getView().getFormShowParameter().getCustomParam("org");
                if(user!=null){
                    loadData(user.getPkValue(),orgId);
                }else {
                   // 无人员时只清空分录
                   loadData(null,orgId);
                }
                break;
        }
    }

    private void loadData(Object userId,Object orgId){
        // Clearing comes first, so a null user leaves both entries empty and a repeated call never
        // duplicates rows.
        this.getModel().deleteEntryData("userexclusions");
        this.getModel().deleteEntryData("prolist");
        if(userId!=null){
            QFilter enableFilter = new QFilter("enable", "=", true);
            QFilter userFilter = new QFilter("user", "=", userId);
            QFilter orgFilter = new QFilter("org", "=", orgId);
            // Records must be enabled and match both the user and the org.
            DynamicObject[] objs=BusinessDataServiceHelper.load("pmbs_propermission",selectors1,new QFilter[]{enableFilter,userFilter,orgFilter});
            HashSet<Object> orgIds = new HashSet<>();
            HashSet<Object> excluProIds = new HashSet<>();
            for(DynamicObject obj:objs){
                boolean isSubordinate=obj.getBoolean("issubordinate");
                DynamicObjectCollection multiObjs=obj.getDynamicObjectCollection("exclusionproj");
                Set<Object> excludeProjIds=multiObjs.stream().map(pro-> pro.getDynamicObject("fbasedataId").getPkValue()).collect(Collectors.toSet());
                int rowIndex=this.getModel().createNewEntryRow("userexclusions");
                // The row's org is the parameter org rather than a value read from the record;
                // every loaded record was filtered on that org.
                this.getModel().setValue("org",orgId,rowIndex);
                this.getModel().setValue("issubordinate",obj.get("issubordinate"),rowIndex);
                this.getModel().setValue("excluprojstr",obj.get("excluprojstr"),rowIndex);
                this.getModel().setValue("rolestr",obj.get("rolesstr"),rowIndex);

                // Example: a record with issubordinate on for org 100 adds every id returned for
                // org 100, while a record without it adds only orgId. The sets are unions, so a
                // project excluded by any one record is excluded overall.
                if (isSubordinate) {
                    // orgId.toString() must parse as a long; the same org is passed for every
                    // record because all of them matched it.
                    List<Long> ids = OrgServiceHelper.getAllSubordinateOrgs("01", Stream.of(Long.valueOf(orgId.toString())).collect(Collectors.toList()), true);
                    orgIds.addAll(ids);
                } else {
                    orgIds.add(orgId);
                }

                excluProIds.addAll(excludeProjIds);
            }
            // With no matching record, prolist stays empty and no project query runs.
            if (objs.length > 0) {


                QFilter filter = new QFilter("projectstage", "=", Long.valueOf(ProjectStageEnum.PROPOSALSTAGE_S.getId()));
                QFilter filter3 = new QFilter("projectstatus", "=", Long.valueOf(ProjectStatusEnum.APPROVAL_SUCC.getId()));
                QFilter filter4 = new QFilter("project", "not in", excluProIds);
                filter.and(filter3).and(filter4);

                // The status rows give the candidate projects; only their project field is loaded.
                DynamicObject[] statgeEntries = BusinessDataServiceHelper.load("pmas_prostatus", "project", new QFilter[]{filter});
                Object[] filterProjects = new Object[0];
                if(statgeEntries.length!=0){
                    filterProjects = new Object[statgeEntries.length];
                    DynamicObject project = null;
                    for (int i = 0; i < statgeEntries.length; i++) {
                        project = statgeEntries[i].getDynamicObject(PROJECT);
                        if (project != null) {
                            filterProjects[i] = project.getPkValue();
                        }
                    }
                }
                // A project must belong, through its department field, to one of the permitted
                // orgs and also appear in the status-based list.
                QFilter projOrgFilter = new QFilter(projorg, "in", orgIds);
                QFilter excluFilter = new QFilter("id", "in", filterProjects);
                DynamicObject[] permProjs=BusinessDataServiceHelper.load("bd_project","id,name",new QFilter[]{projOrgFilter,excluFilter});
                for(DynamicObject proj:permProjs){
                    int rowIndex=this.getModel().createNewEntryRow("prolist");
                    this.getModel().setValue("projnum",proj.getPkValue(),rowIndex);
                }

            }
        }
    }
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        // Cast before the switch, so any picker registered with this listener must open a list.
        ListShowParameter param = (ListShowParameter) e.getFormShowParameter();
        switch (key){
            case USER_KEY:
                //人员
                List<Long> orgUnitIds = new ArrayList<>(16);
                long currUserId = RequestContext.get().getCurrUserId();
                List<Long> userOrgRanges = UserOrgRangeHelper.getUserOrgRanges(currUserId);
                // Unlike the bill form, a range containing the root org is not used as is. Any
                // non-empty range goes through the pattern expansion when a pattern is cached;
                // otherwise the list holds only 0L.
                if(userOrgRanges.size()>0){
                    String pattern = this.getPageCache().get("pattern");
                    if(!StringUtil.isEmpty(pattern)){
                        orgUnitIds=ProjectPermissionHelper.getAllSubOrgUnitsByPattern(pattern,userOrgRanges,"01");
                    }else{
                        orgUnitIds.add(0L);
                    }


                }else{
                    orgUnitIds.add(0L);
                }

                // Only the pattern expansion can leave this list empty, and then no department
                // filter is added.
                if(!orgUnitIds.isEmpty()){
                    param.setF7Style(3);
                    List<QFilter> qFilterList = param.getListFilterParameter().getQFilters();
                    qFilterList.add(new QFilter("entryentity.dpt.id", "in", orgUnitIds));
                }

                break;
        }

    }
}
