/*
 * Checks a bill's budget-registration lines against project budget control records and returns one
 * result per checked line, flagging whether the summed amount passes the control (strong) or
 * reminder (weak) amount. Both interface methods run the same checkBalance. It first sums the
 * bill's amounts per project and per budget, then for each line loads the matching total, yearly
 * or per-budget control record and adds that record's stored amounts once per project or budget.
 * In the execProjectBudget action, getLastOpAmount supplies this bill's earlier effective take
 * records, which are subtracted from the stored pre-amount. Lines with no control record are
 * reported together in one exception.
 */
package kd.pmgt.pmbs.business.budget;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmbs.common.budget.BudgetParam;
import kd.pmgt.pmbs.common.budget.BudgetRegValue;
import kd.pmgt.pmbs.common.enums.BudgetControlTargetEnum;
import kd.pmgt.pmbs.common.enums.BudgetControlTypeEnum;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;
import kd.pmgt.pmbs.common.utils.budget.BudgetValidateBean;

/**
 * 项目预算控制  校验实现
 */
public class ProjectBudgetValidateServiceImpl implements ProjectBudgetValidateService{
    /**
     * Both entry points return checkBalance unchanged, so whether occupy or usage balances are
     * compared is decided by the control target on regBillInfo, not by which method is called.
     */
    @Override
    public List<BudgetValidateBean> checkOccupyBalance(BudgetParam budgetParam) {
        return checkBalance(budgetParam);
    }

    @Override
    public List<BudgetValidateBean> checkAvailableBalance(BudgetParam budgetParam) {
        return checkBalance(budgetParam);
    }

    /**
     * Works in two passes over the same lines: the first builds this bill's totals per project and
     * per budget, and the second adds the stored control amounts to those totals and compares them
     * with the thresholds. A line yields a bean only if it reaches the end of the second loop. If
     * any line found no control record, an exception is thrown and no list is returned.
     */
    private List<BudgetValidateBean> checkBalance(BudgetParam budgetParam){
        //存在校验结果
        List<BudgetValidateBean> validateBeanList = new ArrayList<>(10);

        List<BudgetRegValue> budgetRegValues = budgetParam.getBudgetRegValues();

        //未找到预算单
        List<DynamicObject> notBudgetProject = new ArrayList<>(10);

        //项目下合同总金额
        Map<String,BigDecimal> projectTotalAmtMap = new HashMap<>(16);
        //预算合同总金额
        Map<String, BigDecimal> budgetTotalAmtMap = new HashMap<>(16);

        // Used only to find this bill's own earlier take records in getLastOpAmount.
        String billId = budgetParam.bill.getPkValue().toString();

        //合并 相同项目，相同预算数据
        for (BudgetRegValue budgetRegValue : budgetRegValues) {
            DynamicObject project = budgetRegValue.getProjectValue();
            if(project == null){
                continue;
            }
            // These two skips match the first two skips of the second pass, so totals hold only
            // lines with a cost-controlled project; the new-budget-control check runs only in the
            // second pass.
            boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
            if(!isProCostControl){
                continue;
            }
            BigDecimal amount = budgetRegValue.getAmountValue();
            BigDecimal ptoTotalAmt = projectTotalAmtMap.get(project.getPkValue().toString());
            if(ptoTotalAmt == null){
                ptoTotalAmt = BigDecimal.ZERO;
            }
            // Example: two lines of project P with amounts 30 and 20 leave P's total at 50.
            projectTotalAmtMap.put(project.getPkValue().toString(), ptoTotalAmt.add(amount));
            DynamicObject budget = budgetRegValue.getBudgetValue();
            if(budget != null){
                BigDecimal budgetAmt = budgetTotalAmtMap.get(budget.getPkValue().toString());
                if(budgetAmt == null){
                    budgetAmt = BigDecimal.ZERO;
                }
                // A line with a budget counts toward both its project total and its budget total;
                // lines without a budget count only toward the project.
                budgetTotalAmtMap.put(budget.getPkValue().toString(), budgetAmt.add(amount));
            }
        }

        //项目预合同已经处理标记
        Map<String,BigDecimal> proPreOccupyAmtMap = new HashMap<>(16);
        // Each map stores the amount read from the control record and also serves as a once-only
        // flag. A stored balance is added only for the first line of a project (or budget), even
        // when several lines share it.
        Map<String,BigDecimal> proOccupyAmtMap = new HashMap<>(16);
        Map<String,BigDecimal> proPreUseAmtMap = new HashMap<>(16);
        Map<String,BigDecimal> proUseAmtMap = new HashMap<>(16);
        //预算合同合同已经处理标记
        Map<String,BigDecimal> budPreOccupyAmtMap = new HashMap<>(16);
        Map<String,BigDecimal> budOccupyAmtMap = new HashMap<>(16);
        Map<String,BigDecimal> budPreUseAmtMap = new HashMap<>(16);
        Map<String,BigDecimal> budUseAmtMap = new HashMap<>(16);

        for (BudgetRegValue budgetRegValue : budgetRegValues) {
            // A fresh bean is made per line, but skipped lines never reach the add, so they
            // produce no result.
            BudgetValidateBean budgetValidateBean = new BudgetValidateBean();
            budgetValidateBean.setOperation(budgetParam.getOp());

            BudgetSourceTypeEnum budgetType = budgetRegValue.getBudgetTypeValue();

            DynamicObject project = budgetRegValue.getProjectValue();
            if(project == null){
                continue;
            }
            boolean isProCostControl = ProBudgetControlHelper.checkIsProCostControl(project);
            if(!isProCostControl){
                continue;
            }

            DynamicObject budget = budgetRegValue.getBudgetValue();
            BigDecimal amount =budgetRegValue.getAmountValue();
            DynamicObject currency = budgetRegValue.getCurrencyValue();
            Date bizDate = budgetRegValue.getBizDateValue();

            // 是否新项目预算管控业务
            boolean budgetCtrl = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.valueOf(project.getPkValue().toString()));
            // Lines whose project is not under the new budget control are dropped here; their
            // amounts still sit in the first-pass totals.
            budgetValidateBean.setBudgetCtrl(budgetCtrl);
            if(!budgetCtrl){
                continue;
            }

            budgetValidateBean.setProject(project);
            budgetValidateBean.setBudget(budget);
            budgetValidateBean.setBizDate(bizDate);
            budgetValidateBean.setCurrency(currency);
            budgetValidateBean.setAmount(amount);
            // Read from the registration bill info, so every line of one call uses the same target
            // and therefore only one pair of the flag maps.
            String controlTarget = budgetParam.regBillInfo.getString("controltarget");
            BudgetControlTargetEnum controlTargetEnum = BudgetControlTargetEnum.getEnumByValue(controlTarget);
            budgetValidateBean.setBudgetControlTargetEnum(controlTargetEnum);
            BigDecimal remindAmt;
            BigDecimal remindRate;
            BigDecimal controlAmt;
            BigDecimal controlRate;
            // The control mode matters only for the usage target; the occupy target always reads
            // the total or detail record.
            ProBudgetCtrlEnums proBudgetCtrl = ProBudgetControlHelper.getProjectBudgetControlType(project);
            //处理预算总单或者未找到预算汇总单时候+预算单情况的处理
            if(budget == null){
                // Without a budget, control is at project level: one total record per project and
                // budget type.
                QFilter filter = new QFilter("tproject","=",project.getPkValue()).and("tbudgettype","=",budgetType.getValue());
                DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl", new QFilter[]{filter});
                // The project is recorded and the loop goes on, so all projects without a control
                // record appear in one message.
                if(totalBudgetCtrl == null){
                    notBudgetProject.add(project);
                    continue;
                }
                remindAmt = totalBudgetCtrl.getBigDecimal("tremindamt");
                remindRate = totalBudgetCtrl.getBigDecimal("tremindrate");
                controlAmt = totalBudgetCtrl.getBigDecimal("tcontrolamt");
                controlRate = totalBudgetCtrl.getBigDecimal("tcontrolrate");
                if(BudgetControlTargetEnum.BUDGETOCCUPY.getValue().equalsIgnoreCase(controlTargetEnum.getValue())){

                    BigDecimal preOccupyAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyamt");
                    BigDecimal occupyAmt = totalBudgetCtrl.getBigDecimal("toccupyamt");

                    // 预占用数据 如果是过程操作  需要减去自身单据上预算控制的占用数
                    if(budgetParam.budgetAction.equals("execProjectBudget")){
                        // The first-pass total already holds this bill's current amounts. Example:
                        // stored pre-occupied 100 includes 30 from this bill's earlier take;
                        // subtracting gives 70, and the current 30 comes back through the project
                        // total.
                        BigDecimal lastOpAmount = getLastOpAmount(billId, project, null, controlTargetEnum.getValue());
                        preOccupyAmt = preOccupyAmt.subtract(lastOpAmount);
                    }

                    BigDecimal proTotalAmt = projectTotalAmtMap.get(project.getPkValue().toString());
                    BigDecimal proPreOccupyAmt = proPreOccupyAmtMap.get(project.getPkValue().toString());
                    // Example: project total 50, stored pre-occupied 100 and occupied 200 give 350
                    // on the first line; a second line of the same project finds both flags set
                    // and keeps 350.
                    if(proPreOccupyAmt == null){
                        proTotalAmt = proTotalAmt.add(preOccupyAmt);
                        proPreOccupyAmtMap.put(project.getPkValue().toString(),preOccupyAmt);
                    }

                    BigDecimal proOccupyAmt = proOccupyAmtMap.get(project.getPkValue().toString());
                    if(proOccupyAmt == null){
                        proTotalAmt = proTotalAmt.add(occupyAmt);
                        proOccupyAmtMap.put(project.getPkValue().toString(),occupyAmt);
                    }

                    // Written back so later lines of the same project and the comparison below see
                    // the combined figure.
                    projectTotalAmtMap.put(project.getPkValue().toString(),proTotalAmt);

                }else{
                    BigDecimal preOccupyUsageAmt;
                    BigDecimal usageAmt;
                    //管控模式
                    if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_OVERALLBUDGET.getValue())){
                        preOccupyUsageAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyusageamt");
                        usageAmt= totalBudgetCtrl.getBigDecimal("tusageamt");
                    }else if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_YEARBUDGET.getValue())){
                        //查找预算年控制单
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                        // Only the year of the business date is used to pick the yearly record.
                        int year  = Integer.parseInt(sdf.format(bizDate));
                        // Yearly control has one record per project, budget type and year.
                        filter = new QFilter("yproject","=",project.getPkValue()).and("ybudgettype","=",budgetType.getValue()).and("YEAR(yyear)","=",year);
                        DynamicObject yearBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl", new QFilter[]{filter});
                        if(yearBudgetCtrl == null){
                            notBudgetProject.add(project);
                            continue;
                        }
                        // In yearly mode the year record's thresholds replace those read from the
                        // total record above.
                        remindAmt = yearBudgetCtrl.getBigDecimal("yremindamt");
                        remindRate = yearBudgetCtrl.getBigDecimal("yremindrate");
                        controlAmt = yearBudgetCtrl.getBigDecimal("ycontrolamt");
                        controlRate = yearBudgetCtrl.getBigDecimal("ycontrolrate");
                        preOccupyUsageAmt = yearBudgetCtrl.getBigDecimal("ypreoccupyusageamt");
                        usageAmt= yearBudgetCtrl.getBigDecimal("yusageamt");
                    }else {
                        preOccupyUsageAmt = totalBudgetCtrl.getBigDecimal("tpreoccupyusageamt");
                        usageAmt= totalBudgetCtrl.getBigDecimal("tusageamt");
                    }
                    // 预占用数据 如果是过程操作  需要减去自身单据上预算控制的占用数
                    if(budgetParam.budgetAction.equals("execProjectBudget")){
                        // getLastOpAmount has no year filter, so this subtracts all of this bill's
                        // effective take records for the project, in every mode.
                        BigDecimal lastOpAmount = getLastOpAmount(billId, project, null, controlTargetEnum.getValue());
                        preOccupyUsageAmt = preOccupyUsageAmt.subtract(lastOpAmount);
                    }


                    BigDecimal proTotalAmt = projectTotalAmtMap.get(project.getPkValue().toString());
                    BigDecimal proPreUseAmt = proPreUseAmtMap.get(project.getPkValue().toString());
                    // Same once-per-project rule as in the occupy branch, applied with the usage
                    // flag maps.
                    if(proPreUseAmt == null){
                        proTotalAmt = proTotalAmt.add(preOccupyUsageAmt);
                        proPreUseAmtMap.put(project.getPkValue().toString(),preOccupyUsageAmt);
                    }
                    BigDecimal proUseAmt = proUseAmtMap.get(project.getPkValue().toString());
                    if(proUseAmt == null){
                        proTotalAmt = proTotalAmt.add(usageAmt);
                        proUseAmtMap.put(project.getPkValue().toString(),usageAmt);
                    }

                    projectTotalAmtMap.put(project.getPkValue().toString(),proTotalAmt);
                }
            }else{
                //处理预算单带存在控制单情况的逻辑
                QFilter filter = new QFilter("project","=",project.getPkValue()).and("budget","=",budget.getPkValue()).and("budgettype","=",budgetType.getValue());

                // With a budget, control is per budget line: one detail record per project, budget
                // and budget type.
                DynamicObject totalBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail", new QFilter[]{filter});
                if(totalBudgetCtrlDetail == null){
                    notBudgetProject.add(project);
                    continue;
                }
                remindAmt = totalBudgetCtrlDetail.getBigDecimal("remindamt");
                remindRate = totalBudgetCtrlDetail.getBigDecimal("remindrate");
                controlAmt = totalBudgetCtrlDetail.getBigDecimal("controlamt");
                controlRate = totalBudgetCtrlDetail.getBigDecimal("controlrate");
                if(BudgetControlTargetEnum.BUDGETOCCUPY.getValue().equalsIgnoreCase(controlTargetEnum.getValue())){

                    BigDecimal preOccupyAmt = totalBudgetCtrlDetail.getBigDecimal("preoccupyamt");
                    BigDecimal occupyAmt = totalBudgetCtrlDetail.getBigDecimal("occupyamt");

                    // 预占用数据 如果是过程操作  需要减去自身单据上预算控制的占用数
                    if(budgetParam.budgetAction.equals("execProjectBudget")){
                        // Restricted to this budget's take records, whereas the project-level
                        // branch sums all of the project's take records.
                        BigDecimal lastOpAmount = getLastOpAmount(billId, project, budget, controlTargetEnum.getValue());
                        preOccupyAmt = preOccupyAmt.subtract(lastOpAmount);
                    }

                    // The budget total starts from the first-pass sum of this bill's lines for
                    // that budget only.
                    BigDecimal budgetTotalAmt = budgetTotalAmtMap.get(budget.getPkValue().toString());
                    BigDecimal budPreOccupyAmt = budPreOccupyAmtMap.get(budget.getPkValue().toString());
                    if(budPreOccupyAmt == null){
                        budgetTotalAmt = budgetTotalAmt.add(preOccupyAmt);
                        budPreOccupyAmtMap.put(budget.getPkValue().toString(),preOccupyAmt);
                    }

                    BigDecimal budOccupyAmt = budOccupyAmtMap.get(budget.getPkValue().toString());
                    if(budOccupyAmt == null){
                        budgetTotalAmt = budgetTotalAmt.add(occupyAmt);
                        budOccupyAmtMap.put(budget.getPkValue().toString(),occupyAmt);
                    }

                    budgetTotalAmtMap.put(budget.getPkValue().toString(),budgetTotalAmt);

                }else{
                    BigDecimal preOccupyUsageAmt;
                    BigDecimal usageAmt;
                    //管控模式
                    if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_OVERALLBUDGET.getValue())){
                        preOccupyUsageAmt = totalBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                        usageAmt= totalBudgetCtrlDetail.getBigDecimal("usageamt");
                    }else if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_YEARBUDGET.getValue())){
                        //查找预算年控制单
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                        int year  = Integer.parseInt(sdf.format(bizDate));
                        // The yearly detail record is matched on project, budget, year and budget
                        // type.
                        filter = new QFilter("project","=",project.getPkValue()).and("budget","=",budget.getPkValue()).and("YEAR(year)","=",year)
                                .and("budgettype","=",budgetType.getValue());
                        DynamicObject yearBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrldetail", new QFilter[]{filter});
                        if(yearBudgetCtrlDetail == null){
                            notBudgetProject.add(project);
                            continue;
                        }
                        remindAmt = yearBudgetCtrlDetail.getBigDecimal("remindamt");
                        remindRate = yearBudgetCtrlDetail.getBigDecimal("remindrate");
                        controlAmt = yearBudgetCtrlDetail.getBigDecimal("controlamt");
                        controlRate = yearBudgetCtrlDetail.getBigDecimal("controlrate");
                        preOccupyUsageAmt = yearBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                        usageAmt= yearBudgetCtrlDetail.getBigDecimal("usageamt");
                    }else {
                        preOccupyUsageAmt = totalBudgetCtrlDetail.getBigDecimal("preoccupyusageamt");
                        usageAmt= totalBudgetCtrlDetail.getBigDecimal("usageamt");
                    }

                    // 预占用数据 如果是过程操作  需要减去自身单据上预算控制的占用数
                    if(budgetParam.budgetAction.equals("execProjectBudget")){
                        BigDecimal lastOpAmount = getLastOpAmount(billId, project, budget, controlTargetEnum.getValue());
                        preOccupyUsageAmt = preOccupyUsageAmt.subtract(lastOpAmount);
                    }


                    // Same once-per-budget accumulation as the occupy branch, keyed by budget
                    // instead of project.
                    BigDecimal budTotalAmt = budgetTotalAmtMap.get(budget.getPkValue().toString());
                    BigDecimal budPreUseAmt = budPreUseAmtMap.get(budget.getPkValue().toString());
                    if(budPreUseAmt == null){
                        budTotalAmt = budTotalAmt.add(preOccupyUsageAmt);
                        budPreUseAmtMap.put(budget.getPkValue().toString(),preOccupyUsageAmt);
                    }

                    BigDecimal budUseAmt = budUseAmtMap.get(budget.getPkValue().toString());
                    if(budUseAmt == null){
                        budTotalAmt = budTotalAmt.add(usageAmt);
                        budUseAmtMap.put(budget.getPkValue().toString(),usageAmt);
                    }
                    budgetTotalAmtMap.put(budget.getPkValue().toString(),budTotalAmt);
                }
            }

            // Thresholds are stored on every returned bean, whether or not either flag is raised.
            budgetValidateBean.setStrongControlRate(controlRate);
            budgetValidateBean.setStrongControlAmount(controlAmt);
            budgetValidateBean.setWeakControlRate(remindRate);
            budgetValidateBean.setWeakControlAmount(remindAmt);
            if(budget != null){
                BigDecimal budgetTotalAmt = budgetTotalAmtMap.get(budget.getPkValue().toString());
                budgetValidateBean.setSumAmount(budgetTotalAmt);
                // Comparisons are strict. Example: sum 350 with control 300 raises strong; sum 280
                // with control 300 and reminder 250 raises weak; a sum at or below the reminder
                // sets neither flag here.
                if(budgetTotalAmt.compareTo(controlAmt) > 0){
                    budgetValidateBean.setStrongControl(true);
                    budgetValidateBean.setWeakControl(false);
                }else if(budgetTotalAmt.compareTo(remindAmt) > 0){
                    budgetValidateBean.setStrongControl(false);
                    budgetValidateBean.setWeakControl(true);
                }
                validateBeanList.add(budgetValidateBean);
                // Lines with a budget are judged only on the budget total, never on the project
                // total.
                continue;
            }

            // Every bean of one project carries the same combined total, because the stored
            // amounts were added on its first line.
            BigDecimal projectTotalAmt = projectTotalAmtMap.get(project.getPkValue().toString());
            budgetValidateBean.setSumAmount(projectTotalAmt);
            if(projectTotalAmt.compareTo(controlAmt) > 0){
                budgetValidateBean.setStrongControl(true);
                budgetValidateBean.setWeakControl(false);
            }else if(projectTotalAmt.compareTo(remindAmt) > 0){
                budgetValidateBean.setStrongControl(false);
                budgetValidateBean.setWeakControl(true);
            }
            validateBeanList.add(budgetValidateBean);
        }

        // Checked after the loop so one message lists every missing project, one per line; a
        // project missing on several lines is listed once for each, and the beans built so far are
        // discarded.
        if(!notBudgetProject.isEmpty()){
            StringBuilder sb = new StringBuilder();
            for (DynamicObject pro : notBudgetProject) {
                sb.append(String.format(ResManager.loadKDString("未找到项目“%1$s”的预算控制信息，请确认已正确立项或已编制预算。",
                        "ProjectBudgetValidateServiceImpl_0", "pmgt-pmbs-business", new Object[0]),
                        pro.getLocaleString("name").getLocaleValue())).append("\n");
            }
            throw new KDBizException(sb.toString());
        }


        return validateBeanList;
    }

    /**
     * 获取上一次操作占用总数
     * @param billId
     * @param project
     * @param budget
     * @param controlTarget
     * @return
     */
    private BigDecimal getLastOpAmount(String billId,DynamicObject project,DynamicObject budget,String controlTarget){

        // Stays zero when no matching record exists.
        BigDecimal amount = BigDecimal.ZERO;
        // Only effective take-operation records of this bill and project count. When a budget is
        // given, they are narrowed to it, and for the occupy-and-use target further to the take
        // control type. No records gives zero.
        QFilter filter = new QFilter("billid","=",billId).and("iseffect","=",true).and("opaction","=", BillFieldTypeEnum.TAKE_OPERATION.getNumber())
                .and("project","=",project.getPkValue());
        if(budget != null){
            // The budget key is turned into a long before it is compared with probudget.
            filter.and("probudget","=", Long.parseLong(budget.getPkValue().toString()));
        }
        if(BudgetControlTargetEnum.BUDGETOCCUPYANDUSE.getValue().equalsIgnoreCase(controlTarget)){
            filter.and("controltype","=",BudgetControlTypeEnum.TAKEOPERATION.getValue());
        }
        // Only the amount field is loaded, since nothing else is read.
        DynamicObject[] records = BusinessDataServiceHelper.load("pmas_budgetexerecord", "amount", new QFilter[]{filter});

        if(records.length > 0){
            // Example: two records with amounts 10 and 15 give 25.
            amount = Arrays.stream(records).map(o -> o.getBigDecimal("amount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        }

        return amount;
    }

}
