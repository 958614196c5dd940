/*
 * Completes payment-request bills produced by converting contract pay items. For each target bill,
 * a first pass sets each entry's project and fills the supplier's default bank details. The same
 * pass derives a header project when all entries with a contract share one, and date, user and
 * period are stamped after it. A second pass reloads each entry's out contract and fills settled,
 * paid, unpaid, fund plan, invoice, control rate, paid-to-date percentage, tax rate and budget
 * split values. It reads the header org and project, so it must run after the header project is
 * decided.
 */
package kd.pmgt.pmbs.formplugin.convert;

import java.math.BigDecimal;
import java.util.Arrays;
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
import kd.pmgt.pmbs.business.manage.MultiSettleAmtService;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.utils.EcPeriodUtils;
import kd.pmgt.pmbs.common.utils.contract.TotalSettleAndRealAmountUtils;
import kd.pmgt.pmbs.formplugin.AbstractPmbsConvertPlugin;

import org.apache.commons.lang3.StringUtils;

public class ContractPayItemToPayReqConvertPlugin extends AbstractPmbsConvertPlugin {

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);
		ExtendedDataEntitySet extendedDataEntitySet = e.getTargetExtDataEntitySet();
		String tgtTypeName = this.getTgtMainType().getName();
		ExtendedDataEntity[] extendedDataEntities = extendedDataEntitySet.FindByEntityKey(tgtTypeName);
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			dataEntity.getLong("id");
			DynamicObjectCollection contractPayInfoEntries = dataEntity.getDynamicObjectCollection("entryentity");
			// 项目默认值
			DynamicObject onlyProject = null;
			boolean isOnlyValidProject = true;
			for (DynamicObject contractPayInfoEntry : contractPayInfoEntries) {
				DynamicObject contract = contractPayInfoEntry.getDynamicObject("entrycontract");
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
				if (tempProject != null) {
					contractPayInfoEntry.set("contpro", tempProject);
				}
				DynamicObject supplier = contractPayInfoEntry.getDynamicObject("contpartb");
				// 赋值银行信息，从合同乙方相关信息中取默认收款银行
				if (supplier != null) {
					String entity = supplier.getDataEntityType().getName();
					supplier = BusinessDataServiceHelper.loadSingleFromCache(supplier.getPkValue(), entity);
					DynamicObjectCollection bankColls = supplier.getDynamicObjectCollection("entry_bank");
					DynamicObject defaultBankAccountInfo = null;
					// Chooses the last bank entry flagged isdefault_bank, otherwise the first
					// entry. With two flagged entries, the later one wins.
					for (int i = 0; i < bankColls.size(); i++) {
						if (i == 0 || bankColls.get(i).getBoolean("isdefault_bank")) {
							defaultBankAccountInfo = bankColls.get(i);
						}
					}
					if (defaultBankAccountInfo != null) {
						// Bank name and bebank are set only when the account has a bank. Account
						// number and account name are set either way.
						if (defaultBankAccountInfo.getDynamicObject("bank") != null) {
							contractPayInfoEntry.set("bankname",
									defaultBankAccountInfo.getDynamicObject("bank").getString("name"));
							contractPayInfoEntry.set("bebank",
									defaultBankAccountInfo.getDynamicObject("bank").getPkValue());
						}
						contractPayInfoEntry.set("bankaccount", defaultBankAccountInfo.getString("bankaccount"));
						contractPayInfoEntry.set("accountname",
								defaultBankAccountInfo.getLocaleString("accountname").getLocaleValue());
					}
				}
			}

			// With no contract entries the flag stays true and the header project is set to null.
			if (isOnlyValidProject) {
				dataEntity.set("project", onlyProject);
			}
			dataEntity.set("bizdate", new Date());
			DynamicObject person = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(),"bos_user");
			dataEntity.set("person", person);
			DynamicObject period = EcPeriodUtils.getCurrentPeriod();
			if (period != null) {
				dataEntity.set("period", period);
			}
			DynamicObject org1 = (DynamicObject) dataEntity.get("org");
			DynamicObject project = (DynamicObject) dataEntity.get("project");

			// 明细赋值
			for (DynamicObject contractPayInfoEntry : contractPayInfoEntries) {
				DynamicObject contract = contractPayInfoEntry.getDynamicObject("entrycontract");
				if (contract == null) {
					continue;
				}
				contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_outcontract");
				// The apply amount is read from the converted entry before any derived value is
				// written, and it feeds endpaymentrate below.
				BigDecimal applyOfTaxAmount = (BigDecimal) contractPayInfoEntry.get("applyoftaxamount");
				contractPayInfoEntry.set("totaloftaxamount", contract.get("totaloftaxamount"));
				
				BigDecimal totalSettleOfTaxAmount;
				BigDecimal totalRealOfTaxAmount;
				// For multi-part settlement with separatepay, the settled and paid totals come
				// from MultiSettleAmtService per org, project and contract. Otherwise, settled is
				// summed from checked settlement bills and paid is the contract's own total.
				boolean multiPartSettlement = contract.getBoolean("multipartsettlement");
				String multiPayType = contract.getString("multipaytype");
				// 是否开启多方结算，多方结算付款顺序是"独立付款",结算金额和付款金额从分包结算与付款金额中获取
				if (multiPartSettlement && StringUtils.equals(multiPayType, "separatepay")) {
					MultiSettleAmtService multiSettleAmtService = new MultiSettleAmtService();
					
					totalSettleOfTaxAmount = multiSettleAmtService.getMultiTotalSettleOfTaxAmt(org1, project, contract);
					totalRealOfTaxAmount = multiSettleAmtService.getMultiTotalPayOfTaxAmt(org1, project, contract);
				} else {
					// 结算金额,供应商 : 合同编码 : 结算状态(已审核）
					new TotalSettleAndRealAmountUtils();
					DynamicObject supplier = contractPayInfoEntry.getDynamicObject("contpartb");
					// With no supplier the filter uses 0, but the load is skipped and settled
					// becomes zero.
					QFilter supplierFilter = new QFilter("contpartb", "=", supplier == null ? 0L : supplier.getPkValue());
					QFilter contractFilter = new QFilter("contract", "=", contract.getPkValue());
					QFilter billStatusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
					supplierFilter.and(billStatusFilter).and(contractFilter);
					if (project != null) {
						QFilter projectFilter = new QFilter("project", "=", project.getPkValue());
						supplierFilter.and(projectFilter);
					}
					// Settlement bills must match supplier, contract and checked status, and also
					// the header project when one is set.
					DynamicObject[] contractSettleBills = supplier == null ? new DynamicObject[0] : BusinessDataServiceHelper.load("pmct_outcontract_settle", String.join(",", "id", "settleoftaxamount"), new QFilter[] { supplierFilter });
					// For example, two checked bills of 300 and 200 give 500, and no bills give
					// zero.
					totalSettleOfTaxAmount = Arrays.stream(contractSettleBills).map(bill -> bill.getBigDecimal("settleoftaxamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
					
					// 累计付款金额
					totalRealOfTaxAmount = contract.getBigDecimal("totalrealoftaxamount");
					
				}
				contractPayInfoEntry.set("totalsettleoftaxamount", totalSettleOfTaxAmount);
				// 累计已付款
				contractPayInfoEntry.set("totalrealoftaxamount", totalRealOfTaxAmount);

				// 累计未付款 = 累计结算-累计已付款
				BigDecimal totalSettleAndUnRealPayAmount = totalSettleOfTaxAmount.subtract(totalRealOfTaxAmount);
				contractPayInfoEntry.set("totalunpaidoftaxamount", totalSettleAndUnRealPayAmount);

				// 赋值资金计划款,对应合同的计划款
				// 查找资金计划
				MonthlyFundPlanEditService monthlyFundPlanEditService = new MonthlyFundPlanEditService();
				BigDecimal amount = BigDecimal.ZERO;
				// This follows the same plan lookup as above but over outcontractplanentity. Here
				// fundplan receives the matched entry's primary key, and amount stays zero when
				// nothing matches.
				DynamicObject fundPlanBill = monthlyFundPlanEditService.getPeriodFundPlanAmount(period, contract, org1, project);
				if (fundPlanBill != null) {
					DynamicObjectCollection entryEntity = fundPlanBill.getDynamicObjectCollection("outcontractplanentity");
					DynamicObject targetEntry = null;
					for (DynamicObject entry : entryEntity) {
						if (StringUtils.equals(contract.getPkValue().toString(), entry.getDynamicObject("outcontract").getPkValue().toString())) {
							targetEntry = entry;
							break;
						}
					}
					if (targetEntry != null) {
						amount = targetEntry.getBigDecimal("outperiodplanamt");
						contractPayInfoEntry.set("fundplan", targetEntry.getPkValue());
					}
				}
				contractPayInfoEntry.set("amount", amount);

				// 累计未开票
				if (!contract.getBoolean("ismulticontract")) {
					contractPayInfoEntry.set("totaluninvoicetaxamount",//
							contract.getBigDecimal("totalinvoiceoftaxamount").subtract(totalRealOfTaxAmount));
					contractPayInfoEntry.set("totalinvoiceoftaxamount", contract.getBigDecimal("totalinvoiceoftaxamount"));
				} else {
					QFilter filter = new QFilter("contract", "=", contract.getPkValue());
					filter.and(new QFilter("billstatus", "=", "C"));
					filter.and(new QFilter("isclaimed", "=", Boolean.TRUE));
					filter.and(new QFilter("contpartb", "=",contract.getDynamicObject("partb").getPkValue()));
					DynamicObject[] invoices=BusinessDataServiceHelper.load("pmct_ininvoice",	"contract,contpartb,totaloftaxamount",new QFilter[] { filter });
					BigDecimal invoiceOftaxamount = BigDecimal.ZERO;
					if (invoices.length > 0) {
						for (DynamicObject invo : invoices) {
							invoiceOftaxamount = invoiceOftaxamount.add(invo.getBigDecimal("totaloftaxamount"));
						}
					}
					contractPayInfoEntry.set("totaluninvoicetaxamount",//
							invoiceOftaxamount.subtract(totalRealOfTaxAmount));
					contractPayInfoEntry.set("totalinvoiceoftaxamount", invoiceOftaxamount);
				}
				
				//获取拨付控制比例
				contractPayInfoEntry.set("controlrate", contract.getBigDecimal("payrate"));
				
				// 拨付至本期完成百分比 ：（累计已付款+(当前页面)本次申请拨付金额）/累计结算金额*100%
				if(totalSettleOfTaxAmount.compareTo(BigDecimal.ZERO)!=0) {
					contractPayInfoEntry.set("endpaymentrate", totalRealOfTaxAmount.add(applyOfTaxAmount).divide(totalSettleOfTaxAmount,5, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100)));
				}
				// 赋值税率，对应主合同的税率
				if (!contract.getBoolean("ismultirate")) {
					DynamicObject taxRate = contract.getDynamicObject("taxrate");
					if (taxRate != null)
						contractPayInfoEntry.set("conttaxrate", taxRate.getBigDecimal("taxrate"));
				} else {
					contractPayInfoEntry.set("conttaxrate", contract.getBigDecimal("avgtaxrate"));
				}

				// 收款预算维度和付款申请预算维度
	
				QFilter contractFilter =new QFilter("contract", "=", contract.getPkValue());
				DynamicObject[] contractBudgets = BusinessDataServiceHelper.load("pmbs_contractbudget", "id",
						new QFilter[] { contractFilter });
				DynamicObjectCollection payApplySplitEntry = contractPayInfoEntry.getDynamicObjectCollection("payapplysplitentry");
				// seq numbers the new split rows from 1 in load order. Each budget is reloaded in
				// full, and its budget item goes into the row's bugdetitem field.
				int index=1;
				for (DynamicObject contractBudget : contractBudgets) {
					contractBudget = BusinessDataServiceHelper.loadSingle(contractBudget.getPkValue(), "pmbs_contractbudget");
					DynamicObject payApplay = payApplySplitEntry.addNew();
					payApplay.set("seq", index++);
					payApplay.set("bugdetitem", contractBudget.getDynamicObject("budgetitem"));
					payApplay.set("contractamount", contractBudget.getBigDecimal("contractauditamtex"));
					payApplay.set("settledamount", contractBudget.getBigDecimal("settleauditamtex"));
					payApplay.set("payedamount", contractBudget.getBigDecimal("payapplyauditamtex"));
				}
				
			}	
		}
	}
}
