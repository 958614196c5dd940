/*
 * Drives a two-pane page for registering bills for budget control. The left pane is a tree of
 * pmbs_structofbill nodes (root, clouds, applications, bills). The right pane has a field grid
 * (budgetcontrolentry), an operation grid (budgetopentity) and a header holding a condition
 * formula and a control target. Clicking a bill node loads its pmbs_bgcontrolbizreg records into
 * one fixed row per dimension or operation. Edit takes a DataMutex lock on the node id, and Save
 * writes the header back to the node record, inserts, replaces or deletes the registration
 * records, then updates the operation rule set. The page cache holds the serialised tree, the
 * locked node id, the inside-node id and the formula function list. Modal pickers report back
 * through closedCallBack, keyed by action id.
 */
package kd.pmgt.pmbs.formplugin.event;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.plugin.ConvertRuleSetPlugInProxy;
import kd.bos.entity.botp.plugin.args.LoadFuncTypesEventArgs;
import kd.bos.entity.botp.runtime.ConvertFuncLoader;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.business.service.bizrule.OpBizRuleSupport;
import kd.pmgt.pmbs.business.service.budgetreg.OuterBillRegisterService;
import kd.pmgt.pmbs.common.enums.BudgetControlTargetEnum;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.EventBillTreeTypeEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.IdentifyValueEnum;
import kd.pmgt.pmbs.common.tree.BillListUtil;
import kd.pmgt.pmbs.formplugin.AbstractPmbsFormPlugin;
import kd.pmgt.pmbs.formplugin.event.botp.BillTreeBuildParameter;
import kd.pmgt.pmbs.formplugin.event.botp.EntityParseHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 事项级报账-单据注册
 */

public class FieldRegisterList extends AbstractPmbsFormPlugin implements TreeNodeClickListener {

	/**
	 * Logger; addInsideBill is its only user, writing one info line per selected bill number.
	 */
	private static final Log log = LogFactory.getLog(FieldRegisterList.class);
	/**
	 * cache key
	 */
	private static final String leftTree = "lefttree";

	public static final String BILLLISTAP = "billlistap";
	public static final String BILLLISTAP1 = "billlistap1";

	/**
	 * Key of the left tree control, used to attach the click listener, to replay clicks, to read
	 * the focused node id and to rebuild the nodes.
	 */
	private static final String treeviewap = "treeviewap";

	/**
	 * Custom-parameter key that tells the pmbs_eventfield picker whether it is picking a "field"
	 * or an "operation". buildRightTable and openNewPage read the same key from the returned map
	 * to decide which grid or picker to use.
	 */
	private static final String formtype = "formtype";

	/**
	 * Builds the user's bill tree; getUserBillTree is called afresh on every refresh and whenever
	 * the tree has no focused node, rather than being cached by this helper.
	 */
	protected BillListUtil billListUtil = new BillListUtil();
	/**
	 * 虚拟应用node
	 */
	private String billType_application = EventBillTreeTypeEnum.APPLICATION.getNumber();
	/**
	 * 业务单据Node
	 */
	private String billType_bill = EventBillTreeTypeEnum.BILL.getNumber();

	/**
	 * 外部云节点 ，用户新增的单据云
	 */
	private String billType_cloud = EventBillTreeTypeEnum.CLOUD.getNumber();
	/**
	 * 新增按钮
	 */
	private static final String BTN_ADD = "btnadd";
	/**
	 * 删除按钮
	 */
	private static final String BTN_DELETE = "btndelete";
	/**
	 * 新增
	 */
	private static final String BAR_ADD = "baradd";
	/**
	 * 编辑
	 */
	private static final String BAR_EDIT = "baredit";
	/**
	 * 删除
	 */
	private static final String BAR_DELETE = "bardelete";
	/**
	 * 保存
	 */
	private static final String BAR_SAVE = "barsave";
	/**
	 * 刷新
	 */
	private static final String BAR_REFRESH = "barrefresh";
	/**
	 * 退出
	 */
	private static final String BAR_EXIT = "barexit";

	/**
	 * Page-cache key under which requireLock records the id of the node it locked; releaseLock
	 * reads the same key, spelled as a literal, to know what to free.
	 */
	private static final String CACHE_CURRENT_LOCKED_SYMBOL = "currentlockedsymbol";

	/**
	 * Created lazily by getRuleSetPlugInProxy; once set it is returned as-is for the life of this
	 * plugin instance.
	 */
	private ConvertRuleSetPlugInProxy ruleSetPlugInProxy;

	/**
	 * Wires the listeners once per view: tree clicks reach treeNodeClick, toolbar items reach
	 * itemClick, and the add and delete buttons reach click.
	 */
	@Override
	public void initialize() {
		super.initialize();
		TreeView leftTree = (TreeView) this.getView().getControl(treeviewap);
		//树增加监听
		leftTree.addTreeNodeClickListener(this);
		Toolbar toolbar = (Toolbar) this.getControl("toolbarap");
		toolbar.addItemClickListener(this);
		this.addClickListeners(BTN_ADD, BTN_DELETE);
	}


	/**
	 * Each text edit is null-checked because the control may be absent from the form. Their button
	 * clicks arrive in click() under the control key, which opens the matching picker or formula
	 * editor.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		//监听文本编辑框过滤条件-数据源(单据、本地表)
		TextEdit sourceFieldNameEdit = this.getView().getControl("sourcefieldname");
		if (sourceFieldNameEdit != null) {
			sourceFieldNameEdit.addButtonClickListener(this);
		}
		//监听操作编辑框过滤条件
		TextEdit bizOpNameEdit = this.getView().getControl("bizopname");
		if (bizOpNameEdit != null) {
			bizOpNameEdit.addButtonClickListener(this);
		}
		TextEdit formulaTranslationEdit = this.getView().getControl("formulatranslation");
		if (formulaTranslationEdit != null) {
			formulaTranslationEdit.addButtonClickListener(this);
		}
		TextEdit fieldFormulaTranslationEdit = this.getView().getControl("fieldformulatranslation");
		if (fieldFormulaTranslationEdit != null) {
			fieldFormulaTranslationEdit.addButtonClickListener(this);
		}
		TextEdit defaultEdit = this.getView().getControl("defaultvaluetranslation");
		if (defaultEdit != null) {
			defaultEdit.addButtonClickListener(this);
		}
	}

	/**
	 * @description: 初始化左树，右表，默认选中第一个树节点
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// initLeftTree both builds the tree and focuses its first bill node, so the id passed to
		// initRightTable and the node that getCurrentLefTreeNode resolves inside it are the same.
		// editRightTable(false) then leaves the grids read-only and frees any lock.
		initLeftTree();
		TreeNode leftNode = billListUtil.getUserBillTree();
		TreeNode firstNode = BillListUtil.getFirstBillNode(leftNode);
		// With no bill node in the user's tree, the right side stays empty.
		if (firstNode == null) {
			return;
		}
		initRightTable(firstNode.getId());
		editRightTable(Boolean.FALSE);
	}


	/**
	 * Toolbar dispatch by item key; unknown keys are ignored.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		switch (key) {
			case BAR_ADD:
				// The picked field fills the first selected field row, so a row must be selected.
				int[] fieldRows = ((EntryGrid) this.getView().getControl("budgetcontrolentry")).getSelectRows();
				if(fieldRows == null || fieldRows.length == 0){
					this.getView().showTipNotification(ResManager.loadKDString("请选择字段。","FieldRegisterList_1","pmgt-pmbs-formplugin", new Object[0]));
					return;
				}
				// Opens the field picker; what the user picks comes back as action "field" in
				// closedCallBack and is written into the first selected row.
				updateSourceFieldName();
				break;
			case BAR_DELETE:
				Tab tab = (Tab)this.getControl("tabap");
				String currentTab = tab.getCurrentTab();
				// The target grid follows the active tab: "field" selects the field registration
				// grid, and any other tab the operation registration grid.
				String entrySymbol = "field".equals(currentTab)?"budgetcontrolentry":"budgetopentity" ;
				EntryGrid entryGrid = (EntryGrid)this.getView().getControl(entrySymbol);
				// Resolves to the focused node or, when nothing has focus, to the first bill node
				// of a freshly built tree.
				TreeNode currentLeftNode = getCurrentLefTreeNode();
				int[] selectRows = entryGrid.getSelectRows();
				if(currentLeftNode==null){
					this.getView().showTipNotification(ResManager.loadKDString("请选择单据。","FieldRegisterList_0","pmgt-pmbs-formplugin", new Object[0]));
					return;
				}
				if(selectRows == null || selectRows.length == 0){
					this.getView().showTipNotification(ResManager.loadKDString("请选择字段。","FieldRegisterList_1","pmgt-pmbs-formplugin", new Object[0]));
					return;
				}
				// Only asks for confirmation here; the selected rows are cleared in
				// confirmCallBack under the same key when the user answers Yes.
				ConfirmCallBackListener callBack = new ConfirmCallBackListener(BAR_DELETE, this);
				this.getView().showConfirm(ResManager.loadKDString("是否删除选择的单据注册字段或者操作？","FieldRegisterList_2","pmgt-pmbs-formplugin", new Object[0]),
						MessageBoxOptions.YesNo, callBack);
				break;
			case BAR_REFRESH:
				barRefresh();
				break;
			case BAR_EXIT:
				getView().close();
				break;
			case BAR_SAVE:
				// The lock is released and the grids disabled before anything is written, so they
				// stay released even if barSave throws. After a successful save the tree is
				// rebuilt and the current node clicked again, so the header and grids reload from
				// the stored data.
				editRightTable(Boolean.FALSE);
				barSave();
				initLeftTree();
				clickLeftTreeNode(getCurrentLefTreeNode());
				break;
			case BAR_EDIT:
				// Editing is enabled only when requireLock gets the lock; otherwise the grids keep
				// their current state and an error has already been shown.
				editRightTable(Boolean.TRUE);
				break;
			default:
				break;
		}
	}

	/**
	 * Takes a non-blocking DataMutex on the node id, in group "pmbs" and entity
	 * "pmbs_structofbill", for the "baredit" operation. On success it records the id in the page
	 * cache and returns true. If someone else holds the lock, it shows who and returns false. An
	 * empty id throws before any lock is tried.
	 */
	private boolean requireLock(String billFormId) {
		if (StringUtils.isEmpty(billFormId)) {
			throw new KDBizException(

					ResManager.loadKDString("锁对象不能为空。","FieldRegisterList_34", "pmgt-pmbs-formplugin", new Object[0])
			);
		}
		String groupId = "pmbs";
		String entityNumber = "pmbs_structofbill";

		try (DataMutex dataMutex = DataMutex.create()) {
			// A false result means another holder has the lock; the lock info is then read only to
			// word the message.
			if (!dataMutex.require(billFormId, groupId, entityNumber, BAR_EDIT, false)) {
				Map<String, String> lockInfo = dataMutex.getLockInfo(billFormId, groupId, entityNumber);
				String errMessage;
				if (lockInfo != null) {
					// A userid of -1 is shown as "guest". Any other id is resolved to the user's
					// name from bos_user, and the name stays null when that user cannot be loaded.
					// A missing or non-numeric userid makes parseLong throw, and the catch below
					// wraps that.
					long userId = Long.parseLong(lockInfo.get("userid"));
					String client = lockInfo.get("client");
					String user = null;
					if (userId == -1L) {
						user = "guest";
					} else {
						DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
						if (userObj != null) {
							user = userObj.getString("name");
						}
					}

					// The client type reported by the lock picks the wording through
					// getClientDescription; with no client, a generic "is editing" message is
					// used.
					if (StringUtils.isNotBlank(client)) {
						errMessage = this.getClientDescription(user, client);
					} else {
						errMessage = String.format(
								ResManager.loadKDStringExt("%s正在编辑该记录，请稍后再试或联系系统管理员。", "FieldRegisterList_50", "pmgt-pmbs-formplugin", new Object[0]),
								user);
					}
				} else {
					errMessage = ResManager.loadKDStringExt("该对象被锁定，请稍后再试，或联系系统管理员。", "FieldRegisterList_37", "pmgt-pmbs-formplugin", new Object[0]);
				}

				this.getView().showErrorNotification(errMessage);
				return false;
			}
		} catch (Exception e) {
			ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR", String.format(
					ResManager.loadKDString("申请互斥锁出错；错误信息：%s", "FieldRegisterList_43", "pmgt-pmbs-formplugin", new Object[0]), e.getMessage()));
			throw new KDException(e, ec, new Object[0]);
		}
		// Reached only after the lock was obtained; releaseLock later frees exactly this id.
		getPageCache().put(CACHE_CURRENT_LOCKED_SYMBOL, billFormId);
		return true;
	}

	/**
	 * Frees the lock recorded by requireLock; it does nothing when no id has been cached.
	 */
	private void releaseLock() {
		String lockedNodeId = this.getPageCache().get("currentlockedsymbol");
		if (StringUtils.isEmpty(lockedNodeId)) {
			return;
		}
		String groupId = "pmbs";
		String entityNumber = "pmbs_structofbill";
		// Release is called only when require for the same id, group, entity and operation returns
		// true. Only IOException is wrapped here, whereas requireLock wraps any exception.
		try (DataMutex dataMutex = DataMutex.create()) {
			boolean require = dataMutex.require(lockedNodeId, groupId, entityNumber, BAR_EDIT, false);
			if (require) {
				dataMutex.release(lockedNodeId, entityNumber, BAR_EDIT);
			}
		} catch (IOException e) {
			throw new KDException(e, new ErrorCode("MUTEX_REQUIRE_ERROR",
					String.format(ResManager.loadKDString("释放数据对象互斥锁出错，错误信息：%s", "FieldRegisterList_44", "pmgt-pmbs-formplugin", new Object[0]),
							e.getMessage())),
					new Object[0]);
		}
	}

	/**
	 * Maps the lock's client type to a message. "web" and any unrecognised type give the PC
	 * wording, "mobile" gives the mobile wording, and "batch" or "MQ" give the background-task
	 * wording. Example: client "MQ" with user U gives the background-task sentence naming U.
	 */
	private String getClientDescription(String user, String clientType) {
		if ("web".equals(clientType)) {
			return String.format(
					ResManager.loadKDStringExt("%s正在PC端编辑该记录，请稍后再试或联系系统管理员。", "FieldRegisterList_51", "pmgt-pmbs-formplugin", new Object[0]), user);
		} else if ("mobile".equals(clientType)) {
			return String.format(
					ResManager.loadKDStringExt("%s正在移动端编辑该记录，请稍后再试或联系系统管理员。", "FieldRegisterList_52", "pmgt-pmbs-formplugin", new Object[0]), user);
		} else if (!"batch".equals(clientType) && !"MQ".equals(clientType)) {
			return String.format(
					ResManager.loadKDStringExt("%s正在PC端编辑该记录，请稍后再试或联系系统管理员。", "FieldRegisterList_51", "pmgt-pmbs-formplugin", new Object[0]), user);
		} else {
			return String.format(
					ResManager.loadKDStringExt("%s正在后台任务编辑该记录，请稍后再试或联系系统管理员。", "FieldRegisterList_53", "pmgt-pmbs-formplugin", new Object[0]), user);
		}
	}


	/**
	 * true tries to lock the node and enables the grids only on success. false always releases the
	 * lock and disables them. With no resolvable node it does nothing.
	 */
	private void editRightTable(boolean enable) {
		TreeNode currentLefTreeNode = getCurrentLefTreeNode();
		if(currentLefTreeNode == null){
			return;
		}
		if (enable && this.requireLock(currentLefTreeNode.getId())) {
			this.doEditRightTable(Boolean.valueOf(true));
		}
		if (!enable) {
			releaseLock();
			this.doEditRightTable(Boolean.valueOf(false));
		}
	}


	private void doEditRightTable(Boolean enable) {
		// Both grids, the condition formula and the control target change together, and Save and
		// Edit are kept opposite, so exactly one of them is usable at a time.
		getView().setEnable(enable, "budgetcontrolentry", "budgetopentity",
				"formulatranslation", "controltarget");
		getView().setEnable(enable, BAR_SAVE);
		getView().setEnable(!enable, BAR_EDIT);
	}

	/**
	 * Frees the node lock when the page is released, so the node does not stay locked for other
	 * users.
	 */
	@Override
	public void pageRelease(EventObject e) {
		super.pageRelease(e);
		releaseLock();
	}

	/**
	 * Reacts to edits of specific fields, using only the first entry of the change set.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propertyName = e.getProperty().getName();
		Object newValue = e.getChangeSet()[0].getNewValue();
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		switch (propertyName) {
			case "sourcefieldname":
				// Clearing the picked field name also clears its key and entry flag on the first
				// selected grid row, so a stale field number is not saved with an empty name.
				if (StringUtils.isBlank(newValue)) {
					EntryGrid grid = (EntryGrid) this.getView().getControl("budgetcontrolentry");
					int[] selectRows = grid.getSelectRows();
					this.getModel().setValue("sourcefieldnumber", null, selectRows[0]);
					this.getModel().setValue("isentryfield", null, selectRows[0]);
				}
				break;
			case "bizopname":
				// Same rule for the operation grid: an emptied operation name also empties its
				// number on the first selected row.
				if (StringUtils.isBlank(newValue)) {
					EntryGrid grid = (EntryGrid) this.getView().getControl("budgetopentity");
					int[] selectRows = grid.getSelectRows();
					this.getModel().setValue("bizopnumber", null, selectRows[0]);
				}
				break;
			case "budgetmapping":
				// A budget mapping only makes sense on the budget dimension row; a value set on
				// any other row is reset to null right away. Example: choosing a mapping on the
				// currency row leaves it empty.
				DynamicObjectCollection budgetControlEntities = this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetcontrolentry");
				DynamicObject budgetControlEntity = budgetControlEntities.get(rowIndex);
				String budgetControlDimNum = budgetControlEntity.getString("budgetcontroldimnum");
				if (!StringUtils.equals(budgetControlDimNum, BillFieldTypeEnum.BUDGET.getNumber())) {
					this.getModel().setValue("budgetmapping", null, rowIndex);
				}
				break;
			case "defaultvaluetranslation":
				int row = this.getModel().getEntryCurrentRowIndex("budgetcontrolentry");
				// For the amount dimension the typed text is itself the default. It is wrapped in
				// a CRFormula whose expression and translation are both that text, and stored as
				// JSON in defaultvalue. Example: typing 100 stores expression "100"; clearing the
				// text stores "0".
				String dimnum = this.getModel().getValue("budgetcontroldimnum", row).toString();
				if (dimnum.equals(BillFieldTypeEnum.AMOUNT.getNumber())) {
					CRFormula formula = new CRFormula();
					String amount = newValue == null ? BigDecimal.ZERO.toString() : newValue.toString();
					formula.setExpression(amount);
					formula.setExprTran(amount);
					String json = SerializationUtils.toJsonString(formula);
					this.getModel().setValue("defaultvalue", json, row);
				}
				// A cleared non-amount default also drops the stored JSON; non-empty text comes
				// from the picker callback.
				if (!dimnum.equals(BillFieldTypeEnum.AMOUNT.getNumber())) {
					if (newValue == null || StringUtils.isEmpty(newValue.toString())) {
						this.getModel().setValue("defaultvalue", null, row);
					}
				}
				break;
			case "controltarget":
				// A cleared control target leaves the dimension names as they are.
				if (newValue == null) {
					break;
				}
				DynamicObjectCollection budgetFieldEntries = this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetcontrolentry");
				// Only the period row's displayed name changes. Under budget use or budget
				// occupy-and-use it gets one "*" appended unless one is already there. Under any
				// other target every "*" is removed. Example: "X" becomes "X*" and later back to
				// "X".
				for (DynamicObject budgetField : budgetFieldEntries) {
					BillFieldTypeEnum type = BillFieldTypeEnum.getEnumByNumber(budgetField.getString("budgetcontroldimnum"));
					if (StringUtils.equals(type.getNumber(), BillFieldTypeEnum.PERIOD.getNumber())) {
						String billFieldTypeEnumName = budgetField.getString("budgetcontroldimname");
						if (StringUtils.equals(newValue.toString(), BudgetControlTargetEnum.BUDGETUSE.getValue()) ||
								StringUtils.equals(newValue.toString(), BudgetControlTargetEnum.BUDGETOCCUPYANDUSE.getValue())) {
							if (!billFieldTypeEnumName.contains("*")) {
								billFieldTypeEnumName = billFieldTypeEnumName + "*";
							}
						} else {
							billFieldTypeEnumName = billFieldTypeEnumName.replace("*", "");
						}
						budgetField.set("budgetcontroldimname", billFieldTypeEnumName);
					}
				}
				// The names were changed on the data entity directly rather than through the
				// model, so the grid is refreshed explicitly.
				this.getView().updateView("budgetcontrolentry");
				break;
			default:
				break;
		}
	}

	/**
	 * @description: 单据操作
	 */
	private void barSave() {
		// Saves in two transaction blocks: first the header condition, field registrations and
		// operation registrations, then the operation rule set. In each block an exception is
		// marked for rollback and rethrown, so the success message appears only when both finish.
		// updateBudgetField validates before writing, so a missing required dimension also rolls
		// back the header already saved by updateCondition.
		TXHandle h = TX.required();
		try {
			updateCondition();
			updateBudgetField();
			updateBudgetOperation();
		} catch (Exception e) {
			h.markRollback();
			throw e;
		} finally {
			h.close();

		}
		TXHandle h1 = TX.required();
		try {
			updateOpBizRuleSet();
		} catch (Exception e) {
			h1.markRollback();
			throw e;
		} finally {
			h1.close();

		}
		this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。","FieldRegisterList_22","pmgt-pmbs-formplugin", new Object[0]));
	}

	/**
	 * 模拟选中左树节点
	 * @param node
	 */
	private void clickLeftTreeNode(TreeNode node){
		// Asks the tree control to click the node by parent id and node id, so the normal
		// treeNodeClick path reloads the grids; a null node does nothing.
		TreeView treeView = (TreeView) getControl(treeviewap);
		if(node != null){
			treeView.treeNodeClick(node.getParentid(), node.getId());
		}
	}

	/**
	 * @description: 更新操作规则集
	 */
	private void updateOpBizRuleSet() {
		// Passes the whole operation grid, including rows with no operation picked, to
		// OpBizRuleSupport, which decides what rules to write.
		DynamicObjectCollection budgetOperationEntries = this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetopentity");
		OpBizRuleSupport opBizRuleSupport = new OpBizRuleSupport(budgetOperationEntries);
		opBizRuleSupport.updateOpBizRule();
	}

	/**
	 * @description: 删除操作时，同时删除规则
	 */
	private void deleteOpBizRuleSet() {
		// Collects every non-blank action number in the operation grid and asks OpBizRuleSupport
		// to delete those rules for the entity number in the current node's data.
		// initBudgetOperationTable fills an action number on every row, so after a node load this
		// is every operation type shown. btnDelete calls this before the structure rows are
		// removed, while the node still resolves.
		DynamicObjectCollection budgetOperationEntries = this.getModel().getEntryEntity("budgetopentity");
		OpBizRuleSupport opBizRuleSupport = new OpBizRuleSupport(budgetOperationEntries);
		TreeNode treeNode = getCurrentLefTreeNode();
		if(treeNode==null){
			return;
		}
		Object data = treeNode.getData();
		if (data != null) {
			String entityNumber = ((HashMap) data).get("number").toString();
			Set<String> opKeySet = (Set) budgetOperationEntries.stream().filter(o -> StringUtils.isNotBlank(o.getString("budgetopactionnum"))).map(o -> o.getString("budgetopactionnum")).collect(Collectors.toSet());
			opBizRuleSupport.deleteOpBizRule(entityNumber, opKeySet);
		}
	}


	/**
	 * @description: 事项级报账-操作登记注册表
	 */
	private void updateBudgetOperation() {
		// Turns each operation row into a pmbs_bgcontrolbizreg record: a new record when
		// budgetoppk is 0, otherwise the stored record loaded by that pk. A row whose operation
		// number is empty goes to the delete list; the others are inserted or updated. Example: pk
		// 0 with number N is inserted; pk 123 whose number was cleared deletes record 123.
		List<DynamicObject> addList = new ArrayList<DynamicObject>(16);
		List<DynamicObject> updateList = new ArrayList<DynamicObject>(16);
		List<DynamicObject> deleteList = new ArrayList<DynamicObject>(16);
		DynamicObjectCollection budgetOperationEntries = this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetopentity");
		for (DynamicObject budgetOperationEntry : budgetOperationEntries) {
			long budgetControlPk = budgetOperationEntry.getLong("budgetoppk");
			DynamicObject controlBizReg;
			if (budgetControlPk == 0) {
				controlBizReg = BusinessDataServiceHelper.newDynamicObject("pmbs_bgcontrolbizreg");
			} else {
				controlBizReg = BusinessDataServiceHelper.loadSingle(budgetControlPk, "pmbs_bgcontrolbizreg");
			}
			// The record type comes from the row's fixed action number, while name, alias and
			// number all come from the operation the user picked.
			BillFieldTypeEnum type = BillFieldTypeEnum.getEnumByNumber(budgetOperationEntry.getString("budgetopactionnum"));
			controlBizReg.set("type", type.getNumber());
			controlBizReg.set("typename", type.getName());
			// Modifier and modify time are set on every save; creator and create time only on new
			// records.
			Long userId = RequestContext.get().getCurrUserId();
			if (budgetControlPk == 0) {
				controlBizReg.set("creator", userId);
			}
			controlBizReg.set("modifier", userId);
			// Equivalent to the current instant; it is computed per row and used as create time
			// only for new records.
			LocalDateTime localDateTime = LocalDateTime.now();
			ZoneId zone = ZoneId.systemDefault();
			Instant instant = localDateTime.atZone(zone).toInstant();
			Date createTime = Date.from(instant);
			if (budgetControlPk == 0) {
				controlBizReg.set("createtime", createTime);
			}
			controlBizReg.set("modifytime", createTime);
			controlBizReg.set("name", budgetOperationEntry.getString("bizopname"));
			String fieldAlias = budgetOperationEntry.getString("bizopnumber");
			controlBizReg.set("fieldalias", fieldAlias);
			controlBizReg.set("number", fieldAlias);
			// Records saved here are never marked flexible, prefabricated or default, and
			// operations never belong to an entry. btnDelete's prefabricated-data check therefore
			// never finds records written by this page.
			controlBizReg.set("isflex", false);
			controlBizReg.set("isprefab", "0");
			controlBizReg.set("isdefault", "0");
			DynamicObject application = budgetOperationEntry.getDynamicObject("opapplication");
			DynamicObject bill = budgetOperationEntry.getDynamicObject("opbill");
			String bizSystemAlias = application.getString("name");
			Long bizSystemId = application.getLong("id");
			String bizUnitAlias = bill.getString("name");
			Long bizUnitId = bill.getLong("id");
			String fieldTable = bill.getString("fieldtable");
			controlBizReg.set("bizunitalias", bizUnitAlias);
			controlBizReg.set("bizunitid", bizUnitId);
			controlBizReg.set("bizsystemalias", bizSystemAlias);
			controlBizReg.set("bizsystemid", bizSystemId);
			controlBizReg.set("isentryfield", 0);
			controlBizReg.set("fieldtable", fieldTable);
			if (StringUtils.isEmpty(fieldAlias)) {
				deleteList.add(controlBizReg);
			} else {
				if (budgetControlPk == 0) {
					addList.add(controlBizReg);
				} else {
					updateList.add(controlBizReg);
				}
			}
		}
		// Updates, then inserts, then deletes by primary key; an exception in any step marks
		// rollback and is rethrown.
		TXHandle h = TX.required();
		try {
			if (!CollectionUtils.isEmpty(updateList)) {
				SaveServiceHelper.update(updateList.toArray(new DynamicObject[0]));
			}
			if (!CollectionUtils.isEmpty(addList)) {
				SaveServiceHelper.save(addList.toArray(new DynamicObject[0]));
			}
			if (!CollectionUtils.isEmpty(deleteList)) {
				QFilter idFilter = new QFilter("id", "in", deleteList.stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet()));
				DeleteServiceHelper.delete("pmbs_bgcontrolbizreg", idFilter.toArray());
			}
		} catch (Exception e) {
			h.markRollback();
			throw e;
		} finally {
			h.close();
		}
	}

	/**
	 * @description: 业务规则保存
	 */
	private void updateCondition() {
		// Copies the header condition JSON and control target from the model onto the current
		// node's pmbs_structofbill record and saves it. initCondition reads these values back from
		// the node data after the tree is rebuilt. With no node nothing is saved.
		Object formulaJsonValue = this.getModel().getValue("formulajson");
		Object controlTarget = this.getModel().getValue("controltarget");
		TreeNode currentLefTreeNode = getCurrentLefTreeNode();
		if(currentLefTreeNode == null){
			return;
		}
		DynamicObject structOfBill = BusinessDataServiceHelper.loadSingle(currentLefTreeNode.getId(), "pmbs_structofbill");
		structOfBill.set("formulajson", formulaJsonValue);
		structOfBill.set("controltarget", controlTarget);
		SaveServiceHelper.save(new DynamicObject[]{structOfBill});
	}

	/**
	 * @description: 事项级报账-字段登记注册表
	 */
	private void updateBudgetField() {
		// Validates every field row before writing anything. A row is unset when its identify mode
		// has no value: source field with neither field nor default, formula with neither formula
		// nor default, or constant with no default. Unset required dimensions, and the period
		// under budget use or occupy-and-use, are collected and raised as one error. Other unset
		// rows are deleted, set rows with pk 0 are inserted, and set rows with a pk are replaced.
		List<DynamicObject> addList = new ArrayList<DynamicObject>(16);
		List<DynamicObject> updateList = new ArrayList<DynamicObject>(16);
		List<DynamicObject> deleteList = new ArrayList<DynamicObject>(16);
		String ControlTarget = this.getModel().getDataEntity(true).getString("controltarget");
		DynamicObjectCollection budgetFieldEntries = this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetcontrolentry");
		StringBuilder errorMsgBuilder = new StringBuilder(ResManager.loadKDString("维度映射：","FieldRegisterList_23","pmgt-pmbs-formplugin", new Object[0]));
		StringBuilder budgetRegErrorBuilder = new StringBuilder();
		for (DynamicObject budgetFieldEntry : budgetFieldEntries) {
			DynamicObject controlBizReg = BusinessDataServiceHelper.newDynamicObject("pmbs_bgcontrolbizreg");
			BillFieldTypeEnum type = BillFieldTypeEnum.getEnumByNumber(budgetFieldEntry.getString("budgetcontroldimnum"));
			String fieldAlias = budgetFieldEntry.getString("sourcefieldnumber");
			String sourceFieldName = budgetFieldEntry.getString("sourcefieldname");
			String identify = budgetFieldEntry.getString("identify");
			String valueModel = budgetFieldEntry.getString("valuemodel");
			String fieldFormula = budgetFieldEntry.getString("fieldformula");
			String defaultValue = budgetFieldEntry.getString("defaultvalue");
			CRFormula formula = new CRFormula();
			// With no stored default, the expression of a fresh CRFormula is what the emptiness
			// tests below see.
			if (!StringUtils.isEmpty(defaultValue)) {
				formula = SerializationUtils.fromJsonString(defaultValue, CRFormula.class);
			}
			String defaultExpressionValue = formula.getExpression();
			boolean unSetting = (IdentifyValueEnum.SOURCEBILLFIELD.getValue().equals(identify) && StringUtils.isEmpty(fieldAlias)&&StringUtils.isEmpty(defaultExpressionValue))
					|| (IdentifyValueEnum.FORMULA.getValue().equals(identify) && StringUtils.isEmpty(fieldFormula)&&StringUtils.isEmpty(defaultExpressionValue))
					|| (IdentifyValueEnum.CONSTANT.getValue().equals(identify) && StringUtils.isEmpty(defaultExpressionValue));
			// 控制目标为预算使用或预算占用并使用时，期间为必填
			if ((StringUtils.equals(ControlTarget, BudgetControlTargetEnum.BUDGETUSE.getValue()) ||
					StringUtils.equals(ControlTarget, BudgetControlTargetEnum.BUDGETOCCUPYANDUSE.getValue())) &&
					StringUtils.equals(type.getNumber(), BillFieldTypeEnum.PERIOD.getNumber()) &&
					unSetting) {
				budgetRegErrorBuilder.append(type.getName());
				budgetRegErrorBuilder.append("、");
				continue;
			}
			if (type.isNecessary() && unSetting) {
				budgetRegErrorBuilder.append(type.getName());
				budgetRegErrorBuilder.append("、");
				continue;
			}
			long budgetControlPk = budgetFieldEntry.getLong("budgetcontrolpk");
			// The record takes the row's pk as its id, which is 0 for rows never saved; that id is
			// what the replace step below deletes and saves again.
			controlBizReg.set("id", budgetControlPk);
			controlBizReg.set("type", type.getNumber());
			controlBizReg.set("typename", type.getName());
			controlBizReg.set("fieldalias", fieldAlias);  //数据源字段  内部字段标识
			controlBizReg.set("number", fieldAlias);           //数据源字段 内部字段标识
			controlBizReg.set("name", new LocaleString(sourceFieldName));    //控制维度名称 来源单据字段名称
			controlBizReg.set("isflex", false);
			controlBizReg.set("isprefab", "0");
			controlBizReg.set("isdefault", "0");
			controlBizReg.set("version", budgetFieldEntry.get("version"));
			DynamicObject application = budgetFieldEntry.getDynamicObject("application");
			DynamicObject bill = budgetFieldEntry.getDynamicObject("bill");
			String bizSystemAlias = application.getString("name");
			Long bizSystemId = application.getLong("id");
			String bizUnitAlias = bill.getString("name");
			Long bizUnitId = bill.getLong("id");
			String fieldTable = bill.getString("fieldtable");
			// Throws for a source field of the wrong property type, which aborts the save before
			// anything in this method is written.
			checkType(budgetFieldEntry, fieldTable);
			controlBizReg.set("bizunitalias", bizUnitAlias);
			controlBizReg.set("bizunitid", bizUnitId);
			controlBizReg.set("bizsystemalias", bizSystemAlias);
			controlBizReg.set("bizsystemid", bizSystemId);
			controlBizReg.set("fieldtable", fieldTable);
			controlBizReg.set("name", budgetFieldEntry.getString("sourcefieldname")); //单据数据源字段名称
			controlBizReg.set("isentryfield", budgetFieldEntry.getString("isentryfield")); //注册字段所属分录
			DynamicObject budgetMapping = budgetFieldEntry.getDynamicObject("budgetmapping");
			// A row without a budget mapping stores 0L rather than null.
			controlBizReg.set("budgetmapping", budgetMapping == null ? 0L : budgetMapping);
			controlBizReg.set("identify", identify); //标识
			controlBizReg.set("fieldformula", fieldFormula); //字段公式
			controlBizReg.set("defaultvalue", defaultValue);//默认值
			controlBizReg.set("valuemodel", valueModel); //取值方式

			if (unSetting) {
				deleteList.add(controlBizReg);
			} else {
				if ((budgetControlPk == 0)) {
					addList.add(controlBizReg);
				} else {
					updateList.add(controlBizReg);
				}
			}
		}
		// Only one character is removed, the final separator; the message is the prefix followed
		// by the joined dimension names.
		if (StringUtils.isNotEmpty(budgetRegErrorBuilder.toString())) {
			budgetRegErrorBuilder.deleteCharAt(budgetRegErrorBuilder.length() - 1);
			errorMsgBuilder.append(budgetRegErrorBuilder);
			throw new KDBizException(String.format(ResManager.loadKDString("%s为必填项，请配置对应字段。", "FieldRegisterList_54", "pmgt-pmbs-formplugin", new Object[0]), errorMsgBuilder));
		}
		TXHandle h = TX.required();
		try {
			// Deletes first, then inserts, then replaces; all run inside one transaction block.
			if (!CollectionUtils.isEmpty(deleteList)) {
				QFilter idFilter = new QFilter("id", "in", deleteList.stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet()));
				DeleteServiceHelper.delete("pmbs_bgcontrolbizreg", idFilter.toArray());
			}
			if (!CollectionUtils.isEmpty(addList)) {
				SaveServiceHelper.save(addList.toArray(new DynamicObject[0]));
			}
			if (!CollectionUtils.isEmpty(updateList)) {
				// Updated rows are new objects carrying the old id. They are deleted by id and
				// saved again, so the stored record is replaced as a whole, and columns not set
				// above are not carried over from the old record.
				QFilter idFilter = new QFilter("id", "in", updateList.stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet()));
				DeleteServiceHelper.delete("pmbs_bgcontrolbizreg", idFilter.toArray());
				SaveServiceHelper.save(updateList.toArray(new DynamicObject[0]));
			}
		} catch (Exception e) {
			h.markRollback();
			throw e;
		} finally {
			h.close();
		}
	}

	/**
	 * @description: 字段类型检验
	 * @param budgetFieldEntry	当前分录
	 * @param fieldTable    字段所属表
	 */
	protected void checkType(DynamicObject budgetFieldEntry, String fieldTable) {
		// Checks that the picked source field has the property type its dimension needs. Budget
		// must be basedata of pmas_projectbudget unless a budget mapping is given. Project must be
		// basedata of bd_project. Currency needs a CurrencyProp and amount an AmountProp. Other
		// dimensions are not checked, and an empty field number skips every check. For the four
		// checked dimensions a field missing from the bill throws from findProperty.
		BillFieldTypeEnum type = BillFieldTypeEnum.getEnumByNumber(budgetFieldEntry.getString("budgetcontroldimnum"));
		String fieldNumber = budgetFieldEntry.getString("sourcefieldnumber");
		if (StringUtils.isEmpty(fieldNumber)) {
			return;
		}
		// Loaded before the dimension test, so the field table must name a known entity whenever a
		// field number is present.
		DataEntityPropertyCollection properties = EntityMetadataCache.getDataEntityType(fieldTable).getProperties();
		if (type == BillFieldTypeEnum.BUDGET) {
			IDataEntityProperty property = findProperty(properties, fieldNumber);
			// Example: a budget field that points to a text field passes only when the row has a
			// budget mapping.
			if (!(property instanceof BasedataProp) || !StringUtils.equals(((BasedataProp) property).getBaseEntityId(), "pmas_projectbudget")) {
				DynamicObject budgetMapping = budgetFieldEntry.getDynamicObject("budgetmapping");
				if(budgetMapping == null){
					throw new KDBizException(ResManager.loadKDString("配置的预算项维度字段类型不是项目预算项时，需填写预算映射维度。","FieldRegisterList_25","pmgt-pmbs-formplugin", new Object[0]));
				}
			}
		}
		if (type == BillFieldTypeEnum.PROJECT) {
			IDataEntityProperty property = findProperty(properties, fieldNumber);
			if (!(property instanceof BasedataProp) || !StringUtils.equals(((BasedataProp) property).getBaseEntityId(), "bd_project")) {
				throw new KDBizException(ResManager.loadKDString("配置的项目维度不是项目号，请重新填写。","FieldRegisterList_26","pmgt-pmbs-formplugin", new Object[0]));
			}
		}
		if (type == BillFieldTypeEnum.CURRENCY) {
			IDataEntityProperty property = findProperty(properties, fieldNumber);
			if (!(property instanceof CurrencyProp)) {
				throw new KDBizException(ResManager.loadKDString("配置的币别维度不是币别，请重新填写。","FieldRegisterList_31","pmgt-pmbs-formplugin", new Object[0]));
			}
		}
		if (type == BillFieldTypeEnum.AMOUNT) {
			IDataEntityProperty property = findProperty(properties, fieldNumber);
			if (!(property instanceof AmountProp)) {
				throw new KDBizException(ResManager.loadKDString("配置的金额维度不是金额，请重新填写。","FieldRegisterList_32","pmgt-pmbs-formplugin", new Object[0]));
			}
		}
	}

	/**
	 * @description:  按字段标识查找单据属性，支持分录及子分录字段
	 * @param properties	单据属性集合
	 * @param fieldNumber	字段标识
	 */
	private IDataEntityProperty findProperty(DataEntityPropertyCollection properties, String fieldNumber) {
		// Resolves a dotted key of up to three parts: "f" is a header field, "e.f" is a field of
		// entry e, and "e.s.f" is a field of subentry s inside e. The first matching name wins,
		// and the entry parts must be EntryProp to be descended into. Keys with four or more parts
		// never match and throw. Example: "entryentity.amount" finds entryentity, then looks for
		// "amount" among its item properties.
		if (StringUtils.isEmpty(fieldNumber)) {
			throw new KDBizException(String.format(ResManager.loadKDString("单据不存在【%s】字段。","FieldRegisterList_27","pmgt-pmbs-formplugin", new Object[0]), fieldNumber));
		}
		String[] splits = fieldNumber.split("\\.");
		for (IDataEntityProperty billProperty : properties) {
			if (splits.length == 1 && StringUtils.equals(billProperty.getName(), splits[0])) {
				return billProperty;
			}
			if (splits.length == 2 && StringUtils.equals(billProperty.getName(), splits[0]) && billProperty instanceof EntryProp) {
				DataEntityPropertyCollection entryProperties = ((EntryProp) billProperty).getDynamicCollectionItemPropertyType().getProperties();
				// The recursive call throws when the inner name is missing, so that error message
				// names only the inner part of the key.
				return findProperty(entryProperties, splits[1]);
			}
			if (splits.length == 3 && StringUtils.equals(billProperty.getName(), splits[0]) && billProperty instanceof EntryProp) {
				DataEntityPropertyCollection entryProperties = ((EntryProp) billProperty).getDynamicCollectionItemPropertyType().getProperties();
				DataEntityPropertyCollection subEntryProperties = ((EntryProp) findProperty(entryProperties, splits[1])).getDynamicCollectionItemPropertyType().getProperties();
				return findProperty(subEntryProperties, splits[2]);
			}
		}
		throw new KDBizException((String.format(ResManager.loadKDString("单据不存在【%s】字段。","FieldRegisterList_27","pmgt-pmbs-formplugin", new Object[0]), fieldNumber)));
	}

	/**
	 * @description: 取树节点数据中的属性值，取不到时再按大写键取
	 * @param key	树节点key
	 * @param rightNode TreeNode 节点对象
	 */
	protected Object getNodeProperty(String key, TreeNode rightNode) {
		// Returns the value under the key, or under its upper-case form when the first lookup
		// gives null; null when neither exists. Example: "formulajson" falls back to
		// "FORMULAJSON".
		Object data = rightNode.getData();
		Map<String, Object> nodeData = (Map) data;
		return nodeData.get(key) != null ? nodeData.get(key) : nodeData.get(key.toUpperCase());
	}

	/**
	 * @description: 点击左树节点，显示对应单据字段注册信息
	 * @param evt  树节点事件
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		// The grid data is loaded for the node id in the event, while the bill-type test uses the
		// node resolved from the tree's focus. Only bill nodes load registrations, and they also
		// drop back to read-only and release any lock.
		Object currentNodeId = evt.getNodeId();
		TreeNode currentLefTreeNode = getCurrentLefTreeNode();
		if(currentLefTreeNode==null){
			return;
		}
		Map<String, String> nodeData = (Map) currentLefTreeNode.getData();
		if (StringUtils.equals(nodeData.get("billType"), billType_bill)) {
			initRightTable(currentNodeId.toString());
			editRightTable(Boolean.FALSE);
			getView().getControl(BAR_SAVE);
		} else {
			// Cloud, application and root nodes empty both grids on the data entity and refresh
			// them; the header fields and any lock are left as they were.
			this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetcontrolentry").clear();
			this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetopentity").clear();
			this.getView().updateView("budgetcontrolentry");
			this.getView().updateView("budgetopentity");
		}
	}


	/**
	 * @description: 初始化右表数据
	 * @param treeNodeId	树节点id
	 */
	private void initRightTable(String treeNodeId) {
		// Loads two sets of registration records. The six field dimensions are matched by
		// bizunitid equal to the node id. The six operation types are matched by fieldtable equal
		// to the bill node's number. Each set is first queried for primary keys only and then
		// reloaded as full objects by pk. The node id must be numeric or parseLong throws.
		List<String> filedList = new ArrayList<String>(6);
		filedList.add(BillFieldTypeEnum.PROJECT.getNumber());
		filedList.add(BillFieldTypeEnum.BUDGETTYPE.getNumber());
		filedList.add(BillFieldTypeEnum.BUDGET.getNumber());
		filedList.add(BillFieldTypeEnum.PERIOD.getNumber());
		filedList.add(BillFieldTypeEnum.CURRENCY.getNumber());
		filedList.add(BillFieldTypeEnum.AMOUNT.getNumber());

		QFilter fieldFilter = new QFilter("bizunitid", "=", Long.parseLong(treeNodeId));
		fieldFilter.and("type", "in", filedList);
		DynamicObject[] fieldRegData = BusinessDataServiceHelper.load("pmbs_bgcontrolbizreg", "", fieldFilter.toArray());
		Object[] fieldObjects = Arrays.stream(fieldRegData).map(DataEntityBase::getPkValue).toArray();
		fieldRegData = BusinessDataServiceHelper.load(fieldObjects, EntityMetadataCache.getDataEntityType("pmbs_bgcontrolbizreg"));

		List<String> opList = new ArrayList<String>(6);
		opList.add(BillFieldTypeEnum.TAKE_OPERATION.getNumber());
		opList.add(BillFieldTypeEnum.EXEC_OPERATION.getNumber());
		opList.add(BillFieldTypeEnum.RETURN_OPERATION.getNumber());
		opList.add(BillFieldTypeEnum.CLEAR_OPERATION.getNumber());
		opList.add(BillFieldTypeEnum.TAKEANDEXEC_OPERATION.getNumber());
		opList.add(BillFieldTypeEnum.RETURNANDCLEAR_OPERATION.getNumber());
		Long id = Long.parseLong(treeNodeId);
		DynamicObject bill = BusinessDataServiceHelper.loadSingle(id, EntityMetadataCache.getDataEntityType("pmbs_structofbill"));
		QFilter opFilter = new QFilter("fieldtable", "=", bill.getString("number"));
		opFilter.and("type", "in", opList);
		DynamicObject[] opRegData = BusinessDataServiceHelper.load("pmbs_bgcontrolbizreg", "", opFilter.toArray());
		Object[] opObjects = Arrays.stream(opRegData).map(DataEntityBase::getPkValue).toArray();
		opRegData = BusinessDataServiceHelper.load(opObjects, EntityMetadataCache.getDataEntityType("pmbs_bgcontrolbizreg"));
		// initCondition must run before initBudgetFieldTable, because the field grid reads the
		// control target from the model to decide whether the period row gets a "*".
		initCondition();
		initBudgetFieldTable(fieldRegData);
		initBudgetOperationTable(opRegData);
	}

	/**
	 * @description: 初始化业务规则
	 */
	private void initCondition() {
		// Copies the condition JSON and control target from the node's data into the model.
		// receiveFormula fills the translation, description and expression, and clears all four
		// condition fields when the JSON is blank.
		TreeNode currentLefTreeNode = getCurrentLefTreeNode();
		if(currentLefTreeNode == null){
			return;
		}
		Object formulaJson = getNodeProperty("formulajson", currentLefTreeNode);
		receiveFormula(formulaJson.toString(),"formulatranslation");
		Object controlTarget = getNodeProperty("controltarget", currentLefTreeNode);
		this.getModel().setValue("controltarget", controlTarget);
		this.getView().updateView("controltarget");
	}

	/**
	 * @description: 初始化操作登记注册表
	 * @param bdControlBizRegData  操作登记实体对象
	 */
	private void initBudgetOperationTable(DynamicObject[] bdControlBizRegData) {
		// Rebuilds the operation grid with one row per operation type, in the order
		// getEnumsByType("operation") returns. Every row gets the node's parent as application and
		// the node as bill, both loaded as pmbs_structofbill. The first record whose type equals
		// the row's number fills its pk, name and number. Unmatched rows keep pk 0 and an empty
		// number, so a save treats them as deletions. The grid is cleared before the null check,
		// so it ends empty when no node resolves.
		DynamicObjectCollection bgOperationEntries = this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetopentity");
		bgOperationEntries.clear();
		TreeNode currentNode = getCurrentLefTreeNode();
		if(currentNode == null){
			return;
		}
		Map<String, String> nodeData = (Map) currentNode.getData();
		String bizUnitId = nodeData.get("id");
		String bizSystemId = currentNode.getParentid();
		DynamicObject application = BusinessDataServiceHelper.loadSingle(bizSystemId, "pmbs_structofbill");
		DynamicObject bill = BusinessDataServiceHelper.loadSingle(bizUnitId, "pmbs_structofbill");
		for (BillFieldTypeEnum billFieldTypeEnum : BillFieldTypeEnum.getEnumsByType("operation")) {
			DynamicObject bgOperationEntry = bgOperationEntries.addNew();
			bgOperationEntry.set("budgetopaction", billFieldTypeEnum.getName());
			bgOperationEntry.set("budgetopactionnum", billFieldTypeEnum.getNumber());
			bgOperationEntry.set("opapplication", application);
			bgOperationEntry.set("opbill", bill);
			for (DynamicObject bdControlBizReg : bdControlBizRegData) {
				if (StringUtils.equals(bdControlBizReg.getString("type"), billFieldTypeEnum.getNumber())) {
					bgOperationEntry.set("budgetoppk", bdControlBizReg.getPkValue());
					bgOperationEntry.set("bizopname", bdControlBizReg.getString("name"));
					bgOperationEntry.set("bizopnumber", bdControlBizReg.getString("number"));
					break;
				}
			}
		}
		this.getView().updateView("budgetopentity");
	}

	/**
	 * @description:  初始化事项级单据注册表
	 * @param bdControlBizRegData  bdControlBizRegData  事项级报账实体数据
	 */
	private void initBudgetFieldTable(DynamicObject[] bdControlBizRegData) {
		// Rebuilds the field grid with one row per field dimension, skipping those in
		// ignoreFieldType. A name gets "*" when the dimension is required, or when it is the
		// period under budget use or occupy-and-use; both assignments start from getName(), so at
		// most one star is added. New rows default to version 2 and identify source-field, except
		// budget type, which defaults to constant.
		DynamicObjectCollection bgFieldEntries = this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetcontrolentry");
		bgFieldEntries.clear();
		TreeNode currentNode = getCurrentLefTreeNode();
		if(currentNode == null){
			return;
		}
		Map<String, String> nodeData = (Map) currentNode.getData();
		String bizUnitId = nodeData.get("id");
		String bizSystemId = currentNode.getParentid();
		DynamicObject application = BusinessDataServiceHelper.loadSingle(bizSystemId, "pmbs_structofbill");
		DynamicObject bill = BusinessDataServiceHelper.loadSingle(bizUnitId, "pmbs_structofbill");
		String controlTarget = this.getModel().getDataEntity().getString("controltarget");
		for (BillFieldTypeEnum billFieldTypeEnum : BillFieldTypeEnum.getEnumsByType("field")) {
			if (ignoreFieldType(billFieldTypeEnum)) {
				continue;
			}
			DynamicObject bgFieldEntry = bgFieldEntries.addNew();
			String billFieldTypeEnumName = billFieldTypeEnum.getName();

			if (billFieldTypeEnum.isNecessary()) {
				billFieldTypeEnumName = billFieldTypeEnum.getName() + "*";
			}
			if ((StringUtils.equals(controlTarget, BudgetControlTargetEnum.BUDGETUSE.getValue()) ||
					StringUtils.equals(controlTarget, BudgetControlTargetEnum.BUDGETOCCUPYANDUSE.getValue()))
					&& StringUtils.equals(billFieldTypeEnum.getNumber(), BillFieldTypeEnum.PERIOD.getNumber())) {
				billFieldTypeEnumName = billFieldTypeEnum.getName() + "*";
			}
			bgFieldEntry.set("budgetcontroldimname", billFieldTypeEnumName);
			bgFieldEntry.set("budgetcontroldimnum", billFieldTypeEnum.getNumber());
			bgFieldEntry.set("application", application);
			bgFieldEntry.set("bill", bill);
			bgFieldEntry.set("version", BigDecimal.valueOf(2));
			String defaultIdentify = IdentifyValueEnum.SOURCEBILLFIELD.getValue();
			if(billFieldTypeEnum.getNumber().equalsIgnoreCase(BillFieldTypeEnum.BUDGETTYPE.getNumber())){
				defaultIdentify = IdentifyValueEnum.CONSTANT.getValue();
			}
			bgFieldEntry.set("identify", defaultIdentify);
			// The first record of the row's type fills the row. A blank stored identify falls back
			// to source-field, and stored formula and default JSON are kept as-is, with their
			// translations shown from exprTran.
			for (DynamicObject bdControlBizReg : bdControlBizRegData) {
				if (!StringUtils.equals(bdControlBizReg.getString("type"), billFieldTypeEnum.getNumber())) {
					continue;
				}
				bgFieldEntry.set("budgetcontrolpk", bdControlBizReg.getPkValue());
				bgFieldEntry.set("sourcefieldname", bdControlBizReg.getString("name"));
				bgFieldEntry.set("sourcefieldnumber", bdControlBizReg.getString("number"));
				bgFieldEntry.set("budgetmapping", bdControlBizReg.getDynamicObject("budgetmapping"));
				bgFieldEntry.set("isentryfield", bdControlBizReg.getBoolean("isentryfield"));
				bgFieldEntry.set("version", bdControlBizReg.getBigDecimal("version"));
				bgFieldEntry.set("valuemodel", bdControlBizReg.getString("valuemodel"));
				String identity = bdControlBizReg.getString("identify");
				bgFieldEntry.set("identify", StringUtils.isBlank(identity) ? IdentifyValueEnum.SOURCEBILLFIELD.getValue() : identity);
				String formulaJson = bdControlBizReg.getString("fieldformula");
				if(StringUtils.isNotBlank(formulaJson)){
					CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
					bgFieldEntry.set("fieldformula", formulaJson);
					bgFieldEntry.set("fieldformulatranslation", formula.getExprTran());
				}
				String defaultValueJson = bdControlBizReg.getString("defaultvalue");
				if(StringUtils.isNotBlank(defaultValueJson)){
					CRFormula defaultValueFormula = SerializationUtils.fromJsonString(defaultValueJson, CRFormula.class);
					bgFieldEntry.set("defaultvalue", defaultValueJson);
					bgFieldEntry.set("defaultvaluetranslation", defaultValueFormula.getExprTran());
				}
				break;
			}
			// When the node has any records but the row's version is still null (its matched
			// record had none), the version becomes 0. Example: with no records at all, unmatched
			// rows keep version 2.
			if(bdControlBizRegData.length > 0 && bgFieldEntry.getBigDecimal("version") == null ){
				bgFieldEntry.set("version", BigDecimal.valueOf(0));
			}
		}
		this.getView().updateView("budgetcontrolentry");
	}

	/**
	 * @description: 过滤指定字段类型
	 * @param billFieldTypeEnum      字段类型枚举
	 */
	protected boolean ignoreFieldType(BillFieldTypeEnum billFieldTypeEnum) {
		// Seven field types are never shown in the grid; the method is protected so a subclass can
		// change the list.
		return Arrays.asList(BillFieldTypeEnum.BILL_NO, BillFieldTypeEnum.BILL_NAME,
				BillFieldTypeEnum.CREATOR, BillFieldTypeEnum.CREATE_TIME,
				BillFieldTypeEnum.AUDITOR, BillFieldTypeEnum.AUDIT_TIME,BillFieldTypeEnum.CONTRACT).contains(billFieldTypeEnum);
	}

	/**
	 * @description: 按钮点击事件
	 */
	@Override
	public void click(EventObject evt) {
		// Handles button and text-edit clicks, dispatching on the control key.
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
			case BTN_ADD:
				btnAdd();
				break;
			case BTN_DELETE:
				// Only confirms here; btnDelete runs from confirmCallBack when the user answers
				// Yes.
				TreeNode currentNode = getCurrentLefTreeNode();
				if(currentNode == null){
					this.getView().showTipNotification(ResManager.loadKDString("请先选择一个左树节点。","FieldRegisterList_3","pmgt-pmbs-formplugin", new Object[0]));
					return;
				}
				ConfirmCallBackListener callBack = new ConfirmCallBackListener(key, this);
				this.getView().showConfirm(ResManager.loadKDString("是否删除选择的单据注册信息？","FieldRegisterList_4","pmgt-pmbs-formplugin", new Object[0]),
						MessageBoxOptions.YesNo, callBack);
				break;
			case "sourcefieldname":
				updateSourceFieldName();
				break;
			case "bizopname":
				updateBizOperation();
				break;
			case "formulatranslation":
				// Opens the header condition editor on the stored JSON, or on an empty CRFormula
				// serialised to JSON when blank. The field tree is built from the current bill's
				// main entity with its primary-key field included, and the result returns under
				// action "formulatranslation".
				String formula = (String) this.getModel().getValue("formulajson");
				if (StringUtils.isBlank(formula)) {
					CRFormula crFormula = new CRFormula();
					formula = SerializationUtils.toJsonString(crFormula);
				}
				MainEntityType sourceMainType = getSrcMainType();
				BillTreeBuildParameter parameter = new BillTreeBuildParameter(sourceMainType);
				parameter.setIncludePKField(true);
				TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter, "formulatranslation");
				String billNodeJson = SerializationUtils.toJsonString(billTreeNode);
				this.showFormulaForm(formula, sourceMainType.getName(), billNodeJson, "formulatranslation");
				break;
			case "fieldformulatranslation":
				// Same flow for a row's field formula, returning under "fieldformulatranslation",
				// which receiveFormula writes into fieldformula.
				formula = (String) this.getModel().getValue("fieldformula");
				if (StringUtils.isBlank(formula)) {
					CRFormula crFormula = new CRFormula();
					formula = SerializationUtils.toJsonString(crFormula);
				}
				sourceMainType = getSrcMainType();
				parameter = new BillTreeBuildParameter(sourceMainType);
				parameter.setIncludePKField(true);
				billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter, "fieldformulatranslation");
				billNodeJson = SerializationUtils.toJsonString(billTreeNode);
				this.showFormulaForm(formula, sourceMainType.getName(), billNodeJson, "fieldformulatranslation");
				break;
			case "defaultvaluetranslation":
				// Picks the default-value picker from the current row's dimension. Budget type
				// opens the pmbs_budgettype form. Project and budget item open lists filtered to
				// enabled records. Period and currency open unfiltered lists. Amount and any other
				// dimension open nothing here; the amount default is typed and handled in
				// propertyChanged. Each picker returns under its own action id.
				int row = this.getModel().getEntryCurrentRowIndex("budgetcontrolentry");
				Object value = this.getModel().getValue("budgetcontroldimnum", row);
				if (BillFieldTypeEnum.BUDGETTYPE.getNumber().equals(value.toString())) {
					FormShowParameter showParameter = new FormShowParameter();
					showParameter.setFormId("pmbs_budgettype");
					showParameter.setCloseCallBack(new CloseCallBack(this, "defaultvalue_budgettype"));
					showParameter.getOpenStyle().setShowType(ShowType.Modal);
					this.getView().showForm(showParameter);
				} else if (BillFieldTypeEnum.PROJECT.getNumber().equals(value.toString())) {
					BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType("bd_project");
					ListShowParameter para = ShowFormHelper.createShowListForm(dt.getName(), false);
					para.setCloseCallBack(new CloseCallBack(this, "defaultvalue_project"));
					QFilter filter = new QFilter("enable", "=", "1");
					para.getListFilterParameter().getQFilters().add(filter);
					this.getView().showForm(para);
				} else if (BillFieldTypeEnum.BUDGET.getNumber().equals(value.toString())) {
					BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType("pmbs_budgetitem");
					ListShowParameter para = ShowFormHelper.createShowListForm(dt.getName(), false);
					para.setCloseCallBack(new CloseCallBack(this, "defaultvalue_budget"));
					QFilter filter = new QFilter("enable", "=", "1");
					para.getListFilterParameter().getQFilters().add(filter);
					this.getView().showForm(para);
				} else if (BillFieldTypeEnum.PERIOD.getNumber().equals(value.toString())) {
					BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType("bd_period");
					ListShowParameter para = ShowFormHelper.createShowListForm(dt.getName(), false);
					para.setCloseCallBack(new CloseCallBack(this, "defaultvalue_period"));
					this.getView().showForm(para);
				} else if (BillFieldTypeEnum.CURRENCY.getNumber().equals(value.toString())) {
					BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType("bd_currency");
					ListShowParameter para = ShowFormHelper.createShowListForm(dt.getName(), false);
					para.setCloseCallBack(new CloseCallBack(this, "defaultvalue_currency"));
					this.getView().showForm(para);

				}
				break;
			default:
				break;
		}
	}

	/**
	 * @description: 获取单据主实体类
	 */
	public MainEntityType getSrcMainType() {
		// Resolves the current node's "number" data to a main entity type, throwing when no
		// metadata with that number exists; both formula editors and the rule-set proxy depend on
		// it.
		TreeNode currentLefTreeNode = getCurrentLefTreeNode();
		String srcEntityNumber = (String) getNodeProperty("number", currentLefTreeNode);
		boolean isMeta = MetadataDao.checkNumber(srcEntityNumber);
		if (!isMeta) {
			throw new KDBizException(String.format(ResManager.loadKDString("number为%1$s的元数据不存在。","FieldRegisterList_57","pmgt-pmbs-formplugin",new Object[0]), srcEntityNumber));
		}
		return EntityMetadataCache.getDataEntityType(srcEntityNumber);
	}

	/**
	 * @description: 打开单据公式配置界面
	 * @param formulaJson  分录字段对应的公式配置
	 * @param entityNumber 单据Number
	 * @param fieldNodes   单据字段树形结构
	 * @param sourceCtrlKey   标识列
	 */
	private void showFormulaForm(String formulaJson, String entityNumber, String fieldNodes, String sourceCtrlKey) {
		// Opens botp_formula modally with the formula JSON, entity number, serialised field tree
		// and function list. The close callback id is the source key, so closedCallBack hands the
		// result to receiveFormula under that same key.
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_formula");
		showParameter.getCustomParams().put("formula", formulaJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		String funcsXML = this.getFuncsXML(this, sourceCtrlKey);
		showParameter.getCustomParams().put("functiontypes", funcsXML);
		showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}


	public String getFuncsXML(AbstractFormPlugin plugin, String sourceCtrlKey) {
		// Starts from the common function list. Only for the header condition
		// ("formulatranslation") does it add the business-cloud function groups and, from that
		// cloud's function types, just GetSrcEntityNumber. The conversion rule plug-ins may then
		// change the list through fireLoadFuncTypes. Example: for "fieldformulatranslation" no
		// cloud functions are added.
		FunctionTypes functionTypes = FunctionTypes.getCommonFuncs();
			//单独增加来源单据模型基本信息(获取单据模型编码、标识配置值)方法
		if(StringUtils.equals("formulatranslation", sourceCtrlKey)) {
			FunctionTypes cloudFunc = ConvertFuncLoader.loadBizCloudFuncTypes();
			functionTypes.getFunctionGroups().addAll(cloudFunc.getFunctionGroups());
			List<FunctionType> functionTypesList = cloudFunc.getFunctionTypes();
			if (!functionTypesList.isEmpty()) {
				Optional<FunctionType> first = functionTypesList.stream().filter(o -> StringUtils.equals(o.getId(), "GetSrcEntityNumber")).findFirst();
				first.ifPresent(functionType -> functionTypes.getFunctionTypes().add(functionType));
			}
		}
		LoadFuncTypesEventArgs args = new LoadFuncTypesEventArgs(functionTypes);
		this.getRuleSetPlugInProxy().fireLoadFuncTypes(args);
		String funcsXML = FunctionTypes.serializeToXML(args.getFuncTypes());
		//放到缓存中公式编辑页面需要使用
		plugin.getPageCache().put("functiontypes", funcsXML);
		return funcsXML;
	}

	public ConvertRuleSetPlugInProxy getRuleSetPlugInProxy() {
		// Builds a ConvertRuleSetPlugInProxy from the conversion rule plug-ins of the link set for
		// the current bill's entity, sets the entity types as its context, and keeps it in the
		// field so later calls reuse it. The source and target entity numbers are both read from
		// getSrcMainType.
		if (this.ruleSetPlugInProxy != null) {
			return this.ruleSetPlugInProxy;
		} else {
			BillEntityType srcMainType = null;
			BillEntityType tgtMainType = null;
			List<CRPlugin> plugins = new ArrayList<>();
			String srcEntityNumber = this.getSrcMainType().getName();
			if (StringUtils.isNotBlank(srcEntityNumber)) {
				srcMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(srcEntityNumber);
				LinkSetElement srcLinkSet = ConvertMetaServiceHelper.loadLinkSet(srcEntityNumber);
				if (srcLinkSet != null && srcLinkSet.getConvRulePlugIns() != null) {
					plugins.addAll(srcLinkSet.getConvRulePlugIns());
				}
			}
			String tgtEntityNumber = this.getSrcMainType().getName();
			if (StringUtils.isNotBlank(tgtEntityNumber)) {
				tgtMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(tgtEntityNumber);
				LinkSetElement tgtLinkSet = ConvertMetaServiceHelper.loadLinkSet(tgtEntityNumber);
				if (tgtLinkSet != null && tgtLinkSet.getConvRulePlugIns() != null) {
					plugins.addAll(tgtLinkSet.getConvRulePlugIns());
				}
			}
			this.ruleSetPlugInProxy = new ConvertRuleSetPlugInProxy(plugins);
			this.ruleSetPlugInProxy.setContext(srcMainType, tgtMainType);
			return this.ruleSetPlugInProxy;
		}
	}

	/**
	 * @description: 打开单据操作注册界面
	 */
	private void updateBizOperation() {
		// Opens pmbs_eventfield in "operation" mode for the current node. For an application node
		// only the application id is passed. For a bill node the bill id and its parent, as
		// application, are passed. Any other type passes both as null. The result returns under
		// "operation".
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("pmbs_eventfield");
		TreeNode leftClickNode = getCurrentLefTreeNode();
		if(leftClickNode == null){
			this.getView().showTipNotification(ResManager.loadKDString("请先选择一个左树节点。","FieldRegisterList_3","pmgt-pmbs-formplugin", new Object[0]));
			return;
		}
		Map<String, Object> customs = new HashMap<String, Object>(16);
		String bizSystemId = null;
		String bizUnitId = null;
		DynamicObject biz = billListUtil.queryFieldTableByID(Long.valueOf(leftClickNode.getId()));
		String billType = biz.getString("billtype");
		if (billType_application.equals(billType)) {
			bizSystemId = biz.getString("id");
		} else if (billType_bill.equals(billType)) {
			bizUnitId = biz.getString("id");
			bizSystemId = biz.getString("parent");
		}
		customs.put("application", bizSystemId);
		customs.put("bill", bizUnitId);
		customs.put(formtype, "operation");
		showParameter.setCustomParams(customs);
		CloseCallBack closeCallBack = new CloseCallBack(this, "operation");
		showParameter.setCloseCallBack(closeCallBack);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCaption(ResManager.loadKDString("单据操作注册","FieldRegisterList_28","pmgt-pmbs-formplugin",new Object[0]));
		this.getView().showForm(showParameter);
	}

	/**
	 * @description: 获取当前选中的树节点
	 */
	private TreeNode getCurrentLefTreeNode() {
		// With a focused id, the node is searched in the cached tree JSON. With no focus, the
		// first bill node of a freshly built tree is used, or null when there is no tree. Each
		// call returns a newly deserialised or newly built object, so changing it affects neither
		// the tree control nor the cache.
		TreeView treeView = (TreeView) getControl(treeviewap);
		String nodeId = treeView.getTreeState().getFocusNodeId();
		if (nodeId != null) {
			TreeNode leftTree = getCacheLeftRoot();
			return leftTree.getTreeNode(nodeId, 10);
		} else {
			TreeNode leftNode = this.billListUtil.getUserBillTree();
			if (leftNode == null) {
				return null;
			}
			return BillListUtil.getFirstBillNode(leftNode);
		}
	}


	/**
	 * @description: 单据注册-新增
	 */
	private void btnAdd() {
		// Only nodes whose data has no isFromOuter flag, or the string "false", open the internal
		// registration list; nodes flagged "true" do nothing.
		TreeNode currentNode = getCurrentLefTreeNode();
		if(currentNode == null){
			this.getView().showTipNotification(ResManager.loadKDString("请先选择一个左树节点。","FieldRegisterList_3","pmgt-pmbs-formplugin", new Object[0]));
			return;
		}
		Map<String, String> nodeData = (Map) currentNode.getData();
		if(nodeData.get("isFromOuter") == null || nodeData.get("isFromOuter").equals("false")){
			showAddInsideBillForm();
		}
	}

	/**
	 * 验证是否是单据节点
	 */
	private boolean checkNodeIsBill(TreeNode node){
		// True only for a node whose data marks it as the bill tree type; a null node or null data
		// gives false.
		if(node == null || node.getData() == null){
			return false;
		}
		Map<String, String> nodeData = (Map<String, String>) node.getData();
		String billType = nodeData.get("billType");
		if(billType != null && billType.equals(billType_bill)){
			return true;
		}
		return false;
	}



	/**
	 * @description: 打开内部注册界面
	 */
	private void showAddInsideBillForm(){
		// Opens the pmbs_addinsidebill list modally at 1200 by 650 in add-new status. The selected
		// rows return under "addInsideBill" and are registered by addInsideBill.
		ListShowParameter formShowParameter = ShowFormHelper.createShowListForm("pmbs_addinsidebill", true);
		CloseCallBack closeCallBack = new CloseCallBack(this, "addInsideBill");
		formShowParameter.setCloseCallBack(closeCallBack);
		formShowParameter.setCaption(ResManager.loadKDString("内部系统控制单据注册","FieldRegisterList_5","pmgt-pmbs-formplugin", new Object[0]));
		formShowParameter.setStatus(OperationStatus.ADDNEW);
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		StyleCss css = new StyleCss();
		css.setHeight("650");
		css.setWidth("1200");
		formShowParameter.getOpenStyle().setInlineStyleCss(css);
		Map<String, Object> customParams = new HashMap<>(10);
		customParams.put("showExt", "false");
		customParams.put("showFormBillByMenuOrder", "false");
		formShowParameter.setCustomParams(customParams);
		this.getView().showForm(formShowParameter);
	}



	/**
	 * @description: 删除应用节点，关联删除注册节点
	 */
	private void btnDelete() {
		// Collects the pmbs_structofbill ids to remove, depending on the node type. Root nodes are
		// refused. Bill nodes with prefabricated registrations are refused. Cloud nodes whose
		// applications have any registration are refused. Otherwise the operation rule set is
		// removed first and then every collected id is deleted in one transaction, after which the
		// tree is rebuilt.
		TreeNode currentNode = getCurrentLefTreeNode();
		if(currentNode == null){
			this.getView().showTipNotification(ResManager.loadKDString("请先选择一个左树节点。","FieldRegisterList_3","pmgt-pmbs-formplugin", new Object[0]));
			return;
		}
		String currentNodeId = currentNode.getId();
		String billTreeType = getBillTypeOfNode(currentNode);
		List<String> deleteIds = new ArrayList<>(16);
		if (billType_application.equals(billTreeType)) {
			deleteIds.add(currentNodeId);
			// getBillIdByApplication returns a new list holding only the bill ids, replacing the
			// list that held the node id; that is why the node id is added again below.
			deleteIds = getBillIdByApplication(deleteIds);

			//判断单据节点是否只有一个应用节点 如果是删除单据节点
			String parentId = currentNode.getParentid();
			TreeNode root = getCacheLeftRoot();
			TreeNode parentNode = root.getTreeNode(parentId, 4);
			if(parentNode != null){
				// An application node also takes its parent with it when the node is that parent's
				// only child and the parent is not the root.
				if(checkParentHaveOneChild(parentNode.getId(), currentNodeId) && !EventBillTreeTypeEnum.ROOT.getNumber().equals(getBillTypeOfNode(parentNode))){
					deleteIds.add(parentNode.getId());
				}
			}
			deleteIds.add(currentNodeId);
		} else if (billType_bill.equals(billTreeType)) {
			Object number = ((HashMap<?, ?>) currentNode.getData()).get("number");
			QFilter qFilter = new QFilter("bizunitid", "=", Long.parseLong(currentNodeId));
			QFilter isPreFab = new QFilter("isprefab", "=", "1");
			DynamicObjectCollection fields = QueryServiceHelper.query("pmbs_bgcontrolbizreg", "id", new QFilter[]{qFilter, isPreFab});
			if (!fields.isEmpty()) {
				this.getView().showTipNotification(ResManager.loadKDString("该单据为预制数据不能删除。","FieldRegisterList_48","pmgt-pmbs-formplugin", new Object[0]));
				return;
			}
			// A bill's registration records are deleted by field table equal to the bill number,
			// but only when some record has bizunitid equal to the node id.
			if(ownUnitField(currentNodeId)){
				//删除注册信息
				QFilter numberFilter = new QFilter("fieldtable", "=", number);
				DeleteServiceHelper.delete("pmbs_bgcontrolbizreg", numberFilter.toArray());
			}

			//判断单据节点是否只有一个应用节点 如果是删除应用节点
			String parentId = currentNode.getParentid();
			// Cascade example: cloud C holds only application A, which holds only bill B. Deleting
			// B adds A, and because A is C's only child and C is not the root, adds C too.
			if (checkParentHaveOneChild(parentId, currentNodeId)) {
				deleteIds.add(parentId);
				TreeNode root = getCacheLeftRoot();
				TreeNode parentNode = root.getTreeNode(parentId, 4);
				TreeNode pParentNode = root.getTreeNode(parentNode.getParentid(), 4);
				if(pParentNode != null){
					if(checkParentHaveOneChild(pParentNode.getId(), parentId) && !EventBillTreeTypeEnum.ROOT.getNumber().equals(getBillTypeOfNode(pParentNode))){
						deleteIds.add(pParentNode.getId());
					}
				}
			}
			deleteIds.add(currentNodeId);
		} else if (EventBillTreeTypeEnum.ROOT.getNumber().equals(billTreeType)) {
			this.getView().showTipNotification(ResManager.loadKDString("根节点不能删除。","FieldRegisterList_10","pmgt-pmbs-formplugin", new Object[0]));
		} else if (billType_cloud.equals(billTreeType)) {
			List<String> applicationIds = getApplicationByCloud(currentNode.getId());
			if (checkCloudFields(applicationIds)) {
				this.getView().showTipNotification(ResManager.loadKDString("应用下单据拥有字段的单据不能删除。","FieldRegisterList_11","pmgt-pmbs-formplugin", new Object[0]));
				return;
			} else {
				// A cloud deletes itself, all its application nodes and all bills under them.
				List<String> billIds = getBillIdByApplication(applicationIds);
				applicationIds.add(currentNode.getId());
				applicationIds.addAll(billIds);
				deleteIds.addAll(applicationIds);
			}
		}
		// Nothing is deleted when the list is empty, which covers the root node and the refusal
		// paths.
		if (!deleteIds.isEmpty()) {
			deleteOpBizRuleSet();
			TXHandle th = TX.required();
			try {
				List<Long> collect = deleteIds.stream().map(Long::parseLong).collect(Collectors.toList());
				DeleteServiceHelper.delete("pmbs_structofbill", new QFilter[]{new QFilter("id", "in", collect)});
				this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。","FieldRegisterList_46","pmgt-pmbs-formplugin", new Object[0]));
				initLeftTree();
			} catch (Exception e) {
				th.markRollback();
				// Any failure marks rollback and is reported as a business exception carrying the
				// cause's message.
				throw new KDBizException(String.format(ResManager.loadKDString("删除失败：%s。","FieldRegisterList_47","pmgt-pmbs-formplugin", new Object[0]), e.getMessage()));
			} finally {
				th.close();
			}
		}
	}

	/**
	 * 判断下面是否还有字段已经注册
	 * @param bizUnitId
	 */
	private boolean ownUnitField(String bizUnitId){
		// True when any registration record has bizunitid equal to the bill node id.
		QFilter qFilter = new QFilter("bizunitid", "=", Long.parseLong(bizUnitId));
		DynamicObjectCollection fields = QueryServiceHelper.query("pmbs_bgcontrolbizreg", "id", new QFilter[]{qFilter});
		if(fields!= null && !fields.isEmpty()){
			return true;
		}
		return false;
	}

	/**
	 * 查询节点的单据类型
	 * @param node
	 */
	private String getBillTypeOfNode(TreeNode node) {
		// Returns the node's tree-type marker, or null when the node has no data.
		String billType = null;
		Map<String, String> nodeData = (Map<String, String>) node.getData();
		if (nodeData != null) {
			billType = nodeData.get("billType");
		}
		return billType;
	}

	/**
	 * 判断父节点拥有几个子节点如果两个以上说明不能删
	 * @param parentId  父节点id
	 * @param childId  子节点id
	 * @return true 可以删除
	 */
	private boolean checkParentHaveOneChild(String parentId,String childId){
		// Reads at most three child ids of the parent from pmbs_structofbill, since more could not
		// change the answer. It returns true when there are no children, or exactly one and it is
		// childId. Example: children {B} with childId B gives true; {B, D} gives false.
		List<String> childIds = new ArrayList<>(16);
		QFilter parentFilter = new QFilter("parent","=",Long.parseLong(parentId));
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("checkParentHaveOneChild", "pmbs_structofbill", "id", new QFilter[]{parentFilter}, null)) {
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				String id = row.getString("id");
				childIds.add(id);
				if(childIds.size() > 2){
					break;
				}
			}
			if(childIds.isEmpty()){
				return true;
			}
			if(childIds.size() == 1 && childId.equals(childIds.get(0))){
				return true;
			}
		}
		return false;
	}

	/**
	 * 查询外部云下的应用节点
	 */
	private List<String> getApplicationByCloud(String cloudId){
		// Returns the ids of the direct children of the cloud node, read from pmbs_structofbill.
		List<String> applicationIds = new ArrayList<>(16);
		QFilter parentFilter = new QFilter("parent","=",Long.parseLong(cloudId));
		DataSet applications = QueryServiceHelper.queryDataSet(this.getClass().getName(), "pmbs_structofbill", "id", new QFilter[]{parentFilter}, null);
		while(applications.hasNext()){
			Row row = applications.next();
			applicationIds.add(row.getString("id"));
		}
		applications.close();
		return applicationIds;
	}

	/**
	 * 根据应用节点id查询应用下的单据
	 * @param applicationIds  应用节点id集合
	 * @return billIds  单据节点id集合
	 */
	private List<String> getBillIdByApplication(List<String> applicationIds){
		// Returns the ids of nodes whose parent is any of the given ids; the ids must be numeric.
		List<String> billIds = new ArrayList<>(16);
		QFilter parentFilter = new QFilter("parent","in",applicationIds.stream().map(Long::parseLong).toArray());
		DataSet bills = QueryServiceHelper.queryDataSet(this.getClass().getName(), "pmbs_structofbill", "id", new QFilter[]{parentFilter}, null);
		while(bills.hasNext()){
			Row row = bills.next();
			billIds.add(row.getString("id"));
		}
		bills.close();
		return billIds;
	}

	/**
	 * 查询云下单据是否拥有字段
	 * @param applicationIds
	 * @return true拥有  false没有
	 */
	private boolean checkCloudFields(List<String> applicationIds){
		// True when any registration record's bizsystemid is one of the application ids; an empty
		// list gives false without a query.
		if(!applicationIds.isEmpty()){
			QFilter bizSystemIdFilter = new QFilter("bizsystemid","in",applicationIds.stream().map(Long::parseLong).toArray());
			return QueryServiceHelper.exists("pmbs_bgcontrolbizreg", new QFilter[]{bizSystemIdFilter});
		} else{
			return false;
		}
	}

	/**
	 * @description: 打开单据字段选择界面
	 */
	private void updateSourceFieldName() {
		// Opens the field picker only for bill nodes. It passes the node's parent as application,
		// the node as bill, the isFromOuter flag and "field" mode; the result returns under
		// "field".
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("pmbs_eventfield");
		TreeNode currentNode = getCurrentLefTreeNode();
		if(currentNode == null || !checkNodeIsBill(currentNode)){
			this.getView().showTipNotification(ResManager.loadKDString("请先选择一个单据。","FieldRegisterList_14","pmgt-pmbs-formplugin", new Object[0]));
			return;
		}
		Map<String, Object> customs = new HashMap<String, Object>(16);
		Map<String, String> nodeData = (Map) currentNode.getData();
		String isFromOuter = nodeData.get("isFromOuter");

		String bizUnitId = nodeData.get("id");
		String bizSystemId = currentNode.getParentid();
		customs.put("application", bizSystemId);
		customs.put("bill", bizUnitId);
		customs.put("isFromOuter",isFromOuter);
		customs.put(formtype, "field");
		showParameter.setCustomParams(customs);
		CloseCallBack fieldCloseCallBack = new CloseCallBack(this, "field");
		showParameter.setCloseCallBack(fieldCloseCallBack);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	/**
	 * @description: 选择界面要求继续选择时，重新打开同类的选择界面
	 * @param returnData 选择界面返回的数据，formtype 为 "operation" 时打开单据操作注册界面，否则打开单据字段选择界面
	 */
	private void openNewPage(Map<String, Object> returnData) {
		// Reopens the picker of the kind named in the returned map, so the user can go on picking;
		// any formtype other than "operation" reopens the field picker.
		if (StringUtils.equals(String.valueOf(returnData.get(formtype)), "operation")) {
			updateBizOperation();
		} else {
			updateSourceFieldName();
		}
	}

	/**
	 * 刷新.
	 */
	private void barRefresh() {
		// Same steps as page creation: the tree is rebuilt with focus on its first bill node, so
		// the user's previous selection is not kept, and that node is loaded read-only with any
		// lock released.
		initLeftTree();
		TreeNode leftNode = this.billListUtil.getUserBillTree();
		TreeNode firstNode = BillListUtil.getFirstBillNode(leftNode);
		if (firstNode == null) {
			return;
		}
		initRightTable(firstNode.getId());
		editRightTable(Boolean.FALSE);
	}

	/**
	 * @description:  弹窗返回事件处理
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// Routes each modal result by its action id; unknown ids are ignored.
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		switch (actionId) {
			case "addInsideBill":
				Object backData = closedCallBackEvent.getReturnData();
				// Accepted only when the result's class is exactly ListSelectedRowCollection; the
				// current node is clicked again either way.
				if (backData != null && backData.getClass().equals(ListSelectedRowCollection.class)) {
					addInsideBill((ListSelectedRowCollection) backData);
				}
				clickLeftTreeNode(getCurrentLefTreeNode());
				break;
			case "field":
				Map<String, Object> returnData = (Map) closedCallBackEvent.getReturnData();
				// When the picker asks to open a new page, it is reopened before this result is
				// applied. A null result (picker closed without data) still switches the tab, but
				// buildRightTable then writes nothing.
				if (returnData != null && returnData.get("opennewpage") != null && ((Boolean) returnData.get("opennewpage"))) {
					openNewPage(returnData);
				}
				Tab tab = (Tab)this.getControl("tabap");
				tab.activeTab("field");
				buildRightTable(returnData);
				break;
			case "operation":
				returnData = (Map) closedCallBackEvent.getReturnData();
				// Same as the field case for the operation tab. Unlike the field path, filling an
				// operation row does not enter edit mode.
				if (returnData != null && returnData.get("opennewpage") != null && ((Boolean) returnData.get("opennewpage"))) {
					openNewPage(returnData);
				}
				tab = (Tab)this.getControl("tabap");
				tab.activeTab("operation");
				buildRightTable(returnData);
				break;
			case "formulatranslation":
				if (closedCallBackEvent.getReturnData() != null) {
					this.receiveFormula(closedCallBackEvent.getReturnData(),actionId);
				}
				break;
			case "fieldformulatranslation":
				if (closedCallBackEvent.getReturnData() != null) {
					this.receiveFormula(closedCallBackEvent.getReturnData(),actionId);
				}
				break;
			case "defaultvalue_budgettype":
				backData = closedCallBackEvent.getReturnData();
				// A string result becomes the row's default. "OUT" and "IN" get localised
				// translations, and any other string leaves the translation unset. The JSON and
				// its translation go to the current field row.
				if (backData instanceof String) {
					String budgetType = backData.toString();
					CRFormula formula = new CRFormula();
					formula.setExpression(budgetType);
					if ("OUT".equals(backData.toString())) {
						formula.setExprTran(ResManager.loadKDString("支出","FieldRegisterList_55","pmgt-pmbs-formplugin",new Object[0]));
					} else if ("IN".equals(backData.toString())) {
						formula.setExprTran(ResManager.loadKDString("收入","FieldRegisterList_56","pmgt-pmbs-formplugin",new Object[0]));
					}
					String json = SerializationUtils.toJsonString(formula);
					int row = this.getModel().getEntryCurrentRowIndex("budgetcontrolentry");
					this.getModel().setValue("defaultvalue", json, row);
					this.getModel().setValue("defaultvaluetranslation", formula.getExprTran(), row);
				}
				break;
			case "defaultvalue_project":
				backData = closedCallBackEvent.getReturnData();
				// The first selected project becomes the default: its pk is the expression and its
				// name the translation. Example: pk 1001 named P stores expression "1001" and
				// shows "P".
				if (backData instanceof ListSelectedRowCollection) {
					ListSelectedRowCollection rData = (ListSelectedRowCollection) backData;
					if (!StringUtils.isBlank(backData) && rData.size() != 0) {
						Long pkId = (Long) (rData.get(0).getPrimaryKeyValue());
						DynamicObjectType dt = EntityMetadataCache.getDataEntityType("bd_project");
						DynamicObject project = BusinessDataServiceHelper.loadSingle(pkId, dt);
						CRFormula formula = new CRFormula();
						formula.setExprTran(project.getString("name"));
						formula.setExpression(pkId.toString());
						String json = SerializationUtils.toJsonString(formula);
						int row2 = this.getModel().getEntryCurrentRowIndex("budgetcontrolentry");
						this.getModel().setValue("defaultvalue", json, row2);
						this.getModel().setValue("defaultvaluetranslation", formula.getExprTran(), row2);
					}
				}
				break;
			case "defaultvalue_budget":
				backData = closedCallBackEvent.getReturnData();
				// Same pattern as the project default, for budget items from pmbs_budgetitem.
				if (backData instanceof ListSelectedRowCollection) {
					ListSelectedRowCollection rData = (ListSelectedRowCollection) backData;
					if (!StringUtils.isBlank(backData) && rData.size() != 0) {
						Long pkId = (Long) (rData.get(0).getPrimaryKeyValue());
						DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_budgetitem");
						DynamicObject budget = BusinessDataServiceHelper.loadSingle(pkId, dt);
						CRFormula formula = new CRFormula();
						formula.setExprTran(budget.getString("name"));
						formula.setExpression(pkId.toString());
						String json = SerializationUtils.toJsonString(formula);
						int row2 = this.getModel().getEntryCurrentRowIndex("budgetcontrolentry");
						this.getModel().setValue("defaultvalue", json, row2);
						this.getModel().setValue("defaultvaluetranslation", formula.getExprTran(), row2);
					}
				}
				break;
			case "defaultvalue_period":
				backData = closedCallBackEvent.getReturnData();
				// Same pattern for accounting periods from bd_period.
				if (backData instanceof ListSelectedRowCollection) {
					ListSelectedRowCollection rData = (ListSelectedRowCollection) backData;
					if (!StringUtils.isBlank(backData) && rData.size() != 0) {
						Long pkId = (Long) (rData.get(0).getPrimaryKeyValue());
						DynamicObjectType dt = EntityMetadataCache.getDataEntityType("bd_period");
						DynamicObject period = BusinessDataServiceHelper.loadSingle(pkId, dt);
						CRFormula formula = new CRFormula();
						formula.setExprTran(period.getString("name"));
						formula.setExpression(pkId.toString());
						String json = SerializationUtils.toJsonString(formula);
						int row2 = this.getModel().getEntryCurrentRowIndex("budgetcontrolentry");
						this.getModel().setValue("defaultvalue", json, row2);
						this.getModel().setValue("defaultvaluetranslation", formula.getExprTran(), row2);
					}
				}
				break;
			case "defaultvalue_currency":
				backData = closedCallBackEvent.getReturnData();
				// Same pattern for currencies from bd_currency.
				if (backData instanceof ListSelectedRowCollection) {
					ListSelectedRowCollection rData = (ListSelectedRowCollection) backData;
					if (!StringUtils.isBlank(backData) && rData.size() != 0) {
						Long pkId = (Long) (rData.get(0).getPrimaryKeyValue());
						DynamicObjectType dt = EntityMetadataCache.getDataEntityType("bd_currency");
						DynamicObject currency = BusinessDataServiceHelper.loadSingle(pkId, dt);
						CRFormula formula = new CRFormula();
						formula.setExprTran(currency.getString("name"));
						formula.setExpression(pkId.toString());
						String json = SerializationUtils.toJsonString(formula);
						int row2 = this.getModel().getEntryCurrentRowIndex("budgetcontrolentry");
						this.getModel().setValue("defaultvalue", json, row2);
						this.getModel().setValue("defaultvaluetranslation", formula.getExprTran(), row2);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * @description: 接收公式配置结果并回填到对应字段，为空时清空业务规则
	 * @param formulaJson  分录字段对应的公式配置信息
	 * @param callbackKey  标识列
	 */
	private void receiveFormula(Object formulaJson,String callbackKey) {
		// Parses the CRFormula JSON. The header key fills formulajson, the translation, the
		// description and the expression. The row key fills fieldformula and its translation. Any
		// other key changes nothing. Blank JSON clears the four header condition fields whatever
		// the key.
		if (StringUtils.isNotBlank(formulaJson)) {
			CRFormula formula = SerializationUtils.fromJsonString(formulaJson.toString(), CRFormula.class);
			String formulaTranslation = formula.getExprTran();
			String conditionDesc = formula.getExprDesc();
			String conditionFormula = formula.getExpression();
			if("formulatranslation".equalsIgnoreCase(callbackKey)){
				this.getModel().setValue("formulajson", formulaJson);
				this.getModel().setValue("formulatranslation", formulaTranslation);
				this.getModel().setValue("conditiondesc", conditionDesc);
				this.getModel().setValue("conditionformula", conditionFormula);
			} else if ("fieldformulatranslation".equalsIgnoreCase(callbackKey)){
				this.getModel().setValue("fieldformula", formulaJson);
				this.getModel().setValue("fieldformulatranslation", formulaTranslation);
			}
		} else {
			this.getModel().setValue("formulajson", null);
			this.getModel().setValue("formulatranslation", null);
			this.getModel().setValue("conditiondesc", null);
			this.getModel().setValue("conditionformula", null);
		}
	}

	/**
	 * 单据删除，操作规则集同步删除
	 * @param e
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		// Only a Yes answer acts; No leaves data unchanged.
		if (e.getResult() == MessageBoxResult.Yes) {
			switch (e.getCallBackId()) {
				case BTN_DELETE:
					// btnDelete removes the operation rule set before the structure rows, while the
					// current node still resolves to the bill being deleted.
					btnDelete();
					// After a successful delete, btnDelete has rebuilt the tree focused on its
					// first bill node, so this click loads that node; if nothing was deleted, the
					// current node is reloaded.
					clickLeftTreeNode(getCurrentLefTreeNode());
					break;
				case BAR_DELETE:
					// The grids hold one row per dimension or operation, so the selected rows are
					// emptied; barSave then deletes their records as unset rows.
					String entrySymbol = "field".equals(((Tab) this.getControl("tabap")).getCurrentTab()) ? "budgetcontrolentry" : "budgetopentity";
					String[] regFields = "budgetcontrolentry".equals(entrySymbol) ? new String[]{"sourcefieldname", "sourcefieldnumber",
							"fieldformula", "fieldformulatranslation", "defaultvalue", "defaultvaluetranslation"} : new String[]{"bizopname", "bizopnumber"};
					DynamicObjectCollection entries = this.getModel().getDataEntity(true).getDynamicObjectCollection(entrySymbol);
					// Rows are cleared only in the model and nothing is stored until Save.
					// Operation rows keep budgetoppk, so the record is deleted at save. Field rows
					// keep their identify mode, so a cleared required dimension makes the next
					// save fail with the required-field error instead.
					for (int row : ((EntryGrid) this.getView().getControl(entrySymbol)).getSelectRows()) {
						for (String regField : regFields) {
							entries.get(row).set(regField, null);
						}
					}
					this.getView().updateView(entrySymbol);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * @description: 注册内部系统单据
	 * @param rowDatas 选择的单据集合
	 */
	private void addInsideBill(ListSelectedRowCollection rowDatas) {
		// Reads each selected bill's entity runtime metadata by form number. Missing metadata or a
		// devType of "2" rejects the whole selection with an exception before anything is
		// registered. Otherwise every number is passed to OuterBillRegisterService with the
		// INSIDE_NODE_ID that initLeftTree cached, and the tree is rebuilt. Example: three rows
		// where the second has devType "2" register nothing.
		List<String> returnBillNums = new ArrayList<>(16);
		for (ListSelectedRow row : rowDatas) {
			String number = String.valueOf(row.getNumber());
			log.info("当前注册单据标识为: {}", number);
			EntityMetadata entityMeta = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(number, MetaCategory.Form), MetaCategory.Entity);
			//校验单据是否是系统内置的
			if (entityMeta != null && !entityMeta.getDevType().equals("2")) {
				returnBillNums.add(number);
			} else {
				throw new KDBizException(ResManager.loadKDString("请选择原单进行注册。","FieldRegisterList_49","pmgt-pmbs-formplugin", new Object[0]));
			}
		}
		if (!returnBillNums.isEmpty()) {
			new OuterBillRegisterService().dealOuterBill(returnBillNums,getPageCache().get("INSIDE_NODE_ID"));
			initLeftTree();
		}
	}

	/**
	 * @description: 更新单据注册信息
	 * @param needUpdateBill 需要更新单据集合
	 */
	private void updateBill(List<String> needUpdateBill) {
		// Places bills under their application and cloud nodes in pmbs_structofbill. It maps each
		// bill number to its application id from bos_formmeta and each application to its cloud
		// from bos_devportal_bizapp. Cloud and application nodes missing by number are created
		// through append2DB, then the structure rows are reloaded. Collectors.toMap throws on a
		// duplicate number or id.
		String insideNodeId = getPageCache().get("INSIDE_NODE_ID");
		QFilter qf1 = new QFilter("number", "in", needUpdateBill.toArray());
		DynamicObjectCollection outerBill = QueryServiceHelper.query("bos_formmeta", "id,number,name,bizappid", new QFilter[]{qf1});
		Map<String, String> billNum2AppIdMapping = outerBill.stream().collect(Collectors.toMap(k -> k.getString("number"), v -> v.getString("bizappid")));
		QFilter qf2 = new QFilter("id", "in", billNum2AppIdMapping.values());
		DynamicObjectCollection appInfos = QueryServiceHelper.query("bos_devportal_bizapp", "id,number,name,bizcloud.number,bizcloud.name", qf2.toArray());
		Map<String, DynamicObject> appId2DOJ = appInfos.stream().collect(Collectors.toMap(k -> k.getString("id"), v -> v));
		Map<String, String> app2Cloud = appInfos.stream().collect(Collectors.toMap(k -> k.getString("number"), v -> v.getString("bizcloud.number")));
		Set<String> strings = new HashSet<>(16);
		strings.addAll(app2Cloud.keySet());
		strings.addAll(app2Cloud.values());
		strings.addAll(needUpdateBill);
		QFilter qf3 = new QFilter("number", "in", strings);
		DynamicObject[] structofbill = BusinessDataServiceHelper.load("pmbs_structofbill", "id,number,name,parent.id", qf3.toArray());
		Set<String> numbers = Arrays.stream(structofbill).map(doj2 -> doj2.getString("number")).collect(Collectors.toSet());
		strings.removeAll(numbers);

		if (!strings.isEmpty()) {
			append2DB(insideNodeId, appInfos, app2Cloud, numbers);
			structofbill = BusinessDataServiceHelper.load("pmbs_structofbill", "id,number,name,parent", qf3.toArray());
		}
		Map<String, DynamicObject> num2DOJ = Arrays.stream(structofbill).collect(Collectors.toMap(k -> k.getString("number"), v -> v));
		Map<String, Long> num2Id = Arrays.stream(structofbill).collect(Collectors.toMap(k -> k.getString("number"), v -> v.getLong("id")));
		Map<String, Long> num2Parent = Arrays.stream(structofbill).collect(Collectors.toMap(k -> k.getString("number"), v -> v.getLong("parent.id")));
		List<DynamicObject> needUpdate = new ArrayList<>(16);

		// For each bill, the bill is re-parented under its application node, the application under
		// its cloud node, and the cloud under the inside node, wherever the stored parent differs.
		for (Map.Entry<String, String> stringStringEntry : billNum2AppIdMapping.entrySet()) {
			Map.Entry<String, String> entry = stringStringEntry;
			String bill = entry.getKey();
			DynamicObject doj = appId2DOJ.get(entry.getValue());
			Long appId = num2Parent.get(bill);
			String appNumber = doj.getString("number");
			Long _appId = num2Id.get(appNumber);
			if (!appId.equals(_appId)) {
				DynamicObject doj1 = num2DOJ.get(bill);
				doj1.set("parent", _appId);
				needUpdate.add(doj1);
			}
			Long cloudId = num2Parent.get(appNumber);
			String coludNumber = doj.getString("bizcloud.number");
			Long _cloudId = num2Id.get(coludNumber);
			if (!cloudId.equals(_cloudId)) {
				DynamicObject doj1 = num2DOJ.get(appNumber);
				doj1.set("parent", _cloudId);
				needUpdate.add(doj1);
			}
			Long _insideNodeId = num2Parent.get(coludNumber);
			// The cached inside-node id is a string, so it is compared with the stored parent's
			// string form.
			if (!insideNodeId.equals(_insideNodeId.toString())) {
				DynamicObject doj1 = num2DOJ.get(coludNumber);
				doj1.set("parent", insideNodeId);
				needUpdate.add(doj1);
			}
		}
		// The bills themselves are then marked checked and enabled, whether or not they were
		// moved.
		DynamicObject[] reportInfos = BusinessDataServiceHelper.load("pmbs_structofbill", "id, status, enable", new QFilter[]{qf1});
		for (DynamicObject report : reportInfos) {
			report.set("status", StatusEnum.CHECKED.getValue());
			report.set("enable", EnableEnum.ENABLE.getValue());
		}
		SaveServiceHelper.update(reportInfos);
		if (!needUpdate.isEmpty()) {
			SaveServiceHelper.save(needUpdate.toArray(new DynamicObject[0]));
		}
	}


	private void append2DB(String insideNodeId, DynamicObjectCollection appInfos, Map<String, String> app2Cloud, Set<String> numbers) {
		// First creates one cloud node per cloud number not yet stored, under the inside node,
		// named from the cloud's name, and saves them. Then it creates a node for each application
		// number not yet stored, parented to its cloud node found by number. Set.remove returns
		// true only once per number, so each cloud is created once even when several applications
		// share it.
		Set<String> strings1 = new HashSet<>(16);
		strings1.addAll(app2Cloud.values());
		strings1.removeAll(numbers);
		if (!strings1.isEmpty()) {
			List<DynamicObject> dynamicObjects = new ArrayList<>(strings1.size());
			for (DynamicObject appInfo : appInfos) {
				String cloudNumber = appInfo.getString("bizcloud.number");
				if (strings1.remove(cloudNumber)) {
					String appNumber = appInfo.getString("bizcloud.name");
					DynamicObject node = this.createNode(appNumber, cloudNumber, insideNodeId, null, null, billType_cloud,false);
					dynamicObjects.add(node);
				}
				if (strings1.isEmpty()) {
					break;
				}
			}
			SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
		}
		Set<String> appNumberSet = new HashSet<>(16);
		appNumberSet.addAll(app2Cloud.keySet());
		appNumberSet.removeAll(numbers);
		if (!appNumberSet.isEmpty()) {
			List<DynamicObject> dynamicObjects = new ArrayList<>(appNumberSet.size());
			for (DynamicObject appInfo : appInfos) {
				String appNumber = appInfo.getString("number");
				if (appNumberSet.contains(appNumber)) {
					String appName = appInfo.getString("name");
					String cloudNumber = appInfo.getString("bizcloud.number");
					QFilter qFilter = new QFilter("number", "=", cloudNumber);
					DynamicObject dynamicObject = QueryServiceHelper.queryOne("pmbs_structofbill", "id,number", qFilter.toArray());
					DynamicObject node = this.createNode(appName, appNumber, dynamicObject.getString("id"), null, null, billType_bill,false);
					dynamicObjects.add(node);
					appNumberSet.remove(cloudNumber);
				}
				if (appNumberSet.isEmpty()) {
					break;
				}
			}
			SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
		}
	}


	private DynamicObject createNode(String name, String number, String parentId, String longNumber, String longName, String billType,boolean isFromOter) {
		// Builds an enabled, checked pmbs_structofbill record with a new global id and the current
		// user as creator; it is not saved here. Nodes of the bill tree type are leaves and use
		// their number as the field table; all others have isleaf 0.
		Long userId = RequestContext.get().getCurrUserId();
		DynamicObject structOfBill = BusinessDataServiceHelper.newDynamicObject("pmbs_structofbill");
		structOfBill.set("id", DBServiceHelper.genGlobalLongId());
		structOfBill.set("name", new LocaleString(name));
		structOfBill.set("number", number);
		structOfBill.set("creator", userId);
		Date createTime = new Date();
		structOfBill.set("createtime", createTime);
		structOfBill.set("enable", EnableEnum.ENABLE.getValue());
		structOfBill.set("status", StatusEnum.CHECKED.getValue());
		structOfBill.set("modifytime", createTime);
		structOfBill.set("isleaf", 0);
		structOfBill.set("longnumber", longNumber);
		structOfBill.set("billtype", billType);
		structOfBill.set("parent", parentId);
		structOfBill.set("isfromouter", isFromOter);
		structOfBill.set("fullname", longName);
		if (billType != null && billType.equals(billType_bill)) {
			structOfBill.set("fieldtable", number);
			structOfBill.set("isleaf", 1);
		}
		return structOfBill;

	}

	/**
	 * @description: 初始化左树
	 */
	private void initLeftTree() {
		// Order matters: top-node ids are cached, the control's nodes are replaced, and the tree
		// JSON is cached before the first bill node is focused. getCurrentLefTreeNode looks
		// focused ids up in that cached copy. The tree is then marked fully expanded.
		TreeView treeLeft = (TreeView) this.getView().getControl(treeviewap);
		TreeNode leftNode = this.billListUtil.getUserBillTree();
		TreeNode firstNode = BillListUtil.getFirstBillNode(leftNode);
		//缓存顶级节点Id
		cacheTopNodeId(leftNode);
		treeLeft.deleteAllNodes();
		treeLeft.updateNode(leftNode);
		cacheLeftRoot(leftNode);
		treeLeft.addNode(leftNode);
		if (firstNode != null) {
			treeLeft.focusNode(firstNode);
		}
		spreadAllNode(leftNode);
	}

	/**
	 * @description: 展开树
	 * @param treenode
	 */
	private void spreadAllNode(TreeNode treenode) {
		// Marks the node and every descendant as opened, recursing depth-first.
		if (treenode != null) {
			treenode.setIsOpened(true);
			if (null != treenode.getChildren()) {
				List<TreeNode> nodes = treenode.getChildren();
				for (TreeNode t : nodes) {
					//递归展开所有父节点
					spreadAllNode(t);
				}
			}
		}
	}

	protected TreeNode getCacheLeftRoot() {
		// Each call deserialises a new copy of the cached tree; null when nothing has been cached.
		if (StringUtils.isNotEmpty(getPageCache().get(leftTree))) {
			return SerializationUtils.fromJsonString(getPageCache().get(leftTree), TreeNode.class);
		} else {
			return null;
		}
	}

	protected void cacheLeftRoot(TreeNode rootleft) {
		// Replaces any previously cached tree with the given one serialised as JSON.
		getPageCache().put(leftTree, SerializationUtils.toJsonString(rootleft));
	}

	/**
	 * 缓存根节点 ID
	 * @param leftNode
	 */
	private void cacheTopNodeId(TreeNode leftNode) {
		// Scans only the root's direct children. Those numbered INSIDE_NODE or OUTER_NODE have
		// their ids cached, and addInsideBill reads INSIDE_NODE_ID. When neither is found, earlier
		// cached values remain.
		if(leftNode.getChildren() != null){
			leftNode.getChildren().forEach(node ->{
				Map<String, String> data = (Map<String, String>) node.getData();
				if(data.get("number") != null && data.get("number").equals("INSIDE_NODE")){
					this.getPageCache().put("INSIDE_NODE_ID", node.getId());
				}else if(data.get("number") != null && data.get("number").equals("OUTER_NODE")){
					this.getPageCache().put("OUTER_NODE_ID", node.getId());
				}
			});
		}
	}




	/**
	 * 根据弹窗返回数据更新右表
	 *
	 * @param returnData 弹窗返回数据
	 */
	private void buildRightTable(Map<String, Object> returnData) {
		// A null result, from a picker closed without data, changes nothing. Any formtype other
		// than "operation" fills the field grid.
		if (returnData == null) {
			return;
		}
		Object formType = returnData.get(formtype);
		if (StringUtils.equals(formType.toString(), "operation")) {
			buildBudgetOperationTable(returnData);
		} else {
			buildBudgetFieldTable(returnData);
		}
	}

	/**
	 * 事项级报账-操作登记注册表
	 *
	 * @param returnData 返回的单据信息
	 */
	private void buildBudgetOperationTable(Map<String, Object> returnData) {
		// Writes the picked operation's name and number into the first selected operation row, and
		// reloads its application and bill from the returned ids. At least one row must be
		// selected.
		Object name = returnData.get("name");
		Object longNumber = returnData.get("longnumber");
		Object applicationString = returnData.get("application");
		Object billString = returnData.get("bill");
		EntryGrid budgetOperationEntryGrid = (EntryGrid) this.getView().getControl("budgetopentity");
		int[] selectRows = budgetOperationEntryGrid.getSelectRows();
		DynamicObjectCollection budgetOperationEntries = this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetopentity");
		DynamicObject currentEntry = budgetOperationEntries.get(selectRows[0]);
		DynamicObject application = BusinessDataServiceHelper.loadSingle(applicationString, "pmbs_structofbill");
		DynamicObject bill = BusinessDataServiceHelper.loadSingle(billString, "pmbs_structofbill");
		currentEntry.set("bizopname", name);
		currentEntry.set("bizopnumber", longNumber);
		currentEntry.set("opapplication", application);
		currentEntry.set("opbill", bill);

		this.getView().updateView("budgetopentity");
	}

	/**
	 * 事项级报账-单据注册表
	 *
	 * @param returnData 返回的单据信息
	 */
	private void buildBudgetFieldTable(Map<String, Object> returnData) {
		// Writes the picked field's name, key and entry flag into the first selected field row,
		// and reloads its application and bill from the returned ids. It then enters edit mode,
		// which takes the node lock, so the pick can be saved.
		Object name = returnData.get("name");
		Object longNumber = returnData.get("longnumber");
		Object applicationString = returnData.get("application");
		Object billString = returnData.get("bill");
		EntryGrid budgetFieldEntryGrid = (EntryGrid) this.getView().getControl("budgetcontrolentry");
		int[] selectRows = budgetFieldEntryGrid.getSelectRows();
		DynamicObjectCollection budgetFieldEntries = this.getModel().getDataEntity(true).getDynamicObjectCollection("budgetcontrolentry");
		DynamicObject currentEntry = budgetFieldEntries.get(selectRows[0]);
		currentEntry.set("sourcefieldname", name);  //设置单据字段名称
		currentEntry.set("sourcefieldnumber", longNumber);   //设置单据字段标识
		DynamicObject application = BusinessDataServiceHelper.loadSingle(applicationString, "pmbs_structofbill");
		DynamicObject bill = BusinessDataServiceHelper.loadSingle(billString, "pmbs_structofbill");
		currentEntry.set("application", application);
		currentEntry.set("bill", bill);
		currentEntry.set("isentryfield", returnData.get("isentryfield"));
		this.getView().updateView("budgetcontrolentry");
		editRightTable(Boolean.TRUE);
	}


	/**
	 * 根据左树的节点查询列表类型
	 *
	 * @param type 字段类型解析
	 */
	private QFilter getBillListQFilter(String type) {
		// Filters on bill.id equal to the current node and on fielddimension among the names for
		// the given type. With no node it returns the filter "1 = 2", which matches nothing.
		TreeNode cacheLeftClickTree = getCurrentLefTreeNode();
		if (cacheLeftClickTree != null) {
			List<String> names = BillFieldTypeEnum.getFieldNameByType(type);
			QFilter qFilter = new QFilter("bill.id", "=", Long.parseLong(cacheLeftClickTree.getId()));
			qFilter.and("fielddimension", "in", names);
			return qFilter;
		}
		return new QFilter("1", "=", 2);
	}

}
