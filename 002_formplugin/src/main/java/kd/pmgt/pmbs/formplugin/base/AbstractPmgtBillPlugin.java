/*
 * Base bill plugin that manages a createorg field and an optional group-user check.
 * registerListener hooks beforeF7Select on the createorg control, so the selection list is limited
 * to the current user's departments. For temp-saved bills, afterBindData locks createorg when the
 * creator has exactly one department and fills an empty createorg on new bills. A page-cache flag
 * limits how often departments are looked up. beforeBindData can force non-group users' bills to
 * the checked status, and beforeClosed clears the createorg change marks so the field alone does
 * not prompt a save on close.
 */
package kd.pmgt.pmbs.formplugin.base;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.utils.OrgUtil;

public class AbstractPmgtBillPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
	/**
	 * Used as control key, field key and property name; beforeClosed also reads the property with
	 * an "_id" suffix.
	 */
	private static final String CREATE_ORG = "createorg";

	public String getOrgViewType() {
		return "15";
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit createOrg = this.getView().getControl(CREATE_ORG);
		// Forms without a createorg control skip the listener, so beforeF7Select is never called
		// for them.
		if (createOrg != null) {
			createOrg.addBeforeF7SelectListener(this);
		}
	}

	/**
	 * needValidateGroupUserPermission returns false by default, so the status override only
	 * happens in subclasses that return true.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// 是否集团组织或集团下的用户
		if (this.needValidateGroupUserPermission() && !this.isGroupUser()) {
			// 非集团用户不允许编辑
			groupUserPermisDeniedHandle();
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IDataModel model = this.getView().getModel();
		MainEntityType dataEntityType = model.getDataEntityType();
		Map<String, IDataEntityProperty> fields = dataEntityType.getFields();
		boolean hasCreateOrg = fields.containsKey(CREATE_ORG);
		String billStatusName = null;
		// The status field name comes from the entity type, and only BillEntityType supplies one;
		// otherwise it stays null and the block below is skipped.
		if (dataEntityType instanceof BillEntityType) {
			billStatusName = ((BillEntityType) dataEntityType).getBillStatus();
		}
		if(hasCreateOrg && !StringUtils.isBlank(billStatusName)) {
		    DynamicObject createOrg = this.getModel().getDataEntity().getDynamicObject(CREATE_ORG);
			//单据状态字段由单据实体类型决定
			String status = (String) this.getModel().getValue(billStatusName);
			//单据状态为暂存
			if (StatusEnum.TEMPSAVE.getValue().equals(status)) {
				DynamicObject creator = this.getModel().getDataEntity().getDynamicObject("creator");
				if (creator != null) {
				    long creatorId = creator.getLong("id");
				    String queryUserDep = this.getPageCache().get("queryUserDep");
				    // After the first lookup, queryUserDep is "1" in the page cache, so later
				    // binds repeat the lookup only while createorg is still empty.
				    if (StringUtils.isEmpty(queryUserDep) || createOrg == null) {
				        List<Long> userDepartment = UserServiceHelper.getUserDepartment(creatorId, false);
				        //控制组织的开放：若用户的部门组织只有一个，则锁定创建组织（不可修改）
                        if (userDepartment.size() == 1) {
                            this.getView().setEnable(Boolean.FALSE, "createorg");
                        }
                        // The flag is set before defaulting, whether or not a value gets filled.
                        this.getPageCache().put("queryUserDep", "1");
                        boolean fromDatabase = this.getModel().getDataEntity().getDataEntityState().getFromDatabase();
                        // Only an entity not loaded from the database with no createorg gets a
                        // default, so saved values are never overwritten here.
                        if (!fromDatabase && createOrg == null) {
                            //获得当前用户选择的组织
                            RequestContext requestContext = RequestContext.get();
                            Long loginOrg = requestContext.getOrgId();
                            // Example: login org 100 with creator departments [100, 200] sets
                            // createorg to 100; login org 300 falls back to the creator's main
                            // org.
                            if (userDepartment.contains(loginOrg)) {
                                this.getModel().setValue(CREATE_ORG, loginOrg);
                            } else {
                                long userMainOrgId = UserServiceHelper.getUserMainOrgId(creatorId);
                                this.getModel().setValue(CREATE_ORG, userMainOrgId);
                            }
                        }
				    }
				}
			}
		}
	}

	/**
	 * 是否需要检测集团审批权限。默认不检测。
	 */
	protected boolean needValidateGroupUserPermission() {
		return false;
	}

	/**
	 * 获取单据的状态，即单据头上status字段的名称。默认字段名称是status。
	 */
	protected String getBillStatusName() {
		return "status";
	}

	/**
	 * The result is cached as "true" or "false" in the page cache, so OrgUtil is queried once per
	 * page; an empty entry means not yet computed.
	 */
	protected boolean isGroupUser() {
		String isGroupUserStr = this.getPageCache().get("isGroupUserStr");
		boolean isGroupUser;
		if (StringUtils.isEmpty(isGroupUserStr)) {
			isGroupUser = OrgUtil.isGroupUser();
			this.getPageCache().put("isGroupUserStr", String.valueOf(isGroupUser));
		} else {
			isGroupUser = Boolean.parseBoolean(isGroupUserStr);
		}
		return isGroupUser;
	}

	/**
	 * Writes the checked value into the field named by getBillStatusName, which is "status" unless
	 * overridden.
	 */
	protected void groupUserPermisDeniedHandle() {
		//没有操作权限，不允许编辑。设置状态为已审核。
		this.getModel().setValue(this.getBillStatusName(), StatusEnum.CHECKED.getValue());
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		Object source = e.getProperty().getName();
		switch ((String) source) {
		case CREATE_ORG:
			beforeOpenCreateOrg(e);
			break;
		default:
			break;
		}
	}

	/**
	 * The filter uses the current user's departments, not the creator's.
	 */
	private void beforeOpenCreateOrg(BeforeF7SelectEvent e) {
		ListShowParameter param = (ListShowParameter) e.getFormShowParameter();
		List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
		List<Long> departments = UserServiceHelper.getUserDepartment(RequestContext.get().getCurrUserId(), false);
		// With no departments, the list is restricted to id 0 instead of being left unfiltered.
		if (departments.isEmpty()) {
			//当前用户非组织内用户
			qFilters.add(new QFilter("id", "=", 0L));
		} else {
			qFilters.add(new QFilter("id", "in", departments));
			param.setF7ClickByFilter(true);
		}
	}

	/**
	 * 在单据关闭时候，清除创建组织字段的修改标记，避免因其变化而提示保存
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		DynamicObject dataEntity = this.getModel().getDataEntity();
		DynamicProperty createOrgProperty = dataEntity.getDynamicObjectType().getProperty(CREATE_ORG);
		DynamicProperty createOrgIdProperty = dataEntity.getDynamicObjectType().getProperty(CREATE_ORG + "_id");
		// Both properties must exist; their ordinals select which change flags to clear.
		if (createOrgProperty != null && createOrgIdProperty != null) {
			dataEntity.getDataEntityState().setBizChanged(createOrgProperty.getOrdinal(), false);
			dataEntity.getDataEntityState().setBizChanged(createOrgIdProperty.getOrdinal(), false);
		}
	}
}
