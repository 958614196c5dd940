/*
 * Drives the contract type form. It defaults open-contract settings from a pmct app parameter,
 * keeps the isonlist flag consistent with the listconfigentry rows, copies list tabs from the
 * chosen contract attribute, and mirrors each contract template's version into its row.
 * initContAttrEntry runs before binding and again after a save, appending any attribute tab whose
 * tabname the type lacks, while initContTplEntry refreshes versions after binding.
 * beforeDoOperation validates list rows on save and blocks entry-row deletion once the stored type
 * is referenced, and beforeF7Select hides templates already chosen.
 */
package kd.pmgt.pmbs.formplugin.contract;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.pmgt.pmbs.common.enums.ContractControlEnum;
import kd.pmgt.pmbs.common.utils.SystemParamHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

public class ContractTypeEditPlugin extends AbstractPmbsBillPlugin {
	private static final Log logger = LogFactory.getLog(ContractTypeEditPlugin.class);

	/**
	 * Key of the list tab entry; the same key is read from the pmct_contattr record when tabs are
	 * copied.
	 */
	private static final String CONTATTR_LISTCONFIGENTRY = "listconfigentry";
	private static final String CONTROL_CONTATTR = "contattr";
	private static final String CONTROL_ISONLIST = "isonlist";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The parameter value is turned to text and parsed, so anything other than a
		// case-insensitive "true" counts as off.
		Boolean openedcontractparam =	Boolean.parseBoolean(SystemParamHelper.getAppParameter("openedcontractparam","pmct").toString());
		logger.info(String.format("afterCreateNewData openedcontractparam value: %s", openedcontractparam));
		// When on, a new type starts as an open contract, with both apply and settle amount
		// control set to not controlled.
		if (openedcontractparam){
			getModel().setValue("openedcontract", true);
			getModel().setValue("ammountcontrolapply", ContractControlEnum.NOTCONTROL.getValue());
			getModel().setValue("ammountcontrolsettle", ContractControlEnum.NOTCONTROL.getValue());
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit contTpl = (BasedataEdit) this.getView()
				.getControl("conttemplate");
		// Lets beforeF7Select below add its exclusion filter when the conttemplate picker opens.
		contTpl.addBeforeF7SelectListener(this);
	}

	/**
	 * 字段值发生改变时触发插件方法
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propertyName = e.getProperty().getName();
		// Only the first change in the set is read, and its row index puts the version into the
		// same template row.
		Object newValue = e.getChangeSet()[0].getNewValue();
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		switch (propertyName) {
			case CONTROL_ISONLIST:
				boolean isOpen = (boolean) newValue;
				// Unticking the flag while list tab rows remain shows a tip asking to delete them
				// first and sets the flag back to true, so rows never exist with the flag off.
				if (!isOpen && this.getModel().getEntryRowCount("listconfigentry") > 0) {
					this.getView().showTipNotification(
							ResManager.loadKDString("已存在清单页签，请先删除。", "ContractTypeEditPlugin_0",
									"pmgt-pmbs-formplugin"));
					this.getModel().setValue(CONTROL_ISONLIST, true);
				}
				break;
			case "conttemplate":
				// Picking a template copies its version into the row, and clearing it resets the
				// version to zero.
				if (newValue != null) {
					DynamicObject contTpl = (DynamicObject) newValue;
					this.getModel().setValue("contplversion", contTpl.getBigDecimal(
							"version"), rowIndex);
				}
				else
				{
					this.getModel().setValue("contplversion", BigDecimal.ZERO, rowIndex);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 绑定数据前同步合同属性的清单页签
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		// Runs before the view binds, so copied tabs show up on the first render.
		initContAttrEntry();
	}

	/**
	 * 同步合同属性清单模板页签
	 */
	protected void initContAttrEntry() {
		DynamicObjectCollection listConfigs =
				this.getModel().getEntryEntity(CONTATTR_LISTCONFIGENTRY);
		// Tab names are the match key: an attribute tab is added only when no existing row already
		// has that tabname.
		Set<String> tabNameSet = listConfigs.stream().map(obj -> obj.getString("tabname"))
				.collect(Collectors.toSet());

		DynamicObject contAttr =
				(DynamicObject) this.getModel().getValue(CONTROL_CONTATTR);
		// Nothing is copied unless an attribute is chosen and the type is flagged for lists.
		boolean isOnList = (boolean) this.getModel().getValue(CONTROL_ISONLIST);
		if (contAttr != null && isOnList) {
			// The attribute is reloaded by id from pmct_contattr, and its listconfigentry rows are
			// read from that loaded record.
			contAttr = BusinessDataServiceHelper.loadSingle(
					Long.parseLong(contAttr.get("id").toString()), "pmct_contattr");

			DynamicObjectCollection attrListConfigs =
					contAttr.getDynamicObjectCollection("listconfigentry");
			if (attrListConfigs.size() > 0) {
				for (DynamicObject listConfig : attrListConfigs) {
					// Example: with type tabs A and B and attribute tabs B and C, only a new row
					// for C is appended, carrying its tabname, computerule and listdesc.
					if (!tabNameSet.contains(listConfig.getString("tabname"))) {
						DynamicObject newConfig = new DynamicObject(listConfigs.getDynamicObjectType());
						newConfig.set("tabname", listConfig.get("tabname"));
						newConfig.set("computerule", listConfig.get("computerule"));
						newConfig.set("listdesc", listConfig.get("listdesc"));
						listConfigs.add(newConfig);
					}
				}
			}
			// Cache and view are refreshed even when no row was added.
			this.getModel().updateEntryCache(listConfigs);
			this.getView().updateView(CONTATTR_LISTCONFIGENTRY);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The parameter is re-read on every bind, and openedcontract is shown only while it parses
		// as true.
		Boolean openedcontractparam =	Boolean.parseBoolean(SystemParamHelper.getAppParameter("openedcontractparam","pmct").toString());
		logger.info(String.format("afterBindData openedcontractparam value: %s", openedcontractparam));
		if (openedcontractparam){
			this.getView().setVisible(true,"openedcontract");
		}
		else
		{
			this.getView().setVisible(false,"openedcontract");
		}
		initContTplEntry();
	}

	/**
	 * 刷新合同模板分录的模板版本
	 */
	protected void initContTplEntry() {
		DynamicObjectCollection contTplEntry =
				this.getModel().getEntryEntity("conttplentry");
		// Rows without a template keep their stored version.
		for (DynamicObject entry : contTplEntry) {
			DynamicObject conTpl = entry.getDynamicObject("conttemplate");
			if (conTpl != null) {
				entry.set("contplversion", conTpl.getBigDecimal("version"));
			}
		}
		// Cache and view are refreshed only when the entry has rows.
		if (contTplEntry.size() > 0) {
			this.getModel().updateEntryCache(contTplEntry);
			this.getView().updateView("conttplentry");
		}
	}

	/**
	 * 操作前的事件
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey) {
			case "save":
				boolean isOnList = (boolean) this.getModel().getValue(CONTROL_ISONLIST);
				// Saving with isonlist on requires at least one list row and a title on every row;
				// the first failure shows a tip and cancels the save.
				if (isOnList) {
					// 勾选清单控制，并输入至少一行清单模板
					int rowCount = this.getModel().getEntryEntity(
							CONTATTR_LISTCONFIGENTRY).size();
					if (rowCount == 0) {
						this.getView().showTipNotification(ResManager.loadKDString(
								"勾选清单后，请填入至少一行清单模板。", "ContractTypeEditPlugin_1",
								"pmgt-pmbs-formplugin"));
						args.setCancel(true);
						return;
					}
					// 检查清单标题不能为空
					DynamicObjectCollection rows =
							this.getModel().getEntryEntity(CONTATTR_LISTCONFIGENTRY);
					for (DynamicObject row : rows) {
						// The first row with an empty title stops the loop and cancels the save.
						if (StringUtils.isEmpty(row.getString("tabname"))) {
							this.getView().showTipNotification(ResManager.loadKDString(
									"清单分录行中存在清单标题为空的分录。", "ContractTypeEditPlugin_2",
									"pmgt-pmbs-formplugin"));
							args.setCancel(true);
							return;
						}
					}

				}
				break;
			case "deleteentry":
				// Only a type already stored can be referenced, so a new record skips the
				// reference lookup.
				boolean fromDatabase =
						this.getModel().getDataEntity().getDataEntityState()
								.getFromDatabase();
				if (fromDatabase) {
					DynamicObject dataEntity = this.getModel().getDataEntity();
					List<BaseDataRefenceKey> refList =
							BaseDataRefrenceHelper.getAllRefs("pmct_conttype",
									dataEntity.getPkValue());
					// The check does not look at which entry is targeted, so any reference to this
					// record cancels the row delete.
					if (refList.size() > 0) {
						this.getView().showTipNotification(ResManager.loadKDString(
								"当前合同类型已被引用，不能删除清单模板分录行。", "ContractTypeEditPlugin_3",
								"pmgt-pmbs-formplugin"));
						args.setCancel(true);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * F7选择前触发
	 */
	@Override
	public void beforeF7Select(final BeforeF7SelectEvent e) {
		super.beforeF7Select(e);
		// 判断是哪个字段输入框
		String propName = e.getProperty().getName();
		// 获取列表参数
		ListShowParameter param = (ListShowParameter) e.getFormShowParameter();

		switch (propName) {
			case "conttemplate":
				DynamicObjectCollection contTplEntry =
						this.getModel().getEntryEntity("conttplentry");
				// Every template already in a row is excluded; blank rows map to 0, which lands in
				// the set as one extra id.
				Set<Object> idSet = contTplEntry.stream().map(obj -> {
					DynamicObject tpl = obj
							.getDynamicObject("conttemplate");
					if (tpl != null) {
						return tpl.getPkValue();
					}
					return 0;
				}).collect(Collectors.toSet());
				// 排除已选择的合同模板
				param.getListFilterParameter().getQFilters().add(
						new QFilter("id", "not in", idSet));
				break;
			default:
				break;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey) {
			case "save":
				// After saving, list tabs from the attribute are synced again so the form matches
				// the stored attribute.
				initContAttrEntry();
				break;
			default:
				break;
		}
	}
}
