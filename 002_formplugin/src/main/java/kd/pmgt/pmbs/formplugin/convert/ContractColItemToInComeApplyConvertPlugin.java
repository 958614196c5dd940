/*
 * Completes income-apply bills produced by converting contract collection items. For each target
 * bill it stamps today's date, the current user and the current period. It sets a header project
 * only when every entry with a contract shares one non-null project. A second pass reloads each
 * entry's income contract and fills settlement, receipt, invoice, fund plan, tax rate, customer
 * bank and budget split values. That pass reads the header org and project set by the first pass,
 * so the two loops must stay in this order.
 */
package kd.pmgt.pmbs.formplugin.convert;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.manage.MonthlyFundPlanEditService;
import kd.pmgt.pmbs.common.utils.EcPeriodUtils;
import kd.pmgt.pmbs.formplugin.AbstractPmbsConvertPlugin;

import org.apache.commons.lang3.StringUtils;

public class ContractColItemToInComeApplyConvertPlugin extends AbstractPmbsConvertPlugin {

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);
		ExtendedDataEntitySet extendedDataEntitySet = e.getTargetExtDataEntitySet();
		String tgtTypeName = this.getTgtMainType().getName();
		ExtendedDataEntity[] extendedDataEntities = extendedDataEntitySet.FindByEntityKey(tgtTypeName);
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			dataEntity.set("bizdate", new Date());
			DynamicObject person = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
			dataEntity.set("person", person);
			DynamicObject period = EcPeriodUtils.getCurrentPeriod();
			if (period != null) {
				dataEntity.set("period", period);
			}
			// 项目默认值
			DynamicObjectCollection contractInComeApplyEntries = dataEntity.getDynamicObjectCollection("entryentity");
			// onlyProject holds the first project seen, and the flag tracks agreement. Entries
			// with projects P1 and P1 keep the flag true and put P1 on the header. P1 and P2, or
			// any contract without a project, clear the flag. Entries with no contract are skipped
			// and do not affect either value.
			DynamicObject onlyProject = null;
			boolean isOnlyValidProject = true;
			for(DynamicObject contractInComeApplyEntry:contractInComeApplyEntries) {
				DynamicObject contract = contractInComeApplyEntry.getDynamicObject("entrycontract");
				if (contract == null) {
					continue;
				}
				DynamicObject tempProject = contract.getDynamicObject("project");
				if (tempProject == null) {
					isOnlyValidProject = false;
				} else if (onlyProject == null) {
					onlyProject = tempProject;
				} else if (!onlyProject.getPkValue().equals(tempProject.getPkValue())) {
					// 如果有一个明细行的单据项目不为空,并且与联用默认项目值不一致，那么联用行部项目赋值
					isOnlyValidProject = false;
				}
				// 明细行默认
				if (tempProject!=null) {
					contractInComeApplyEntry.set("contpro", tempProject);
				}
				
			}
			// If no entry has a contract, onlyProject stays null and the flag stays true, so the
			// header project is set to null.
			if (isOnlyValidProject) {
				dataEntity.set("project", onlyProject);
			}
			
			//单体分录行赋值
			DynamicObject org1 = (DynamicObject) dataEntity.get("org");
			DynamicObject project = (DynamicObject) dataEntity.get("project");
			for (DynamicObject contractInComeApplyEntry:contractInComeApplyEntries) {
				DynamicObject contract = contractInComeApplyEntry.getDynamicObject("entrycontract");
				if (contract == null) {
					continue;
				}
				// The entry's contract reference is replaced by a full load of pmct_incontract, so
				// the amounts below come from the stored contract.
				contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(),"pmct_incontract");
				contractInComeApplyEntry.set("totaloftaxamount", contract.get("totaloftaxamount"));
				// 累计结算
				BigDecimal totalSettleOfTaxAmount = contract.getBigDecimal("totalsettleoftaxamount");
				// 累计收款
				BigDecimal totalRealOfTaxAmount = contract.getBigDecimal("totalrealoftaxamount");
				contractInComeApplyEntry.set("totalsettleoftaxamount", totalSettleOfTaxAmount);
				contractInComeApplyEntry.set("totalrealoftaxamount", totalRealOfTaxAmount);

				// 累计未收款 = 累计结算-累计收款
				BigDecimal totalUnpaidOfTaxAmount = totalSettleOfTaxAmount.subtract(totalRealOfTaxAmount);
				contractInComeApplyEntry.set("totalunreceiptamount", totalUnpaidOfTaxAmount);
				
				// 赋值资金计划款,对应合同的计划款
				// 查找资金计划
				MonthlyFundPlanEditService monthlyFundPlanEditService = new MonthlyFundPlanEditService();
				BigDecimal amount=BigDecimal.ZERO;
				// The lookup uses the period, org and project taken from the header. amount stays
				// zero when there is no plan, or when the plan has no entry for this contract.
				DynamicObject fundPlanBill = monthlyFundPlanEditService.getPeriodFundPlanAmount(period, contract, org1, project);
				if (fundPlanBill != null) {
					DynamicObjectCollection entries = fundPlanBill.getDynamicObjectCollection("incontractplanentity");
					DynamicObject targetEntry=null;
					for(DynamicObject entry:entries) {
						// Entries are matched on the string form of the primary keys, and the
						// first plan entry for the contract wins.
						if (StringUtils.equals(contract.getPkValue().toString(), entry.getDynamicObject("incontract").getPkValue().toString())) {
							targetEntry	= entry;
							break;
						}
					}
					if (targetEntry != null) {
						amount = targetEntry.getBigDecimal("inperiodplanamt");
						contractInComeApplyEntry.set("fundplan", targetEntry);
					}
				}
				contractInComeApplyEntry.set("amount", amount);

				// 累计未开票
				if (!contract.getBoolean("ismulticontract")) {
					contractInComeApplyEntry.set("totaluninvoicetaxamount",//
							contract.getBigDecimal("totalinvoiceoftaxamount").subtract(totalRealOfTaxAmount));
					contractInComeApplyEntry.set("totalinvoiceoftaxamt", contract.getBigDecimal("totalinvoiceoftaxamount"));
				} else {
					QFilter filter = new QFilter("contract", "=", contract.getPkValue());
					filter.and(new QFilter("billstatus", "=", "C"));
					filter.and(new QFilter("isclaimed", "=", Boolean.TRUE));
					DynamicObject[] invoices = BusinessDataServiceHelper.load("pmct_outinvoice", "contract,contpartb,totaloftaxamount",
							new QFilter[] { filter });
					BigDecimal invoiceOftaxamount = BigDecimal.ZERO;
					if (invoices.length > 0) {
						for (DynamicObject invo : invoices) {
							invoiceOftaxamount = invoiceOftaxamount.add(invo.getBigDecimal("totaloftaxamount"));
						}
					}
					contractInComeApplyEntry.set("totaluninvoicetaxamount",//
							invoiceOftaxamount.subtract(totalRealOfTaxAmount));
					contractInComeApplyEntry.set("totalinvoiceoftaxamt", invoiceOftaxamount);
				}

				// 赋值税率，对应主合同的税率
				if (!contract.getBoolean("ismultirate")) {
					DynamicObject taxRate = contract.getDynamicObject("taxrate");
					if (taxRate != null)
						contractInComeApplyEntry.set("conttaxrate", taxRate.getBigDecimal("taxrate"));
				} else {
					contractInComeApplyEntry.set("conttaxrate", contract.getBigDecimal("avgtaxrate"));
				}
				// 本次申请金额(含税) = 累计结算-累计收款
				contractInComeApplyEntry.set("applyoftaxamount", totalSettleOfTaxAmount.subtract(totalRealOfTaxAmount));

				// 赋值银行信息，从合同甲方相关信息中取默认银行
				DynamicObject customer = contract.getDynamicObject("parta");
				if (customer != null) {
					String entity = customer.getDataEntityType().getName();
					// The customer is reloaded from cache under its own entity type so that its
					// bank entries can be read.
					customer = BusinessDataServiceHelper.loadSingleFromCache(customer.getPkValue(), entity);
					DynamicObjectCollection bankColls = customer.getDynamicObjectCollection("entry_bank");
					DynamicObject defaultBankAccountInfo = null;
					// Picks the last entry flagged isdefault_bank, falling back to the first entry
					// when none is flagged. With three entries and only the second flagged, the
					// second is chosen.
					for (int i = 0; i < bankColls.size(); i++) {
						if (i == 0 || bankColls.get(i).getBoolean("isdefault_bank")) {
							defaultBankAccountInfo = bankColls.get(i);
						}
					}
					if (defaultBankAccountInfo != null) {
						contractInComeApplyEntry.set("bankaccount", defaultBankAccountInfo.getString("bankaccount"));
						if (defaultBankAccountInfo.getDynamicObject("bank") != null)
							contractInComeApplyEntry.set("bankname",
									defaultBankAccountInfo.getDynamicObject("bank").getString("name"));
					}
				}
				// 收款预算维度和付款申请预算维度
				
				QFilter contractFilter =new QFilter("contract", "=", contract.getPkValue());
				// Budgets are narrowed to the header project only when the first pass set one.
				if(project!=null) {
					contractFilter.and(new QFilter("budgetitem.project", "=", project.getPkValue()));
				}
				DynamicObject[] contractBudgets = BusinessDataServiceHelper.load("pmbs_contractbudget", "id",
						new QFilter[] {contractFilter });
				DynamicObjectCollection payApplySplitEntry = contractInComeApplyEntry.getDynamicObjectCollection("inapplysplitentry");
				// Each matching contract budget is reloaded in full and appended as a new split
				// row, after whatever rows the entry already holds.
				for (DynamicObject contractBudget : contractBudgets) {

					contractBudget = BusinessDataServiceHelper.loadSingle(contractBudget.getPkValue(), "pmbs_contractbudget");
					DynamicObject payApplay = payApplySplitEntry.addNew();
					payApplay.set("budgetitem", contractBudget.getDynamicObject("budgetitem"));
					payApplay.set("contractamount", contractBudget.getBigDecimal("contractauditamtex"));
					payApplay.set("settledamount", contractBudget.getBigDecimal("settleauditamtex"));
					payApplay.set("appliedamount", contractBudget.getBigDecimal("payapplyauditamtex"));
					payApplay.set("incomecurrency", contractBudget.getDynamicObject("contractcurrency"));
				}
			}
		}
	}

}
