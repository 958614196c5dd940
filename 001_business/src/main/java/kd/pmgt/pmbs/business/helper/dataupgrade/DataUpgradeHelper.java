/*
 * Upgrades project budget data into year and total budget control rows, and fills empty cost items
 * on cost-split bills, each upgrade running in its own new transaction that rolls back on any
 * exception. updateProBudgetData splits the input projects. Projects without control rows get
 * execution records built from the perform entries of their project budgets. Projects with control
 * rows have those rows deleted and rebuilt from stored effective execution records. Both paths
 * hand a per-project map of execution records to doUpdateBudgetCtrlInfo, which builds year rows
 * first and total rows from them. updateCostItemData resolves cost items through
 * getCostItemByProbudget, and every step reports ExcelUtil.ExcelVo rows typed SUCCESS, WARNING or
 * ERROR.
 */
package kd.pmgt.pmbs.business.helper.dataupgrade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmbs.common.enums.BudgetControlTargetEnum;
import kd.pmgt.pmbs.common.enums.BudgetControlTypeEnum;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;
import kd.pmgt.pmbs.common.enums.dataupgrade.UpgradeTypeEnum;
import kd.pmgt.pmbs.common.utils.BudgetControlHelper;

/**
 * 数据升级工具
 */
public class DataUpgradeHelper {

	/**
	 * Key of the map returned by getCostItemByProbudget under which the resolved cost item
	 * DynamicObject is stored; the three cost-split updaters read it back with a cast to
	 * DynamicObject.
	 */
	public static final String COST_ITEM = "cost_item";
	/**
	 * Key of the same map holding a Boolean that is true when more than one cost item matched the
	 * budget item in the requested cost dimension; the callers turn true into a WARNING row
	 * instead of a SUCCESS row.
	 */
	public static final String ONE_TO_MANY = "one_to_many";
	public static final String EXPORT_EXCEL = "export_excel";
	
	
	/**
	 * 项目预算数据升级(数据处理)
	 * @param projectIds 项目id集
	 * @return 处理结果集
	 */
	public static List<ExcelUtil.ExcelVo> updateProBudgetData(List<Long> projectIds) {
		// Collects the result rows of both paths into one list. The whole run happens inside one
		// new transaction: the unapproved-bill check, the execution-record save, and the
		// control-row deletes and saves. Any exception therefore marks the transaction for
		// rollback and is rethrown, and the caller gets neither partial data nor a result list.
		List<ExcelUtil.ExcelVo> resultList = new ArrayList<>();
		//开启事务
		try (TXHandle h = TX.requiresNew()) {
			try {
				// Copy of the full input, taken before projectIds is narrowed, so that after
				// removeAll it names the projects that have no control rows yet. Example: input
				// [1, 2, 3] with control rows only for project 2 leaves projectIds as [2] and
				// oldProjects as [1, 3].
				List<Long> oldProjects = new ArrayList<>(projectIds);
				// Scans both control tables for every project in the system, not only the input
				// ones; the set is used only to intersect with the input list.
				Set<Long> allNewProjectIds = getAllNewProjectIds();
				// projectIds is the caller's list and is narrowed in place. After this step it
				// holds only projects that already have year or total control rows, while
				// oldProjects keeps the full input. When no project anywhere has control rows, the
				// list is emptied, oldProjects keeps every input project, and every project goes
				// through doUpdateOldBudget.
				if (!allNewProjectIds.isEmpty()) {
					projectIds.retainAll(new ArrayList<>(allNewProjectIds));
				} else {
					projectIds.clear();
				}
				oldProjects.removeAll(projectIds);
				if (!oldProjects.isEmpty()) {
					// Runs before any write on either path. One unapproved perform entry in any of
					// these projects throws, which aborts the whole upgrade, including the
					// projects that would have gone through the new path below.
					checkBudgetBill(oldProjects);
					// Old path: builds execution records from the perform entries, then builds
					// control rows from those records in memory and saves both.
					List<ExcelUtil.ExcelVo> doResultList = doUpdateOldBudget(oldProjects);
					if (!doResultList.isEmpty()) {
						resultList.addAll(doResultList);
					}
				}
				if (!projectIds.isEmpty()) {
					// New path: deletes the control rows of these projects and rebuilds them from
					// the execution records already stored.
					List<ExcelUtil.ExcelVo> doResultList = doUpdateNewBudget(projectIds);
					if (!doResultList.isEmpty()) {
						resultList.addAll(doResultList);
					}
				}
			} catch (final Exception ex) {
				// Marking rollback before rethrowing makes the closing of the handle undo every
				// delete and save done so far, including the ones done by the helper methods.
				h.markRollback();
				throw ex;
			}
		}
		return resultList;
	}

	

	/**
	 * 校验项目的预算单是否存在未审批的执行单据
	 * @param projectIds 项目id集
	 * 			
	 */
	private static void checkBudgetBill(List<Long> projectIds) {
		// Throws a KDBizException that lists every unchecked perform entry of the given projects'
		// budgets, and returns silently when there are none. Only the project, the perform entries
		// and their bill type, number and status are loaded.
		String selectProperties = String.join(",", "project", "performentry", "billtype", "billno", "billstatus");
		QFilter qFilter = new QFilter("project", "in", projectIds);
		DynamicObject[] projectBudgets = BusinessDataServiceHelper.load("pmas_projectbudget", selectProperties,
				new QFilter[] { qFilter });
		// No budgets for these projects means nothing can block the upgrade.
		if (projectBudgets.length == 0) {
			return;
		}
		// Budgets are grouped by project id string so that the message names each project once;
		// budgets without a project are dropped.
		Map<String, List<DynamicObject>> projectBudgetMap = new HashMap<>();
		for (DynamicObject projectBudget : projectBudgets) {
			DynamicObject project = projectBudget.getDynamicObject("project");
			if (project != null) {
				String projectId = project.getPkValue().toString();
				List<DynamicObject> projectBudgetList = projectBudgetMap.get(projectId);
				if (projectBudgetList == null) {
					projectBudgetList = new ArrayList<>();
				}
				projectBudgetList.add(projectBudget);
				projectBudgetMap.put(projectId, projectBudgetList);
			}
		}
		if (!projectBudgetMap.isEmpty()) {
			Set<Map.Entry<String, List<DynamicObject>>> projectBudgetSet = projectBudgetMap.entrySet();
			StringBuilder errorTip = new StringBuilder();
			for (Map.Entry<String, List<DynamicObject>> entry : projectBudgetSet) {
				List<DynamicObject> projectBudgetList = entry.getValue();
				// Keeps the non-empty perform collections of all budgets that belong to one
				// project.
				List<DynamicObjectCollection> performEntryList = projectBudgetList.stream()
						.filter(o -> o.getDynamicObjectCollection("performentry").size() > 0)
						.map(o -> o.getDynamicObjectCollection("performentry")).collect(Collectors.toList());
				List<DynamicObject> uncheckPerformList = new ArrayList<>();
				for (DynamicObjectCollection performEntry : performEntryList) {
					// An entry blocks the upgrade when its billstatus equals the UNCHECKED status
					// value.
					List<DynamicObject> performList = performEntry.stream()
							.filter(o -> StringUtils.equals(o.getString("billstatus"), StatusEnum.UNCHECKED.getValue())).collect(Collectors.toList());
					if (performList.size() > 0) {
						uncheckPerformList.addAll(performList);
					}
				}
				// Projects with no unchecked entry add nothing to the message.
				if (uncheckPerformList.isEmpty()) {
					continue;
				}
				// Every budget in the group has the same project, so the first budget supplies the
				// project name.
				DynamicObject project = projectBudgetList.get(0).getDynamicObject("project");
				// Projects are separated by CRLF. Each block holds the project name, then one
				// sentence per unapproved bill with its number and bill type name, then a closing
				// refusal sentence.
				if (StringUtils.isNotEmpty(errorTip)) {
					errorTip.append("\r\n");
				}
				errorTip.append(String.format(ResManager.loadKDString("项目“%1$s”,", "DataUpgradeHelper_16", 
						"pmgt-pmbs-business", new Object[0]), project.getString("name")));
				for (DynamicObject uncheckPerform : uncheckPerformList) {
					DynamicObject billType = uncheckPerform.getDynamicObject("billtype");
					String billNo = uncheckPerform.getString("billno");
					String tip = String.format(ResManager.loadKDString("编号为%1$s的%2$s尚未审批。", "DataUpgradeHelper_14", 
							"pmgt-pmbs-business", new Object[0]), billNo, billType.getLocaleString("name"));
					errorTip.append(tip);
				}
				errorTip.append(ResManager.loadKDString("不允许升级。", "DataUpgradeHelper_15", "pmgt-pmbs-business", new Object[0]));
			}
			// A non-empty message means at least one project is blocked, and the exception reports
			// every blocking project at once rather than only the first.
			if (StringUtils.isNotEmpty(errorTip.toString())) {
				throw new KDBizException(errorTip.toString());
			}			
		}
	}

	/**
	 * 执行原有业务数据处理
	 * @param projectIds 项目id集
	 * @return 处理结果集			
	 */
	public static List<ExcelUtil.ExcelVo> doUpdateOldBudget(List<Long> projectIds) {
		// Bill types whose perform entry can count as budget use. Among a budget's entries of
		// these types, only the one with the largest bill amount becomes the use record.
		List<String> useBudgetBillType = new ArrayList<>();
		useBudgetBillType.add("pmct_outfinalsettle");
		useBudgetBillType.add("pmct_paymentapply");
		useBudgetBillType.add("pmct_paymentregister");
		// Builds one pmas_budgetexerecord per selected perform entry of each project budget and
		// groups the records by project id string for doUpdateBudgetCtrlInfo. The records are
		// saved only after the control rows have been built and saved.
		List<ExcelUtil.ExcelVo> resultList = new ArrayList<>();
		List<DynamicObject> excRecords = new ArrayList<>();
		//项目预算执行单
		Map<String, List<DynamicObject>> budgetExcMap = new HashMap<>();
		String selectProperties = String.join(",", "id", "project", "sourcetype", "remindrate", "remainamt",
				"controlrate", "controlamt", "currency", "occupyamt",	"performamt", "performentry", "performtype",
				"billtype", "billno", "billname", "billamt", "billstatus", "billcreator", "billcreatedate",
				"billauditdate", "billid");
		QFilter qFilter = new QFilter("project", "in", projectIds);
		DynamicObject[] projectBudgets = BusinessDataServiceHelper.load("pmas_projectbudget", selectProperties,
				new QFilter[] { qFilter });
		// When none of the projects has a project budget, the method returns before
		// doUpdateBudgetCtrlInfo. No control rows and no missing-compilation errors are produced
		// for any of them.
		if (projectBudgets.length == 0) {
			return resultList;
		}
		// Entity type used to create the new execution records in memory.
		MainEntityType dt = EntityMetadataCache.getDataEntityType("pmas_budgetexerecord");
		for (DynamicObject projectBudget : projectBudgets) {
			DynamicObject project = projectBudget.getDynamicObject("project");
			if (project != null) {
				DynamicObjectCollection performEntry = projectBudget.getDynamicObjectCollection("performentry");
				// Budgets without perform entries produce no records, and this budget adds no
				// entry to budgetExcMap for its project.
				if (!performEntry.isEmpty()) {
					// The first pass over the entries chooses the occupy entry and the use entry
					// of this budget.
					DynamicObject occupyPerform = null;
					DynamicObject usePerform = null;
					// Starts at zero and uses a strict comparison, so only positive amounts can be
					// chosen, and on a tie the earlier entry stays. Example: paymentapply 500,
					// then paymentregister 800, then outfinalsettle 800 selects the
					// paymentregister entry with 800.
					BigDecimal maxAmt = BigDecimal.ZERO;
					for (DynamicObject perform : performEntry) {
						BigDecimal billAmt = perform.getBigDecimal("billamt");
						DynamicObject billType = perform.getDynamicObject("billtype");
						if (billType != null) {
							String formId = billType.getPkValue().toString();
							// Cost-split entries are skipped here, also for the performtype check,
							// and get their own handling in the second pass.
							if (StringUtils.equals("pmco_procostsplit", formId)) {
								continue;
							}
							if (useBudgetBillType.contains(formId)
									&& (billAmt.compareTo(maxAmt)) > 0) {
								usePerform = perform;
								maxAmt = billAmt;
							}
						}
						String performType = perform.getString("performtype");
						// Each entry with performtype 1 overwrites the previous one, so the last
						// such entry of the budget becomes the occupy entry.
						if (StringUtils.equals("1", performType)) {
							occupyPerform = perform;
						}
					}
					String projectId = project.getPkValue().toString();
					// Records from several budgets of the same project are appended to one list.
					List<DynamicObject> curProExcRecords = budgetExcMap.get(projectId);
					if (curProExcRecords == null) {
						curProExcRecords = new ArrayList<>();
					}
					// Second pass: only entries with a control target become records. Other
					// entries are dropped, such as payment entries smaller than the chosen use
					// entry.
					for (DynamicObject perform : performEntry) {
						DynamicObject record = new DynamicObject(dt);
						String budgetControlTarget = null;
						// The target is chosen by primary key. The occupy entry gets BUDGETOCCUPY
						// and the use entry gets BUDGETUSE. An entry that is both gets
						// BUDGETOCCUPYANDUSE, because each later check overwrites the earlier one.
						if (occupyPerform != null && StringUtils.equals(perform.getPkValue().toString(),
								occupyPerform.getPkValue().toString())) {
							budgetControlTarget = BudgetControlTargetEnum.BUDGETOCCUPY.getValue();
						}
						if (usePerform != null && StringUtils.equals(perform.getPkValue().toString(),
								usePerform.getPkValue().toString())) {
							budgetControlTarget = BudgetControlTargetEnum.BUDGETUSE.getValue();
						}
						if (occupyPerform != null && usePerform != null
								&& StringUtils.equals(perform.getPkValue().toString(), occupyPerform.getPkValue().toString()) 
								&& StringUtils.equals(occupyPerform.getPkValue().toString(), usePerform.getPkValue().toString())) {
							budgetControlTarget = BudgetControlTargetEnum.BUDGETOCCUPYANDUSE.getValue();
						}
						DynamicObject billType = perform.getDynamicObject("billtype");
						// A cost-split entry that is neither the occupy entry nor the use entry
						// counts as both occupy and use.
						if (budgetControlTarget == null && billType != null 
								&& StringUtils.equals("pmco_procostsplit", billType.getPkValue().toString())) {
							budgetControlTarget = BudgetControlTargetEnum.BUDGETOCCUPYANDUSE.getValue();
						}
						// Entries with no target create no record; the DynamicObject made above is
						// discarded.
						if (budgetControlTarget == null) {
							continue;
						}
						if (billType != null) {
							record.set("bizbillmark", billType.getPkValue().toString());
							record.set("bizbillname", billType.getLocaleString("name"));
						}
						record.set("optype", budgetControlTarget);
						// Every upgraded record carries the EXEC_OPERATION action. On this path
						// the pre-occupy sums, which filter on TAKE_OPERATION, are therefore zero.
						record.set("opaction", BillFieldTypeEnum.EXEC_OPERATION.getNumber());
						record.set("project", project);
						record.set("probudget", projectBudget);
						record.set("billid", perform.getString("billid"));
						record.set("billno", perform.getString("billno"));
						record.set("billname", perform.getString("billname"));
						// The audit date is preferred and the creation date is the fallback. With
						// neither date, year, month, bizdate and optime stay unset, and the record
						// drops out of the year-based sums.
						Date budgetDate = perform.getDate("billauditdate");
						if (budgetDate == null) {
							budgetDate = perform.getDate("billcreatedate");
						}
						if (budgetDate != null) {
							// The year is stored as 1 January of the entry's year at midnight in
							// the system zone, and the month as a plain number string. Example: an
							// audit date in July of some year gives 1 January of that year and
							// month "7".
							int year = budgetDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getYear();
							int month = budgetDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getMonthValue();
							LocalDate yearDate = LocalDate.of(year, 1, 1);
							ZonedDateTime zonedDateTime = yearDate.atStartOfDay(ZoneId.systemDefault());
							record.set("year", Date.from(zonedDateTime.toInstant()));
							record.set("month", String.valueOf(month));
						}
						String bizBillMark = record.getString("bizbillmark");
						String billId = record.getString("billid");
						// The organization is copied from the source bill only when the bill type
						// and bill id are set, the bill still exists and its type has an org
						// property. Otherwise org stays empty.
						if (StringUtils.isNotEmpty(bizBillMark) && StringUtils.isNotEmpty(billId)
								&& QueryServiceHelper.exists(bizBillMark, billId)) {
							DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, bizBillMark);
							if (bill.getDynamicObjectType().getProperties().containsKey("org")) {
								record.set("org", bill.getDynamicObject("org"));
							}
						}
						// Amounts are taken as they are in the budget's currency, so amount and
						// original amount are equal, as are currency and original currency.
						record.set("currency", projectBudget.getDynamicObject("currency"));
						record.set("oricurrency", projectBudget.getDynamicObject("currency"));
						record.set("amount", perform.getBigDecimal("billamt"));
						record.set("oriamount", perform.getBigDecimal("billamt"));
						record.set("bizdate", budgetDate);
						record.set("bizuser", perform.getDynamicObject("billcreator"));
						record.set("optime", budgetDate);
						// All upgraded records are marked effective, matching the iseffect filter
						// that the new path uses when it loads records.
						record.set("iseffect", true);
						// budgettype comes from the budget's sourcetype. The control builders
						// match it against the year bill's type or against the OUT and IN values.
						record.set("budgettype", projectBudget.getString("sourcetype"));
						// Pure occupy records become TAKEOPERATION. Use and combined records
						// become EXECOPERATION, which is the controltype that the usage sums look
						// for.
						String controlType = StringUtils.equals(budgetControlTarget, BudgetControlTargetEnum.BUDGETOCCUPY.getValue())
								? BudgetControlTypeEnum.TAKEOPERATION.getValue() : BudgetControlTypeEnum.EXECOPERATION.getValue();
						record.set("controltype", controlType);
						excRecords.add(record);
						curProExcRecords.add(record);
					}
					budgetExcMap.put(projectId, curProExcRecords);
				}
			}
		}
		// Control rows are built from the unsaved in-memory records, so they are saved before the
		// execution records. When called from updateProBudgetData, both writes happen inside the
		// caller's transaction.
		doUpdateBudgetCtrlInfo(projectIds, budgetExcMap, resultList);
		// The save is skipped when no entry got a target.
		if (!excRecords.isEmpty()) {
			SaveServiceHelper.save(excRecords.toArray(new DynamicObject[excRecords.size()]));
		}
		return resultList;
	}

	/**
	 * 执行新业务数据处理
	 * @param projectIds 项目id集
	 * @return 处理结果集			
	 */
	public static List<ExcelUtil.ExcelVo> doUpdateNewBudget(List<Long> projectIds) {
		// Rebuilds control rows from stored execution records. The deletes come first, so the rows
		// for these projects are gone even when the rebuild creates none for a project, for
		// example after a reconciliation error.
		List<ExcelUtil.ExcelVo> resultList = new ArrayList<>();
		// Year control rows are keyed by yproject and total control rows by tproject.
		QFilter qFilter = new QFilter("yproject", "in", projectIds);
		DeleteServiceHelper.delete("pmas_ybudgetctrl", new QFilter[] { qFilter });
		qFilter = new QFilter("tproject", "in", projectIds);
		DeleteServiceHelper.delete("pmas_totalbudgetctrl", new QFilter[] { qFilter });
		String selectProperties = String.join(",", "opaction",
				"project", "probudget",
				"year", "currency", "amount", 
				"budgettype", "controltype");
		// Only effective records count, and the selected fields are the ones the control builders
		// read.
		qFilter = new QFilter("project", "in", projectIds);
		qFilter.and("iseffect", "=", true);
		DynamicObject[] budgetExcRecords = BusinessDataServiceHelper.load("pmas_budgetexerecord", selectProperties,
				new QFilter[] { qFilter });
		Map<String, List<DynamicObject>> budgetExcMap = new HashMap<>();
		// Groups records by project id string, the same key the old path uses; records whose
		// project has no key are left out.
		for (DynamicObject budgetExcRecord : budgetExcRecords) {
			if (budgetExcRecord.getDynamicObject("project").getPkValue() != null) {
				String projectId = budgetExcRecord.getDynamicObject("project").getPkValue().toString();
				List<DynamicObject> budgetExcList = budgetExcMap.get(projectId);
				if (budgetExcList == null) {
					budgetExcList = new ArrayList<>();
				}
				budgetExcList.add(budgetExcRecord);
				budgetExcMap.put(projectId, budgetExcList);
			}
		}
		doUpdateBudgetCtrlInfo(projectIds, budgetExcMap, resultList);
		return resultList;
	}


	/**
	 * 执行预算控制表数据处理
	 * @param projectIds 项目id集
	 * @param budgetExcMap 项目预算执行单Map
	 * @param resultList 处理结果集	
	 */
	public static void doUpdateBudgetCtrlInfo(List<Long> projectIds, Map<String, List<DynamicObject>> budgetExcMap,
			List<ExcelUtil.ExcelVo> resultList) {
		// Reports missing budget compilations, then builds and saves year control rows, then total
		// control rows. The three checks only add ERROR rows and never stop processing. Each check
		// copies the project list and removes the projects that have a valid bill of that kind;
		// the rest are reported by project number. Example: projects [1, 2] with a valid income
		// bill only for project 1 give one income error, for project 2.
		List<Long> budgetProIds = new ArrayList<>(projectIds);
		//检查项目收入预算编制记录
		QFilter qFilter = new QFilter("project", "in", projectIds);
		// Only valid compilations count, and the sourcetype filter narrows each check to income,
		// annual expense or total expense.
		qFilter.and("isvalid", "=", true);
		qFilter.and("sourcetype", "=", BudgetSourceTypeEnum.IN.getValue());
		DynamicObject[] inYearBudgetBills = BusinessDataServiceHelper.load("pmas_inbudget", "project", 
				new QFilter[]{qFilter});
		if (inYearBudgetBills.length > 0) {
			List<Long> inBudgetPros = Arrays.stream(inYearBudgetBills)
					.map(o -> Long.parseLong(o.getDynamicObject("project").getPkValue().toString()))
					.collect(Collectors.toList());
			if (!inBudgetPros.isEmpty()) {
				budgetProIds.removeAll(inBudgetPros);
			}
		}
		// Project numbers come from bd_project, so ids with no row there produce no error row.
		if (!budgetProIds.isEmpty()) {
			qFilter = new QFilter("id", "in", budgetProIds);
			DynamicObject[] projects = BusinessDataServiceHelper.load("bd_project", 
					"number", new QFilter[]{qFilter});
			for (DynamicObject project : projects) {
				ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
				vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
				vo.setBillNo(project.getString("number"));
				vo.setType(UpgradeTypeEnum.ERROR);					
				vo.setMessage(String.format(ResManager.loadKDString("未找到%1$s项目的“项目收入预算编制”记录",
						"DataUpgradeHelper_5", "pmgt-pmbs-business", new Object[0]), project.getString("number")));
				resultList.add(vo);
			}
		}
		// A fresh copy lets the annual expense check start again from the full list.
		budgetProIds = new ArrayList<>(projectIds);
		qFilter = new QFilter("project", "in", projectIds);
		qFilter.and("isvalid", "=", true);
		qFilter.and("sourcetype", "=", BudgetSourceTypeEnum.OUT.getValue());
		DynamicObject[] outYearBudgetBills = BusinessDataServiceHelper.load("pmas_outbudget", "project", 
				new QFilter[]{qFilter});
		if (outYearBudgetBills.length > 0) {
			List<Long> outBudgetPros = Arrays.stream(outYearBudgetBills)
					.map(o -> Long.parseLong(o.getDynamicObject("project").getPkValue().toString()))
					.collect(Collectors.toList());
			if (!outBudgetPros.isEmpty()) {
				budgetProIds.removeAll(outBudgetPros);
			}
		}
		if (!budgetProIds.isEmpty()) {
			qFilter = new QFilter("id", "in", budgetProIds);
			DynamicObject[] projects = BusinessDataServiceHelper.load("bd_project", 
					"number", new QFilter[]{qFilter});
			for (DynamicObject project : projects) {
				ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
				vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
				vo.setBillNo(project.getString("number"));
				vo.setType(UpgradeTypeEnum.ERROR);					
				vo.setMessage(String.format(ResManager.loadKDString("未找到%1$s项目的“项目年度支出预算编制”记录",
						"DataUpgradeHelper_6", "pmgt-pmbs-business", new Object[0]), project.getString("number")));
				resultList.add(vo);
			}
		}
		// A fresh copy for the total expense check.
		budgetProIds = new ArrayList<>(projectIds);
		qFilter = new QFilter("project", "in", projectIds);
		qFilter.and("isvalid", "=", true);
		qFilter.and("sourcetype", "=", BudgetSourceTypeEnum.TOTAL.getValue());
		DynamicObject[] totalBudgetBills = BusinessDataServiceHelper.load("pmas_totalbudget", "project", 
				new QFilter[]{qFilter});
		if (totalBudgetBills.length > 0) {
			List<Long> totalBudgetPros = Arrays.stream(totalBudgetBills)
					.map(o -> Long.parseLong(o.getDynamicObject("project").getPkValue().toString()))
					.collect(Collectors.toList());
			if (!totalBudgetPros.isEmpty()) {
				budgetProIds.removeAll(totalBudgetPros);
			}
		}
		if (!budgetProIds.isEmpty()) {
			qFilter = new QFilter("id", "in", budgetProIds);
			DynamicObject[] projects = BusinessDataServiceHelper.load("bd_project", 
					"number", new QFilter[]{qFilter});
			for (DynamicObject project : projects) {
				ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
				vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
				vo.setBillNo(project.getString("number"));
				vo.setType(UpgradeTypeEnum.ERROR);					
				vo.setMessage(String.format(ResManager.loadKDString("未找到%1$s项目的“总体支出预算编制”记录",
						"DataUpgradeHelper_7", "pmgt-pmbs-business", new Object[0]), project.getString("number")));
				resultList.add(vo);
			}
		}
		// Year rows must be built and saved first, because the total builders read the returned
		// list for year sums and item details.
		List<DynamicObject> yearBudgetCtrlList = doUpdateYearBudgetCtrlInfo(projectIds, budgetExcMap, resultList);
		if (!yearBudgetCtrlList.isEmpty()) {
			SaveServiceHelper.save(yearBudgetCtrlList.toArray(new DynamicObject[yearBudgetCtrlList.size()]));
		}
		// The list passed in holds only the year rows that passed their usage check, so the total
		// sums ignore rejected years.
		List<DynamicObject> totalBudgetCtrlList = doUpdateTotalBudgetCtrlInfo(projectIds, budgetExcMap, yearBudgetCtrlList, resultList);
		if (!totalBudgetCtrlList.isEmpty()) {
			SaveServiceHelper.save(totalBudgetCtrlList.toArray(new DynamicObject[totalBudgetCtrlList.size()]));
		}
	}

	/**
	 * 执行总体预算控制表数据处理
	 * @param projectIds 项目id集
	 * @param budgetExcMap 项目预算执行单Map
	 * @param yearBudgetCtrlList 年度预算控制单数据(已处理出来的)
	 * @param resultList 处理结果集	
	 * @return 总体预算控制单数据				
	 */
	public static List<DynamicObject> doUpdateTotalBudgetCtrlInfo(List<Long> projectIds,
			Map<String, List<DynamicObject>> budgetExcMap, List<DynamicObject> yearBudgetCtrlList, List<ExcelUtil.ExcelVo> resultList){
		// Collects total control rows from three sources: projects with a total expense bill,
		// projects whose non-total bills are used through their year control rows, and income
		// projects. Approvals supply the approved amount, project and currency for the year-based
		// rows.
		QFilter qFilter = new QFilter("pro", "in", projectIds);
		DynamicObject[] proApprovals = BusinessDataServiceHelper.load("pmas_pro_approval", String.join(",", "pro",
				"currencyfield", "projcetbugamt", "probudgetctrl"), new QFilter[]{qFilter});
		// The same field list serves the pmas_totalbudget and pmas_inbudget loads below.
		String selectProperties = String.join(",", "project",
				"currency", "proapprovalamt",
				"totalamount", "treeentryentity", "projectbudgetitem", 
				"budgetitem", "budgetamount"); 
		//项目总体支出预算
		Set<Long> totalBudgetPros = new HashSet<>();
		qFilter = new QFilter("project", "in", projectIds);
		qFilter.and("isvalid", "=", true);
		qFilter.and("sourcetype", "=", BudgetSourceTypeEnum.TOTAL.getValue());
		DynamicObject[] totalBudgetBills = BusinessDataServiceHelper.load("pmas_totalbudget", selectProperties, 
				new QFilter[]{qFilter});
		if (totalBudgetBills.length > 0) {
			// Project ids of valid total expense bills, used to split the other two sources.
			totalBudgetPros = Arrays.stream(totalBudgetBills).map(o -> Long.parseLong(o.getDynamicObject("project").getPkValue().toString())).collect(Collectors.toSet());
		}
		//项目总体预算控制单数据List
		List<DynamicObject> totalBudgetCtrlList = doUpdateTBudgetCtrlByTBudgetBill(totalBudgetBills, budgetExcMap, yearBudgetCtrlList, resultList);
		Set<Long> yearBudgetProIds = new HashSet<>();
		qFilter = new QFilter("project", "in", projectIds);
		qFilter.and("isvalid", "=", true);
		// Source two: valid bills of this entity whose sourcetype is not TOTAL.
		qFilter.and("sourcetype", "!=", BudgetSourceTypeEnum.TOTAL.getValue());
		DynamicObject[] yearBudgetBills = BusinessDataServiceHelper.load("pmas_totalbudget", selectProperties, 
				new QFilter[]{qFilter});
		if (yearBudgetBills.length > 0) {
			yearBudgetProIds = Arrays.stream(yearBudgetBills).map(o -> Long.parseLong(o.getDynamicObject("project").getPkValue().toString())).collect(Collectors.toSet());
		}
		//无总体预算进行处理
		if (!totalBudgetPros.isEmpty() && !yearBudgetProIds.isEmpty()) {
			yearBudgetProIds.removeAll(totalBudgetPros);
		}
		// Builds OUT and then IN rows for the remaining projects from their year control rows.
		List<DynamicObject> tBudgetCtrlList = doUpdateTBudgetCtrlByYBudgetCtrl(proApprovals, yearBudgetProIds, 
				budgetExcMap, yearBudgetCtrlList, resultList);
		if (!tBudgetCtrlList.isEmpty()) {
			totalBudgetCtrlList.addAll(tBudgetCtrlList);
		}
		Set<Long> inBudgetProIds = new HashSet<>();
		qFilter = new QFilter("project", "in", projectIds);
		qFilter.and("isvalid", "=", true);
		// Source three: valid income bills.
		qFilter.and("sourcetype", "=", BudgetSourceTypeEnum.IN.getValue());
		DynamicObject[] inBudgetBills = BusinessDataServiceHelper.load("pmas_inbudget", selectProperties, 
				new QFilter[]{qFilter});
		if (inBudgetBills.length > 0) {
			inBudgetProIds = Arrays.stream(inBudgetBills).map(o -> Long.parseLong(o.getDynamicObject("project").getPkValue().toString())).collect(Collectors.toSet());
		}
		//有总体预算进行处理
		if (!totalBudgetPros.isEmpty() && !inBudgetProIds.isEmpty()) {
			inBudgetProIds.retainAll(totalBudgetPros);
		}
		// Builds IN rows for those projects from their income year control rows.
		List<DynamicObject> totalInBudgetCtrlList = doUpdateInTBudgetCtrlByYBudgetCtrl(proApprovals, inBudgetProIds, 
				budgetExcMap, yearBudgetCtrlList, resultList);
		if (!totalInBudgetCtrlList.isEmpty()) {
			totalBudgetCtrlList.addAll(totalInBudgetCtrlList);
		}
		return totalBudgetCtrlList;
	}
	
	/**
	 * 执行年度预算控制表数据处理
	 * @param projectIds 项目id集
	 * @param budgetExcMap 项目预算执行单Map
	 * @param resultList 处理结果集	
	 * @return 年度预算控制单数据				
	 */
	public static List<DynamicObject> doUpdateYearBudgetCtrlInfo(List<Long> projectIds,
			Map<String, List<DynamicObject>> budgetExcMap, List<ExcelUtil.ExcelVo> resultList) {
		// Builds one pmas_ybudgetctrl per valid non-total pmas_budget bill, with header amounts,
		// usage sums from the execution records, control rates and one detail per budget tree
		// entry. A row is returned only when its header usage equals the sum of its detail usages.
		// Otherwise an ERROR row is reported and the row is left out, so it is never saved.
		List<DynamicObject> yearBudgetCtrlList = new ArrayList<>();
		String selectProperties = String.join(",", "project", "sourcetype", 
				"year", "currency", "totalyearamt", 
				"totalamount", "treeentryentity", "projectbudgetitem", 
				"budgetamount", "budgetitem");
		QFilter qFilter = new QFilter("project", "in", projectIds);
		qFilter.and("isvalid", "=", true);
		qFilter.and("sourcetype", "!=", BudgetSourceTypeEnum.TOTAL.getValue());
		DynamicObject[] yearBudgetBills = BusinessDataServiceHelper.load("pmas_budget", selectProperties, 
				new QFilter[]{qFilter});
		// No year bills means no year rows, and the approval query is not run.
		if (yearBudgetBills.length == 0) {
			return yearBudgetCtrlList;
		}
		qFilter = new QFilter("pro", "in", projectIds);
		DynamicObject[] approvals = BusinessDataServiceHelper.load("pmas_pro_approval", 
				String.join(",", "proyearbudgetamt", "pro"), new QFilter[]{qFilter});
		MainEntityType dt = EntityMetadataCache.getDataEntityType("pmas_ybudgetctrl");
		for (DynamicObject yearBudgetBill : yearBudgetBills) {
			DynamicObject yearBudgetCtrl = new DynamicObject(dt);
			yearBudgetCtrl.set("ybudgettype", yearBudgetBill.getString("sourcetype"));
			DynamicObject project = yearBudgetBill.getDynamicObject("project");
			yearBudgetCtrl.set("yproject", project);
			yearBudgetCtrl.set("yyear", yearBudgetBill.getDate("year"));
			yearBudgetCtrl.set("ycurrency", yearBudgetBill.getDynamicObject("currency"));
			// The first approval of the project supplies yearproamt; without an approval the field
			// stays unset.
			if (approvals.length > 0) {
				String projectId = project.getPkValue().toString();
				Optional<DynamicObject> approval = Arrays.stream(approvals)
						.filter(o -> StringUtils.equals(projectId, o.getDynamicObject("pro").getPkValue().toString()))
						.findFirst();
				if (approval.isPresent()) {
					BigDecimal totalYearAmt = approval.get().getBigDecimal("proyearbudgetamt");
					yearBudgetCtrl.set("yearproamt", totalYearAmt); 
				}
			}
			yearBudgetCtrl.set("ybudgetamt", yearBudgetBill.getBigDecimal("totalamount"));
			yearBudgetCtrl.set("yoricurrency", yearBudgetBill.getDynamicObject("currency"));
			// yearprooriamt copies yearproamt after it has been set, so it is also unset when no
			// approval was found.
			yearBudgetCtrl.set("yearprooriamt", yearBudgetCtrl.getBigDecimal("yearproamt"));
			yearBudgetCtrl.set("ybudgetoriamt", yearBudgetBill.getBigDecimal("totalamount"));
			String sourceType = yearBudgetBill.getString("sourcetype");
			// Header sums use this project's records whose controltype is EXECOPERATION, whose
			// budgettype matches the bill and whose year equals the bill's year. TAKE_OPERATION
			// actions give ypreoccupyusageamt and EXEC_OPERATION actions give yusageamt.
			if (!budgetExcMap.isEmpty()) {
				List<DynamicObject> excRecords = budgetExcMap.get(yearBudgetBill.getDynamicObject("project").getPkValue().toString());
				if (excRecords != null && !excRecords.isEmpty()) {
					Date yearDate = yearBudgetBill.getDate("year");
					// With no bill year, the usage fields keep their defaults.
					if (yearDate != null) {
						int year = yearDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getYear();
						BigDecimal preOccupyUsageAmt = excRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
								.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
								.filter(o -> StringUtils.equals(sourceType, o.getString("budgettype")))
								.filter(o -> o.getDate("year") != null && o.getDate("year").toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getYear() == year)
								.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
						yearBudgetCtrl.set("ypreoccupyusageamt", preOccupyUsageAmt);
						BigDecimal usageAmt = excRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
								.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
								.filter(o -> StringUtils.equals(sourceType, o.getString("budgettype")))
								.filter(o -> o.getDate("year") != null && o.getDate("year").toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getYear() == year)
								.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
						yearBudgetCtrl.set("yusageamt", usageAmt);
					}
				}
			}
			DynamicObject currency = yearBudgetCtrl.getDynamicObject("ycurrency");
			// Scale 10 is used when the row has no currency; otherwise the currency's amount
			// precision applies.
			int amtPrecision = 10;
			if (currency != null) {
				amtPrecision = currency.getInt("amtprecision");
			}
			// Income rows get no rates and no remind or control amounts here.
			if (!StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), sourceType)) {
				Map<String, BigDecimal> budgetParamMap = ProBudgetControlHelper.getProjectBudgetControlRate(null, null, true, project);
				BigDecimal remindRate = budgetParamMap.get("remindrate");						
				BigDecimal controlRate = budgetParamMap.get("controlrate");
				yearBudgetCtrl.set("yremindrate", remindRate);
				yearBudgetCtrl.set("ycontrolrate", controlRate);
				BigDecimal totalAmount = yearBudgetCtrl.getBigDecimal("ybudgetamt");
				// A zero bill total falls back to the approved year amount as the base.
				if (totalAmount.compareTo(BigDecimal.ZERO) == 0) {
					totalAmount = yearBudgetCtrl.getBigDecimal("yearproamt");
				}							
				// Rates are percentages: amount = base × rate / 100, rounded half up to the
				// precision, and zero when the rate is not positive. Example: base 1000, rate 80
				// and precision 2 give 800.00. Dividing by 100 always terminates, so the exact
				// divide cannot throw.
				yearBudgetCtrl.set("yremindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ? 
						totalAmount.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) 
						: BigDecimal.ZERO);
				yearBudgetCtrl.set("ycontrolamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ? 
						totalAmount.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) 
						: BigDecimal.ZERO);							
			}
			// Sum of the detail usages, compared with the header usage at the end.
			BigDecimal sumUseAmt = BigDecimal.ZERO;
			DynamicObjectCollection treeEntryEntity = yearBudgetBill.getDynamicObjectCollection("treeentryentity");
			if (!treeEntryEntity.isEmpty()) {
				// Item-level rate settings of the project, passed to the rate lookup for each
				// detail.
				Map<String, Map<String, DynamicObject>> controlRateMap = BudgetControlHelper.getControlRateMap(project.getLong("id"));
				DynamicObjectCollection budgetCtrlDetails = yearBudgetCtrl.getDynamicObjectCollection("ybudgetctrldetail");
				DynamicObjectType detailDt = budgetCtrlDetails.getDynamicObjectType();
				for (DynamicObject budgetEntryObj : treeEntryEntity) {
					// Entries without a project budget item make no detail and add nothing to
					// sumUseAmt.
					Object proBudgetItemObj = budgetEntryObj.get("projectbudgetitem");
					if (proBudgetItemObj == null) {
						continue;
					}
					DynamicObject budgetCtrlDetail = new DynamicObject(detailDt);
					DynamicObject projectBudgetItem;
					// The field may hold a loaded object or only a key. In the second case the
					// project budget is loaded by that key.
					if (proBudgetItemObj instanceof DynamicObject) {
						projectBudgetItem = budgetEntryObj.getDynamicObject("projectbudgetitem");
					} else {
						projectBudgetItem = BusinessDataServiceHelper.loadSingle(proBudgetItemObj, "pmas_projectbudget");
					}
					budgetCtrlDetail.set("budget", projectBudgetItem);						
					budgetCtrlDetail.set("budgettype", sourceType); 
					budgetCtrlDetail.set("project", project);
					budgetCtrlDetail.set("budgetitem", budgetEntryObj.getDynamicObject("budgetitem"));
					budgetCtrlDetail.set("year", yearBudgetBill.getDate("year"));
					budgetCtrlDetail.set("oricurrency", yearBudgetBill.getDynamicObject("currency"));
					budgetCtrlDetail.set("budgetoriamt", budgetEntryObj.getBigDecimal("budgetamount"));
					budgetCtrlDetail.set("currency", yearBudgetBill.getDynamicObject("currency"));
					budgetCtrlDetail.set("budgetamt", budgetEntryObj.getBigDecimal("budgetamount"));				
					// Detail sums use the same filters as the header sums, plus a match between
					// the record's probudget id and this item's id.
					if (!budgetExcMap.isEmpty()) {
						List<DynamicObject> excRecords = budgetExcMap.get(yearBudgetBill.getDynamicObject("project").getPkValue().toString());
						if (excRecords != null && !excRecords.isEmpty()) {
							Date yearDate = yearBudgetBill.getDate("year");
							if (yearDate != null) {
								int year = yearDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getYear();
								long projectBudgetItemId = Long.parseLong(projectBudgetItem.getPkValue().toString());						
								BigDecimal preOccupyUsageAmt = excRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
										.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
										.filter(o -> StringUtils.equals(sourceType, o.getString("budgettype")))
										.filter(o -> o.getDate("year") != null && o.getDate("year").toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getYear() == year)
										.filter(o -> o.getDynamicObject("probudget") != null && Long.parseLong(o.getDynamicObject("probudget").getPkValue().toString()) == projectBudgetItemId)
										.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
								budgetCtrlDetail.set("preoccupyusageamt", preOccupyUsageAmt);									
								BigDecimal usageAmt = excRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
										.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
										.filter(o -> StringUtils.equals(sourceType, o.getString("budgettype")))
										.filter(o -> o.getDate("year") != null && o.getDate("year").toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getYear() == year)
										.filter(o -> o.getDynamicObject("probudget") != null && Long.parseLong(o.getDynamicObject("probudget").getPkValue().toString()) == projectBudgetItemId)
										.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
								budgetCtrlDetail.set("usageamt", usageAmt);
								// Only usage is reconciled for year rows; the pre-occupy usage sum
								// is stored but not checked.
								sumUseAmt = sumUseAmt.add(usageAmt);
							}
						}
					}
					// Expense details get their rates from the item settings; income details keep
					// none.
					if (!StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), sourceType)) {
						Map<String, BigDecimal> budgetParamMap = ProBudgetControlHelper.getProjectBudgetControlRate(controlRateMap, projectBudgetItem, false, project);
						BigDecimal budgetItemAmt = budgetCtrlDetail.getBigDecimal("budgetamt");
						BigDecimal remindRate = budgetParamMap.get("remindrate");						
						budgetCtrlDetail.set("remindrate", remindRate);
						budgetCtrlDetail.set("remindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ? 
								budgetItemAmt.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) 
								: BigDecimal.ZERO);
						BigDecimal controlRate = budgetParamMap.get("controlrate");
						budgetCtrlDetail.set("controlrate", controlRate);
						budgetCtrlDetail.set("controlamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ? 
								budgetItemAmt.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) 
								: BigDecimal.ZERO);								
					}
					budgetCtrlDetails.add(budgetCtrlDetail);
				}
			}
			ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
			vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
			vo.setBillNo(project.getString("number"));
			BigDecimal usageAmt = yearBudgetCtrl.getBigDecimal("yusageamt");
			// Example: a header usage of 500 from records on items X (200) and Y (300) matches
			// details of 200 + 300. A 100 record on an item missing from the tree makes the header
			// 600 against 500, which gives an ERROR and drops the row. compareTo ignores scale, so
			// 500 and 500.00 match.
			if (usageAmt.compareTo(sumUseAmt) != 0) {
				vo.setType(UpgradeTypeEnum.ERROR);					
				vo.setMessage(ResManager.loadKDString("检测到项目年度预算控制明细表使用数据与项目年度预算控制表使用数据不相符，数据可能存在偏差，请排查。",
						"DataUpgradeHelper_8", "pmgt-pmbs-business", new Object[0]));
				resultList.add(vo);
			} else {
				// The SUCCESS row is added only when the list has no SUCCESS row for this project
				// number yet, so a project with several year bills gets one. A mismatch adds an
				// ERROR for each failing bill.
				Optional<ExcelUtil.ExcelVo> first = resultList.stream().filter(o -> StringUtils.equals(o.getType(), UpgradeTypeEnum.SUCCESS.getName()))
						.filter(o -> StringUtils.equals(o.getBillNo(), project.getString("number"))).findFirst();
				if (!first.isPresent()) {
					vo.setType(UpgradeTypeEnum.SUCCESS);					
					vo.setMessage(ResManager.loadKDString("预算数据升级成功。","DataUpgradeHelper_12", "pmgt-pmbs-business", new Object[0]));
					resultList.add(vo);
				}				
				yearBudgetCtrlList.add(yearBudgetCtrl);
			}
		}
		return yearBudgetCtrlList;
	}
	
	/**
	 * 根据项目总体预算单执行项目总体预算控制表数据处理
	 * @param totalBudgetBills 项目总体预算单
	 * @param budgetExcMap 项目预算执行单Map
	 * @param yearBudgetCtrlList 年度预算控制单数据(已处理出来的)
	 * @param resultList 处理结果集	
	 */
	public static List<DynamicObject> doUpdateTBudgetCtrlByTBudgetBill(DynamicObject[] totalBudgetBills,
			Map<String, List<DynamicObject>> budgetExcMap, List<DynamicObject> yearBudgetCtrlList, List<ExcelUtil.ExcelVo> resultList){
		// Builds one OUT pmas_totalbudgetctrl per total expense bill that has a project. Each row
		// gets header amounts from the bill, sums from the execution records and year rows, rates,
		// and one detail per tree entry. A row is returned only when its tree has entries and both
		// its occupy and usage totals equal the sums of its details.
		List<DynamicObject> totalBudgetCtrlList = new ArrayList<>();
		MainEntityType dt = EntityMetadataCache.getDataEntityType("pmas_totalbudgetctrl");
		for (DynamicObject totalBudgetBill : totalBudgetBills) {
			DynamicObject totalBudgetCtrl = new DynamicObject(dt);
			DynamicObject project = totalBudgetBill.getDynamicObject("project");
			if (project != null) {
				totalBudgetCtrl.set("tbudgettype", BudgetSourceTypeEnum.OUT.getValue());
				totalBudgetCtrl.set("tproject", project);
				totalBudgetCtrl.set("tcurrency", totalBudgetBill.getDynamicObject("currency"));
				totalBudgetCtrl.set("proappamt", totalBudgetBill.getBigDecimal("proapprovalamt"));
				totalBudgetCtrl.set("tbudgetamt", totalBudgetBill.getBigDecimal("totalamount"));
				// Sum of ybudgetamt over this project's OUT year rows, zero when there are none.
				// Example: year rows of 400 and 600 give 1000.
				BigDecimal sumBudAmt = BigDecimal.ZERO;
				if (!yearBudgetCtrlList.isEmpty()) {
					String projectId = project.getPkValue().toString();
					sumBudAmt = yearBudgetCtrlList.stream()
							.filter(o -> StringUtils.equals(projectId, o.getDynamicObject("yproject").getPkValue().toString()))
							.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("ybudgettype")))
							.map(o -> o.getBigDecimal("ybudgetamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
				}
				totalBudgetCtrl.set("tsumbudamt", sumBudAmt);		
				totalBudgetCtrl.set("toricurrency", totalBudgetBill.getDynamicObject("currency"));
				totalBudgetCtrl.set("proapporiamt", totalBudgetBill.getBigDecimal("proapprovalamt"));
				totalBudgetCtrl.set("tbudgetoriamt", totalBudgetBill.getBigDecimal("totalamount"));
				totalBudgetCtrl.set("tsumbudoriamt", sumBudAmt);
				BigDecimal preOccupyAmt = BigDecimal.ZERO;
				BigDecimal occupyAmt = BigDecimal.ZERO;
				BigDecimal preOccupyUsageAmt = BigDecimal.ZERO;
				BigDecimal usageAmt = BigDecimal.ZERO;
				String projectId = project.getPkValue().toString();
				// Four header sums over the project's OUT records, keyed by controltype and
				// opaction. TAKEOPERATION with TAKE_OPERATION gives pre-occupy, and TAKEOPERATION
				// with EXEC_OPERATION gives occupy. EXECOPERATION with TAKE_OPERATION gives
				// pre-occupy usage, and EXECOPERATION with EXEC_OPERATION gives usage. No year
				// filter applies.
				if (!budgetExcMap.isEmpty()) {
					List<DynamicObject> budgetExcRecords = budgetExcMap.get(projectId);
					if (budgetExcRecords != null) {
						preOccupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
								.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
								.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
								.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
						occupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
								.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
								.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
								.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
						preOccupyUsageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
								.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
								.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
								.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
						usageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
								.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
								.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
								.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);						
					}						
				}
				totalBudgetCtrl.set("tpreoccupyamt", preOccupyAmt);
				totalBudgetCtrl.set("toccupyamt", occupyAmt);
				totalBudgetCtrl.set("tpreoccupyusageamt", preOccupyUsageAmt);
				totalBudgetCtrl.set("tusageamt", usageAmt);
				DynamicObject currency = totalBudgetCtrl.getDynamicObject("tcurrency");
				int amtPrecision = 10;
				if (currency != null) {
					amtPrecision = currency.getInt("amtprecision");
				}
				// The project's control type decides the base. CTRL_SUMYEARBUDGET uses the sum of
				// year budgets instead of the bill total, for the header here and for each detail
				// below.
				ProBudgetCtrlEnums budgetControlType = ProBudgetControlHelper.getProjectBudgetControlType(project);
				String controlType = budgetControlType.getValue();
				Map<String, BigDecimal> budgetParamMap = ProBudgetControlHelper.getProjectBudgetControlRate(null, null, true, project);
				// An empty parameter map leaves the rates and the remind and control amounts
				// unset.
				if (!budgetParamMap.isEmpty()) {
					BigDecimal totalRemindRate = budgetParamMap.get("remindrate");
					BigDecimal totalControlRate = budgetParamMap.get("controlrate");
					totalBudgetCtrl.set("tremindrate", totalRemindRate);
					totalBudgetCtrl.set("tcontrolrate", totalControlRate);
					BigDecimal totalAmt = totalBudgetCtrl.getBigDecimal("tbudgetamt");
					if (StringUtils.equals(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue(), controlType)) {
						totalAmt = totalBudgetCtrl.getBigDecimal("tsumbudamt");
					}
					totalBudgetCtrl.set("tremindamt", totalRemindRate.compareTo(BigDecimal.ZERO) > 0 ? 
							totalAmt.multiply(totalRemindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP)
							: BigDecimal.ZERO);
					totalBudgetCtrl.set("tcontrolamt", totalControlRate.compareTo(BigDecimal.ZERO) > 0 ? 
							totalAmt.multiply(totalControlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) 
							: BigDecimal.ZERO);
				}				
				// Running sums of detail occupy and usage, checked against the header at the end.
				BigDecimal sumOccupyAmt = BigDecimal.ZERO;
				BigDecimal sumUseAmt = BigDecimal.ZERO;
				DynamicObjectCollection treeEntryEntity = totalBudgetBill.getDynamicObjectCollection("treeentryentity");
				// With an empty tree, no details are built, no result row is added and the row is
				// not returned, so this bill leaves the project with no saved total row.
				if (!treeEntryEntity.isEmpty()) {
					Map<String, Map<String, DynamicObject>> controlRateMap = BudgetControlHelper.getControlRateMap(project.getLong("id"));
					DynamicObjectCollection budgetCtrlDetails = totalBudgetCtrl.getDynamicObjectCollection("tbudgetctrldetail");
					DynamicObjectType detailDt = budgetCtrlDetails.getDynamicObjectType();
					for (DynamicObject budgetEntryObj : treeEntryEntity) {
						Object proBudgetItemObj = budgetEntryObj.get("projectbudgetitem");
						if (proBudgetItemObj == null) {
							continue;
						}
						DynamicObject projectBudgetItem;
						if (proBudgetItemObj instanceof DynamicObject) {
							projectBudgetItem = budgetEntryObj.getDynamicObject("projectbudgetitem");
						} else {
							projectBudgetItem = BusinessDataServiceHelper.loadSingle(proBudgetItemObj, "pmas_projectbudget");
						}
						DynamicObject budgetCtrlDetail = new DynamicObject(detailDt);
						budgetCtrlDetail.set("budget", projectBudgetItem);
						budgetCtrlDetail.set("budgettype", BudgetSourceTypeEnum.OUT.getValue()); 
						budgetCtrlDetail.set("project", project);
						budgetCtrlDetail.set("budgetitem", budgetEntryObj.getDynamicObject("budgetitem"));						
						budgetCtrlDetail.set("oricurrency", totalBudgetBill.getDynamicObject("currency"));
						budgetCtrlDetail.set("budgetoriamt", budgetEntryObj.getBigDecimal("budgetamount"));
						budgetCtrlDetail.set("currency", totalBudgetBill.getDynamicObject("currency"));
						budgetCtrlDetail.set("budgetamt", budgetEntryObj.getBigDecimal("budgetamount"));
						String projectBudgetItemId = projectBudgetItem.getPkValue().toString();
						// Per item, sumbudamt adds the budgetamt of every year detail with the
						// same budget id, across all year rows in the list. The header value of
						// sumBudAmt was already written to tsumbudamt and tsumbudoriamt before the
						// variable is reused here.
						sumBudAmt = BigDecimal.ZERO;
						if (!yearBudgetCtrlList.isEmpty()) {
							for (DynamicObject yearBudgetCtrl : yearBudgetCtrlList) {
								DynamicObjectCollection details = yearBudgetCtrl.getDynamicObjectCollection("ybudgetctrldetail");
								if (details.isEmpty()) {
									continue;
								}
								BigDecimal proBudgetAmt = details.stream()
										.filter(o -> o.getDynamicObject("budget").getPkValue() != null)
										.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("budget").getPkValue().toString()))
										.map(o -> o.getBigDecimal("budgetamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
								sumBudAmt = sumBudAmt.add(proBudgetAmt);
							}
						}
						budgetCtrlDetail.set("sumbudamt", sumBudAmt);
						budgetCtrlDetail.set("sumbudoriamt", sumBudAmt);
						BigDecimal detailPreOccupyAmt = BigDecimal.ZERO;
						BigDecimal detailOccupyAmt = BigDecimal.ZERO;
						BigDecimal detailPreUsageAmt = BigDecimal.ZERO;
						BigDecimal detailUsageAmt = BigDecimal.ZERO;				
						// The same four sums as the header, narrowed to records whose probudget id
						// equals this item's id.
						if (!budgetExcMap.isEmpty()) {
							List<DynamicObject> budgetExcRecords = budgetExcMap.get(projectId);
							if (budgetExcRecords != null) {
								detailPreOccupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
										.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
										.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
										.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
										.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
										.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
								detailOccupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype"))) 
										.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
										.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
										.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
										.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
										.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
								detailPreUsageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
										.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
										.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
										.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
										.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
										.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO); 
								detailUsageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
										.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
										.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
										.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
										.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
										.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);								
								}
						}								
						budgetCtrlDetail.set("preoccupyamt", detailPreOccupyAmt);
						budgetCtrlDetail.set("occupyamt", detailOccupyAmt);
						budgetCtrlDetail.set("preoccupyusageamt", detailPreUsageAmt);
						budgetCtrlDetail.set("usageamt", detailUsageAmt);																
						sumOccupyAmt = sumOccupyAmt.add(detailOccupyAmt);
						sumUseAmt = sumUseAmt.add(detailUsageAmt);
						// The parameter map is replaced with the item-level rates; the header
						// rates above were already applied.
						budgetParamMap = ProBudgetControlHelper.getProjectBudgetControlRate(controlRateMap, projectBudgetItem, false, project);
						BigDecimal budgetItemAmt = budgetCtrlDetail.getBigDecimal("budgetamt");
						if (StringUtils.equals(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue(), controlType)) {
							budgetItemAmt = budgetCtrlDetail.getBigDecimal("sumbudamt");
						}
						BigDecimal remindRate = budgetParamMap.get("remindrate");
						budgetCtrlDetail.set("remindrate", remindRate);
						budgetCtrlDetail.set("remindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ? 
								budgetItemAmt.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) 
								: BigDecimal.ZERO);
						BigDecimal controlRate = budgetParamMap.get("controlrate");
						budgetCtrlDetail.set("controlrate", controlRate);
						budgetCtrlDetail.set("controlamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ? 
								budgetItemAmt.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) 
								: BigDecimal.ZERO);
						budgetCtrlDetails.add(budgetCtrlDetail);
					}
					// Example: a header occupy of 300 from records on items X (100) and Y (200)
					// matches details of 100 + 200. A 50 record on item Z, which is not in the
					// tree, gives 350 against 300: an ERROR, and the row is dropped. Occupy and
					// usage each add their own ERROR.
					if (occupyAmt.compareTo(sumOccupyAmt) != 0) {
						ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
						vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
						vo.setBillNo(project.getString("number"));
						vo.setType(UpgradeTypeEnum.ERROR);					
						vo.setMessage(ResManager.loadKDString("检测到项目总体预算控制明细表占用数据与项目总体预算控制表占用数据不相符，数据可能存在偏差，请排查。",
								"DataUpgradeHelper_10", "pmgt-pmbs-business", new Object[0]));
						resultList.add(vo);
					}
					if (usageAmt.compareTo(sumUseAmt) != 0) {
						ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
						vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
						vo.setBillNo(project.getString("number"));
						vo.setType(UpgradeTypeEnum.ERROR);					
						vo.setMessage(ResManager.loadKDString("检测到项目总体预算控制明细表使用数据与项目总体预算控制表使用数据不相符，数据可能存在偏差，请排查。",
								"DataUpgradeHelper_11", "pmgt-pmbs-business", new Object[0]));
						resultList.add(vo);
					}
					if (occupyAmt.compareTo(sumOccupyAmt) == 0 
							&& usageAmt.compareTo(sumUseAmt) == 0) {						
						Optional<ExcelUtil.ExcelVo> first = resultList.stream().filter(o -> StringUtils.equals(o.getType(), UpgradeTypeEnum.SUCCESS.getName()))
								.filter(o -> StringUtils.equals(o.getBillNo(), project.getString("number"))).findFirst();
						if (!first.isPresent()) {
							ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
							vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
							vo.setBillNo(project.getString("number"));
							vo.setType(UpgradeTypeEnum.SUCCESS);					
							vo.setMessage(ResManager.loadKDString("预算数据升级成功。","DataUpgradeHelper_12", "pmgt-pmbs-business", new Object[0]));
							resultList.add(vo);
						}
						totalBudgetCtrlList.add(totalBudgetCtrl);
					}
				}
			}
		}
		return totalBudgetCtrlList;
	}
	
	/**
	 * 根据年度预算控制单执行项目总体预算控制表数据处理
	 * @param proApprovals 批复项目
	 * @param yearBudgetProIds 支出年度预算项目Ids
	 * @param budgetExcMap 项目预算执行单Map
	 * @param yearBudgetCtrlList 年度预算控制单数据(已处理出来的)
	 * @param resultList 处理结果集	
	 */
	public static List<DynamicObject> doUpdateTBudgetCtrlByYBudgetCtrl(DynamicObject[] proApprovals, Set<Long> yearBudgetProIds,
			Map<String, List<DynamicObject>> budgetExcMap, List<DynamicObject> yearBudgetCtrlList, List<ExcelUtil.ExcelVo> resultList) {		
		// Builds total rows for projects without a total bill by aggregating their year rows, OUT
		// first and IN second, and returns both lists joined.
		List<DynamicObject> totalBudgetCtrlList = new ArrayList<>();
		// Without year rows there is nothing to aggregate.
		if (yearBudgetCtrlList.isEmpty()) {
			return totalBudgetCtrlList;
		}		
		//项目总体支出预算控制处理
		List<DynamicObject> outTBudgetCtrlList = doUpdateOutTBudgetCtrlByYBudgetCtrl(proApprovals, yearBudgetProIds, 
				budgetExcMap, yearBudgetCtrlList, resultList);
		if (!outTBudgetCtrlList.isEmpty()) {
			totalBudgetCtrlList.addAll(outTBudgetCtrlList);
		}
		//项目总体收入预算控制处理
		List<DynamicObject> inTBudgetCtrlList = doUpdateInTBudgetCtrlByYBudgetCtrl(proApprovals, yearBudgetProIds, 
				budgetExcMap, yearBudgetCtrlList, resultList);
		if (!inTBudgetCtrlList.isEmpty()) {
			totalBudgetCtrlList.addAll(inTBudgetCtrlList);
		}
		return totalBudgetCtrlList;
	}
		
	/**
	 * 根据年度预算控制单执行项目总体支出预算控制表数据处理
	 * @param proApprovals 批复项目
	 * @param yearBudgetProIds 支出年度预算项目Ids
	 * @param budgetExcMap 项目预算执行单Map
	 * @param yearBudgetCtrlList 年度预算控制单数据(已处理出来的)
	 * @param resultList 处理结果集	
	 */
	public static List<DynamicObject> doUpdateOutTBudgetCtrlByYBudgetCtrl(DynamicObject[] proApprovals, Set<Long> yearBudgetProIds,
			Map<String, List<DynamicObject>> budgetExcMap, List<DynamicObject> yearBudgetCtrlList, List<ExcelUtil.ExcelVo> resultList) {
		// For each project id, aggregates the OUT year rows into one OUT total row whose budget
		// equals the sum of the year budgets, and merges the year details by project budget item.
		// Projects with no OUT year row are skipped.
		MainEntityType dt = EntityMetadataCache.getDataEntityType("pmas_totalbudgetctrl");
		List<DynamicObject> totalBudgetCtrlList = new ArrayList<>();
		for (Long yearBudgetProId : yearBudgetProIds) {
			List<DynamicObject> curProOutYBudgetCtrlList = yearBudgetCtrlList.stream()
					.filter(o -> o.getDynamicObject("yproject").getPkValue() != null)
					.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("ybudgettype")))
					.filter(o -> yearBudgetProId == Long.parseLong(o.getDynamicObject("yproject").getPkValue().toString()))
					.collect(Collectors.toList());
			if (curProOutYBudgetCtrlList.isEmpty()) {
				continue;
			}
			DynamicObject totalBudgetCtrl = new DynamicObject(dt);
			totalBudgetCtrl.set("tbudgettype", BudgetSourceTypeEnum.OUT.getValue());
			// Project and currency start from the first year row and are replaced by the
			// approval's pro and currencyfield when an approval exists for the project.
			totalBudgetCtrl.set("tproject", curProOutYBudgetCtrlList.get(0).getDynamicObject("yproject"));
			totalBudgetCtrl.set("tcurrency", curProOutYBudgetCtrlList.get(0).getDynamicObject("ycurrency"));
			if (proApprovals.length > 0) {
				Optional<DynamicObject> first = Arrays.stream(proApprovals)
						.filter(o -> yearBudgetProId == Long.parseLong(o.getDynamicObject("pro").getPkValue().toString())).findFirst();
				if (first.isPresent()) {
					totalBudgetCtrl.set("proappamt", first.get().getBigDecimal("projcetbugamt"));
					totalBudgetCtrl.set("tproject", first.get().getDynamicObject("pro"));
					totalBudgetCtrl.set("tcurrency", first.get().getDynamicObject("currencyfield"));
				}
			}
			// Header budget and year sum are the same value. Example: OUT year rows of 400 and 600
			// give 1000 for both tsumbudamt and tbudgetamt.
			BigDecimal sumBudgetAmt = curProOutYBudgetCtrlList.stream().map(o -> o.getBigDecimal("ybudgetamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
			totalBudgetCtrl.set("tsumbudamt", sumBudgetAmt);
			totalBudgetCtrl.set("tbudgetamt", sumBudgetAmt);
			totalBudgetCtrl.set("toricurrency", totalBudgetCtrl.getDynamicObject("tcurrency"));
			totalBudgetCtrl.set("proapporiamt", totalBudgetCtrl.getBigDecimal("proappamt"));
			totalBudgetCtrl.set("tbudgetoriamt", sumBudgetAmt);
			totalBudgetCtrl.set("tsumbudoriamt", sumBudgetAmt);
			BigDecimal preOccupyAmt = BigDecimal.ZERO;
			BigDecimal occupyAmt = BigDecimal.ZERO;
			BigDecimal preOccupyUsageAmt = BigDecimal.ZERO;
			BigDecimal usageAmt = BigDecimal.ZERO;
			// Header sums use the same four controltype and opaction combinations as the
			// bill-based builder, over the project's OUT records.
			if (!budgetExcMap.isEmpty()) {
				List<DynamicObject> budgetExcRecords = budgetExcMap.get(String.valueOf(yearBudgetProId));
				if (budgetExcRecords != null) {
					preOccupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
							.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
							.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
							.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
					occupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
							.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
							.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
							.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
					preOccupyUsageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
							.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
							.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
							.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
					usageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
							.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
							.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
							.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
				}							
			}
			totalBudgetCtrl.set("tpreoccupyamt", preOccupyAmt);
			totalBudgetCtrl.set("toccupyamt", occupyAmt);
			totalBudgetCtrl.set("tpreoccupyusageamt", preOccupyUsageAmt);
			totalBudgetCtrl.set("tusageamt", usageAmt);
			DynamicObject currency = totalBudgetCtrl.getDynamicObject("tcurrency");
			int amtPrecision = 10;
			if (currency != null) {
				amtPrecision = currency.getInt("amtprecision");
			}
			// Rates come from the resolved project, and the base is the summed year budget.
			Map<String, BigDecimal> budgetParamMap = ProBudgetControlHelper.getProjectBudgetControlRate(null, null, true, totalBudgetCtrl.getDynamicObject("tproject"));
			if (!budgetParamMap.isEmpty()) {
				BigDecimal totalRemindRate = budgetParamMap.get("remindrate");
				BigDecimal totalControlRate = budgetParamMap.get("controlrate");
				totalBudgetCtrl.set("tremindrate", totalRemindRate);
				totalBudgetCtrl.set("tcontrolrate", totalControlRate);
				BigDecimal totalAmt = totalBudgetCtrl.getBigDecimal("tbudgetamt");
				totalBudgetCtrl.set("tremindamt", totalRemindRate.compareTo(BigDecimal.ZERO) > 0 ? 
						totalAmt.multiply(totalRemindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP)
						: BigDecimal.ZERO);
				totalBudgetCtrl.set("tcontrolamt", totalControlRate.compareTo(BigDecimal.ZERO) > 0 ? 
						totalAmt.multiply(totalControlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) 
						: BigDecimal.ZERO);
			}
			// Groups the details of all years by project budget id, so that each item gets one
			// total detail. Example: item X with 150 in one year and 250 in another gives one
			// detail with budgetamt 400.
			Map<String, List<DynamicObject>> yBudgetDetailMap = new HashMap<>();
			for (DynamicObject curProOutYBudgetCtrl : curProOutYBudgetCtrlList) {
				DynamicObjectCollection details = curProOutYBudgetCtrl.getDynamicObjectCollection("ybudgetctrldetail");
				if (details.isEmpty()) {
					continue;
				}
				for (DynamicObject detail : details) {
					DynamicObject budget = detail.getDynamicObject("budget");
					if (budget == null) {
						continue;
					}
					String budgetId = budget.getPkValue().toString();
					List<DynamicObject> yBudgetDetailList = yBudgetDetailMap.get(budgetId);
					if (yBudgetDetailList == null) {
						yBudgetDetailList = new ArrayList<>();
					}
					yBudgetDetailList.add(detail);
					yBudgetDetailMap.put(budgetId, yBudgetDetailList);
				}
			}
			BigDecimal sumOccupyAmt = BigDecimal.ZERO;
			BigDecimal sumUseAmt = BigDecimal.ZERO;
			DynamicObject project = totalBudgetCtrl.getDynamicObject("tproject");
			// project is the header project after any approval override. It drives the rate map,
			// and the result rows use its number.
			Map<String, Map<String, DynamicObject>> controlRateMap = BudgetControlHelper.getControlRateMap(project.getLong("id"));
			if (!yBudgetDetailMap.isEmpty()) {
				DynamicObjectCollection budgetCtrlDetails = totalBudgetCtrl.getDynamicObjectCollection("tbudgetctrldetail");
				DynamicObjectType entryDt = budgetCtrlDetails.getDynamicObjectType();
				Set<Map.Entry<String, List<DynamicObject>>> entries = yBudgetDetailMap.entrySet();
				for (Map.Entry<String, List<DynamicObject>> yBudgetDetail : entries) {
					List<DynamicObject> yBudgetDetailList = yBudgetDetail.getValue();
					if (yBudgetDetailList.isEmpty()) {
						continue;
					}
					DynamicObject budgetCtrlDetail = new DynamicObject(entryDt);
					// Budget and budget item come from the first grouped detail.
					budgetCtrlDetail.set("budget", yBudgetDetailList.get(0).getDynamicObject("budget"));
					budgetCtrlDetail.set("budgetitem", yBudgetDetailList.get(0).getDynamicObject("budgetitem"));
					budgetCtrlDetail.set("budgettype", BudgetSourceTypeEnum.OUT.getValue()); 
					budgetCtrlDetail.set("project", totalBudgetCtrl.getDynamicObject("tproject"));
					budgetCtrlDetail.set("currency", totalBudgetCtrl.getDynamicObject("tcurrency")); 
					budgetCtrlDetail.set("oricurrency", totalBudgetCtrl.getDynamicObject("toricurrency"));
					sumBudgetAmt = yBudgetDetailList.stream().map(o -> o.getBigDecimal("budgetamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
					budgetCtrlDetail.set("sumbudamt", sumBudgetAmt);
					budgetCtrlDetail.set("sumbudoriamt", sumBudgetAmt);
					budgetCtrlDetail.set("budgetamt", sumBudgetAmt);
					budgetCtrlDetail.set("budgetoriamt", sumBudgetAmt);
					BigDecimal detailPreOccupyAmt = BigDecimal.ZERO;
					BigDecimal detailOccupyAmt = BigDecimal.ZERO;
					BigDecimal detailPreUsageAmt = BigDecimal.ZERO;
					BigDecimal detailUsageAmt = BigDecimal.ZERO;
					String projectBudgetItemId = budgetCtrlDetail.getDynamicObject("budget").getPkValue().toString();					
					// Item sums use the project's OUT records whose probudget id equals the
					// grouped item id.
					if (!budgetExcMap.isEmpty()) {
						List<DynamicObject> budgetExcRecords = budgetExcMap.get(String.valueOf(yearBudgetProId));
						if (budgetExcRecords != null) {
							detailPreOccupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
									.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
									.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
									.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
									.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
									.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
							detailOccupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
									.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
									.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
									.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
									.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
									.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
							detailPreUsageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
									.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
									.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
									.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
									.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
									.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO); 
							detailUsageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
									.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
									.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.OUT.getValue(), o.getString("budgettype")))
									.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
									.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
									.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);								
							}
					}								
					budgetCtrlDetail.set("preoccupyamt", detailPreOccupyAmt);
					budgetCtrlDetail.set("occupyamt", detailOccupyAmt);
					budgetCtrlDetail.set("preoccupyusageamt", detailPreUsageAmt);
					budgetCtrlDetail.set("usageamt", detailUsageAmt);
					sumOccupyAmt = sumOccupyAmt.add(detailOccupyAmt);
					sumUseAmt = sumUseAmt.add(detailUsageAmt);
					DynamicObject projectBudgetItem = budgetCtrlDetail.getDynamicObject("budget");
					budgetParamMap = ProBudgetControlHelper.getProjectBudgetControlRate(controlRateMap, projectBudgetItem, false, project);
					BigDecimal budgetItemAmt = budgetCtrlDetail.getBigDecimal("budgetamt");
					BigDecimal remindRate = budgetParamMap.get("remindrate");
					budgetCtrlDetail.set("remindrate", remindRate);
					budgetCtrlDetail.set("remindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ? 
							budgetItemAmt.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) 
							: BigDecimal.ZERO);
					BigDecimal controlRate = budgetParamMap.get("controlrate");
					budgetCtrlDetail.set("controlrate", controlRate);
					budgetCtrlDetail.set("controlamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ? 
							budgetItemAmt.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) 
							: BigDecimal.ZERO);
					budgetCtrlDetails.add(budgetCtrlDetail);
				}			
			}
			// Same reconciliation as the bill-based builder: any mismatch adds an ERROR and drops
			// the row, and a match keeps the row with at most one SUCCESS per project number.
			// Unlike that builder, a row without details is kept when its header occupy and usage
			// are both zero.
			if (occupyAmt.compareTo(sumOccupyAmt) != 0) {
				ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
				vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
				vo.setBillNo(project.getString("number"));
				vo.setType(UpgradeTypeEnum.ERROR);
				vo.setMessage(ResManager.loadKDString("检测到项目总体预算控制明细表占用数据与项目总体预算控制表占用数据不相符，数据可能存在偏差，请排查。",
						"DataUpgradeHelper_10", "pmgt-pmbs-business", new Object[0]));
				resultList.add(vo);
			}
			if (usageAmt.compareTo(sumUseAmt) != 0) {
				ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
				vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
				vo.setBillNo(project.getString("number"));
				vo.setType(UpgradeTypeEnum.ERROR);					
				vo.setMessage(ResManager.loadKDString("检测到项目总体预算控制明细表使用数据与项目总体预算控制表使用数据不相符，数据可能存在偏差，请排查。",
						"DataUpgradeHelper_11", "pmgt-pmbs-business", new Object[0]));
				resultList.add(vo);
			}
			if (occupyAmt.compareTo(sumOccupyAmt) == 0 
					&& usageAmt.compareTo(sumUseAmt) == 0) {
				Optional<ExcelUtil.ExcelVo> first = resultList.stream().filter(o -> StringUtils.equals(o.getType(), UpgradeTypeEnum.SUCCESS.getName()))
						.filter(o -> StringUtils.equals(o.getBillNo(), project.getString("number"))).findFirst();
				if (!first.isPresent()) {
					ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
					vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
					vo.setBillNo(project.getString("number"));
					vo.setType(UpgradeTypeEnum.SUCCESS);					
					vo.setMessage(ResManager.loadKDString("预算数据升级成功。","DataUpgradeHelper_12", "pmgt-pmbs-business", new Object[0]));
					resultList.add(vo);
				}
				totalBudgetCtrlList.add(totalBudgetCtrl);
			}			
		}
		return totalBudgetCtrlList;
	}
	
	/**
	 * 根据年度预算控制单执行项目总体收入预算控制表数据处理
	 * @param proApprovals 批复项目
	 * @param yearBudgetProIds 年度预算项目Ids
	 * @param budgetExcMap 项目预算执行单Map
	 * @param yearBudgetCtrlList 年度预算控制单数据(已处理出来的)
	 * @param resultList 处理结果集	
	 */
	public static List<DynamicObject> doUpdateInTBudgetCtrlByYBudgetCtrl(DynamicObject[] proApprovals, Set<Long> yearBudgetProIds,
			Map<String, List<DynamicObject>> budgetExcMap, List<DynamicObject> yearBudgetCtrlList, List<ExcelUtil.ExcelVo> resultList) {
		// For each project id, aggregates the IN year rows into one IN total row and merges their
		// details by project budget item. Income rows take no rate lookup: rates are fixed at 100
		// and the remind and control amounts equal the budget.
		MainEntityType dt = EntityMetadataCache.getDataEntityType("pmas_totalbudgetctrl");
		List<DynamicObject> totalBudgetCtrlList = new ArrayList<>();
		for (Long yearBudgetProId : yearBudgetProIds) {
			List<DynamicObject> curProInYBudgetCtrlList = yearBudgetCtrlList.stream()
					.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), o.getString("ybudgettype")))
					.filter(o -> o.getDynamicObject("yproject").getPkValue() != null)
					.filter(o -> yearBudgetProId == Long.parseLong(o.getDynamicObject("yproject").getPkValue().toString()))
					.collect(Collectors.toList());
			if (curProInYBudgetCtrlList.isEmpty()) {
				continue;
			}
			DynamicObject totalBudgetCtrl = new DynamicObject(dt);
			totalBudgetCtrl.set("tbudgettype", BudgetSourceTypeEnum.IN.getValue());
			totalBudgetCtrl.set("tproject", curProInYBudgetCtrlList.get(0).getDynamicObject("yproject"));
			totalBudgetCtrl.set("tcurrency", curProInYBudgetCtrlList.get(0).getDynamicObject("ycurrency"));
			// When an approval is found, it supplies the approved amount here, and the project and
			// currency after the sums are set.
			DynamicObject proApproval = null;
			if (proApprovals.length > 0) {
				Optional<DynamicObject> first = Arrays.stream(proApprovals)
						.filter(o -> yearBudgetProId == Long.parseLong(o.getDynamicObject("pro").getPkValue().toString())).findFirst();
				if (first.isPresent()) {
					proApproval = first.get();
					totalBudgetCtrl.set("proappamt", proApproval.getBigDecimal("projcetbugamt"));
				}
			}
			BigDecimal sumBudgetAmt = curProInYBudgetCtrlList.stream().map(o -> o.getBigDecimal("ybudgetamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
			totalBudgetCtrl.set("tsumbudamt", sumBudgetAmt);
			totalBudgetCtrl.set("tbudgetamt", sumBudgetAmt);
			if (proApproval != null) {
				totalBudgetCtrl.set("tproject", proApproval.getDynamicObject("pro"));
				totalBudgetCtrl.set("tcurrency", proApproval.getDynamicObject("currencyfield"));
			}
			totalBudgetCtrl.set("toricurrency", totalBudgetCtrl.getDynamicObject("tcurrency"));
			totalBudgetCtrl.set("proapporiamt", totalBudgetCtrl.getBigDecimal("proappamt"));
			totalBudgetCtrl.set("tbudgetoriamt", sumBudgetAmt);
			totalBudgetCtrl.set("tsumbudoriamt", sumBudgetAmt);
			BigDecimal preOccupyAmt = BigDecimal.ZERO;
			BigDecimal occupyAmt = BigDecimal.ZERO;
			BigDecimal preOccupyUsageAmt = BigDecimal.ZERO;
			BigDecimal usageAmt = BigDecimal.ZERO;
			// Header sums over the project's IN records, using the four controltype and opaction
			// combinations.
			if (!budgetExcMap.isEmpty()) {
				List<DynamicObject> budgetExcRecords = budgetExcMap.get(String.valueOf(yearBudgetProId));
				if (budgetExcRecords != null) {
					preOccupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
							.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
							.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), o.getString("budgettype")))
							.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
					occupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
							.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
							.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), o.getString("budgettype")))
							.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
					preOccupyUsageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
							.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
							.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), o.getString("budgettype")))
							.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
					usageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
							.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
							.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), o.getString("budgettype")))
							.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
				}							
			}
			totalBudgetCtrl.set("tpreoccupyamt", preOccupyAmt);
			totalBudgetCtrl.set("toccupyamt", occupyAmt);
			totalBudgetCtrl.set("tpreoccupyusageamt", preOccupyUsageAmt);
			totalBudgetCtrl.set("tusageamt", usageAmt);
			// Example: a summed income budget of 900 gives rates of 100 and remind and control
			// amounts of 900.
			totalBudgetCtrl.set("tremindrate", BigDecimal.valueOf(100));
			totalBudgetCtrl.set("tcontrolrate", BigDecimal.valueOf(100));
			totalBudgetCtrl.set("tremindamt", totalBudgetCtrl.getBigDecimal("tbudgetamt"));
			totalBudgetCtrl.set("tcontrolamt", totalBudgetCtrl.getBigDecimal("tbudgetamt"));
			// Groups the IN year details of all years by project budget id, as for the expense
			// rows.
			Map<String, List<DynamicObject>> yBudgetDetailMap = new HashMap<>();
			for (DynamicObject curProOutYBudgetCtrl : curProInYBudgetCtrlList) {
				DynamicObjectCollection details = curProOutYBudgetCtrl.getDynamicObjectCollection("ybudgetctrldetail");
				if (details.isEmpty()) {
					continue;
				}
				for (DynamicObject detail : details) {
					DynamicObject budget = detail.getDynamicObject("budget");
					if (budget == null) {
						continue;
					}
					String budgetId = budget.getPkValue().toString();
					List<DynamicObject> yBudgetDetailList = yBudgetDetailMap.get(budgetId);
					if (yBudgetDetailList == null) {
						yBudgetDetailList = new ArrayList<>();
					}
					yBudgetDetailList.add(detail);
					yBudgetDetailMap.put(budgetId, yBudgetDetailList);
				}
			}
			BigDecimal sumOccupyAmt = BigDecimal.ZERO;
			BigDecimal sumUseAmt = BigDecimal.ZERO;
			if (!yBudgetDetailMap.isEmpty()) {
				DynamicObjectCollection budgetCtrlDetails = totalBudgetCtrl.getDynamicObjectCollection("tbudgetctrldetail");
				DynamicObjectType entryDt = budgetCtrlDetails.getDynamicObjectType();
				Set<Map.Entry<String, List<DynamicObject>>> entries = yBudgetDetailMap.entrySet();
				for (Map.Entry<String, List<DynamicObject>> yBudgetDetail : entries) {
					List<DynamicObject> yBudgetDetailList = yBudgetDetail.getValue();
					if (yBudgetDetailList.isEmpty()) {
						continue;
					}
					DynamicObject budgetCtrlDetail = new DynamicObject(entryDt);
					budgetCtrlDetail.set("budget", yBudgetDetailList.get(0).getDynamicObject("budget"));
					budgetCtrlDetail.set("budgetitem", yBudgetDetailList.get(0).getDynamicObject("budgetitem"));
					budgetCtrlDetail.set("budgettype", BudgetSourceTypeEnum.IN.getValue()); 
					budgetCtrlDetail.set("project", totalBudgetCtrl.getDynamicObject("tproject"));
					budgetCtrlDetail.set("currency", totalBudgetCtrl.getDynamicObject("tcurrency")); 
					budgetCtrlDetail.set("oricurrency", totalBudgetCtrl.getDynamicObject("toricurrency"));
					sumBudgetAmt = yBudgetDetailList.stream().map(o -> o.getBigDecimal("budgetamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
					budgetCtrlDetail.set("sumbudamt", sumBudgetAmt);
					budgetCtrlDetail.set("sumbudoriamt", sumBudgetAmt);
					budgetCtrlDetail.set("budgetamt", sumBudgetAmt);
					budgetCtrlDetail.set("budgetoriamt", sumBudgetAmt);
					BigDecimal detailPreOccupyAmt = BigDecimal.ZERO;
					BigDecimal detailOccupyAmt = BigDecimal.ZERO;
					BigDecimal detailPreUsageAmt = BigDecimal.ZERO;
					BigDecimal detailUsageAmt = BigDecimal.ZERO;
					String projectBudgetItemId = budgetCtrlDetail.getDynamicObject("budget").getPkValue().toString();					
					if (!budgetExcMap.isEmpty()) {
						List<DynamicObject> budgetExcRecords = budgetExcMap.get(String.valueOf(yearBudgetProId));
						if (budgetExcRecords != null) {
							detailPreOccupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
									.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
									.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), o.getString("budgettype")))
									.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
									.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
									.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
							detailOccupyAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.TAKEOPERATION.getValue(), o.getString("controltype")))
									.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
									.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), o.getString("budgettype")))
									.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
									.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
									.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
							detailPreUsageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
									.filter(o -> StringUtils.equals(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), o.getString("opaction")))
									.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), o.getString("budgettype")))
									.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
									.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
									.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
							detailUsageAmt = budgetExcRecords.stream().filter(o -> StringUtils.equals(BudgetControlTypeEnum.EXECOPERATION.getValue(), o.getString("controltype")))
									.filter(o -> StringUtils.equals(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), o.getString("opaction")))
									.filter(o -> StringUtils.equals(BudgetSourceTypeEnum.IN.getValue(), o.getString("budgettype")))
									.filter(o -> o.getDynamicObject("probudget").getPkValue() != null)
									.filter(o -> StringUtils.equals(projectBudgetItemId, o.getDynamicObject("probudget").getPkValue().toString()))
									.map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);								
							}
					}								
					budgetCtrlDetail.set("preoccupyamt", detailPreOccupyAmt);
					budgetCtrlDetail.set("occupyamt", detailOccupyAmt);
					budgetCtrlDetail.set("preoccupyusageamt", detailPreUsageAmt);
					budgetCtrlDetail.set("usageamt", detailUsageAmt);
					sumOccupyAmt = sumOccupyAmt.add(detailOccupyAmt);
					sumUseAmt = sumUseAmt.add(detailUsageAmt);
					BigDecimal budgetItemAmt = budgetCtrlDetail.getBigDecimal("budgetamt");
					// Each income detail uses a rate of 100, with amounts equal to its merged
					// budget.
					budgetCtrlDetail.set("remindrate", String.valueOf(100));
					budgetCtrlDetail.set("remindamt", budgetItemAmt);
					budgetCtrlDetail.set("controlrate", String.valueOf(100));
					budgetCtrlDetail.set("controlamt", budgetItemAmt);
					budgetCtrlDetails.add(budgetCtrlDetail);
				}			
			}
			// The header project, after the approval override, names the result rows.
			DynamicObject project = totalBudgetCtrl.getDynamicObject("tproject");
			// Reconciliation as in the expense builder: each mismatch adds an ERROR and drops the
			// row; otherwise the row is kept with at most one SUCCESS per project number.
			if (occupyAmt.compareTo(sumOccupyAmt) != 0) {
				ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
				vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
				vo.setBillNo(project.getString("number"));
				vo.setType(UpgradeTypeEnum.ERROR);
				vo.setMessage(ResManager.loadKDString("检测到项目总体预算控制明细表占用数据与项目总体预算控制表占用数据不相符，数据可能存在偏差，请排查。",
						"DataUpgradeHelper_10", "pmgt-pmbs-business", new Object[0]));
				resultList.add(vo);
			}
			if (usageAmt.compareTo(sumUseAmt) != 0) {
				ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
				vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
				vo.setBillNo(project.getString("number"));
				vo.setType(UpgradeTypeEnum.ERROR);					
				vo.setMessage(ResManager.loadKDString("检测到项目总体预算控制明细表使用数据与项目总体预算控制表使用数据不相符，数据可能存在偏差，请排查。",
						"DataUpgradeHelper_11", "pmgt-pmbs-business", new Object[0]));
				resultList.add(vo);
			}
			if (occupyAmt.compareTo(sumOccupyAmt) == 0 
					&& usageAmt.compareTo(sumUseAmt) == 0) {
				Optional<ExcelUtil.ExcelVo> first = resultList.stream().filter(o -> StringUtils.equals(o.getType(), UpgradeTypeEnum.SUCCESS.getName()))
						.filter(o -> StringUtils.equals(o.getBillNo(), project.getString("number"))).findFirst();
				if (!first.isPresent()) {
					ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
					vo.setBillType(project.getDataEntityType().getDisplayName().getLocaleValue());
					vo.setBillNo(project.getString("number"));
					vo.setType(UpgradeTypeEnum.SUCCESS);					
					vo.setMessage(ResManager.loadKDString("预算数据升级成功。","DataUpgradeHelper_12", "pmgt-pmbs-business", new Object[0]));
					resultList.add(vo);
				}
				totalBudgetCtrlList.add(totalBudgetCtrl);
			}
		}
		return totalBudgetCtrlList;
	}

	/**
	 * 查询出所有需要排除的项目(新业务已执行数据的项目)
	 * @return 需要排除的项目id集
	 */
	private static Set<Long> getAllNewProjectIds() {
		// Returns the union of project ids found in any total or year control row. The != 0
		// filters exclude rows with no project, and the null checks drop unresolved references.
		// Example: total rows for {1, 2} and year rows for {2, 3} give {1, 2, 3}.
		Set<Long> projectIds = new HashSet<>();
		QFilter qFilter = new QFilter("tproject", "!=", 0L);
		DynamicObject[] totalBudgetCtrl = BusinessDataServiceHelper.load("pmas_totalbudgetctrl", 
				"tproject", new QFilter[] { qFilter });
		if (totalBudgetCtrl.length > 0) {
			Set<Long> proIds = Arrays.stream(totalBudgetCtrl).filter(o -> o.getDynamicObject("tproject") != null)
					.map(o -> Long.parseLong(o.getDynamicObject("tproject").getPkValue().toString()))
					.collect(Collectors.toSet());
			if (!proIds.isEmpty()) {
				projectIds.addAll(proIds);
			}
		}
		qFilter = new QFilter("yproject", "!=", 0L);
		DynamicObject[] yearBudgetCtrl = BusinessDataServiceHelper.load("pmas_ybudgetctrl", 
				"yproject", new QFilter[] { qFilter });
		if (yearBudgetCtrl.length > 0) {
			Set<Long> proIds = Arrays.stream(yearBudgetCtrl).filter(o -> o.getDynamicObject("yproject") != null)
					.map(o -> Long.parseLong(o.getDynamicObject("yproject").getPkValue().toString()))
					.collect(Collectors.toSet());
			if (!proIds.isEmpty()) {
				projectIds.addAll(proIds);
			}
		}
		return projectIds;		
	}
	
	
	/**
	 * 成本项数据升级(数据处理)
	 * @param projectIds 项目id集
	 * @return 处理结果集
	 */
	public static List<ExcelUtil.ExcelVo> updateCostItemData(List<Long> projectIds) {
		// Runs the three cost-split updates in one new transaction: contract cost first, then
		// project cost split, then payment-apply split. Each update saves its own bills, and any
		// exception rolls back all three and is rethrown.
		List<ExcelUtil.ExcelVo> resultList = new ArrayList<>();
		//开启事务
		try (TXHandle h = TX.requiresNew()) {
			try {
				//处理合同成本拆分单
				List<ExcelUtil.ExcelVo> updateContractCost = updateContractCost(projectIds);
				//处理项目成本拆分单
				List<ExcelUtil.ExcelVo> updateProCostSplit = updateProCostSplit(projectIds);
				//处理付款申请单的成本拆分单
				List<ExcelUtil.ExcelVo> updatePayApplyCostSplit = updatePayApplyCostSplit(projectIds);
				// Results keep the order of the three updates.
				resultList.addAll(updateContractCost);
				resultList.addAll(updateProCostSplit);
				resultList.addAll(updatePayApplyCostSplit);
			} catch (final Exception ex) {
				// Rollback undoes the bills already saved by the earlier updates before the
				// exception propagates.
				h.markRollback();
				throw ex;
			}
		}
		return resultList;		
	}
	
	/**
	 * 处理付款申请单的成本拆分单
	 * @param projectIds 项目id集
	 * @return 处理结果集
	 */
	public static List<ExcelUtil.ExcelVo> updatePayApplyCostSplit(List<Long> projectIds) {
		// Fills empty cost items on the payment-apply cost splits of the given projects. Bills in
		// temp-save status are excluded; the rest are loaded in full and filtered in memory by
		// header project, so bills of other projects are loaded too.
		QFilter statusFilter = new QFilter("billstatus", "!=", StatusEnum.TEMPSAVE.getValue());
		DynamicObject[] pkList = BusinessDataServiceHelper.load("pmco_payapplycostsplit", "id", new QFilter[] {statusFilter});
		Object[] pkArray = Arrays.stream(pkList).map(dyn -> dyn.getLong("id")).toArray();
		// The second load, by primary keys, brings each full bill with its nested entries.
		DynamicObject[] payApplyCostSplitList = BusinessDataServiceHelper.load(pkArray, EntityMetadataCache.getDataEntityType("pmco_payapplycostsplit"));
		List<DynamicObject> selectedData = Arrays.stream(payApplyCostSplitList)
				.filter(dyn -> dyn.getDynamicObject("project") != null)
				.filter(dyn -> projectIds.contains(dyn.getDynamicObject("project").getLong("id")))
				.collect(Collectors.toList());
		List<ExcelUtil.ExcelVo> resultList = new ArrayList<>();
		for (DynamicObject data : selectedData) {
			DynamicObject costDimension = data.getDynamicObject("costdimension");
			DynamicObject project = data.getDynamicObject("project");
			// A bill without a cost dimension gets one ERROR and is left unchanged, since the
			// dimension is needed to pick the cost item.
			if (costDimension == null) {
				ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
				vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
				vo.setBillNo(data.getString("billno"));
				vo.setType(UpgradeTypeEnum.ERROR);
				vo.setMessage(ResManager.loadKDString("未设置成本维度，无法计算成本项。", "DataUpgradeHelper_0", 
						"pmgt-pmbs-business", new Object[0]));
				resultList.add(vo);				
				continue;
			}
			DynamicObjectCollection costDetails = data.getDynamicObjectCollection("costdetails");
			for (DynamicObject costDetail : costDetails) {
				DynamicObjectCollection details = costDetail.getDynamicObjectCollection("costsplitdetails");
				for (DynamicObject detail : details) {
					DynamicObject proBudget = detail.getDynamicObject("probudget");
					// A split detail with no project budget gets an ERROR and is skipped, while
					// the other details of the bill are still processed.
					if (proBudget == null) {
						ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
						vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
						vo.setBillNo(data.getString("billno"));
						vo.setType(UpgradeTypeEnum.ERROR);
						vo.setMessage(ResManager.loadKDString("成本分摊明细预算项存在空值，无法计算成本项。", "DataUpgradeHelper_1", 
								"pmgt-pmbs-business", new Object[0]));
						resultList.add(vo);
						continue;
					}
					DynamicObject costItem = detail.getDynamicObject("costitem");
					// Details that already have a cost item are kept as they are and add no result
					// row.
					if (costItem == null) {
						Map<String, Object> costItemByProbudget = getCostItemByProbudget(proBudget, project.getLong("id"), costDimension);			
						// When neither the project's checked mapping bill nor the budget item's
						// own cost items yield a match, an ERROR names the project and the budget
						// item.
						if (costItemByProbudget == null) {
							ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
							vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
							vo.setBillNo(data.getString("billno"));
							vo.setType(UpgradeTypeEnum.ERROR);
							vo.setMessage(String.format(ResManager.loadKDString("“%1$s”项目“%2$s”预算项无成本项映射信息，无法计算成本项。", 
									"DataUpgradeHelper_2", "pmgt-pmbs-business", new Object[0]), project.getString("name"), proBudget.getString("name")));
							resultList.add(vo);							
							continue;
						} else {
							DynamicObject costItemByMapping = (DynamicObject) costItemByProbudget.get(COST_ITEM);
							detail.set("costitem", costItemByMapping);
							// Only this bill type also gets subcostdimension, taken from the
							// chosen cost item's own cost dimension.
							detail.set("subcostdimension", costItemByMapping.getDynamicObject("costdimension"));
							Boolean oneToMany = (Boolean) costItemByProbudget.get(ONE_TO_MANY);
							ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
							vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
							vo.setBillNo(data.getString("billno"));
							// With several matching cost items, the first is set and a WARNING
							// asks for a manual check; a single match gives SUCCESS.
							if (oneToMany) {
								vo.setType(UpgradeTypeEnum.WARNING);
								vo.setMessage(String.format(ResManager.loadKDString("“%1$s”项目“%2$s”预算项有多个成本项映射信息，已预置“%3$s”成本项，请人工核查数据的正确性。", 
										"DataUpgradeHelper_3", "pmgt-pmbs-business", new Object[0]), project.getString("name"), 
										proBudget.getString("name"), costItemByMapping.getString("name")));
							} else {
								vo.setType(UpgradeTypeEnum.SUCCESS);
								vo.setMessage(String.format(ResManager.loadKDString("“%1$s”项目“%2$s”预算项已设置“%3$s”成本项。", 
										"DataUpgradeHelper_4", "pmgt-pmbs-business", new Object[0]), project.getString("name"), 
										proBudget.getString("name"), costItemByMapping.getString("name")));
							}
							resultList.add(vo);
						}
					}
				}
			}
			
		}
		// Every selected bill is saved, including bills with errors or no change, so the saved
		// values are the loaded values plus the filled cost items.
		SaveServiceHelper.save(selectedData.toArray(new DynamicObject[selectedData.size()]));
		return resultList;
	}

	/**
	 * 处理项目成本拆分单
	 * @param projectIds 项目id集
	 * @return 处理结果集
	 */
	public static List<ExcelUtil.ExcelVo> updateProCostSplit(List<Long> projectIds) {
		// Fills empty cost items on project cost splits, excluding temp-saved bills. A
		// multi-project bill is selected when any of its entry projects is in the list, and a
		// single-project bill when its header project is.
		QFilter statusFilter = new QFilter("billstatus", "!=", StatusEnum.TEMPSAVE.getValue());
		DynamicObject[] pkList = BusinessDataServiceHelper.load("pmco_procostsplit", "id", new QFilter[] {statusFilter});
		Object[] pkArray = Arrays.stream(pkList).map(dyn -> dyn.getLong("id")).toArray();
		DynamicObject[] proCostSplitList = BusinessDataServiceHelper.load(pkArray, EntityMetadataCache.getDataEntityType("pmco_procostsplit"));
		List<DynamicObject> selectedData = new ArrayList<>();
		for (DynamicObject costSplit : proCostSplitList) {
			boolean multiPro = costSplit.getBoolean("enablemultipro");
			if (multiPro) {
				DynamicObjectCollection splitEntry = costSplit.getDynamicObjectCollection("procostsplitentry");
				// One matching entry selects the whole bill, so the entries of other projects in
				// that bill are processed too.
				Optional<DynamicObject> optional = splitEntry.stream()
						.filter(dyn -> dyn.getDynamicObject("entryproject") != null)
						.filter(dyn -> projectIds.contains(dyn.getDynamicObject("entryproject").getLong("id")))
						.findFirst();
				if (optional.isPresent()) {
					selectedData.add(costSplit);
				}
			} else {
				DynamicObject splitProject = costSplit.getDynamicObject("project");
				if (splitProject != null && projectIds.contains(splitProject.getLong("id"))) {
					selectedData.add(costSplit);
				}
			}
		}		
		List<ExcelUtil.ExcelVo> resultList = new ArrayList<>();
		for (DynamicObject data : selectedData) {
			DynamicObject costDimension = data.getDynamicObject("costdimension");
			DynamicObject project = data.getDynamicObject("project");
			// A missing cost dimension gives one ERROR and leaves the bill unchanged.
			if (costDimension == null) {
				ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
				vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
				vo.setBillNo(data.getString("billno"));
				vo.setType(UpgradeTypeEnum.ERROR);
				vo.setMessage(ResManager.loadKDString("未设置成本维度，无法计算成本项。", "DataUpgradeHelper_0", 
						"pmgt-pmbs-business", new Object[0]));
				resultList.add(vo);				
				continue;
			}
			// Here the budget item and cost item sit directly on the split entries, one level
			// deep.
			DynamicObjectCollection details = data.getDynamicObjectCollection("procostsplitentry");
			for (DynamicObject detail : details) {
				DynamicObject proBudget = detail.getDynamicObject("budgetitem");
				// An entry with no budget item gets an ERROR and is skipped; the remaining entries
				// still go on.
				if (proBudget == null) {
					ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
					vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
					vo.setBillNo(data.getString("billno"));
					vo.setType(UpgradeTypeEnum.ERROR);
					vo.setMessage(ResManager.loadKDString("成本分摊明细预算项存在空值，无法计算成本项。", "DataUpgradeHelper_1", 
							"pmgt-pmbs-business", new Object[0]));
					resultList.add(vo);	
					continue;
				} 
				DynamicObject costItem = detail.getDynamicObject("costitem");
				if (costItem == null) {
					if (data.getDynamicObject("project") == null) {
						project = detail.getDynamicObject("entryproject");
					}
					if (project == null) {
						continue;
					}
					// The mapping is looked up against the header project of the bill, or the
					// entry project when the header has none. Entries with neither are skipped.
					Map<String, Object> costItemByProbudget = getCostItemByProbudget(proBudget, project.getLong("id"), costDimension);			
					if (costItemByProbudget == null) {
						ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
						vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
						vo.setBillNo(data.getString("billno"));
						vo.setType(UpgradeTypeEnum.ERROR);
						vo.setMessage(String.format(ResManager.loadKDString("“%1$s”项目“%2$s”预算项无成本项映射信息，无法计算成本项。", 
								"DataUpgradeHelper_2", "pmgt-pmbs-business", new Object[0]), project.getString("name"), proBudget.getString("name")));
						resultList.add(vo);							
						continue;
					} else {
						DynamicObject costItemByMapping = (DynamicObject) costItemByProbudget.get(COST_ITEM);
						// Unlike the payment-apply update, subcostdimension is not set here.
						detail.set("costitem", costItemByMapping);
						Boolean oneToMany = (Boolean) costItemByProbudget.get(ONE_TO_MANY);
						ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
						vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
						vo.setBillNo(data.getString("billno"));
						if (oneToMany) {
							vo.setType(UpgradeTypeEnum.WARNING);
							vo.setMessage(String.format(ResManager.loadKDString("“%1$s”项目“%2$s”预算项有多个成本项映射信息，已预置“%3$s”成本项，请人工核查数据的正确性。", 
									"DataUpgradeHelper_3", "pmgt-pmbs-business", new Object[0]), project.getString("name"), 
									proBudget.getString("name"), costItemByMapping.getString("name")));
						} else {
							vo.setType(UpgradeTypeEnum.SUCCESS);
							vo.setMessage(String.format(ResManager.loadKDString("“%1$s”项目“%2$s”预算项已设置“%3$s”成本项。", 
									"DataUpgradeHelper_4", "pmgt-pmbs-business", new Object[0]), project.getString("name"), 
									proBudget.getString("name"), costItemByMapping.getString("name")));
						}
						resultList.add(vo);
					}
				}
			}
		}
		// All selected bills are saved, as in the other updaters.
		SaveServiceHelper.save(selectedData.toArray(new DynamicObject[selectedData.size()]));
		return resultList;
	}

	/**
	 * 处理合同成本拆分单
	 * @param projectIds 项目id集
	 * @return 处理结果集
	 */
	public static List<ExcelUtil.ExcelVo> updateContractCost(List<Long> projectIds) {
		// Fills empty cost items on the contract cost splits of the given projects, selected by
		// header project after temp-saved bills are excluded.
		QFilter statusFilter = new QFilter("billstatus", "!=", StatusEnum.TEMPSAVE.getValue());
		DynamicObject[] pkList = BusinessDataServiceHelper.load("pmco_contractcost", "id", new QFilter[] {statusFilter});
		Object[] pkArray = Arrays.stream(pkList).map(dyn -> dyn.getLong("id")).toArray();
		DynamicObject[] contractCostList = BusinessDataServiceHelper.load(pkArray, EntityMetadataCache.getDataEntityType("pmco_contractcost"));
		List<DynamicObject> selectedData = Arrays.stream(contractCostList)
				.filter(dyn -> dyn.getDynamicObject("project") != null)
				.filter(dyn -> projectIds.contains(dyn.getDynamicObject("project").getLong("id")))
				.collect(Collectors.toList());
		List<ExcelUtil.ExcelVo> resultList = new ArrayList<>();
		for (DynamicObject data : selectedData) {
			DynamicObject costDimension = data.getDynamicObject("costdimension");
			DynamicObject project = data.getDynamicObject("project");
			if (costDimension == null) {
				ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
				vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
				vo.setBillNo(data.getString("billno"));
				vo.setType(UpgradeTypeEnum.ERROR);
				vo.setMessage(ResManager.loadKDString("未设置成本维度，无法计算成本项。", "DataUpgradeHelper_0", 
						"pmgt-pmbs-business", new Object[0]));
				resultList.add(vo);				
				continue;
			}
			// Details sit two levels deep: entryentity rows hold subentryentity rows that carry
			// the budget item and the cost item.
			DynamicObjectCollection costDetails = data.getDynamicObjectCollection("entryentity");
			for (DynamicObject costDetail : costDetails) {
				DynamicObjectCollection details = costDetail.getDynamicObjectCollection("subentryentity");
				for (DynamicObject detail : details) {
					DynamicObject proBudget = detail.getDynamicObject("budgetitem");
					if (proBudget == null) {
						ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
						vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
						vo.setBillNo(data.getString("billno"));
						vo.setType(UpgradeTypeEnum.ERROR);
						vo.setMessage(ResManager.loadKDString("成本分摊明细预算项存在空值，无法计算成本项。", "DataUpgradeHelper_1", 
								"pmgt-pmbs-business", new Object[0]));
						resultList.add(vo);
						continue;
					}
					DynamicObject costItem = detail.getDynamicObject("costitem");
					// The lookup uses the bill's header project, which is not null here because
					// the selection filter required it.
					if (costItem == null) {
						Map<String, Object> costItemByProbudget = getCostItemByProbudget(proBudget, project.getLong("id"), costDimension);			
						if (costItemByProbudget == null) {
							ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
							vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
							vo.setBillNo(data.getString("billno"));
							vo.setType(UpgradeTypeEnum.ERROR);
							vo.setMessage(String.format(ResManager.loadKDString("“%1$s”项目“%2$s”预算项无成本项映射信息，无法计算成本项。", 
									"DataUpgradeHelper_2", "pmgt-pmbs-business", new Object[0]), project.getString("name"), proBudget.getString("name")));
							resultList.add(vo);							
							continue;
						} else {
							DynamicObject costItemByMapping = (DynamicObject) costItemByProbudget.get(COST_ITEM);
							detail.set("costitem", costItemByMapping);
							Boolean oneToMany = (Boolean) costItemByProbudget.get(ONE_TO_MANY);
							ExcelUtil.ExcelVo vo = new ExcelUtil.ExcelVo();
							vo.setBillType(data.getDataEntityType().getDisplayName().getLocaleValue());
							vo.setBillNo(data.getString("billno"));
							if (oneToMany) {
								vo.setType(UpgradeTypeEnum.WARNING);
								vo.setMessage(String.format(ResManager.loadKDString("“%1$s”项目“%2$s”预算项有多个成本项映射信息，已预置“%3$s”成本项，请人工核查数据的正确性。", 
										"DataUpgradeHelper_3", "pmgt-pmbs-business", new Object[0]), project.getString("name"), 
										proBudget.getString("name"), costItemByMapping.getString("name")));
							} else {
								vo.setType(UpgradeTypeEnum.SUCCESS);
								vo.setMessage(String.format(ResManager.loadKDString("“%1$s”项目“%2$s”预算项已设置“%3$s”成本项。", 
										"DataUpgradeHelper_4", "pmgt-pmbs-business", new Object[0]), project.getString("name"), 
										proBudget.getString("name"), costItemByMapping.getString("name")));
							}
							resultList.add(vo);
						}
					}
				}
			}
			
		}
		// All selected bills are saved, whether or not a detail changed.
		SaveServiceHelper.save(selectedData.toArray(new DynamicObject[selectedData.size()]));
		return resultList;
	}
	
	/**
	 * 根据预算项获取成本项(项目自行维护的和预算项设置的成本项里获取)
	 * @param proBudget 项目的预算项对象
	 * @param projectId 项目id
	 * @param costDimension 成本维度
	 * @return 返回成本项、是否存在多个成本项
	 */
	public static Map<String, Object> getCostItemByProbudget(DynamicObject proBudget, Long projectId, DynamicObject costDimension) {
		// Looks for the cost item in two places: first the project's checked budget-to-cost
		// mapping bill, then the budget item's own cost items. Both places filter by the cost
		// dimension id. Returns null when neither yields an item; otherwise the map holds
		// COST_ITEM and ONE_TO_MANY.
		Map<String, Object> resultMap = new HashMap<>(16);
		boolean oneToMany = false;
		QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
		QFilter projectFilter = new QFilter("project", "=", projectId);
		// loadSingle returns one mapping bill for the project in checked status, or null when none
		// exists.
		DynamicObject proBudgetMapping = BusinessDataServiceHelper.loadSingle("pmco_budgetmapcost", new QFilter[] {statusFilter, projectFilter});
		if (proBudgetMapping != null) {
			DynamicObjectCollection details = proBudgetMapping.getDynamicObjectCollection("costsplitdetails");
			// Keeps only the mapping details in the requested cost dimension.
			details = details.stream()
					.filter(dyn -> dyn.getDynamicObject("costdimension") != null)
					.filter(dyn -> dyn.getDynamicObject("costdimension").getLong("id") == costDimension.getLong("id"))
					.collect(Collectors.toCollection(DynamicObjectCollection::new));
			for (DynamicObject detail : details) {
				DynamicObject budget = detail.getDynamicObject("probudget");
				DynamicObject costItem = detail.getDynamicObject("costitem");
				// The first detail for this budget that has a cost item wins; each later one only
				// sets oneToMany. Example: three matching details give the first detail's cost
				// item with ONE_TO_MANY true.
				if (proBudget.getLong("id") == budget.getLong("id") && costItem != null) {
					if (resultMap.containsKey(COST_ITEM)) {
						oneToMany = true;
						continue;
					} else {
						resultMap.put(COST_ITEM, costItem);
					}
				}
			}
		}
		// A mapping result ends the search, and the budget item fallback is not consulted.
		if (resultMap.containsKey(COST_ITEM)) {
			resultMap.put(ONE_TO_MANY, oneToMany);
			return resultMap;
		}
		// Fallback: the project budget is reloaded in full to read its budget item reference.
		proBudget = BusinessDataServiceHelper.loadSingle(proBudget.getPkValue(), "pmas_projectbudget");
		DynamicObject budgetItem = proBudget.getDynamicObject("budgetItem");
		// Without a budget item reference, no cost item can be found.
		if (budgetItem == null) {
			return null;
		}
		// The budget item is reloaded to get its cost item collection. Each entry's fbasedataid is
		// the cost item, and its costdimension.id is compared with the requested dimension.
		budgetItem = BusinessDataServiceHelper.loadSingle(budgetItem.getPkValue(), "pmbs_budgetitem");
		DynamicObjectCollection costitemList = budgetItem.getDynamicObjectCollection("costitem");
		costitemList = costitemList.stream()
				.filter(dyn -> dyn.getDynamicObject("fbasedataid").getLong("costdimension.id") == costDimension.getLong("id"))
				.collect(Collectors.toCollection(DynamicObjectCollection::new));
		if (!costitemList.isEmpty()) {
			// The first item of the requested dimension is used, and more than one sets
			// ONE_TO_MANY.
			resultMap.put(COST_ITEM, costitemList.get(0).getDynamicObject("fbasedataid"));
			if (costitemList.size() > 1) {
				resultMap.put(ONE_TO_MANY, true);
			} else {
				resultMap.put(ONE_TO_MANY, false);
			}
			return resultMap;
		}
		// No cost item exists in the requested dimension.
		return null;
		
	}
	
	
}
