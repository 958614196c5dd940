/*
 * Applies a business bill's budget register values to the project budget ledgers. The ledgers are
 * the project total-by-category row (pmas_totalbudgetctrl), the project budget-item summary
 * (pmas_tbudgetctrldetail) and, for execution, the yearly category and yearly item rows
 * (pmas_ybudgetctrl, pmas_ybudgetctrldetail). Each operation skips values or records whose project
 * is missing or fails the ProBudgetControlHelper checks, then loads the matching ledger row,
 * shifts pre-occupied, occupied, pre-occupied-usage or usage amounts, and saves it row by row.
 * Changes are journalled in pmas_budgetexerecord, either through logBudgetRecord, which first
 * expires opposing effective records via updateRecordIsEffectStatus, or as clones of earlier
 * records. occupyEffect, executeEffect, executeReturn and executeRelease read those effective
 * records back to decide what to move.
 */
package kd.pmgt.pmbs.business.budget;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmbs.common.budget.BudgetParam;
import kd.pmgt.pmbs.common.budget.BudgetRegValue;
import kd.pmgt.pmbs.common.enums.BudgetControlTargetEnum;
import kd.pmgt.pmbs.common.enums.BudgetControlTypeEnum;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;

/**
 * 项目成本预算额度变化服务
 */
public class ProjectBudgetUpdateServiceImpl implements ProjectBudgetUpdateService {

    /**
     * 预占占用
     *
     * @param budgetParam 业务参数
     */
    @Override
    public void occupyOccupy(BudgetParam budgetParam) {
        // Reserves budget: each qualifying register value adds its amount to the pre-occupied
        // fields that occupyEffect, occupyReturn and occupyRelease later move or undo. Values are
        // handled one at a time, so two values for the same project and budget type each reload,
        // raise and save the same ledger row, and the row ends up raised by their sum.
        List<BudgetRegValue> budgetRegValues = budgetParam.budgetRegValues;
        for(BudgetRegValue budgetRegValue : budgetRegValues){

            DynamicObject project = budgetRegValue.getProjectValue();
            // A value with no project changes no ledger and leaves no history record, because the
            // skip comes before logging.
            if(project == null){
                continue;
            }
            //过滤不是项目成本控制的项目
            boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
            if(!isProCostControl){
                continue;
            }
            //过滤预算控制类型为无需预算控制的项目
            boolean budgetCtrl = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.valueOf(project.getPkValue().toString()));
            // Long.valueOf needs the project primary key to be numeric text, otherwise it throws
            // NumberFormatException and the whole call stops at this value.
            if(!budgetCtrl){
                continue;
            }
            // The budget type value together with the project selects exactly one category ledger
            // row through the filter below.
            String budgetType = budgetRegValue.getBudgetTypeValue().getValue();
            BigDecimal amount = budgetRegValue.getAmountValue();
            //更新项目总预算分类控制表
            QFilter filter = new QFilter("tproject","=",project.getPkValue()).and("tbudgettype","=",budgetType);
            DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl",new QFilter[]{filter});
            // When no category row exists for this project and budget type, only that row is
            // skipped; the item summary and the history record are still processed.
            if(totalBudgetCtrl != null){
                //项目总预算分类预算台账中的预占金额 加 该操作对应的金额
                BigDecimal preOccupyAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyamt");
                // Example: tpreoccupyamt 1000 and amount 250 give 1250; a negative amount would
                // lower the reservation instead.
                BigDecimal newPreOccupyAmt = preOccupyAmt.add(amount);
                totalBudgetCtrl.set("tpreoccupyamt", newPreOccupyAmt);
                SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
            }
            //若业务单据记录了预算科目，更新项目预算科目汇总信息表
            DynamicObject budget = budgetRegValue.getBudgetValue();
            // The item summary row is touched only when the value names a budget item; otherwise
            // the category ledger alone carries the reservation.
            if(budget != null){
                filter = new QFilter("project","=",project.getPkValue())
                        .and("budgettype","=",budgetType)
                        .and("budget","=",budget.getPkValue());
                DynamicObject totalBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail",new QFilter[]{filter});
                if(totalBudgetCtrlDetail != null){
                    //预占金额 加 该操作对应的金额
                    BigDecimal sumPreOccupyAmt = totalBudgetCtrlDetail.getBigDecimal("preoccupyamt");
                    BigDecimal newSumPreOccupyAmt = sumPreOccupyAmt.add(amount);
                    totalBudgetCtrlDetail.set("preoccupyamt", newSumPreOccupyAmt);

                    // Saved separately from the category row, so each ledger update is its own
                    // save call.
                    SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrlDetail});
                }
            }
            //记录预算更新历史记录
            logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.TAKEOPERATION);
        }
    }

    /**
     *  根据预提生效放大撤回的操作原值
     * @param budgetParam
     */
    @Override
    public void occupyEffect(BudgetParam budgetParam) {
        // Converts reservations into occupation in two passes over the same values. The first pass
        // totals this call's amounts per project and per budget item. The second pass compares
        // those totals with what the bill reserved earlier (getLastOpAmount) to decide how much to
        // release from pre-occupied. Each value's own amount is added to occupied in that pass.
        List<BudgetRegValue> budgetRegValues = budgetParam.budgetRegValues;
        // The bill's primary key as text matches the billid stored on history records by
        // logBudgetRecord, which is how earlier take records are found.
        String billId = budgetParam.bill.getPkValue().toString();
        String controlTarget = budgetParam.regBillInfo.getString("controltarget");
        // The resolved target is passed to getLastOpAmount, where BUDGETOCCUPYANDUSE narrows the
        // lookup to TAKEOPERATION records.
        BudgetControlTargetEnum controlTargetEnum = BudgetControlTargetEnum.getEnumByValue(controlTarget);
        //项目项目维度计算本次金额
        Map<String,BigDecimal> proTotalAmtMap = new HashMap<>(16);
        //预算科目维度计算本次金额
        Map<String,BigDecimal> budgetTotalAmtMap = new HashMap<>(16);
        // The first pass applies the same skips as the second pass, so the totals cover exactly
        // the values whose ledgers are changed below.
        for(BudgetRegValue budgetRegValue : budgetRegValues){
            DynamicObject project = budgetRegValue.getProjectValue();
            if(project == null){
                continue;
            }
            //过滤不是项目成本控制的项目
            boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
            if(!isProCostControl){
                continue;
            }
            //过滤预算控制类型为无需预算控制的项目
            boolean budgetCtrl = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.valueOf(project.getPkValue().toString()));
            if(!budgetCtrl){
                continue;
            }
            BigDecimal amount = budgetRegValue.getAmountValue();
            // Running total per project key. Example: two values of 300 and 200 for one project
            // leave 500 in proTotalAmtMap.
            BigDecimal proTotalAmt = proTotalAmtMap.get(project.getPkValue().toString());
            if(proTotalAmt == null){
                proTotalAmt = BigDecimal.ZERO;
            }
            proTotalAmtMap.put(project.getPkValue().toString(),proTotalAmt.add(amount));
            //若业务单据记录了预算科目
            DynamicObject budget = budgetRegValue.getBudgetValue();
            if(budget != null){
                // This total is keyed by the budget item's primary key alone, without project or
                // budget type.
                BigDecimal budgetTotalAmt = budgetTotalAmtMap.get(budget.getPkValue().toString());
                if(budgetTotalAmt == null){
                    budgetTotalAmt = BigDecimal.ZERO;
                }
                budgetTotalAmtMap.put(budget.getPkValue().toString(),budgetTotalAmt.add(amount));
            }
        }

        //项目维度本次预算影响放大预占总金额
        Map<String,BigDecimal> proPreOccupyAmtMap = new HashMap<>(16);
        //预算科目维度本次预算影响放大预占总金额
        Map<String,BigDecimal> budgetPreOccupyAmtMap = new HashMap<>(16);
        // The second pass updates the ledgers. The bill's take records stay effective throughout,
        // because logBudgetRecord with EXEC_OPERATION expires only RETURN_OPERATION records. So
        // getLastOpAmount gives the same result for every value of a project.
        for(BudgetRegValue budgetRegValue : budgetRegValues){
            DynamicObject project = budgetRegValue.getProjectValue();
            if(project == null){
                continue;
            }
            //过滤不是项目成本控制的项目
            boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
            if(!isProCostControl){
                continue;
            }
            //过滤预算控制类型为无需预算控制的项目
            boolean budgetCtrl = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.valueOf(project.getPkValue().toString()));
            if(!budgetCtrl){
                continue;
            }
            String budgetType = budgetRegValue.getBudgetTypeValue().getValue();
            BigDecimal amount = budgetRegValue.getAmountValue();
            //更新项目总预算分类控制表
            QFilter filter = new QFilter("tproject","=",project.getPkValue()).and("tbudgettype","=",budgetType);
            DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl",new QFilter[]{filter});
            if(totalBudgetCtrl != null){
                //项目总预算分类预算台账中的预占金额 减去 该操作对应的金额
                BigDecimal preOccupyAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyamt");
                BigDecimal newPreOccupyAmount = preOccupyAmt;
                // Defaults to zero when the project has no total, so a missing entry compares as
                // zero against the earlier amount.
                BigDecimal proTotalAmt = proTotalAmtMap.get(project.getPkValue().toString()) == null ? BigDecimal.ZERO : proTotalAmtMap.get(project.getPkValue().toString());
                // The earlier amount is summed over this project's effective take records of the
                // bill.
                BigDecimal lastOpAmount = getLastOpAmount(billId, project, null, controlTargetEnum.getValue());
                // Equal totals release each value's own amount, so the releases add up to the
                // earlier reservation. Different totals release the whole earlier amount once, on
                // the first value of the project, which proPreOccupyAmtMap records. Example:
                // tpreoccupyamt 1000, earlier 600, now 300 plus 200: the first value sets 400 and
                // the second leaves the reloaded 400 unchanged.
                if(lastOpAmount.compareTo(proTotalAmt) != 0){
                    // The map key is the project alone, so the one-time release happens on the
                    // first budget-type row met for that project.
                    BigDecimal proPreOccupyAmt = proPreOccupyAmtMap.get(project.getPkValue().toString());
                    if(proPreOccupyAmt == null){
                        newPreOccupyAmount = preOccupyAmt.subtract(lastOpAmount);
                        proPreOccupyAmtMap.put(project.getPkValue().toString(),newPreOccupyAmount);
                    }
                }else{
                    newPreOccupyAmount = preOccupyAmt.subtract(amount);
                }
                totalBudgetCtrl.set("tpreoccupyamt",newPreOccupyAmount);

                //项目总预算分类预算台账中的占用金额 加 该操作对应的金额
                BigDecimal occupyAmt = totalBudgetCtrl.getBigDecimal("toccupyamt");
                // Occupied grows by this value's own amount whichever release branch ran above, so
                // occupied ends at this call's total even when the reservation differed.
                BigDecimal newOccupyAmt = occupyAmt.add(amount);
                totalBudgetCtrl.set("toccupyamt",newOccupyAmt);
                SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
            }
            //若业务单据记录了预算科目，更新项目预算科目汇总信息表
            DynamicObject budget = budgetRegValue.getBudgetValue();
            if(budget != null){
                filter = new QFilter("project","=",project.getPkValue())
                        .and("budgettype","=",budgetType)
                        .and("budget","=",budget.getPkValue());
                DynamicObject totalBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail",new QFilter[]{filter});
                if(totalBudgetCtrlDetail != null){
                    //预占金额 减去 该操作对应的金额
                    BigDecimal sumPreOccupyAmt = totalBudgetCtrlDetail.getBigDecimal("preoccupyamt");

                    BigDecimal newSumPreOccupyAmt = sumPreOccupyAmt;
                    BigDecimal budgetTotalAmt = budgetTotalAmtMap.get(budget.getPkValue().toString()) == null ? BigDecimal.ZERO :
                            budgetTotalAmtMap.get(budget.getPkValue().toString());
                    // Passing the budget item narrows the earlier amount to take records of this
                    // project and item.
                    BigDecimal lastOpAmount = getLastOpAmount(billId, project, budget, controlTargetEnum.getValue());
                    // Same release rule as the category row, tracked per budget item in
                    // budgetPreOccupyAmtMap. Example: earlier 600 on the item and 500 now: the
                    // first value subtracts 600 and later values of the item subtract nothing.
                    if(lastOpAmount.compareTo(budgetTotalAmt) != 0){
                        BigDecimal budgetPreOccupyAmt = budgetPreOccupyAmtMap.get(budget.getPkValue().toString());
                        if(budgetPreOccupyAmt == null){
                            newSumPreOccupyAmt = sumPreOccupyAmt.subtract(lastOpAmount);
                            budgetPreOccupyAmtMap.put(budget.getPkValue().toString(),newSumPreOccupyAmt);
                        }
                    }else{
                        newSumPreOccupyAmt = sumPreOccupyAmt.subtract(amount);
                    }
                    totalBudgetCtrlDetail.set("preoccupyamt", newSumPreOccupyAmt);

                    // The item's occupied amount also rises by the value's own amount regardless
                    // of the release branch.
                    BigDecimal sumOccupyAmt = totalBudgetCtrlDetail.getBigDecimal("occupyamt");
                    BigDecimal newSumOccupyAmt = sumOccupyAmt.add(amount);
                    totalBudgetCtrlDetail.set("occupyamt", newSumOccupyAmt);

                    SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrlDetail});
                }
            }
            //记录预算更新历史记录
            logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.EXEC_OPERATION, BudgetControlTypeEnum.TAKEOPERATION);
        }
    }

    /**
     * 根据预提撤回原值
     * @param budgetParam 业务参数
     */
    @Override
    public void occupyReturn(BudgetParam budgetParam) {
        // Reverses an occupation value by value: pre-occupied rises and occupied falls by the same
        // amount, with no totals and no lookup of earlier records. The ledgers return to their
        // earlier state only when the amounts passed equal those applied by occupyEffect.
        List<BudgetRegValue> budgetRegValues = budgetParam.budgetRegValues;
        for (BudgetRegValue budgetRegValue : budgetRegValues) {
            DynamicObject project = budgetRegValue.getProjectValue();
            if(project == null){
                continue;
            }
            //过滤不是项目成本控制的项目
            boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
            if(!isProCostControl){
                continue;
            }
            //过滤预算控制类型为无需预算控制的项目
            boolean budgetCtrl = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.valueOf(project.getPkValue().toString()));
            if(!budgetCtrl){
                continue;
            }
            String budgetType = budgetRegValue.getBudgetTypeValue().getValue();
            // The amount is used as passed; nothing here compares it with what was occupied
            // before.
            BigDecimal amount = budgetRegValue.getAmountValue();
            //更新项目总预算分类控制表
            QFilter filter = new QFilter("tproject","=",project.getPkValue()).and("tbudgettype","=",budgetType);
            DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl",new QFilter[]{filter});
            if(totalBudgetCtrl != null){
                //项目总预算分类预算台账中的预占金额 加上该操作对应的金额  占用金额减掉该操作对应的金额
                BigDecimal preOccupyAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyamt");
                // Example: tpreoccupyamt 400, toccupyamt 500 and amount 500 give 900 pre-occupied
                // and 0 occupied.
                BigDecimal newPreOccupyAmount = preOccupyAmt.add(amount);
                totalBudgetCtrl.set("tpreoccupyamt",newPreOccupyAmount);

                BigDecimal occupyAmt = totalBudgetCtrl.getBigDecimal("toccupyamt");
                BigDecimal newOccupyAmt = occupyAmt.subtract(amount);
                totalBudgetCtrl.set("toccupyamt",newOccupyAmt);

                SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
            }
            //若业务单据记录了预算科目，更新项目预算科目汇总信息表
            DynamicObject budget = budgetRegValue.getBudgetValue();
            if(budget != null){
                filter = new QFilter("project","=",project.getPkValue())
                        .and("budgettype","=",budgetType)
                        .and("budget","=",budget.getPkValue());
                DynamicObject totalBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail",new QFilter[]{filter});
                if(totalBudgetCtrlDetail != null){
                    //预占金额加该操作对应的金额，占用金额减去该操作对应的金额
                    BigDecimal sumPreOccupyAmt = totalBudgetCtrlDetail.getBigDecimal("preoccupyamt");
                    // The item summary gets the mirror adjustment, so its preoccupyamt plus
                    // occupyamt stays the same as before this value.
                    BigDecimal newSumPreOccupyAmt = sumPreOccupyAmt.add(amount);
                    totalBudgetCtrlDetail.set("preoccupyamt", newSumPreOccupyAmt);

                    BigDecimal sumOccupyAmt = totalBudgetCtrlDetail.getBigDecimal("occupyamt");
                    BigDecimal newSumOccupyAmt = sumOccupyAmt.subtract(amount);
                    totalBudgetCtrlDetail.set("occupyamt", newSumOccupyAmt);

                    SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrlDetail});
                }
            }
            //记录预算更新历史记录
            logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.RETURN_OPERATION, BudgetControlTypeEnum.TAKEOPERATION);
        }
    }

    /**
     * 根据预提清零删除原值
     *
     * @param budgetParam 业务参数
     */
    @Override
    public void occupyRelease(BudgetParam budgetParam) {

        // Drops a reservation: pre-occupied falls by each value's amount in the category ledger
        // and, if an item is given, in the item summary; occupied is not touched. The
        // CLEAR_OPERATION history written per value expires the bill's effective TAKE_OPERATION
        // records. A later getLastOpAmount for this bill then no longer counts them.
        List<BudgetRegValue> budgetRegValues = budgetParam.budgetRegValues;
        for(BudgetRegValue budgetRegValue : budgetRegValues){
            DynamicObject project = budgetRegValue.getProjectValue();
            if(project == null){
                continue;
            }
            //过滤不是项目成本控制的项目
            boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
            if(!isProCostControl){
                continue;
            }
            //过滤预算控制类型为无需预算控制的项目
            boolean budgetCtrl = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.valueOf(project.getPkValue().toString()));
            if(!budgetCtrl){
                continue;
            }
            String budgetType = budgetRegValue.getBudgetTypeValue().getValue();
            BigDecimal amount = budgetRegValue.getAmountValue();
            //更新项目总预算分类预算台账
            QFilter filter = new QFilter("tproject","=",project.getPkValue()).and("tbudgettype","=",budgetType);
            DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl",new QFilter[]{filter});
            if(totalBudgetCtrl != null){
                //项目总预算分类预算台账中的预占金额 减去 该操作对应的金额
                BigDecimal preOccupyAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyamt");
                // Example: tpreoccupyamt 900 and amount 900 give 0; nothing stops the result from
                // going below zero.
                BigDecimal newPreOccupyAmt = preOccupyAmt.subtract(amount);
                totalBudgetCtrl.set("tpreoccupyamt",newPreOccupyAmt);
                SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
            }
            //更新项目预算科目汇总信息表
            DynamicObject budget = budgetRegValue.getBudgetValue();
            if(budget != null){
                filter = new QFilter("project","=",project.getPkValue())
                        .and("budgettype","=",budgetType)
                        .and("budget","=",budget.getPkValue());
                DynamicObject totalBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail",new QFilter[]{filter});
                if(totalBudgetCtrlDetail != null){
                    //项目预算科目汇总信息中的预占金额 减去 该操作对应的金额
                    BigDecimal sumPreOccupyAmt = totalBudgetCtrlDetail.getBigDecimal("preoccupyamt");
                    // Same subtraction at item level, so the category and item reservations fall
                    // together.
                    BigDecimal newSumPreOccupyAmt = sumPreOccupyAmt.subtract(amount);
                    totalBudgetCtrlDetail.set("preoccupyamt", newSumPreOccupyAmt);
                    SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrlDetail});
                }
            }
            //记录预算更新历史记录
            logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.CLEAR_OPERATION, BudgetControlTypeEnum.TAKEOPERATION);

        }
    }

    /**
     * 执行扣减
     *
     * @param budgetParam 业务参数
     */
    @Override
    public void executeOccupy(BudgetParam budgetParam) {
        // Reserves usage for execution. The category ledger's tpreoccupyusageamt rises by the
        // amount, then the yearly rows are charged according to getProjectBudgetControlType.
        // CTRL_SUMYEARBUDGET draws on last year's remaining balance first and the current year for
        // the rest. CTRL_YEARBUDGET charges the current year only. Other types only write history.
        // Without a budget item the yearly category row is charged; with one, both yearly item and
        // yearly category rows.
        List<BudgetRegValue> budgetRegValues = budgetParam.budgetRegValues;
        for(BudgetRegValue budgetRegValue : budgetRegValues){
            DynamicObject project = budgetRegValue.getProjectValue();
            if(project == null){
                continue;
            }
            //过滤不是项目成本控制的项目
            boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
            if(!isProCostControl){
                continue;
            }
            //过滤预算控制类型为无需预算控制的项目
            boolean budgetCtrl = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.valueOf(project.getPkValue().toString()));
            if(!budgetCtrl){
                continue;
            }

            String budgetType = budgetRegValue.getBudgetTypeValue().getValue();
            BigDecimal amount = budgetRegValue.getAmountValue();
            // A value without a business date is skipped here, after the project checks, with no
            // ledger change and no history. Its year decides which yearly rows are charged.
            Date bizDate = budgetRegValue.getBizDateValue();
            if(bizDate == null){
                continue;
            }
            Instant instant = bizDate.toInstant();
            //业务年度及上一年度
            ZonedDateTime zonedDateTime = instant.atZone(ZoneId.systemDefault());
            int year = zonedDateTime.getYear();
            // Example: a business date in 2024 charges the 2024 yearly rows and looks at the 2023
            // rows for the carried-over balance.
            int lastYear = year - 1;
            //更新项目总预算分类控制表
            QFilter filter = new QFilter("tproject","=",project.getPkValue()).and("tbudgettype","=",budgetType);
            DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl",new QFilter[]{filter});
            if(totalBudgetCtrl != null){
                //项目总预算分类预算台账 预占使用金额 加该操作对应的金额
                BigDecimal preOccupyUsageAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyusageamt");
                BigDecimal newPreOccupyUsageAmt = preOccupyUsageAmt.add(amount);
                totalBudgetCtrl.set("tpreoccupyusageamt",newPreOccupyUsageAmt);
                // The category ledger is saved before any yearly work, so its usage reservation
                // holds even when no yearly row exists.
                SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
            }

            ProBudgetCtrlEnums proBudgetCtrl = ProBudgetControlHelper.getProjectBudgetControlType(project);

            DynamicObject budget = budgetRegValue.getBudgetValue();
            if(budget == null){
                // The current-year category row is loaded before the control-type branches so
                // every branch can change it and a single save below persists it.
                filter = new QFilter("yproject","=",project.getPkValue()).and("ybudgettype","=",budgetType).and("YEAR(yyear)","=",year);
                DynamicObject yearBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl",new QFilter[]{filter});

                if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue()) ){

                    //先占用上年度年度预算的剩余额度
                    zonedDateTime = zonedDateTime.minusYears(1);
                    // zonedDateTime was moved back one year just above; that shifted date becomes
                    // the business date of the history record for the part charged to last year.
                    filter = new QFilter("yproject","=",project.getPkValue()).and("ybudgettype","=",budgetType).and("YEAR(yyear)","=",lastYear);
                    DynamicObject lastYearBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl",new QFilter[]{filter});
                    if(lastYearBudgetCtrl != null){
                        //上年度年度预算金额 减去 上年度年度预算预占使用金额 减去上年度年度预算使用金额
                        BigDecimal lastYearBudgetAmt = lastYearBudgetCtrl.getBigDecimal("ybudgetamt");
                        BigDecimal lastYearPreUsageAmt = lastYearBudgetCtrl.getBigDecimal("ypreoccupyusageamt");
                        BigDecimal lastYearUsageAmt = lastYearBudgetCtrl.getBigDecimal("yusageamt");
                        // Remaining balance = budget − pre-occupied usage − usage. Example: 1000 −
                        // 300 − 200 = 500.
                        BigDecimal lastYearAvailableBalance = lastYearBudgetAmt.subtract(lastYearPreUsageAmt).subtract(lastYearUsageAmt);
                        // Strictly greater: with balance 500, an amount of 400 goes wholly to last
                        // year, while 500 falls to the split branch with a zero current-year part.
                        if(lastYearAvailableBalance.compareTo(amount) > 0){
                            //上年度预算预占使用金额加这笔金额
                            lastYearBudgetCtrl.set("ypreoccupyusageamt",lastYearPreUsageAmt.add(amount));
                            //记录预算更新历史记录，本期金额等于报量金额
                            budgetRegValue.setBizDateValue(Date.from(zonedDateTime.toInstant()));
                            logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                        }else{
                            // Only a positive balance is consumed; a zero or negative balance
                            // leaves last year's row unchanged and logs nothing for it.
                            if(lastYearAvailableBalance.compareTo(BigDecimal.ZERO) > 0){
                                //上年度预算预占使用金额加上年度剩余额度
                                lastYearBudgetCtrl.set("ypreoccupyusageamt", lastYearPreUsageAmt.add(lastYearAvailableBalance));
                                //记录预算更新历史记录，本期金额等于上年度剩余额度
                                budgetRegValue.setBizDateValue(Date.from(zonedDateTime.toInstant()));
                                // The register value's amount is overwritten with the consumed
                                // balance so the history record shows only the part charged to
                                // last year.
                                budgetRegValue.setAmountValue(lastYearAvailableBalance);
                                logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                            }

                            if(yearBudgetCtrl != null){
                                BigDecimal yearPreOccupyUsageAmt = yearBudgetCtrl.getBigDecimal("ypreoccupyusageamt");
                                //需要计入年度预占预提预算额度的金额等于总预占金额-上年度预算剩余额度
                                BigDecimal diffAmt = amount.subtract(lastYearAvailableBalance.max(BigDecimal.ZERO));
                                BigDecimal newYearPreOccupyUsageAmt = yearPreOccupyUsageAmt.add(diffAmt);
                                yearBudgetCtrl.set("ypreoccupyusageamt",newYearPreOccupyUsageAmt);
                                budgetRegValue.setAmountValue(diffAmt);
                                // The original business date is restored so this second history
                                // record falls in the business year, and its amount is the
                                // current-year part.
                                budgetRegValue.setBizDateValue(bizDate);
                                //记录预算更新历史记录
                                logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                            }
                        }
                        //保存上年度预算分类控制表
                        SaveServiceHelper.save(new DynamicObject[]{lastYearBudgetCtrl});
                    }else{
                        //没有上年度的年度预算时，直接扣减当年的
                        if(yearBudgetCtrl != null){
                            // With no last-year row the whole amount goes to the current year;
                            // with no current-year row either, nothing is charged and no history
                            // is written.
                            BigDecimal yearPreOccupyUsageAmt = yearBudgetCtrl.getBigDecimal("ypreoccupyusageamt");
                            BigDecimal newYearPreOccupyUsageAmt = yearPreOccupyUsageAmt.add(amount);
                            yearBudgetCtrl.set("ypreoccupyusageamt",newYearPreOccupyUsageAmt);
                            //记录预算更新历史记录
                            logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                        }
                    }

                }else if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_YEARBUDGET.getValue()) ){
                    // Annual control charges only the current-year row; without one, no yearly
                    // change and no history record are made.
                    if(yearBudgetCtrl != null){
                        //年度预算预占使用金额加上 该操作对应的金额
                        BigDecimal yearPreOccupyUsageAmt = yearBudgetCtrl.getBigDecimal("ypreoccupyusageamt");
                        BigDecimal newYearPreOccupyUsageAmt = yearPreOccupyUsageAmt.add(amount);
                        yearBudgetCtrl.set("ypreoccupyusageamt",newYearPreOccupyUsageAmt);

                        //记录预算更新历史记录
                        logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                    }
                }else{
                    //记录预算更新历史记录
                    logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                }
                //保存年度预算分类控制表
                if(yearBudgetCtrl != null){
                    // One save for the current-year row after whichever branch ran; it is skipped
                    // when the row does not exist.
                    SaveServiceHelper.save(new DynamicObject[]{yearBudgetCtrl});
                }

            }
            // With a budget item the yearly split is worked out on the item rows, and the yearly
            // category rows follow the same split.
            if(budget != null){
                //若业务上指定了预算科目，则扣减预算科目预算信息表、若存在则扣减项目预算科目汇总信息表
                //更新项目预算科目汇总信息表
                filter = new QFilter("project","=",project.getPkValue()).and("budgettype","=",budgetType).and("budget","=",budget.getPkValue());
                // The project-level item summary takes the full amount regardless of year or
                // control type.
                DynamicObject tBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail",new QFilter[]{filter});
                if(tBudgetCtrlDetail != null){
                    //预占使用金额加上该操作对应的金额
                    BigDecimal tPreOccupyUsageAmt = tBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                    BigDecimal newTPreOccupyUsageAmt = tPreOccupyUsageAmt.add(amount);
                    tBudgetCtrlDetail.set("preoccupyusageamt", newTPreOccupyUsageAmt);

                    SaveServiceHelper.save(new DynamicObject[]{tBudgetCtrlDetail});
                }

                //年度预算分类控制表
                filter = new QFilter("yproject","=",project.getPkValue())
                        .and("ybudgettype","=",budgetType)
                        .and("YEAR(yyear)","=",year);
                // The current-year category row is loaded here so the item path can raise it
                // together with the item row.
                DynamicObject yBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl",new QFilter[]{filter});

                //更新年度项目预算科目信息表
                filter = new QFilter("project","=",project.getPkValue())
                        .and("budgettype","=",budgetType)
                        .and("budget","=",budget.getPkValue())
                        .and("YEAR(year)","=",year);
                // The yearly item row is matched on project, budget type, item and the year of its
                // year field.
                DynamicObject yBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrldetail",new QFilter[]{filter});

                if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue()) ){
                    //查询上一个年度预算分类控制表
                    zonedDateTime = zonedDateTime.minusYears(1);
                    filter = new QFilter("yproject","=",project.getPkValue()).and("ybudgettype","=",budgetType).and("YEAR(yyear)","=",lastYear);
                    DynamicObject lastYearBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl",new QFilter[]{filter});

                    //查询上一年度的项目预算信息表
                    filter = new QFilter("project","=",project.getPkValue())
                            .and("budgettype","=",budgetType)
                            .and("budget","=",budget.getPkValue())
                            .and("YEAR(year)","=",lastYear);
                    // The previous year's item row supplies the carried-over balance for this
                    // path; the category row's own balance is not checked.
                    DynamicObject lastYearBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrldetail",new QFilter[]{filter});

                    //项目预算科目年度汇总层面算
                    if(lastYearBudgetCtrlDetail != null){
                        //上年度项目预算金额 减去 上年度项目预算预占使用金额 减去上年度项目预算使用金额
                        BigDecimal lastYearBudgetAmt = lastYearBudgetCtrlDetail.getBigDecimal("budgetamt");
                        BigDecimal lastYearPreUsageAmt = lastYearBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                        BigDecimal lastYearUsageAmt = lastYearBudgetCtrlDetail.getBigDecimal("usageamt");
                        // Item-level balance, e.g. budgetamt 800 − preoccupyusageamt 100 −
                        // usageamt 200 = 500.
                        BigDecimal lastYearAvailableBalance = lastYearBudgetAmt.subtract(lastYearPreUsageAmt).subtract(lastYearUsageAmt);

                        // The whole amount fits into last year's item balance: the last-year item
                        // row, and the last-year category row when present, each rise by the full
                        // amount.
                        if(lastYearAvailableBalance.compareTo(amount) > 0){
                            //上年度项目预算预占使用金额加这笔金额
                            lastYearBudgetCtrlDetail.set("preoccupyusageamt", lastYearPreUsageAmt.add(amount));
                            //上年度年度预算预占使用金额加这笔金额
                            if(lastYearBudgetCtrl != null){
                                // The last-year category row is optional, so only the item row is
                                // charged when it is missing.
                                BigDecimal preOccupyUseAmt = lastYearBudgetCtrl.getBigDecimal("ypreoccupyusageamt").add(amount);
                                lastYearBudgetCtrl.set("ypreoccupyusageamt",preOccupyUseAmt);
                            }
                            //记录预算更新历史记录，本期金额等于报量金额
                            budgetRegValue.setBizDateValue(Date.from(zonedDateTime.toInstant()));
                            logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                        }else{
                            // The positive part of the balance goes to last year on both item and
                            // category rows, and the history record carries that part with last
                            // year's date.
                            if(lastYearAvailableBalance.compareTo(BigDecimal.ZERO) > 0){
                                //上年度项目预算预占使用金额加上年度剩余额度
                                lastYearBudgetCtrlDetail.set("preoccupyusageamt", lastYearPreUsageAmt.add(lastYearAvailableBalance));
                                //上年度年度预算预占使用金额加上年度剩余额度
                                if(lastYearBudgetCtrl != null){
                                    BigDecimal preOccupyUseAmt = lastYearBudgetCtrl.getBigDecimal("ypreoccupyusageamt").add(lastYearAvailableBalance);
                                    lastYearBudgetCtrl.set("ypreoccupyusageamt",preOccupyUseAmt);
                                }
                                //记录预算更新历史记录，本期金额等于上年度剩余额度
                                budgetRegValue.setBizDateValue(Date.from(zonedDateTime.toInstant()));
                                budgetRegValue.setAmountValue(lastYearAvailableBalance);
                                logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                            }

                            //需要计入年度预占预提预算额度的金额等于总预占金额-上年度预算剩余额度
                            BigDecimal diffAmt = amount.subtract(lastYearAvailableBalance.max(BigDecimal.ZERO));

                            //新年度项目预算科目预占使用额度加上diffAmt
                            if(yBudgetCtrlDetail != null){
                                // The current-year item row takes diffAmt, e.g. amount 700 and
                                // last-year balance 500 give 200.
                                BigDecimal newYearBudgetCtrlDetailPreUsageAmt = yBudgetCtrlDetail.getBigDecimal("preoccupyusageamt").add(diffAmt);
                                yBudgetCtrlDetail.set("preoccupyusageamt",newYearBudgetCtrlDetailPreUsageAmt);
                            }
                            //新年度预算预占使用金额加上diffAmt
                            if(yBudgetCtrl != null){
                                BigDecimal newYBudgetCtrlPreUsageAmt = yBudgetCtrl.getBigDecimal("ypreoccupyusageamt").add(diffAmt);
                                yBudgetCtrl.set("ypreoccupyusageamt",newYBudgetCtrlPreUsageAmt);
                            }

                            // The history for the current-year part is written even when diffAmt
                            // is zero or when neither current-year row exists.
                            budgetRegValue.setAmountValue(diffAmt);
                            budgetRegValue.setBizDateValue(bizDate);
                            //记录预算更新历史记录，本期金额等于总预占金额-上年度预算剩余额度
                            logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                        }
                        //保存上年度项目预算科目信息表
                        SaveServiceHelper.save(new DynamicObject[]{lastYearBudgetCtrlDetail});
                        //保存上年度预算分类控制表
                        SaveServiceHelper.save(new DynamicObject[]{lastYearBudgetCtrl});
                    }else{
                        //没有上年度的项目预算科目信息时，直接扣减当年的
                        //新年度项目预算科目预占使用额度加上amount
                        if(yBudgetCtrlDetail != null){
                            // With no last-year item row, the whole amount goes to the
                            // current-year item and category rows, and one history record carries
                            // it.
                            BigDecimal yearBudgetCtrlDetailPreUsageAmt = yBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                            BigDecimal newYearBudgetCtrlDetailPreUsageAmt = yearBudgetCtrlDetailPreUsageAmt.add(amount);
                            yBudgetCtrlDetail.set("preoccupyusageamt",newYearBudgetCtrlDetailPreUsageAmt);
                        }

                        if(yBudgetCtrl != null){
                            //新年度预算预占使用金额
                            BigDecimal newYBudgetCtrlPreUsageAmt = yBudgetCtrl.getBigDecimal("ypreoccupyusageamt").add(amount);
                            yBudgetCtrl.set("ypreoccupyusageamt",newYBudgetCtrlPreUsageAmt);
                        }
                        //记录预算更新历史记录，本期金额等于总预占金额
                        logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                    }
                }else if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_YEARBUDGET.getValue()) ){
                    // Annual control charges current-year item and category rows and logs even
                    // when neither exists.
                    if(yBudgetCtrlDetail != null){
                        //项目年度预算预占使用金额加上 该操作对应的金额
                        BigDecimal yearBudgetCtrlDetailPreUsageAmt = yBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                        BigDecimal newYearBudgetCtrlDetailPreUsageAmt = yearBudgetCtrlDetailPreUsageAmt.add(amount);
                        yBudgetCtrlDetail.set("preoccupyusageamt",newYearBudgetCtrlDetailPreUsageAmt);

                    }
                    if(yBudgetCtrl != null) {
                        //新年度预算预占使用金额
                        BigDecimal newYBudgetCtrlPreUsageAmt = yBudgetCtrl.getBigDecimal("ypreoccupyusageamt").add(amount);
                        yBudgetCtrl.set("ypreoccupyusageamt",newYBudgetCtrlPreUsageAmt);
                    }
                    //记录预算更新历史记录
                    logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                }else{
                    // Other control types change no yearly row but still record the history.
                    logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.TAKE_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
                }

                // The current-year rows are saved once after the branch, which covers every change
                // made to them above.
                if(yBudgetCtrlDetail != null){
                    SaveServiceHelper.save(new DynamicObject[]{yBudgetCtrlDetail});
                }
                if(yBudgetCtrl != null){
                    SaveServiceHelper.save(new DynamicObject[]{yBudgetCtrl});
                }
            }


        }

    }

    /**
     * 根据报量生效更新和撤回原值
     *
     * @param budgetParam
     */
    @Override
    public void executeEffect(BudgetParam budgetParam) {
        // Turns reserved usage into actual usage for the whole bill. It totals this call's amounts
        // per project and item, then reloads the bill's effective EXECOPERATION take records
        // written by executeOccupy. Each record's amount leaves pre-occupied usage. Usage rises by
        // each record's amount, or, when the call's total differs from the recorded total, by the
        // call's total spread once. Each register value is then logged as EXEC_OPERATION.
        String ctrlTarget = budgetParam.regBillInfo.getString("controltarget");
        List<BudgetRegValue> budgetRegValues = budgetParam.budgetRegValues;
        //项目维度计算本次影响金额
        Map<String,BigDecimal> curBillTotalAmtMap = new HashMap<>(16);
        //预算科目维度本次影响的金额
        Map<String,BigDecimal> budgetAmtMap = new HashMap<>(16);
        // First pass over register values: builds per-project and per-item totals for this call,
        // using the same skips as the final logging loop.
        for (BudgetRegValue budgetRegValue : budgetRegValues) {
            DynamicObject project = budgetRegValue.getProjectValue();
            if(project == null){
                continue;
            }
            //过滤不是项目成本控制的项目
            boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
            if(!isProCostControl){
                continue;
            }
            //过滤预算控制类型为无需预算控制的项目
            boolean budgetCtrl = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.valueOf(project.getPkValue().toString()));
            if(!budgetCtrl){
                continue;
            }

            BigDecimal amount = budgetRegValue.getAmountValue();
            BigDecimal curBillTotalAmt = curBillTotalAmtMap.get(project.getPkValue().toString());
            if(curBillTotalAmt == null){
                curBillTotalAmt = BigDecimal.ZERO;
            }
            curBillTotalAmtMap.put(project.getPkValue().toString(),curBillTotalAmt.add(amount));

            DynamicObject budget = budgetRegValue.getBudgetValue();
            if(budget != null){
                BigDecimal budgetAmt = budgetAmtMap.get(budget.getPkValue().toString());
                if(budgetAmt == null){
                    budgetAmt = BigDecimal.ZERO;
                }
                budgetAmtMap.put(budget.getPkValue().toString(), budgetAmt.add(amount));
            }
        }

        //处理上一次的影响金额变化情况
        //获取当前业务单据所有预算影响记录
        QFilter filter = new QFilter("billid", "=", budgetParam.bill.getPkValue().toString())
                .and("opaction", "=", BillFieldTypeEnum.TAKE_OPERATION.getNumber())
                .and("iseffect", "=", true)
                .and("optype", "=", ctrlTarget)
                .and("controltype", "=", BudgetControlTypeEnum.EXECOPERATION.getValue());
        // The query returns matching records, which are then reloaded by primary key with the full
        // entity type so every field can be read and set.
        DynamicObject[] records = BusinessDataServiceHelper.load("pmas_budgetexerecord", "", new QFilter[]{filter});
        // Without effective take records no ledger moves; the register values are still logged by
        // the last loop.
        if(records.length > 0){
            DynamicObject[] recordList = BusinessDataServiceHelper.load(Arrays.stream(records).map(DataEntityBase::getPkValue).toArray(), EntityMetadataCache.getDataEntityType("pmas_budgetexerecord"));

            //项目维度，之前生效金额
            Map<String,BigDecimal> recordTotalAmtMap = new HashMap<>(16);
            Map<String,BigDecimal> recordBudgetAmtMap = new HashMap<>(16);

            // Totals of the recorded amounts per project and per item. This pass skips
            // checkIsNewProBudgetCtrl, which the register-value passes apply.
            for (DynamicObject record : recordList) {
                DynamicObject project = record.getDynamicObject("project");
                if(project == null){
                    continue;
                }
                //过滤不是项目成本控制的项目
                boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
                if(!isProCostControl){
                    continue;
                }

                BigDecimal amount = record.getBigDecimal("amount");
                BigDecimal recordTotalAmt = recordTotalAmtMap.get(project.getPkValue().toString());
                if(recordTotalAmt == null){
                    recordTotalAmt = BigDecimal.ZERO;
                }
                recordTotalAmtMap.put(project.getPkValue().toString(),recordTotalAmt.add(amount));

                DynamicObject budget = record.getDynamicObject("probudget");
                if(budget != null){
                    BigDecimal recordBudgetAmt = recordBudgetAmtMap.get(budget.getPkValue().toString());
                    if(recordBudgetAmt == null){
                        recordBudgetAmt = BigDecimal.ZERO;
                    }
                    recordBudgetAmtMap.put(budget.getPkValue().toString(),recordBudgetAmt.add(amount));
                }
            }

            //项目维度层面计算本次使用金额
            Map<String,BigDecimal> proUseAmtMap = new HashMap<>(16);
            //预算科目维度层面计算本次使用金额
            Map<String,BigDecimal> budUseAmtMap = new HashMap<>(16);
            //年度层面计算本次使用金额
            Map<String,Map<Integer,BigDecimal>> yearUseAmtMaps = new HashMap<>(16);
            //年度预算科目层面计算本次使用金额
            Map<String,Map<Integer,BigDecimal>> yBudUseAmtMaps = new HashMap<>(16);

            // Applies each record in turn. After each record updateRecordIsEffectStatus with
            // EXEC_OPERATION expires the bill's effective RETURN_OPERATION records; the take
            // records themselves stay effective.
            for(DynamicObject record:recordList) {
                String budgetType = record.getString("budgettype");
                DynamicObject project = record.getDynamicObject("project");
                if(project == null){
                    continue;
                }
                //过滤不是项目成本控制的项目
                boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
                if(!isProCostControl){
                    continue;
                }
                // The control type is read per record, so records of different projects can follow
                // different yearly rules.
                ProBudgetCtrlEnums proBudgetCtrl = ProBudgetControlHelper.getProjectBudgetControlType(project);
                BigDecimal amount = record.getBigDecimal("amount");
                Date bizDate = record.getDate("bizdate");
                if(bizDate == null){
                    continue;
                }
                // The year comes from the record's bizdate, which executeOccupy may have moved a
                // year back for the part charged to last year.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(bizDate);
                int year = calendar.get(Calendar.YEAR);

                //更新项目总预算分类预算台账
                filter = new QFilter("tproject","=",project.getPkValue()).and("tbudgettype","=",budgetType);
                DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl",new QFilter[]{filter});
                if(totalBudgetCtrl != null){
                    //项目总预算分类预算台账 预占使用金额 减该操作对应的金额  使用金额加该操作对应的金额
                    BigDecimal tUsageAmt = totalBudgetCtrl.getBigDecimal("tusageamt");
                    BigDecimal tPreOccupyUsageAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyusageamt");
                    // Pre-occupied usage always drops by the record's own amount, so the full
                    // earlier reservation is released.
                    BigDecimal newTPreOccupyUsageAmt = tPreOccupyUsageAmt.subtract(amount);
                    totalBudgetCtrl.set("tpreoccupyusageamt", newTPreOccupyUsageAmt);

                    BigDecimal newTUsageAmt = tUsageAmt;
                    BigDecimal curBillTotalAmt = curBillTotalAmtMap.get(project.getPkValue().toString());
                    BigDecimal recordTotalAmt = recordTotalAmtMap.get(project.getPkValue().toString());
                    // Totals that are present and differ: the first record of the project adds
                    // this call's whole total to usage, and proUseAmtMap stops later records
                    // adding any. Otherwise each record adds its own amount. Example: recorded 400
                    // + 300 against 650 now: usage +650 once, and pre-occupied usage −700.
                    if(curBillTotalAmt != null && recordTotalAmt != null && curBillTotalAmt.compareTo(recordTotalAmt) != 0){
                        BigDecimal proUseAmt = proUseAmtMap.get(project.getPkValue().toString());
                        if(proUseAmt == null){
                            newTUsageAmt = tUsageAmt.add(curBillTotalAmt);
                            proUseAmtMap.put(project.getPkValue().toString(),curBillTotalAmt);
                        }
                    }else{
                        newTUsageAmt = tUsageAmt.add(amount);
                    }
                    totalBudgetCtrl.set("tusageamt",newTUsageAmt);
                    SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
                }

                // Yearly category rows change only when the project is not under
                // CTRL_OVERALLBUDGET.
                if(!proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_OVERALLBUDGET.getValue())){
                    //更新年度项目分类预算信息表
                    filter = new QFilter("yproject","=",project.getPkValue()).and("ybudgettype","=",budgetType).and("YEAR(yyear)","=",year);
                    DynamicObject yearBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl",new QFilter[]{filter});
                    if(yearBudgetCtrl != null){
                        //年度预算预占使用金额减去该操作对应的金额
                        BigDecimal yearPreOccupyUsageAmt = yearBudgetCtrl.getBigDecimal("ypreoccupyusageamt");
                        BigDecimal yearUsageAmt = yearBudgetCtrl.getBigDecimal("yusageamt");
                        // The release is set before the balance below is worked out, so the
                        // balance counts the freed reservation.
                        yearBudgetCtrl.set("ypreoccupyusageamt", yearPreOccupyUsageAmt.subtract(amount));

                        BigDecimal newYearUsageAmt = yearUsageAmt;
                        // Annual control moves each record's own amount from pre-occupied usage to
                        // usage in the same year.
                        if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_YEARBUDGET.getValue())){
                            newYearUsageAmt = yearUsageAmt.add(amount);
                        }else{
                            //年度使用金额加上年度实际可用预算的金额
                            BigDecimal curBillTotalAmt = curBillTotalAmtMap.get(project.getPkValue().toString());
                            BigDecimal recordTotalAmt = recordTotalAmtMap.get(project.getPkValue().toString());
                            if(curBillTotalAmt != null && recordTotalAmt != null && curBillTotalAmt.compareTo(recordTotalAmt) != 0){
                                // Per project, yearUseAmtMap holds the amount charged to each year
                                // so far in this call, which spreads the new total across years in
                                // record order.
                                Map<Integer,BigDecimal> yearUseAmtMap = yearUseAmtMaps.computeIfAbsent(project.getPkValue().toString(), k -> new HashMap<>(16));
                                BigDecimal yBudgetAmt = yearBudgetCtrl.getBigDecimal("ybudgetamt");
                                yearPreOccupyUsageAmt = yearBudgetCtrl.getBigDecimal("ypreoccupyusageamt");
                                // Balance = ybudgetamt − pre-occupied usage after release −
                                // yusageamt. Example: 1000 − 0 − 600 = 400.
                                BigDecimal balanceAmt = yBudgetAmt.subtract(yearPreOccupyUsageAmt).subtract(yearUsageAmt);
                                // The first year charged takes the new total if the balance
                                // exceeds it, else the balance. Example: total 650 and balance 400
                                // charge 400 and set the record's amount to 400.
                                if(yearUseAmtMap.isEmpty()){
                                    if(balanceAmt.compareTo(curBillTotalAmt) > 0){
                                        newYearUsageAmt = yearUsageAmt.add(curBillTotalAmt);
                                        yearUseAmtMap.put(year,curBillTotalAmt);
                                        record.set("amount", curBillTotalAmt);
                                    }else{
                                        newYearUsageAmt = yearUsageAmt.add(balanceAmt);
                                        yearUseAmtMap.put(year,balanceAmt);
                                        record.set("amount", balanceAmt);
                                    }
                                }else{
                                    // A later year not yet charged takes what is left of the
                                    // total, e.g. 650 − 400 = 250, capped by that year's balance;
                                    // a year already charged adds no usage for further records.
                                    BigDecimal yearUseAmt = yearUseAmtMap.get(year);
                                    if(yearUseAmt == null){
                                        BigDecimal curBillUseAmt = yearUseAmtMap.values().stream().reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                                        BigDecimal curBillBalanceAmt = curBillTotalAmt.subtract(curBillUseAmt);
                                        if(balanceAmt.compareTo(curBillBalanceAmt) > 0){
                                            newYearUsageAmt = yearUsageAmt.add(curBillBalanceAmt);
                                            yearUseAmtMap.put(year,curBillBalanceAmt);
                                            record.set("amount", curBillBalanceAmt);
                                        }else{
                                            newYearUsageAmt = yearUsageAmt.add(balanceAmt);
                                            yearUseAmtMap.put(year,balanceAmt);
                                            record.set("amount", balanceAmt);
                                        }
                                    }
                                }
                            }else{
                                // Equal or missing totals: usage grows by the record's own amount.
                                newYearUsageAmt = yearUsageAmt.add(amount);
                            }

                        }
                        yearBudgetCtrl.set("yusageamt",newYearUsageAmt);

                        SaveServiceHelper.save(new DynamicObject[]{yearBudgetCtrl});
                    }
                }

                // Budget-item ledgers follow the same rules, keyed by the item's primary key.
                DynamicObject budget = record.getDynamicObject("probudget");
                if(budget != null){
                    //更新项目预算科目汇总信息表
                    filter = new QFilter("project","=",project.getPkValue()).and("budgettype","=",budgetType).and("budget","=",budget.getPkValue());
                    DynamicObject tBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail",new QFilter[]{filter});
                    if(tBudgetCtrlDetail != null){
                        //预占使用金额减去该操作对应的金额
                        BigDecimal tBudgetCtrlDetailPreOccupyUsageAmt = tBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                        //使用金额加上该操作对应的金额
                        BigDecimal tBudgetCtrlDetailUsageAmt = tBudgetCtrlDetail.getBigDecimal("usageamt");
                        // The item summary's pre-occupied usage drops by the record's own amount,
                        // mirroring the category ledger.
                        BigDecimal newTBudgetCtrlDetailPreOccupyUsageAmt = tBudgetCtrlDetailPreOccupyUsageAmt.subtract(amount);
                        tBudgetCtrlDetail.set("preoccupyusageamt", newTBudgetCtrlDetailPreOccupyUsageAmt);

                        BigDecimal newTBudgetCtrlDetailUsageAmt = tBudgetCtrlDetailUsageAmt;
                        BigDecimal budgetAmt = budgetAmtMap.get(budget.getPkValue().toString());
                        BigDecimal recordBudgetAmt = recordBudgetAmtMap.get(budget.getPkValue().toString());
                        // Differing item totals add the call's item total once via budUseAmtMap;
                        // otherwise each record adds its own amount.
                        if(budgetAmt != null && recordBudgetAmt != null && budgetAmt.compareTo(recordBudgetAmt) != 0){
                            BigDecimal budUseAmt = budUseAmtMap.get(budget.getPkValue().toString());
                            if(budUseAmt == null){
                                newTBudgetCtrlDetailUsageAmt = tBudgetCtrlDetailUsageAmt.add(budgetAmt);
                                budUseAmtMap.put(budget.getPkValue().toString(),budgetAmt);
                            }
                        }else{
                            newTBudgetCtrlDetailUsageAmt = tBudgetCtrlDetailUsageAmt.add(amount);
                        }
                        tBudgetCtrlDetail.set("usageamt", newTBudgetCtrlDetailUsageAmt);
                        SaveServiceHelper.save(new DynamicObject[]{tBudgetCtrlDetail});
                    }
                    // Yearly item rows are skipped under CTRL_OVERALLBUDGET, as the yearly
                    // category rows are.
                    if(!proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_OVERALLBUDGET.getValue())){
                        //年度项目预算科目信息表
                        filter = new QFilter("project","=",project.getPkValue()).and("budgettype","=",budgetType).and("budget","=",budget.getPkValue()).and("YEAR(year)","=",year);
                        DynamicObject yBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrldetail",new QFilter[]{filter});
                        if(yBudgetCtrlDetail != null){
                            //预占使用金额减去该操作对应的金额
                            BigDecimal yBudgetCtrlDetailPreOccupyUsageAmt = yBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                            //使用金额加上该操作对应的金额
                            BigDecimal yBudgetCtrlDetailUsageAmt = yBudgetCtrlDetail.getBigDecimal("usageamt");
                            BigDecimal newYBudgetCtrlDetailPreOccupyUsageAmt = yBudgetCtrlDetailPreOccupyUsageAmt.subtract(amount);
                            yBudgetCtrlDetail.set("preoccupyusageamt", newYBudgetCtrlDetailPreOccupyUsageAmt);

                            BigDecimal newYBudgetCtrlDetailUsageAmt = yBudgetCtrlDetailUsageAmt;
                            // Annual control moves the record's own amount on the yearly item row.
                            if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_YEARBUDGET.getValue())){
                                newYBudgetCtrlDetailUsageAmt = yBudgetCtrlDetailUsageAmt.add(amount);

                            }else{
                                //年度使用金额加上年度实际可用预算的金额
                                BigDecimal budgetAmt = budgetAmtMap.get(budget.getPkValue().toString());
                                BigDecimal recordBudgetAmt = recordBudgetAmtMap.get(budget.getPkValue().toString());
                                if(budgetAmt != null && recordBudgetAmt != null && budgetAmt.compareTo(recordBudgetAmt) != 0){
                                    Map<Integer,BigDecimal> yBudUseAmtMap = yBudUseAmtMaps.computeIfAbsent(budget.getPkValue().toString(), k -> new HashMap<>(16));
                                    BigDecimal curBudgetAmt = yBudgetCtrlDetail.getBigDecimal("budgetamt");
                                    yBudgetCtrlDetailPreOccupyUsageAmt = yBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                                    // The pre-occupied usage subtracted here is the value already
                                    // reduced by this record, so the freed amount counts as
                                    // available.
                                    BigDecimal budgetBalanceAmt = curBudgetAmt.subtract(yBudgetCtrlDetailUsageAmt).subtract(yBudgetCtrlDetailPreOccupyUsageAmt);
                                    // This is the same year split as for the category ledger, but
                                    // on item ledgers. yBudUseAmtMap is kept per budget item.
                                    if(yBudUseAmtMap.isEmpty()){
                                        if(budgetBalanceAmt.compareTo(budgetAmt) > 0){
                                            newYBudgetCtrlDetailUsageAmt = yBudgetCtrlDetailUsageAmt.add(budgetAmt);
                                            yBudUseAmtMap.put(year,budgetAmt);
                                            record.set("amount", budgetAmt);
                                        }else{
                                            newYBudgetCtrlDetailUsageAmt = yBudgetCtrlDetailUsageAmt.add(budgetBalanceAmt);
                                            yBudUseAmtMap.put(year,budgetBalanceAmt);
                                            record.set("amount", budgetBalanceAmt);
                                        }
                                    }else{
                                        BigDecimal yBudUseAmt = yBudUseAmtMap.get(year);
                                        if(yBudUseAmt == null){
                                            BigDecimal curBudBillUseAmt = yBudUseAmtMap.values().stream().reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                                            BigDecimal curBillBudBalanceAmt = budgetAmt.subtract(curBudBillUseAmt);
                                            if(budgetBalanceAmt.compareTo(curBillBudBalanceAmt) > 0){
                                                newYBudgetCtrlDetailUsageAmt = yBudgetCtrlDetailUsageAmt.add(curBillBudBalanceAmt);
                                                yBudUseAmtMap.put(year,curBillBudBalanceAmt);
                                                record.set("amount", curBillBudBalanceAmt);
                                            }else{
                                                newYBudgetCtrlDetailUsageAmt = yBudgetCtrlDetailUsageAmt.add(budgetBalanceAmt);
                                                yBudUseAmtMap.put(year,budgetBalanceAmt);
                                                record.set("amount", budgetBalanceAmt);
                                            }
                                        }
                                    }
                                }else{
                                    newYBudgetCtrlDetailUsageAmt = yBudgetCtrlDetailUsageAmt.add(amount);
                                }
                            }
                            yBudgetCtrlDetail.set("usageamt", newYBudgetCtrlDetailUsageAmt);
                            SaveServiceHelper.save(new DynamicObject[]{yBudgetCtrlDetail});
                        }
                    }
                }
                //处理后更新之前的记录是否有效字段
                updateRecordIsEffectStatus(budgetParam.bill,BudgetControlTargetEnum.getEnumByValue(ctrlTarget),BillFieldTypeEnum.EXEC_OPERATION);
            }
        }

        //记录预算更新历史记录
        for (BudgetRegValue budgetRegValue : budgetRegValues) {
            // Logs every register value that passes the project checks, including those without a
            // business date; logBudgetRecord then leaves their date fields unset.
            DynamicObject project = budgetRegValue.getProjectValue();
            if(project == null){
                continue;
            }
            //过滤不是项目成本控制的项目
            boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
            if(!isProCostControl){
                continue;
            }
            //过滤预算控制类型为无需预算控制的项目
            boolean budgetCtrl = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.valueOf(project.getPkValue().toString()));
            if(!budgetCtrl){
                continue;
            }
            logBudgetRecord(budgetParam, budgetRegValue, BillFieldTypeEnum.EXEC_OPERATION, BudgetControlTypeEnum.EXECOPERATION);
        }
    }

    /**
     * 根据报量撤回原值
     *
     * @param budgetParam
     */
    @Override
    public void executeReturn(BudgetParam budgetParam) {

        // Undoes executeEffect using the bill's effective EXEC_OPERATION records of type
        // EXECOPERATION. Each record's amount moves from usage back to pre-occupied usage on the
        // category ledger and, unless CTRL_OVERALLBUDGET, the yearly row; item rows likewise. A
        // clone of each record, marked RETURN_OPERATION with the current time, is saved at the
        // end.
        String ctrlTarget = budgetParam.regBillInfo.getString("controltarget");

        //查询扣减历史记录
        QFilter filter = new QFilter("billid", "=", budgetParam.bill.getPkValue().toString())
                .and("opaction", "=", BillFieldTypeEnum.EXEC_OPERATION.getNumber())
                .and("iseffect", "=", true)
                .and("optype", "=", ctrlTarget)
                .and("controltype", "=", BudgetControlTypeEnum.EXECOPERATION.getValue());
        List<DynamicObject> newRecordList = new ArrayList<>(10);
        // The query returns matching records, which are reloaded by primary key to obtain full
        // objects that can be cloned.
        DynamicObject[] records = BusinessDataServiceHelper.load("pmas_budgetexerecord", "", new QFilter[]{filter});
        if(records.length > 0){
            DynamicObject[] recordList = BusinessDataServiceHelper.load(Arrays.stream(records).map(DataEntityBase::getPkValue).toArray(), EntityMetadataCache.getDataEntityType("pmas_budgetexerecord"));
            CloneUtils cloneUtils = new CloneUtils(Boolean.TRUE, Boolean.TRUE);
            // Inside the loop, updateRecordIsEffectStatus with RETURN_OPERATION expires the bill's
            // effective EXEC_OPERATION records; calls after the first find whatever is still
            // effective.
            for(DynamicObject record:recordList) {
                String budgetType = record.getString("budgettype");
                DynamicObject project = record.getDynamicObject("project");
                if(project == null){
                    continue;
                }
                //过滤不是项目成本控制的项目
                boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
                if(!isProCostControl){
                    continue;
                }
                ProBudgetCtrlEnums proBudgetCtrl = ProBudgetControlHelper.getProjectBudgetControlType(project);
                BigDecimal amount = record.getBigDecimal("amount");
                Date bizDate = record.getDate("bizdate");
                if(bizDate == null){
                    continue;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(bizDate);
                // The reversal hits the year of the record's own bizdate, matching the year
                // charged when it was written.
                int year = calendar.get(Calendar.YEAR);
                //更新项目总预算分类预算台账
                filter = new QFilter("tproject","=",project.getPkValue()).and("tbudgettype","=",budgetType);
                DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl",new QFilter[]{filter});
                if(totalBudgetCtrl != null){
                    //项目总预算分类预算台账 使用金额 减 该操作对应的金额  预占使用金额加该操作对应的金额
                    BigDecimal tUsageAmt = totalBudgetCtrl.getBigDecimal("tusageamt");
                    BigDecimal tPreOccupyUsageAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyusageamt");

                    // Example: tusageamt 650, tpreoccupyusageamt 0 and amount 650 give 0 usage and
                    // 650 pre-occupied usage again.
                    BigDecimal newTUsageAmt = tUsageAmt.subtract(amount);
                    BigDecimal newTPreOccupyUsageAmt = tPreOccupyUsageAmt.add(amount);

                    totalBudgetCtrl.set("tusageamt", newTUsageAmt );
                    totalBudgetCtrl.set("tpreoccupyusageamt",newTPreOccupyUsageAmt);

                    SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
                }

                if(!proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_OVERALLBUDGET.getValue())){
                    //更新年度项目分类预算信息表
                    filter = new QFilter("yproject","=",project.getPkValue()).and("ybudgettype","=",budgetType).and("YEAR(yyear)","=",year);
                    DynamicObject yearBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl",new QFilter[]{filter});
                    if(yearBudgetCtrl != null){
                        //年度预算使用金额减去该操作对应的金额  预占使用金额加上该操作对应的金额
                        BigDecimal yUsageAmt = yearBudgetCtrl.getBigDecimal("yusageamt");
                        BigDecimal yPreOccupyUsageAmt = yearBudgetCtrl.getBigDecimal("ypreoccupyusageamt");

                        // The yearly row is reversed by the record's full amount whatever the
                        // control type, except that CTRL_OVERALLBUDGET skips it.
                        BigDecimal newYUsageAmt = yUsageAmt.subtract(amount);
                        BigDecimal newYPreOccupyUsageAmt = yPreOccupyUsageAmt.add(amount);

                        yearBudgetCtrl.set("yusageamt", newYUsageAmt);
                        yearBudgetCtrl.set("ypreoccupyusageamt",newYPreOccupyUsageAmt);

                        SaveServiceHelper.save(new DynamicObject[]{yearBudgetCtrl});
                    }
                }

                DynamicObject budget = record.getDynamicObject("probudget");
                if(budget != null){
                    //更新项目预算科目汇总信息
                    filter = new QFilter("project","=",project.getPkValue()).and("budgettype","=",budgetType).and("budget","=",budget.getPkValue());
                    DynamicObject tBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail",new QFilter[]{filter});
                    if(tBudgetCtrlDetail != null){
                        //预占使用金额加上该操作对应的金额 使用金额减去该操作对应的金额
                        BigDecimal tBudgetCtrlDetailPreOccupyUsageAmt = tBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                        BigDecimal tBudgetCtrlDetailUsageAmt = tBudgetCtrlDetail.getBigDecimal("usageamt");

                        // Item summary mirror: pre-occupied usage up and usage down by the same
                        // amount.
                        BigDecimal newTBudgetCtrlDetailPreOccupyUsageAmt = tBudgetCtrlDetailPreOccupyUsageAmt.add(amount);
                        BigDecimal newTBudgetCtrlDetailUsageAmt = tBudgetCtrlDetailUsageAmt.subtract(amount);

                        tBudgetCtrlDetail.set("preoccupyusageamt",newTBudgetCtrlDetailPreOccupyUsageAmt);
                        tBudgetCtrlDetail.set("usageamt",newTBudgetCtrlDetailUsageAmt);

                        SaveServiceHelper.save(new DynamicObject[]{tBudgetCtrlDetail});
                    }
                    if(!proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_OVERALLBUDGET.getValue())){
                        //年度项目预算科目信息表
                        filter = new QFilter("project","=",project.getPkValue()).and("budgettype","=",budgetType).and("budget","=",budget.getPkValue()).and("YEAR(year)","=",year);
                        DynamicObject yBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrldetail",new QFilter[]{filter});
                        if(yBudgetCtrlDetail != null){
                            //项目年度预算科目数据 预占使用金额 加 该操作对应的金额  使用金额减去该操作对应的金额
                            BigDecimal yBudgetCtrlDetailPreOccupyUsageAmt = yBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                            BigDecimal yBudgetCtrlDetailUsageAmt = yBudgetCtrlDetail.getBigDecimal("usageamt");

                            BigDecimal newYBudgetCtrlDetailPreOccupyUsageAmt = yBudgetCtrlDetailPreOccupyUsageAmt.add(amount);
                            BigDecimal newYBudgetCtrlDetailUsageAmt = yBudgetCtrlDetailUsageAmt.subtract(amount);

                            yBudgetCtrlDetail.set("preoccupyusageamt",newYBudgetCtrlDetailPreOccupyUsageAmt);
                            yBudgetCtrlDetail.set("usageamt",newYBudgetCtrlDetailUsageAmt);

                            SaveServiceHelper.save(new DynamicObject[]{yBudgetCtrlDetail});
                        }
                    }
                }
                //添加预算冲销数据
                Date opTime = new Date();
                // The clone becomes the reversal entry, so the history keeps both the execution
                // and its return.
                DynamicObject newRecord = (DynamicObject)cloneUtils.clone(record);
                //修改预算操作时间为当前时间，操作动作为报量撤回
                newRecord.set("opaction", BillFieldTypeEnum.RETURN_OPERATION.getNumber());
                newRecord.set("optime", opTime);
                newRecordList.add(newRecord);
                //更新该业务单据的所有预算影响记录为过期
                updateRecordIsEffectStatus(budgetParam.bill,BudgetControlTargetEnum.getEnumByValue(ctrlTarget),BillFieldTypeEnum.RETURN_OPERATION);
            }
        }
        // All reversal entries are saved in one call after the loop; with no records the list is
        // empty.
        SaveServiceHelper.save(newRecordList.toArray(new DynamicObject[0]));
    }

    /**
     * 根据报量清零原值
     *
     * @param budgetParam
     */
    @Override
    public void executeRelease(BudgetParam budgetParam) {

        // Drops the usage reservation made by executeOccupy. It reads the bill's effective
        // TAKE_OPERATION records of type EXECOPERATION and subtracts each amount from pre-occupied
        // usage on category and item rows, and on yearly rows unless CTRL_OVERALLBUDGET. It clones
        // each record as CLEAR_OPERATION and expires the take records. Usage amounts are not
        // changed.
        String ctrlTarget = budgetParam.regBillInfo.getString("controltarget");

        //查询扣减历史记录
        QFilter filter = new QFilter("billid", "=", budgetParam.bill.getPkValue().toString())
                .and("opaction", "=", BillFieldTypeEnum.TAKE_OPERATION.getNumber())
                .and("iseffect", "=", true)
                .and("optype", "=", ctrlTarget)
                .and("controltype", "=", BudgetControlTypeEnum.EXECOPERATION.getValue());
        List<DynamicObject> newRecordList = new ArrayList<>(10);
        // The query returns matching records, which are reloaded by primary key to obtain full
        // objects that can be cloned.
        DynamicObject[] records = BusinessDataServiceHelper.load("pmas_budgetexerecord", "", new QFilter[]{filter});
        if(records.length > 0){
            DynamicObject[] recordList = BusinessDataServiceHelper.load(Arrays.stream(records).map(DataEntityBase::getPkValue).toArray(), EntityMetadataCache.getDataEntityType("pmas_budgetexerecord"));
            CloneUtils cloneUtils = new CloneUtils(Boolean.TRUE, Boolean.TRUE);
            for (DynamicObject record : recordList) {

                String budgetType = record.getString("budgettype");
                DynamicObject project = record.getDynamicObject("project");
                if(project == null){
                    continue;
                }
                //过滤不是项目成本控制的项目
                boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
                if(!isProCostControl){
                    continue;
                }
                ProBudgetCtrlEnums proBudgetCtrl = ProBudgetControlHelper.getProjectBudgetControlType(project);
                BigDecimal amount = record.getBigDecimal("amount");
                Date bizDate = record.getDate("bizdate");
                if(bizDate == null){
                    continue;
                }
                Instant instant = bizDate.toInstant();
                ZonedDateTime zonedDateTime = instant.atZone(ZoneId.systemDefault());
                // The year is taken in the JVM default time zone, the same as the Calendar used in
                // executeReturn, so both pick the same year.
                int year = zonedDateTime.getYear();

                //更新项目总预算分类预算台账
                filter = new QFilter("tproject","=",project.getPkValue()).and("tbudgettype","=",budgetType);
                DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl",new QFilter[]{filter});
                if(totalBudgetCtrl != null){
                    //项目总预算分类预算台账  预占使用金额 减去本次金额
                    BigDecimal tPreOccupyUsageAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyusageamt");
                    // Example: tpreoccupyusageamt 700 and amount 400 give 300.
                    BigDecimal newTPreOccupyUsageAmt = tPreOccupyUsageAmt.subtract(amount);
                    totalBudgetCtrl.set("tpreoccupyusageamt",newTPreOccupyUsageAmt);

                    SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
                }

                if(!proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_OVERALLBUDGET.getValue())){
                    //更新年度项目预提分类信息表
                    filter = new QFilter("yproject","=",project.getPkValue()).and("ybudgettype","=",budgetType).and("YEAR(yyear)","=",year);
                    DynamicObject yearBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl",new QFilter[]{filter});
                    if(yearBudgetCtrl != null){
                        //年度预算预占使用金额减去本次金额
                        BigDecimal yPreOccupyUsageAmt = yearBudgetCtrl.getBigDecimal("ypreoccupyusageamt");
                        // Only pre-occupied usage is reduced; yusageamt stays as it is.
                        BigDecimal newYPreOccupyUsageAmt = yPreOccupyUsageAmt.subtract(amount);

                        //将扣减后的预占使用金额重新设置到年度
                        yearBudgetCtrl.set("ypreoccupyusageamt",newYPreOccupyUsageAmt);
                        SaveServiceHelper.save(new DynamicObject[]{yearBudgetCtrl});
                    }
                }

                DynamicObject budget = record.getDynamicObject("probudget");
                if(budget != null){
                    //更新项目预算科目汇总信息
                    filter = new QFilter("project","=",project.getPkValue()).and("budgettype","=",budgetType).and("budget","=",budget.getPkValue());
                    DynamicObject tBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail",new QFilter[]{filter});
                    if(tBudgetCtrlDetail != null){
                        //预占使用金额减去该操作对应的金额
                        BigDecimal tBudgetCtrlDetailPreOccupyUsageAmt = tBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                        BigDecimal newTBudgetCtrlDetailPreOccupyUsageAmt = tBudgetCtrlDetailPreOccupyUsageAmt.subtract(amount);
                        tBudgetCtrlDetail.set("preoccupyusageamt",newTBudgetCtrlDetailPreOccupyUsageAmt);

                        SaveServiceHelper.save(new DynamicObject[]{tBudgetCtrlDetail});
                    }
                    if(!proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_OVERALLBUDGET.getValue())){
                        //年度项目预算科目信息表
                        filter = new QFilter("project","=",project.getPkValue()).and("budgettype","=",budgetType).and("budget","=",budget.getPkValue()).and("YEAR(year)","=",year);
                        DynamicObject yBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrldetail",new QFilter[]{filter});
                        if(yBudgetCtrlDetail != null){
                            //项目年度预算科目数据 预占使用金额 减去 该操作对应的金额
                            BigDecimal yBudgetCtrlDetailPreOccupyUsageAmt = yBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                            BigDecimal newYBudgetCtrlDetailPreOccupyUsageAmt = yBudgetCtrlDetailPreOccupyUsageAmt.subtract(amount);
                            yBudgetCtrlDetail.set("preoccupyusageamt",newYBudgetCtrlDetailPreOccupyUsageAmt);

                            SaveServiceHelper.save(new DynamicObject[]{yBudgetCtrlDetail});
                        }
                    }
                }

                //添加预算冲销数据
                Date opTime = new Date();
                // The clone records the release next to the take record it cancels.
                DynamicObject newRecord = (DynamicObject)cloneUtils.clone(record);
                //修改预算操作时间为当前时间，操作动作为报量清零
                newRecord.set("opaction", BillFieldTypeEnum.CLEAR_OPERATION.getNumber());
                newRecord.set("optime", opTime);
                newRecordList.add(newRecord);
                //更新该业务单据的所有预算影响记录为过期
                updateRecordIsEffectStatus(budgetParam.bill,BudgetControlTargetEnum.getEnumByValue(ctrlTarget),BillFieldTypeEnum.CLEAR_OPERATION);
            }
        }
        // Saved in one call after the loop; with no effective take records nothing is written.
        SaveServiceHelper.save(newRecordList.toArray(new DynamicObject[0]));
    }

    /**
     * 插入预算操作记录，并更新原记录是否有效
     *
     * @param budgetParam
     * @param budgetRegValue
     * @param opAction
     * @param controlType
     */
    private void logBudgetRecord(BudgetParam budgetParam, BudgetRegValue budgetRegValue , BillFieldTypeEnum opAction, BudgetControlTypeEnum controlType) {
        // The expiry runs before the new record is built and saved, so the record added here is
        // never itself expired by this call.
        String ctrlTarget = budgetParam.regBillInfo.getString("controltarget");
        BudgetControlTargetEnum ctrlTargetEnum = BudgetControlTargetEnum.getEnumByValue(ctrlTarget);
        updateRecordIsEffectStatus(budgetParam.bill,ctrlTargetEnum,opAction);
        // A new pmas_budgetexerecord object is created for each call; it is saved at the end.
        DynamicObject budgetExeRecord = new DynamicObject(EntityMetadataCache.getDataEntityType("pmas_budgetexerecord"));
        budgetExeRecord.set("optype",ctrlTarget);
        budgetExeRecord.set("opaction",opAction.getNumber());
        budgetExeRecord.set("budgettype",budgetRegValue.getBudgetTypeValue().getValue());
        budgetExeRecord.set("project",budgetRegValue.getProjectValue());
        budgetExeRecord.set("probudget",budgetRegValue.getBudgetValue());
        budgetExeRecord.set("controltype",controlType.getValue());

        // Targets other than BUDGETUSE and BUDGETOCCUPYANDUSE get the current time as bizdate and
        // no year, quarter or month. For those two, the register value's date is used, and a null
        // date leaves all four fields unset.
        if(!ctrlTarget.equals(BudgetControlTargetEnum.BUDGETUSE.getValue()) && !ctrlTarget.equals(BudgetControlTargetEnum.BUDGETOCCUPYANDUSE.getValue())){
            budgetExeRecord.set("bizdate",new Date());
        }else {
            Date bizDate = budgetRegValue.getBizDateValue();
            if(bizDate != null){
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(bizDate);

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, hence +1. Example: August gives 8 and quarter
                // (8 − 1) / 3 + 1 = 3.
                int month = calendar.get(Calendar.MONTH) + 1;

                // The year field holds January 1 of the business year at start of day in the
                // default zone, which the YEAR(...) filters elsewhere compare against.
                LocalDate yearDate = LocalDate.of(year, 1, 1);
                ZonedDateTime zonedDateTime = yearDate.atStartOfDay(ZoneId.systemDefault());
                //计算季度
                int quarter = (month - 1) / 3 + 1;

                budgetExeRecord.set("year",Date.from(zonedDateTime.toInstant()));
                budgetExeRecord.set("quarter",quarter);
                budgetExeRecord.set("month",month);
                budgetExeRecord.set("bizdate",bizDate);
            }
        }
        String entityNumber = budgetParam.getEntityNumber();
        // The display name is read from the entity metadata of the bill type, so a wrong entity
        // number fails here.
        MainEntityType dt = EntityMetadataCache.getDataEntityType(entityNumber);

        budgetExeRecord.set("bizbillmark",entityNumber);
        budgetExeRecord.set("bizbillname",dt.getDisplayName());
        budgetExeRecord.set("billid", budgetParam.getBillId());
        budgetExeRecord.set("billno", budgetParam.getBillNo());
        budgetExeRecord.set("billname", budgetParam.getBillName());

        // Booked and original currency and amount hold the same values.
        budgetExeRecord.set("currency", budgetRegValue.getCurrencyValue());
        // The amount is read at call time, so values adjusted by executeOccupy record the adjusted
        // part.
        budgetExeRecord.set("amount", budgetRegValue.getAmountValue());
        budgetExeRecord.set("oricurrency", budgetRegValue.getCurrencyValue());
        budgetExeRecord.set("oriamount", budgetRegValue.getAmountValue());

        budgetExeRecord.set("org", budgetParam.bill.getDynamicObject("org"));
        budgetExeRecord.set("bizuser", budgetParam.getCreator());
        budgetExeRecord.set("optime", new Date());
        budgetExeRecord.set("iseffect",true);
        // Each history record is saved immediately on its own.
        SaveServiceHelper.save(new DynamicObject[]{budgetExeRecord});
    }

    /**
     * 更新此次操作之前的有效历史记录的is_effect字段为过期
     *
     * @param bill
     * @param ctrlTarget
     * @param opAction
     */
    private void updateRecordIsEffectStatus(DynamicObject bill, BudgetControlTargetEnum ctrlTarget, BillFieldTypeEnum opAction) {
        // Maps the new action to the earlier actions it expires. TAKE expires CLEAR and RETURN;
        // CLEAR expires TAKE; EXEC expires RETURN; RETURN expires EXEC. Any other action leaves
        // the filter null, and every effective record of the bill and target is then expired.
        QFilter opActionFilter = null;
        if(BillFieldTypeEnum.TAKE_OPERATION.getNumber().equals(opAction.getNumber())){
            //预占使用被清零和撤销原值
            opActionFilter = new QFilter("opaction", "=", BillFieldTypeEnum.CLEAR_OPERATION.getNumber()).or("opaction", "=", BillFieldTypeEnum.RETURN_OPERATION.getNumber());
        } else if(BillFieldTypeEnum.CLEAR_OPERATION.getNumber().equals(opAction.getNumber())){
            //预占使用清零
            opActionFilter = new QFilter("opaction", "=", BillFieldTypeEnum.TAKE_OPERATION.getNumber());
        } else if(BillFieldTypeEnum.EXEC_OPERATION.getNumber().equals(opAction.getNumber())){
            //报量被撤回
            opActionFilter = new QFilter("opaction", "=", BillFieldTypeEnum.RETURN_OPERATION.getNumber());
        } else if(BillFieldTypeEnum.RETURN_OPERATION.getNumber().equals(opAction.getNumber())){
            //报量被撤回
            opActionFilter = new QFilter("opaction", "=", BillFieldTypeEnum.EXEC_OPERATION.getNumber());
        }

        // Scoped by bill and control target only, not controltype, so TAKEOPERATION and
        // EXECOPERATION records of the matched actions both expire.
        QFilter filter = new QFilter("billid", "=", bill.getPkValue().toString())
                .and("optype", "=", ctrlTarget.getValue())
                .and("iseffect", "=", true);
        if(opActionFilter != null){
            filter.and(opActionFilter);
        }
        // The query returns matching records, which are reloaded by primary key to get full
        // objects to update.
        DynamicObject[] records = BusinessDataServiceHelper.load("pmas_budgetexerecord", "", new QFilter[]{filter});
        List<DynamicObject> list = new ArrayList<>(10);
        if(records.length > 0){
            DynamicObject[] recordList = BusinessDataServiceHelper.load(Arrays.stream(records).map(DataEntityBase::getPkValue).toArray(), EntityMetadataCache.getDataEntityType("pmas_budgetexerecord"));
            for (DynamicObject record : recordList) {
                record.set("iseffect",false);
                // optime is overwritten with now, so an expired record shows when it was expired.
                record.set("optime", new Date());
                list.add(record);
            }
        }
        // Update runs even with an empty list.
        SaveServiceHelper.update(list.toArray(new DynamicObject[0]));
    }

    /**
     * 获取某业务单据在预算影响记录表上次预占占用的金额
     *
     * @param billId
     * @param project
     * @param budget
     * @param controlTarget
     */
    private BigDecimal getLastOpAmount(String billId, DynamicObject project, DynamicObject budget, String controlTarget) {
        // Returns zero when the bill has no effective take records of this project.
        BigDecimal amount = BigDecimal.ZERO;
        // The lookup has no optype filter, so effective take records under any control target
        // count; with no budget item, all items of the project count.
        QFilter filter = new QFilter("billid", "=", billId)
                .and("iseffect", "=", true)
                .and("opaction", "=", BillFieldTypeEnum.TAKE_OPERATION.getNumber())
                .and("project", "=", project.getPkValue());
        if(budget != null){
            // The item key is parsed as long, so it must be numeric text or parsing throws.
            filter.and("probudget", "=", Long.parseLong(budget.getPkValue().toString()));
        }
        // Under other targets no controltype filter applies, so EXECOPERATION take records of the
        // project are counted as well.
        if(BudgetControlTargetEnum.BUDGETOCCUPYANDUSE.getValue().equalsIgnoreCase(controlTarget)){
            //预占占用、预占使用同时勾选时，需要区分执行预算还是预占占用的场景
            filter.and("controltype", "=", BudgetControlTypeEnum.TAKEOPERATION.getValue());
        }
        // Only the amount field is loaded because nothing else is read.
        DynamicObject[] records = BusinessDataServiceHelper.load("pmas_budgetexerecord", "amount", new QFilter[]{filter});
        if(records.length > 0){
            // Sums the amounts. Example: two effective takes of 300 give 600.
            amount = Arrays.stream(records).map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        }
        return amount;
    }
}
