/*
 * Maintains the project budget control records: one project-wide total record and per-year annual
 * records, each keyed by project and by an IN or OUT source type, with one detail row per project
 * budget item. The four update methods run after a total or annual budget bill is saved. Each one
 * loads or creates the matching record, copies amounts and currency from the bill, and reuses
 * earlier detail rows matched by budget item id. For OUT records it also derives warning and
 * control amounts as amount × rate / 100 at the currency's precision. Rates come from
 * getProjectBudgetControlRate, which draws on getBudgetControlRatio or on per-item rate maps.
 * updateTotalCtrlRate and updateYearCtrlRate recompute those amounts after control points change,
 * and they rely on the reset methods running first so that each rate is applied to an unscaled
 * amount.
 */
package kd.pmgt.pmbs.business.helper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.ControlStrategyEnum;
import kd.pmgt.pmbs.common.enums.ControlTypeEnum;
import kd.pmgt.pmbs.common.enums.DefaultEnum;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.common.utils.BudgetControlHelper;
import kd.pmgt.pmbs.common.utils.OrgTreeUtils;

/**
 * Holds only static methods and no state beyond the logger. Every method queries or writes the
 * platform's stored entities directly, so each call may hit the database, and each update method
 * ends with a save.
 */
public class ProBudgetControlHelper {
    /**
     * Used only when building the start-of-year date fails in updateYearBudgetCtrlByTotalBudget.
     */
    private final static Log logger = LogFactory.getLog(ProBudgetControlHelper.class);

    /**
     * 传入项目预算保存后数据，更新项目总预算控制表
     *
     * @param totalBudgetBill 项目预算单数据
     */
    public static void updateTotalBudgetCtrlData(DynamicObject totalBudgetBill) {
        // A bill without a project is ignored entirely: nothing is loaded, computed or saved.
        DynamicObject project = totalBudgetBill.getDynamicObject("project");
        if (project != null) {
            // Resolved once per call from the approval or the project type settings. It decides
            // later whether OUT warning and control amounts use the full budget or the cumulative
            // annual sum as their base.
            ProBudgetCtrlEnums budgetControlType = getProjectBudgetControlType(project);
            String controlType = budgetControlType.getValue();

            // The total record is identified by project and source type. loadSingle returns one
            // record or null, and a null leads to a fresh record built from the entity metadata.
            QFilter qFilter = new QFilter("tproject", "=", Long.parseLong(project.getPkValue().toString()));
            // Any source type other than IN, a missing one included, is treated as OUT, so
            // sourceType always holds one of these two literals.
            String sourceType = "IN";
            if (!"IN".equals(totalBudgetBill.getString("sourcetype"))) {
                sourceType = "OUT";
            }
            qFilter.and("tbudgettype", "=", sourceType);
            // An existing record is updated in place, so fields this method never sets keep their
            // stored values across saves.
            DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl", new QFilter[]{qFilter});
            if (totalBudgetCtrl == null) {
                MainEntityType dt = EntityMetadataCache.getDataEntityType("pmas_totalbudgetctrl");
                totalBudgetCtrl = new DynamicObject(dt);
            }
            // 总预算控制表 关键信息
            totalBudgetCtrl.set("tproject",project);
            totalBudgetCtrl.set("tbudgettype",sourceType);
            // 当前值
            totalBudgetCtrl.set("tcurrency",totalBudgetBill.getDynamicObject("currency"));
            // The current and original amount pairs get identical values here, because both come
            // from the same bill in the same currency.
            totalBudgetCtrl.set("proappamt",totalBudgetBill.getBigDecimal("proapprovalamt"));
            totalBudgetCtrl.set("tbudgetamt",totalBudgetBill.getBigDecimal("totalamount"));
            // 原始值
            totalBudgetCtrl.set("toricurrency",totalBudgetBill.getDynamicObject("currency"));
            totalBudgetCtrl.set("proapporiamt",totalBudgetBill.getBigDecimal("proapprovalamt"));
            totalBudgetCtrl.set("tbudgetoriamt",totalBudgetBill.getBigDecimal("totalamount"));
            // 累计控制的 全局累计全年预算
            Map<Long, BigDecimal> countMap = countYearAddUpAmt(project, sourceType);
            // Without annual records, the cumulative amount falls back to the bill's own total.
            // With records but no entry for the project id, the cumulative fields keep whatever
            // the loaded or new record already holds.
            if (countMap.isEmpty()) {
                totalBudgetCtrl.set("tsumbudamt",totalBudgetBill.getBigDecimal("totalamount"));
                totalBudgetCtrl.set("tsumbudoriamt",totalBudgetBill.getBigDecimal("totalamount"));
            } else {
                // The project id is the key here because countYearAddUpAmt stores the header sum
                // under it, next to the item ids.
                if (countMap.get(Long.parseLong(project.getPkValue().toString())) != null) {
                    totalBudgetCtrl.set("tsumbudamt", countMap.get(Long.parseLong(project.getPkValue().toString())));
                    totalBudgetCtrl.set("tsumbudoriamt", countMap.get(Long.parseLong(project.getPkValue().toString())));
                }
            }
            DynamicObject currency = totalBudgetCtrl.getDynamicObject("tcurrency");
            // Rounding uses ten decimal places when the record has no currency; otherwise every
            // amount below is rounded to the currency's amount precision.
            int amtPrecision = 10;
            if (currency != null){
                amtPrecision = currency.getInt("amtprecision");
            }
            // sourceType is always one of the two string literals assigned above, so this identity
            // test selects the OUT case. IN records get no warning or control figures.
            if ("IN" != sourceType) {
                //最近一版的预警比例和管控比例 初始化赋值
                Map<String, BigDecimal> budgetParamMap = getProjectBudgetControlRate(null, null, true, project);
                BigDecimal totalRemindRate = budgetParamMap.get("remindrate");
                BigDecimal totalControlRate = budgetParamMap.get("controlrate");
                totalBudgetCtrl.set("tremindrate", totalRemindRate);
                totalBudgetCtrl.set("tcontrolrate", totalControlRate);

                // Example: under cumulative annual control, with tsumbudamt 800 and a warning rate
                // of 90, the warning amount becomes 800 × 0.9 = 720 at the currency precision.
                // Under any other control type, tbudgetamt is the base instead.
                BigDecimal totalAmt = totalBudgetCtrl.getBigDecimal("tbudgetamt");//默认全量预算
                if (StringUtils.equals(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue(), controlType)) {//累计全年预算
                    totalAmt = totalBudgetCtrl.getBigDecimal("tsumbudamt");
                }
                // A rate of zero or below gives a zero amount instead of a product. Dividing by
                // 100 always terminates in BigDecimal, so no rounding context is needed before the
                // final HALF_UP setScale.
                totalBudgetCtrl.set("tremindamt", totalRemindRate.compareTo(BigDecimal.ZERO) > 0 ?
                        totalAmt.multiply(totalRemindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        BigDecimal.ZERO);
                totalBudgetCtrl.set("tcontrolamt", totalControlRate.compareTo(BigDecimal.ZERO) > 0 ?
                        totalAmt.multiply(totalControlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        BigDecimal.ZERO);
            }

            // 处理预算行
            DynamicObjectCollection treeEntryEntity = totalBudgetBill.getDynamicObjectCollection("treeentryentity");
            // An empty tree leaves the existing detail rows untouched, because the clear below is
            // only reached when there are rows to rebuild from.
            if (!treeEntryEntity.isEmpty()){
                // 标准预算管控项的 缓存
                Map<String, Map<String, DynamicObject>> controlRateMap = BudgetControlHelper.getControlRateMap(project.getLong("id"));
                // 总预算控制表 详情克隆
                DynamicObjectCollection budgetCtrlDetails = totalBudgetCtrl.getDynamicObjectCollection("tbudgetctrldetail");
                // The clone keeps the earlier rows reachable after clear. Rows for items still in
                // the bill can then be reused together with their stored fields, while rows for
                // items no longer in the bill are dropped.
                DynamicObjectCollection budgetCtrlDetailClones = (DynamicObjectCollection) budgetCtrlDetails.clone();
                DynamicObjectType dt = budgetCtrlDetails.getDynamicObjectType();
                budgetCtrlDetails.clear();
                for (DynamicObject budgetEntryObj : treeEntryEntity) {
                    Object proBudgetItemObj = budgetEntryObj.get("projectbudgetitem");
                    // Bill rows without a project budget item add nothing to the control record.
                    if (proBudgetItemObj == null) {
                        continue;
                    }
                    DynamicObject projectBudgetItem;
                    // The reference may be a loaded object or only a primary key. In the second
                    // case the item is loaded from pmas_projectbudget, so its id and standard
                    // budget item are available.
                    if (proBudgetItemObj instanceof DynamicObject) {
                        projectBudgetItem = budgetEntryObj.getDynamicObject("projectbudgetitem");
                    }else {
                        projectBudgetItem = BusinessDataServiceHelper.loadSingle(proBudgetItemObj, "pmas_projectbudget");
                    }
                    long projectBudgetItemId = Long.parseLong(projectBudgetItem.getPkValue().toString());
                    // 已存在则更新原数据，不存在则新增
                    DynamicObject budgetCtrlDetail;
                    if (budgetCtrlDetailClones.isEmpty()){
                        budgetCtrlDetail = new DynamicObject(dt);
                    } else {
                        // Rows are matched by project budget item id, and the first earlier row
                        // with that budget is reused; otherwise a new row is created. Two bill
                        // rows for the same item would both resolve to that same earlier row.
                        Optional<DynamicObject> first = budgetCtrlDetailClones.stream().filter(o -> o.getDynamicObject("budget") != null)
                                .filter(o -> Long.parseLong(o.getDynamicObject("budget").getPkValue().toString()) == projectBudgetItemId).findFirst();
                        budgetCtrlDetail = first.orElseGet(() -> new DynamicObject(dt));
                    }
                    // Identity fields are rewritten on reused rows as well, so a reused row always
                    // reflects the current bill's project, type and standard item.
                    budgetCtrlDetail.set("budget",projectBudgetItem);
                    budgetCtrlDetail.set("budgettype",sourceType);
                    budgetCtrlDetail.set("project",project);
                    budgetCtrlDetail.set("budgetitem",budgetEntryObj.getDynamicObject("budgetitem"));
                    // 原始值
                    budgetCtrlDetail.set("oricurrency",totalBudgetBill.getDynamicObject("currency"));
                    budgetCtrlDetail.set("budgetoriamt",budgetEntryObj.getBigDecimal("budgetamount"));
                    // 当前值
                    budgetCtrlDetail.set("currency",totalBudgetBill.getDynamicObject("currency"));
                    budgetCtrlDetail.set("budgetamt",budgetEntryObj.getBigDecimal("budgetamount"));
                    // The per-item cumulative amount follows the header's rule. It takes the bill
                    // amount when there are no annual records, the summed annual amount when the
                    // item has one, and is otherwise left unchanged.
                    if (countMap.isEmpty()) {
                        budgetCtrlDetail.set("sumbudamt",budgetEntryObj.getBigDecimal("budgetamount"));
                        budgetCtrlDetail.set("sumbudoriamt",budgetEntryObj.getBigDecimal("budgetamount"));
                    } else {
                        if (countMap.get(projectBudgetItemId) != null) {
                            budgetCtrlDetail.set("sumbudamt", countMap.get(projectBudgetItemId));
                            budgetCtrlDetail.set("sumbudoriamt", countMap.get(projectBudgetItemId));
                        }
                    }

                    if (!"IN".equals(sourceType)){
                        //最近一版的标准预算预警比例和全额支出控制比例 初始化赋值
                        Map<String, BigDecimal> budgetParamMap = getProjectBudgetControlRate(controlRateMap, projectBudgetItem, false, project);
                        // Example: budgetamt 500 with a control rate of 80 gives a control amount
                        // of 400. Under cumulative annual control, sumbudamt replaces budgetamt as
                        // the base.
                        BigDecimal budgetItemAmt = budgetCtrlDetail.getBigDecimal("budgetamt");//当前版本金额
                        if (StringUtils.equals(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue(), controlType)) {
                            budgetItemAmt = budgetCtrlDetail.getBigDecimal("sumbudamt");
                        }
                        BigDecimal remindRate = budgetParamMap.get("remindrate");
                        budgetCtrlDetail.set("remindrate", remindRate);
                        budgetCtrlDetail.set("remindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ?
                                budgetItemAmt.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                                BigDecimal.ZERO);
                        BigDecimal controlRate = budgetParamMap.get("controlrate");
                        budgetCtrlDetail.set("controlrate", controlRate);
                        budgetCtrlDetail.set("controlamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ?
                                budgetItemAmt.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                                BigDecimal.ZERO);
                    }
                    // 添加到集合
                    budgetCtrlDetails.add(budgetCtrlDetail);
                }
            }
            // One save writes the header together with its rebuilt detail collection.
            SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
        }
    }

    /**
     * 传入项目年度预算保存后数据，更新项目年度预算控制表
     *
     * @param yearBudgetBill 项目年度预算单数据
     */
    public static void updateYearBudgetCtrlData(DynamicObject yearBudgetBill) {
        // Follows the same flow as updateTotalBudgetCtrlData, but for the annual record. That
        // record is also keyed by the bill's year, so each year has its own record per project and
        // source type.
        DynamicObject project = yearBudgetBill.getDynamicObject("project");
        if (project != null) {
            QFilter qFilter = new QFilter("yproject", "=", Long.parseLong(project.getPkValue().toString()));
            String sourceType = "IN";
            if (!"IN".equals(yearBudgetBill.getString("sourcetype"))) {
                sourceType = "OUT";
            }
            qFilter.and("ybudgettype", "=", sourceType);
            // The year is compared as a stored date value. A bill whose year equals an earlier
            // record's value updates that record; any other value produces a separate record.
            qFilter.and("yyear", "=", yearBudgetBill.getDate("year"));

            DynamicObject yearBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl", new QFilter[]{qFilter});
            if (yearBudgetCtrl == null) {
                MainEntityType dt = EntityMetadataCache.getDataEntityType("pmas_ybudgetctrl");
                yearBudgetCtrl = new DynamicObject(dt);
            }

            yearBudgetCtrl.set("ybudgettype",sourceType);
            yearBudgetCtrl.set("yproject",project);
            yearBudgetCtrl.set("yyear",yearBudgetBill.getDate("year"));

            yearBudgetCtrl.set("yoricurrency",yearBudgetBill.getDynamicObject("currency"));
            yearBudgetCtrl.set("yearprooriamt",yearBudgetBill.getBigDecimal("totalyearamt"));
            yearBudgetCtrl.set("ybudgetoriamt",yearBudgetBill.getBigDecimal("totalamount"));

            yearBudgetCtrl.set("ycurrency",yearBudgetBill.getDynamicObject("currency"));
            yearBudgetCtrl.set("yearproamt",yearBudgetBill.getBigDecimal("totalyearamt"));
            yearBudgetCtrl.set("ybudgetamt",yearBudgetBill.getBigDecimal("totalamount"));

            DynamicObject currency = yearBudgetCtrl.getDynamicObject("ycurrency");
            // Ten decimal places are used when no currency is set; otherwise the currency's amount
            // precision applies.
            int amtPrecision = 10;
            if (currency != null){
                amtPrecision = currency.getInt("amtprecision");
            }
            // Only OUT records get rates and derived amounts, because sourceType holds one of the
            // two literals assigned above.
            if ("IN" != sourceType) {
                //最近一版的预警比例和管控比例 初始化赋值
                Map<String, BigDecimal> budgetParamMap = getProjectBudgetControlRate(null, null, true, project);
                BigDecimal remindRate = budgetParamMap.get("remindrate");
                BigDecimal controlRate = budgetParamMap.get("controlrate");
                yearBudgetCtrl.set("yremindrate", remindRate);
                yearBudgetCtrl.set("ycontrolrate", controlRate);

                // The base is the annual budget total; when that is zero, the bill's yearly
                // project amount is used. Example: totalamount 0, totalyearamt 1200 and a warning
                // rate of 90 give a warning amount of 1080.
                BigDecimal totalAmount = yearBudgetCtrl.getBigDecimal("ybudgetamt");
                if (totalAmount.compareTo(BigDecimal.ZERO) == 0){//年度预算金额取值：项目年度预算金额（全量）>项目预算年度额（全方式）
                    totalAmount = yearBudgetCtrl.getBigDecimal("yearproamt");
                }
                yearBudgetCtrl.set("yremindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ?
                        totalAmount.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        BigDecimal.ZERO);
                yearBudgetCtrl.set("ycontrolamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ?
                        totalAmount.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        BigDecimal.ZERO);
            }
            // 处理预算行
            DynamicObjectCollection treeEntryEntity = yearBudgetBill.getDynamicObjectCollection("treeentryentity");
            // Annual detail rows carry no cumulative amount and always use budgetamt as their
            // base, whatever the project's control type.
            if (!treeEntryEntity.isEmpty()) {
                // 标准预算管控项的 缓存
                Map<String, Map<String, DynamicObject>> controlRateMap = BudgetControlHelper.getControlRateMap(project.getLong("id"));
                // 年度预算控制表 详情克隆
                DynamicObjectCollection budgetCtrlDetails = yearBudgetCtrl.getDynamicObjectCollection("ybudgetctrldetail");
                // As in the total update, the clone lets earlier rows be matched and reused after
                // the collection is cleared; rows for items missing from the bill are dropped.
                DynamicObjectCollection budgetCtrlDetailClones = (DynamicObjectCollection) budgetCtrlDetails.clone();
                DynamicObjectType dt = budgetCtrlDetails.getDynamicObjectType();
                budgetCtrlDetails.clear();
                for (DynamicObject budgetEntryObj : treeEntryEntity) {
                    Object proBudgetItemObj = budgetEntryObj.get("projectbudgetitem");
                    if (proBudgetItemObj == null) {
                        continue;
                    }
                    DynamicObject projectBudgetItem;
                    if (proBudgetItemObj instanceof DynamicObject) {
                        projectBudgetItem = budgetEntryObj.getDynamicObject("projectbudgetitem");
                    }else {
                        projectBudgetItem = BusinessDataServiceHelper.loadSingle(proBudgetItemObj, "pmas_projectbudget");
                    }
                    long projectBudgetItemId = Long.parseLong(projectBudgetItem.getPkValue().toString());
                    // 已存在则更新原数据，不存在则新增
                    DynamicObject budgetCtrlDetail;
                    if (budgetCtrlDetailClones.isEmpty()){
                        budgetCtrlDetail = new DynamicObject(dt);
                    } else {
                        Optional<DynamicObject> first = budgetCtrlDetailClones.stream().filter(o -> o.getDynamicObject("budget") != null)
                                .filter(o -> Long.parseLong(o.getDynamicObject("budget").getPkValue().toString()) == projectBudgetItemId).findFirst();
                        budgetCtrlDetail = first.orElseGet(() -> new DynamicObject(dt));
                    }
                    budgetCtrlDetail.set("budget",projectBudgetItem);
                    budgetCtrlDetail.set("budgettype",sourceType);
                    budgetCtrlDetail.set("project",project);
                    budgetCtrlDetail.set("budgetitem",budgetEntryObj.getDynamicObject("budgetitem"));
                    // Each detail row copies the bill's year, so it matches the header's yyear.
                    budgetCtrlDetail.set("year",yearBudgetBill.getDate("year"));
                    // 原始值
                    budgetCtrlDetail.set("oricurrency",yearBudgetBill.getDynamicObject("currency"));
                    budgetCtrlDetail.set("budgetoriamt",budgetEntryObj.getBigDecimal("budgetamount"));
                    // 当前值
                    budgetCtrlDetail.set("currency",yearBudgetBill.getDynamicObject("currency"));
                    budgetCtrlDetail.set("budgetamt",budgetEntryObj.getBigDecimal("budgetamount"));

                    // Item rates are resolved per row from the shared maps, with 100 for both when
                    // no rule applies or the item's own source type is IN.
                    if (!"IN".equals(sourceType)){
                        //最近一版的标准预算预警比例和全额支出控制比例 初始化赋值
                        Map<String, BigDecimal> budgetParamMap = getProjectBudgetControlRate(controlRateMap, projectBudgetItem, false, project);
                        BigDecimal budgetItemAmt = budgetCtrlDetail.getBigDecimal("budgetamt");//当前版本金额
                        BigDecimal remindRate = budgetParamMap.get("remindrate");
                        budgetCtrlDetail.set("remindrate", remindRate);
                        budgetCtrlDetail.set("remindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ?
                                budgetItemAmt.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                                BigDecimal.ZERO);
                        BigDecimal controlRate = budgetParamMap.get("controlrate");
                        budgetCtrlDetail.set("controlrate", controlRate);
                        budgetCtrlDetail.set("controlamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ?
                                budgetItemAmt.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                                BigDecimal.ZERO);
                    }
                    // 添加到集合
                    budgetCtrlDetails.add(budgetCtrlDetail);
                }
            }
            // Header and rebuilt detail rows are saved in one call.
            SaveServiceHelper.save(new DynamicObject[]{yearBudgetCtrl});
        }
    }

    /**
     * 传入项目总预算保存后数据，更新项目年度预算控制表（总预算=分摊年化）
     *
     * @param totalBudgetBill 项目总预算单数据
     */
    public static void updateYearBudgetCtrlByTotalBudget(DynamicObject totalBudgetBill) {
        // Fills the annual record from a total bill. This only happens while the project has no
        // valid annual budget bill of the same source type.
        DynamicObject project = totalBudgetBill.getDynamicObject("project");
        if (null != project) {
            // Same IN/OUT normalisation as the other updates: anything but IN becomes OUT.
            String sourceType = "IN".equals(totalBudgetBill.getString("sourcetype")) ? "IN" : "OUT";
            //判断是否存在年度预算，若存在，不更新年度预算控制表
            DynamicObject lastYearBudgetBill = checkExistValidYearBudget(Long.parseLong(project.getPkValue().toString()), sourceType, null);
            if (null != lastYearBudgetBill) {
                return;
            }
            // Unlike updateYearBudgetCtrlData, the filter has no year, so the one record
            // loadSingle returns for this project and type is updated whatever its year.
            QFilter qFilter = new QFilter("yproject", "=", Long.parseLong(project.getPkValue().toString()));
            qFilter.and("ybudgettype", "=", sourceType);

            DynamicObject yearBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrl", new QFilter[]{qFilter});
            if (yearBudgetCtrl == null) {
                MainEntityType dt = EntityMetadataCache.getDataEntityType("pmas_ybudgetctrl");
                yearBudgetCtrl = new DynamicObject(dt);
            }

            yearBudgetCtrl.set("yproject",project);
            yearBudgetCtrl.set("ybudgettype",sourceType);
            //设置年度预算控制表 年度取申请日期所在的年度
            Date applyDate = totalBudgetBill.getDate("projectapplydate");
            // Without an apply date, yyear keeps its loaded value, or stays unset on a new record.
            if (null != applyDate) {
                // 将Date转换为LocalDate
                LocalDate localDate = applyDate.toInstant()
                        .atZone(ZoneId.systemDefault())
                        .toLocalDate();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                //获取年初的日期
                try {
                    // The text is built from the year number and a fixed -01-01 suffix. If parsing
                    // fails, yyear is simply not set and the method carries on to the save.
                    yearBudgetCtrl.set("yyear", sdf.parse(localDate.getYear() + "-01-01"));
                } catch (ParseException e) {
                    //理论不会进这个异常
                    logger.info("日期转换错误：{}", e.getMessage());
                }
            }
            //原始值和当前值币别相同
            DynamicObject currency = totalBudgetBill.getDynamicObject("currency");
            yearBudgetCtrl.set("yoricurrency",currency);
            yearBudgetCtrl.set("ycurrency",currency);
            // The project approval supplies the yearly project amount. When there is no approval
            // or its amount is zero, the bill's total amount is used instead.
            qFilter = new QFilter("pro", "=", Long.parseLong(project.getPkValue().toString()));
            DynamicObject proApproval = BusinessDataServiceHelper.loadSingle("pmas_pro_approval", new QFilter[]{qFilter});
            BigDecimal proAppYearAmt = proApproval == null ? BigDecimal.ZERO : proApproval.getBigDecimal("proyearbudgetamt");
            if(proAppYearAmt.compareTo(BigDecimal.ZERO) == 0){
                proAppYearAmt = totalBudgetBill.getBigDecimal("totalamount");
            }
            //设置项目年度预算金额（全方式）
            yearBudgetCtrl.set("yearproamt",proAppYearAmt);
            yearBudgetCtrl.set("yearprooriamt",proAppYearAmt);

            // ybudgetamt also takes the bill total, so the fallback to yearproamt below only
            // applies when that total is zero.
            yearBudgetCtrl.set("ybudgetamt",totalBudgetBill.getBigDecimal("totalamount"));
            yearBudgetCtrl.set("ybudgetoriamt",totalBudgetBill.getBigDecimal("totalamount"));

            int amtPrecision = 10;
            if (currency != null){
                amtPrecision = currency.getInt("amtprecision");
            }
            // OUT records only; rates come from the project-wide control point, or 100 when none
            // exists.
            if ("IN" != sourceType) {
                //最近一版的预警比例和管控比例 初始化赋值
                Map<String, BigDecimal> budgetParamMap = getProjectBudgetControlRate(null, null, true, project);
                BigDecimal yearRemindRate = budgetParamMap.get("remindrate");
                BigDecimal yearControlRate = budgetParamMap.get("controlrate");
                yearBudgetCtrl.set("yremindrate", yearRemindRate);
                yearBudgetCtrl.set("ycontrolrate", yearControlRate);

                BigDecimal budgetAmount = yearBudgetCtrl.getBigDecimal("ybudgetamt");
                // Example: a bill total of 0 with yearproamt 900 and a control rate of 100 gives
                // ycontrolamt 900.
                if (budgetAmount.compareTo(BigDecimal.ZERO) == 0){//年度预算金额取值：项目年度预算金额（全量）>项目预算年度额（全方式）
                    budgetAmount = yearBudgetCtrl.getBigDecimal("yearproamt");
                }
                yearBudgetCtrl.set("yremindamt", yearRemindRate.compareTo(BigDecimal.ZERO) > 0 ?
                        budgetAmount.multiply(yearRemindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        BigDecimal.ZERO);
                yearBudgetCtrl.set("ycontrolamt", yearControlRate.compareTo(BigDecimal.ZERO) > 0 ?
                        budgetAmount.multiply(yearControlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        BigDecimal.ZERO);
            }

            //处理预算分录
            DynamicObjectCollection treeEntryEntity = totalBudgetBill.getDynamicObjectCollection("treeentryentity");

            // There is no empty check here, so a total bill with no rows clears every existing
            // detail row before the save.
            Map<String, Map<String, DynamicObject>> controlRateMap = BudgetControlHelper.getControlRateMap(project.getLong("id"));
            DynamicObjectCollection budgetCtrlDetails = yearBudgetCtrl.getDynamicObjectCollection("ybudgetctrldetail");
            // The earlier rows are cloned before clearing, so rows for items still present can be
            // reused rather than recreated.
            DynamicObjectCollection budgetCtrlDetailClones = (DynamicObjectCollection)budgetCtrlDetails.clone();
            DynamicObjectType entryDt = budgetCtrlDetails.getDynamicObjectType();
            //清空
            budgetCtrlDetails.clear();

            for (DynamicObject entry : treeEntryEntity) {
                Object proBudgetItemObj = entry.get("projectbudgetitem");
                if (proBudgetItemObj == null) {
                    continue;
                }
                DynamicObject projectBudgetItem;
                if (proBudgetItemObj instanceof DynamicObject) {
                    projectBudgetItem = entry.getDynamicObject("projectbudgetitem");
                } else {
                    projectBudgetItem = BusinessDataServiceHelper.loadSingle(proBudgetItemObj, "pmas_projectbudget");
                }
                DynamicObject budgetCtrlDetail;
                if(budgetCtrlDetailClones.isEmpty()){
                    budgetCtrlDetail = new DynamicObject(entryDt);
                }else{
                    // The id is only computed when there are earlier rows to match against.
                    long proBudgetItemId = Long.parseLong(projectBudgetItem.getPkValue().toString());
                    Optional<DynamicObject> first = budgetCtrlDetailClones.stream()
                            .filter(o -> o.getDynamicObject("budget") != null)
                            .filter(o -> Long.parseLong(o.getDynamicObject("budget").getPkValue().toString()) == proBudgetItemId).findFirst();
                    budgetCtrlDetail = first.orElseGet(() -> new DynamicObject(entryDt));
                }

                budgetCtrlDetail.set("budget",projectBudgetItem);
                budgetCtrlDetail.set("project",project);
                budgetCtrlDetail.set("budgettype",sourceType);
                budgetCtrlDetail.set("budgetitem",entry.getDynamicObject("budgetitem"));
                // Rows take the header's year as just set, which is null when the record is new
                // and the apply date was missing.
                budgetCtrlDetail.set("year",yearBudgetCtrl.getDate("yyear"));

                budgetCtrlDetail.set("currency",currency);
                budgetCtrlDetail.set("oricurrency",currency);
                budgetCtrlDetail.set("budgetamt",entry.getBigDecimal("budgetamount"));
                budgetCtrlDetail.set("budgetoriamt",entry.getBigDecimal("budgetamount"));
                // Item rates are resolved as in the other updates; the base here is always the
                // row's budgetamt.
                if (!"IN".equals(sourceType)){
                    //年度预算分录预警比例和管控比例 初始化赋值
                    Map<String, BigDecimal> budgetParamMap = getProjectBudgetControlRate(controlRateMap, projectBudgetItem, false, project);
                    BigDecimal budgetItemAmt = budgetCtrlDetail.getBigDecimal("budgetamt");//当前版本金额
                    BigDecimal remindRate = budgetParamMap.get("remindrate");
                    budgetCtrlDetail.set("remindrate", remindRate);
                    budgetCtrlDetail.set("remindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ?
                            budgetItemAmt.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                            BigDecimal.ZERO);
                    BigDecimal controlRate = budgetParamMap.get("controlrate");
                    budgetCtrlDetail.set("controlrate", controlRate);
                    budgetCtrlDetail.set("controlamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ?
                            budgetItemAmt.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                            BigDecimal.ZERO);
                }
                budgetCtrlDetails.add(budgetCtrlDetail);
            }
            // A single save stores the header and its rebuilt rows.
            SaveServiceHelper.save(new DynamicObject[]{yearBudgetCtrl});
        }
    }

    /**
     * 传入项目年度预算保存后数据，更新项目总预算控制表（年度预算=累加全量）
     *
     * @param yearBudgetBill 项目年度预算单数据
     */
    public static void updateTotalBudgetCtrlByYearBudget(DynamicObject yearBudgetBill) {
        // Accumulates annual budgets into the total record. The cumulative amount grows by each
        // annual bill's change amount, while the total budget amount is filled from the bill only
        // while it is still zero.
        DynamicObject project = yearBudgetBill.getDynamicObject("project");
        if (null != project) {
            ProBudgetCtrlEnums budgetControlType = getProjectBudgetControlType(project);
            String controlType = budgetControlType.getValue();
            String sourceType = "IN";
            if (!"IN".equals(yearBudgetBill.getString("sourcetype"))) {
                sourceType = "OUT";
            }
            //查询除当前单据外是否存在生效的年度预算单
            DynamicObject lastYearBudgetBill = checkExistValidYearBudget(Long.parseLong(project.getPkValue().toString()), sourceType, yearBudgetBill.getPkValue());

            QFilter qFilter = new QFilter("tproject", "=", Long.parseLong(project.getPkValue().toString()));
            qFilter.and("tbudgettype", "=", sourceType);

            DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl", new QFilter[]{qFilter});
            BigDecimal sumBudgetAmt;
            if (totalBudgetCtrl == null) {//不存在总预算控制表，则累计预算金额=年度预算总金额
                MainEntityType dt = EntityMetadataCache.getDataEntityType("pmas_totalbudgetctrl");
                totalBudgetCtrl = new DynamicObject(dt);
                // A new total record starts its cumulative amount at the annual bill's total.
                sumBudgetAmt = yearBudgetBill.getBigDecimal("totalamount");
            } else {
                sumBudgetAmt = totalBudgetCtrl.getBigDecimal("tsumbudamt");
                // Rules for an existing record: a zero cumulative amount resets to the bill total;
                // with another valid annual bill, the change amount is added; with none, the bill
                // total replaces it. Example: cumulative 1000, type NEW and schangeamount 200 give
                // 1200.
                if (sumBudgetAmt.compareTo(BigDecimal.ZERO) == 0) {
                    //累计预算金额为0，则累计预算金额=年度预算总金额
                    sumBudgetAmt = yearBudgetBill.getBigDecimal("totalamount");
                } else if (lastYearBudgetBill != null){//若存在其他生效的年度预算
                    //累计预算金额不为0，则累计预算金额=累计预算金额+新版本预算金额-老版本预算金额
                    // 获取当前单据更改类型
                    String type = yearBudgetBill.getString("type");
                    // Type NEW adds schangeamount. Every other value, null included, adds
                    // vchangeamount.
                    if("NEW".equals(type)){
                        //累计预算总金额计算：累计预算总金额=累计预算总金额+新版本预算总金额-老版本预算总金额
                        sumBudgetAmt = sumBudgetAmt.add(yearBudgetBill.getBigDecimal("schangeamount"));
                    }else{
                        sumBudgetAmt = sumBudgetAmt.add(yearBudgetBill.getBigDecimal("vchangeamount"));
                    }
                } else {//若不存在其他生效的年度预算，则累计预算=当前年度预算总金额
                    // With no other valid annual bill, this bill alone defines the cumulative
                    // amount, so earlier accumulations are discarded.
                    sumBudgetAmt = yearBudgetBill.getBigDecimal("totalamount");
                }
            }

            //设置累计预算
            totalBudgetCtrl.set("tsumbudamt", sumBudgetAmt);
            totalBudgetCtrl.set("tsumbudoriamt", sumBudgetAmt);

            //原始币别与当前币别相同
            DynamicObject currency = yearBudgetBill.getDynamicObject("currency");
            totalBudgetCtrl.set("toricurrency", currency);
            totalBudgetCtrl.set("tcurrency", currency);

            int amtPrecision = 10;
            if (currency != null) {
                amtPrecision = currency.getInt("amtprecision");
            }
            //设置项目预算金额
            BigDecimal proAppAmt = totalBudgetCtrl.getBigDecimal("proappamt");
            if (proAppAmt.compareTo(BigDecimal.ZERO) == 0) {
                qFilter = new QFilter("pro", "=", Long.parseLong(project.getPkValue().toString()));
                DynamicObject proApproval = BusinessDataServiceHelper.loadSingle("pmas_pro_approval", new QFilter[]{qFilter});
                //取项目预算金额
                proAppAmt = proApproval == null ? BigDecimal.ZERO : proApproval.getBigDecimal("projcetbugamt");
                if (proAppAmt.compareTo(sumBudgetAmt) < 0){
                    proAppAmt = sumBudgetAmt;
                }
            }
            totalBudgetCtrl.set("proappamt", proAppAmt);
            totalBudgetCtrl.set("proapporiamt", proAppAmt);
            // The identity fields are set late, but still before the save, so a new record gets
            // its key fields.
            totalBudgetCtrl.set("tproject",project);
            totalBudgetCtrl.set("tbudgettype",sourceType);
            DynamicObjectCollection treeEntryEntity = yearBudgetBill.getDynamicObjectCollection("treeentryentity");
            //预算分录顶级行的合计金额
            BigDecimal itemTotalAmt = BigDecimal.ZERO;
            if (!treeEntryEntity.isEmpty()){
                Map<String, Map<String, DynamicObject>> controlRateMap = BudgetControlHelper.getControlRateMap(project.getLong("id"));
                DynamicObjectCollection budgetCtrlDetails = totalBudgetCtrl.getDynamicObjectCollection("tbudgetctrldetail");
                // Earlier rows are cloned before clearing so they can be matched by item and keep
                // their stored cumulative and budget amounts.
                DynamicObjectCollection budgetCtrlDetailClones = (DynamicObjectCollection)budgetCtrlDetails.clone();
                DynamicObjectType dt = budgetCtrlDetails.getDynamicObjectType();
                budgetCtrlDetails.clear();

                for (DynamicObject budgetEntryObj : treeEntryEntity) {
                    long pid;
                    Object proBudgetItemObj = budgetEntryObj.get("projectbudgetitem");
                    if (proBudgetItemObj == null) {
                        continue;
                    }
                    DynamicObject projectBudgetItem;
                    if (proBudgetItemObj instanceof DynamicObject) {
                        projectBudgetItem = budgetEntryObj.getDynamicObject("projectbudgetitem");
                    }else {
                        projectBudgetItem = BusinessDataServiceHelper.loadSingle(proBudgetItemObj, "pmas_projectbudget");
                    }
                    long projectBudgetItemId = Long.parseLong(projectBudgetItem.getPkValue().toString());
                    DynamicObject budgetCtrlDetail;
                    BigDecimal sumYearBudAmt;//累计年度预算预算金额
                    // With no earlier rows every item is new, and its cumulative amount starts at
                    // the bill row's budget amount.
                    if(budgetCtrlDetailClones.isEmpty()){//新增
                        budgetCtrlDetail = new DynamicObject(dt);
                        sumYearBudAmt = budgetEntryObj.getBigDecimal("budgetamount");
                    }else{//更新
                        Optional<DynamicObject> first = budgetCtrlDetailClones.stream()
                                .filter(o -> o.getDynamicObject("budget") != null)
                                .filter(o -> Long.parseLong(o.getDynamicObject("budget").getPkValue().toString()) == projectBudgetItemId).findFirst();
                        budgetCtrlDetail = first.orElseGet(() -> new DynamicObject(dt));
                        // A matched row continues from its stored cumulative amount. An unmatched
                        // item gets a new row and then goes through the same rules.
                        sumYearBudAmt = budgetCtrlDetail.getBigDecimal("sumbudamt");
                        if(sumYearBudAmt.compareTo(BigDecimal.ZERO) == 0){
                            //若累计预算金额为0，则累计预算金额=当前年度项目预算明细的预算金额
                            sumYearBudAmt = budgetEntryObj.getBigDecimal("budgetamount");
                        }else if(lastYearBudgetBill != null){
                            //若累计预算金额不为0，则累计预算金额=累计预算金额（已有）+变更的预算金额
                            // 获取当前单据更改类型
                            String type = yearBudgetBill.getString("type");
                            // Per-row change amounts use the header's NEW/other split:
                            // sichangeamount for NEW, vichangeamount otherwise.
                            if("NEW".equals(type)){
                                sumYearBudAmt = sumYearBudAmt.add(budgetEntryObj.getBigDecimal("sichangeamount"));
                            }else{
                                sumYearBudAmt = sumYearBudAmt.add(budgetEntryObj.getBigDecimal("vichangeamount"));
                            }
                        } else {//若不存在其他生效的年度预算，则累计预算=当前年度预算明细的预算金额
                            sumYearBudAmt = budgetEntryObj.getBigDecimal("budgetamount");
                        }
                    }
                    // Both cumulative fields take the same value, since original and current
                    // currency are the bill's currency.
                    budgetCtrlDetail.set("sumbudamt",sumYearBudAmt);
                    budgetCtrlDetail.set("sumbudoriamt",sumYearBudAmt);
                    budgetCtrlDetail.set("budget",projectBudgetItem);
                    budgetCtrlDetail.set("budgettype",sourceType);
                    budgetCtrlDetail.set("project",project);
                    budgetCtrlDetail.set("budgetitem",budgetEntryObj.getDynamicObject("budgetitem"));
                    // 原始值
                    budgetCtrlDetail.set("oricurrency",yearBudgetBill.getDynamicObject("currency"));
                    // 当前值
                    budgetCtrlDetail.set("currency",yearBudgetBill.getDynamicObject("currency"));

                    BigDecimal budgetItemAmt = budgetCtrlDetail.getBigDecimal("budgetamt");//当前版本预算金额
                    //累计金额增加到总预算状态
                    BigDecimal totalAmount = budgetEntryObj.getBigDecimal("itemtotalamount");
                    // budgetamt is filled from the row's item total only while it is zero, so
                    // later annual bills do not overwrite a budget amount that is already set.
                    if(budgetItemAmt.compareTo(BigDecimal.ZERO) == 0){
                        budgetCtrlDetail.set("budgetoriamt",totalAmount);
                        budgetCtrlDetail.set("budgetamt",totalAmount);
                    }

                    pid = budgetEntryObj.getLong("pid");
                    // Only top-level rows are summed; rows skipped earlier for lacking an item are
                    // not counted.
                    if (pid == 0) {
                        itemTotalAmt = itemTotalAmt.add(totalAmount);
                    }
                    if (!"IN".equals(sourceType)){
                        //累计金额增加到占用预算状态
                        budgetItemAmt = budgetCtrlDetail.getBigDecimal("budgetamt");//当前版本预算金额（累计+总）
                        if (StringUtils.equals(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue(), controlType)) {
                            budgetItemAmt = budgetCtrlDetail.getBigDecimal("sumbudamt");//累计预算金额
                        }
                        //最近一版的标准预算预警比例和全额支出控制比例 初始化赋值
                        Map<String, BigDecimal> budgetParamMap = getProjectBudgetControlRate(controlRateMap, projectBudgetItem, false, project);
                        BigDecimal remindRate = budgetParamMap.get("remindrate");
                        budgetCtrlDetail.set("remindrate", remindRate);
                        budgetCtrlDetail.set("remindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ?
                                budgetItemAmt.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                                BigDecimal.ZERO);
                        BigDecimal controlRate = budgetParamMap.get("controlrate");
                        budgetCtrlDetail.set("controlrate", controlRate);
                        budgetCtrlDetail.set("controlamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ?
                                budgetItemAmt.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                                BigDecimal.ZERO);
                    }
                    budgetCtrlDetails.add(budgetCtrlDetail);
                }
            } else {//总预算取累计预算金额
                // With no rows, the cumulative amount is the candidate for the total budget.
                itemTotalAmt = sumBudgetAmt;
            }
            //累计金额增加到总预算和占用预算状态，若总预算金额为0则取分录合计金额
            BigDecimal budgetAmt = totalBudgetCtrl.getBigDecimal("tbudgetamt");
            // tbudgetamt is set only while still zero, so an amount already stored, for example
            // from a total budget bill, takes precedence.
            if(budgetAmt.compareTo(BigDecimal.ZERO) == 0){
                totalBudgetCtrl.set("tbudgetamt", itemTotalAmt);
                totalBudgetCtrl.set("tbudgetoriamt", itemTotalAmt);
            }

            if (!"IN".equals(sourceType)){
                budgetAmt = totalBudgetCtrl.getBigDecimal("tbudgetamt");
                if (StringUtils.equals(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue(), controlType)) {
                    // Under cumulative annual control the header's base is the cumulative amount
                    // just computed; otherwise it is the total budget amount.
                    budgetAmt = totalBudgetCtrl.getBigDecimal("tsumbudamt");
                }
                //最近一版的预警比例和管控比例 初始化赋值
                Map<String, BigDecimal> budgetParamMap = getProjectBudgetControlRate(null, null, true, project);
                BigDecimal totalRemindRate = budgetParamMap.get("remindrate");
                BigDecimal totalControlRate = budgetParamMap.get("controlrate");
                totalBudgetCtrl.set("tremindrate", totalRemindRate);
                totalBudgetCtrl.set("tcontrolrate", totalControlRate);
                totalBudgetCtrl.set("tremindamt", totalRemindRate.compareTo(BigDecimal.ZERO) > 0 ?
                        budgetAmt.multiply(totalRemindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        BigDecimal.ZERO);
                totalBudgetCtrl.set("tcontrolamt", totalControlRate.compareTo(BigDecimal.ZERO) > 0 ?
                        budgetAmt.multiply(totalControlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        BigDecimal.ZERO);
            }
            // Header and rebuilt detail rows are saved together.
            SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
        }
    }

    //用于获取当前范围的 预算管控项 的预警比例和管控比例
    public static Map<String, BigDecimal> getProjectBudgetControlRate(Map<String, Map<String, DynamicObject>> controlRateMap,
                                                                       DynamicObject projectBudget, boolean proCtrl, DynamicObject project) {
        // Returns a map whose only keys are remindrate and controlrate. Both start at 100, the
        // full amount, and stay there when no rule applies.
        Map<String, BigDecimal> budgetParamMap = new HashMap<>();
        BigDecimal remindRate = BigDecimal.valueOf(100);
        BigDecimal controlRate = BigDecimal.valueOf(100);

        // Project-wide path: the total rates come from the control point found by
        // getBudgetControlRatio, and the map and item arguments are not read.
        if (proCtrl) {//项目预算管控
            DynamicObject budgetControlRatio = getBudgetControlRatio(project);
            if (budgetControlRatio != null) {
                remindRate = budgetControlRatio.getBigDecimal("totalremindrate");
                controlRate = budgetControlRatio.getBigDecimal("totalcontrolrate");
            }
        } else {
            if (controlRateMap != null && projectBudget != null) {
                // controlRateMap is read as two inner maps keyed by id strings: proBudgetItemMap
                // for project budget items and budgetItemMap for standard budget items.
                Map<String, DynamicObject> projectBudgetMap = controlRateMap.get("proBudgetItemMap");
                Map<String, DynamicObject> standardBudgetMap = controlRateMap.get("budgetItemMap");
                DynamicObject standardBudget = projectBudget.getDynamicObject("budgetitem");

                // Lookup order: the project budget item's own entry first, then its standard
                // budget item's entry. A missing inner map counts as no entry.
                DynamicObject budgetParam = projectBudgetMap == null ? null : projectBudgetMap.get(projectBudget.getString("id"));
                if (budgetParam == null) {//若项目预算单分录不存在,则取 标准预算管控项
                    if (standardBudget != null) {
                        if (standardBudgetMap != null && standardBudgetMap.get(standardBudget.getPkValue().toString()) != null) {
                            budgetParam = standardBudgetMap.get(standardBudget.getPkValue().toString());
                        }
                    }
                }
                if (budgetParam != null){
                    // A found rule applies only when the project budget item's own source type is
                    // not IN; IN items keep 100 for both rates. Example: a rule with 80 and 95 on
                    // an OUT item returns remindrate 80 and controlrate 95.
                    if (!StringUtils.equals(projectBudget.getString("sourcetype"), BudgetSourceTypeEnum.IN.getValue())) {
                        remindRate = budgetParam.getBigDecimal("remindrate");
                        controlRate = budgetParam.getBigDecimal("controlrate");
                    }
                }
            }
        }
        budgetParamMap.put("remindrate", remindRate);
        budgetParamMap.put("controlrate", controlRate);
        return budgetParamMap;
    }

    /**
     * 获取当前项目范围的 预算管控点
     *
     * @return 预算管控点
     */
    public static DynamicObject getBudgetControlRatio(DynamicObject project) {
        // Search order: an enabled project-type point for this project; else an enabled org-type
        // point on the project's use org with strategy self or self-and-subordinates; else the
        // first ancestor org with an enabled self-and-subordinates point. Returns null when none
        // exists.
        QFilter statusFilter = new QFilter("enable", "=", true);
        QFilter controlTypeFilter = new QFilter("controltype", "=", ControlTypeEnum.PROJECT.getValue());
        QFilter projectFilter = new QFilter("project", "=", Long.parseLong(project.getPkValue().toString()));
        DynamicObject budgetControlRatio = BusinessDataServiceHelper.loadSingle("pmco_budgetcontrol", new QFilter[]{statusFilter, controlTypeFilter, projectFilter});

        if (budgetControlRatio == null) {
            // The project is reloaded from bd_project so that its useorg reference is available,
            // even if the argument did not carry it.
            project = BusinessDataServiceHelper.loadSingle(project.getPkValue(), "bd_project");
            //获取当前使用组织
            QFilter orgFilter = new QFilter("org", "=", Long.parseLong(project.getDynamicObject("useorg").getPkValue().toString()));
            //取组织维度的预算管控
            controlTypeFilter = new QFilter("controltype", "=", ControlTypeEnum.ORG.getValue());
            //控制策略为本级、本级及下级
            QFilter controlStrategyFilter = new QFilter("controlstrategy", "in", new String[]{ControlStrategyEnum.SELF.getValue(), ControlStrategyEnum.SELFANDSUB.getValue()});
            budgetControlRatio = BusinessDataServiceHelper.loadSingle("pmco_budgetcontrol",
                    new QFilter[]{statusFilter, controlTypeFilter, orgFilter, controlStrategyFilter});
            //如果无本级或本级及下级管控点，则取上级的管理控制点（最近的一级），若还无，则认为无预算管控
            if (budgetControlRatio == null) {
                // The order of parentOrgList decides the winner: the loop below takes the first
                // org in that list that has a point.
                List<Long> parentOrgList = OrgTreeUtils.getParentByOrgId(Long.parseLong(project.getDynamicObject("useorg").getPkValue().toString()), "15");

                orgFilter = new QFilter("org", "in", parentOrgList);
                //控制策略为本级及下级
                controlStrategyFilter = new QFilter("controlstrategy", "=", ControlStrategyEnum.SELFANDSUB.getValue());
                // Only org, totalremindrate and totalcontrolrate are loaded, so a point found
                // through an ancestor carries just those fields.
                DynamicObject[] budgetCtlList = BusinessDataServiceHelper.load("pmco_budgetcontrol", "org,totalremindrate,totalcontrolrate",
                        new QFilter[]{statusFilter, controlTypeFilter, orgFilter, controlStrategyFilter});//找上级中存在的启用的管理控制点

                // With no ancestor points, budgetControlRatio stays null and callers fall back to
                // their default of 100.
                if (budgetCtlList.length > 0) {
                    //按上级组织列表顺序查找，取第一个存在管控点的组织
                    for (Long org : parentOrgList) {
                        // Example: if the list holds org A before org B and both have points, A's
                        // point is returned.
                        Optional<DynamicObject> optional = Arrays.stream(budgetCtlList)
                                .filter(dyn -> dyn.getDynamicObject("org").getLong("id") == org).findFirst();
                        if (optional.isPresent()) {
                            budgetControlRatio = optional.get();
                            break;
                        }
                    }
                }
            }
        }
        return budgetControlRatio;
    }

    //返回项目及各项目预算项的 年度预算控制表累计预算金额
    public static Map<Long, BigDecimal> countYearAddUpAmt(DynamicObject project, String sourceType) {
        // Aggregates every annual record of the project and type, all years included. Returns an
        // empty map for a null project or when no records exist.
        Map<Long, BigDecimal> countMap = new HashMap<>();
        if (project != null) {
            QFilter qFilter = new QFilter("yproject", "=", Long.parseLong(project.getPkValue().toString()));
            qFilter.and("ybudgettype", "=", sourceType);

            // The selected fields include the detail fields budgetamt and budget, which the loop
            // reads through ybudgetctrldetail.
            DynamicObject[] yearBudgetControls = BusinessDataServiceHelper.load("pmas_ybudgetctrl", String.join(",", "ybudgetamt", "budgetamt","budget"),
                    new QFilter[]{qFilter});
            BigDecimal sumBudgetAmt = BigDecimal.ZERO;
            if (yearBudgetControls.length > 0) {
                for (DynamicObject yearBudgetControl : yearBudgetControls) {
                    sumBudgetAmt = sumBudgetAmt.add(yearBudgetControl.getBigDecimal("ybudgetamt"));
                    DynamicObjectCollection details = yearBudgetControl.getDynamicObjectCollection("ybudgetctrldetail");
                    for (DynamicObject detail : details) {
                        DynamicObject proBudget = detail.getDynamicObject("budget");
                        if (null != proBudget) {
                            long proBudgetId = Long.parseLong(proBudget.getPkValue().toString());
                            BigDecimal budgetAmt = detail.getBigDecimal("budgetamt");

                            // Example: an item with 100 in one year's record and 150 in another
                            // maps to 250.
                            BigDecimal sumBudgetItemAmt = countMap.get(proBudgetId) == null ? BigDecimal.ZERO : countMap.get(proBudgetId);
                            countMap.put(proBudgetId, sumBudgetItemAmt.add(budgetAmt));
                        }
                    }
                }
                // The project total goes into the same map under the project's own id, only when
                // at least one record exists. Example: year totals of 300 and 500 give 800.
                countMap.put(Long.parseLong(project.getPkValue().toString()), sumBudgetAmt);
            }
        }
        return countMap;
    }

    //校验是否存在生效的年度预算单
    public static DynamicObject checkExistValidYearBudget(Long projectId, String sourceType, Object curBillId){
        // Returns one valid annual budget bill from pmas_outbudget for the project and source
        // type, or null. curBillId, when given, is excluded so that a bill can ask about the
        // others.
        QFilter qFilter = new QFilter("project", "=", projectId);
        qFilter.and("sourcetype", "=", sourceType);
        qFilter.and("isvalid","=", DefaultEnum.YES.getValue());
        if (null != curBillId){
            qFilter.and("id", "!=", Long.parseLong(curBillId.toString()));
        }
        return BusinessDataServiceHelper.loadSingle("pmas_outbudget", new QFilter[]{qFilter});
    }

    // 是否为预算控制点新版本
    public static boolean checkIsNewProBudgetCtrl(Long projectId){
        // True when either control table holds any row for the project, whatever its source type
        // or year.
        boolean isNew = false;
        QFilter totalQFilter = new QFilter("tproject", "=", projectId);
        QFilter yearQFilter = new QFilter("yproject", "=", projectId);
        // 总预算控制表或年度预算控制表存在数据即为新版本
        boolean isTotal = QueryServiceHelper.exists("pmas_totalbudgetctrl", new QFilter[]{totalQFilter});
        boolean isYear = QueryServiceHelper.exists("pmas_ybudgetctrl", new QFilter[]{yearQFilter});
        if (isTotal || isYear){
            isNew = true;
        }
        return isNew;
    }

    // 预算项是否被引用
    public static boolean checkBudgetItemIsUsage(DynamicObject proBudget) {
        if (proBudget != null) {
            // Only one total detail row for the budget item is examined, whichever one loadSingle
            // returns; a null item or no row gives false.
            QFilter qFilter = new QFilter("budget", "=", Long.parseLong(proBudget.getPkValue().toString()));
            DynamicObject tBudgetCtrlDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail", new QFilter[]{qFilter});
            if (tBudgetCtrlDetail != null) {
                BigDecimal budgetAmt = tBudgetCtrlDetail.getBigDecimal("budgetamt");
                BigDecimal preOccupyAmt = tBudgetCtrlDetail.getBigDecimal("preoccupyamt");
                BigDecimal occupyAmt = tBudgetCtrlDetail.getBigDecimal("occupyamt");
                // The balance differs from the budget exactly when preoccupied plus occupied is
                // non-zero. Example: budget 1000, preoccupied 200 and occupied 0 give a balance of
                // 800, so the item counts as in use.
                BigDecimal balanceAmt = budgetAmt.subtract(preOccupyAmt)
                        .subtract(occupyAmt);
                // 与 余额算值不相等，代表 已预占或已占用
                return budgetAmt.compareTo(balanceAmt) != 0;
            }
        }
        return false;
    }

    // 将总预算控制表详情转换为预算树形分录
    public static void dealCtrlDetailToTree(DynamicObjectCollection budgetDetails, Long projectId, String sourceType) {
        // Builds bill tree rows from the total record of the project and type. Nothing is added
        // when that record or its details are missing.
        QFilter qFilter = new QFilter("tproject", "=", projectId);
        qFilter.and("tbudgettype", "=", sourceType);
        DynamicObject totalCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl", new QFilter[]{qFilter});
        if (totalCtrl == null) {
            return;
        }

        DynamicObjectCollection budgetCtrlDetails = totalCtrl.getDynamicObjectCollection("tbudgetctrldetail");
        if (budgetCtrlDetails.isEmpty()) {
            return;
        }

        // 预算分录
        DynamicObjectType dt = budgetDetails.getDynamicObjectType();
        // 重新封装、需要项目预算项Id映射新Id
        Map<Object,Long> detailNewPk = new HashMap<>(16);
        Map<Object, DynamicObject> proBudgetMap = new HashMap<>(16);
        // Collects the distinct project budget item keys of the details; the set size fixes how
        // many new row ids are generated.
        Set<Object> proBudgetIds = budgetCtrlDetails.stream().filter(o -> o.getDynamicObject("budget") != null)
                .map(o -> o.getDynamicObject("budget").getPkValue()).collect(Collectors.toSet());
        if (proBudgetIds.size() > 0){
            ORM orm = ORM.create();
            // One new id per distinct item is generated for the target row type. Ids are handed
            // out in the order the items are loaded, giving a map from item key to new row id that
            // serves for both the row id and the parent links.
            long[] newIds = orm.genLongIds(dt, proBudgetIds.size());
            int index = 0;
            DynamicObject[] projectBudgets = BusinessDataServiceHelper.load(proBudgetIds.toArray(), EntityMetadataCache.getDataEntityType("pmas_projectbudget"));
            for (DynamicObject projectBudget : projectBudgets) {
                // The loaded items are kept by key so that each detail row below can read name,
                // number, standard item and parent from them.
                proBudgetMap.put(projectBudget.getPkValue(), projectBudget);
                detailNewPk.put(projectBudget.getPkValue(), newIds[index++]);
            }
        }

        // Produces one new tree row per detail row that has a budget reference.
        for (DynamicObject budgetCtrlDetail : budgetCtrlDetails) {
            DynamicObject proBudget = budgetCtrlDetail.getDynamicObject("budget");
            if (proBudget == null) {
                continue;
            }
            DynamicObject detail = new DynamicObject(dt);
            proBudget = proBudgetMap.get(proBudget.getPkValue());
            detail.set("budgetitemname", proBudget.getString("name"));
            detail.set("budgetitemnum", proBudget.getString("number"));
            detail.set("projectbudgetitem", proBudget);
            detail.set("budgetitem", proBudget.getDynamicObject("budgetitem"));
            // The row's item total is the detail's current budget amount, and istotal marks it as
            // a total-budget row.
            detail.set("itemtotalamount", budgetCtrlDetail.getBigDecimal("budgetamt"));
            detail.set("istotal", true);

            // Parent links are remapped to the new row ids. A parent of zero stays zero, and a
            // parent item not among the details finds no id, which leaves pid null.
            Long pid = proBudget.getLong("parent");
            Long newPid = 0L;
            if (!pid.equals(0L)) {
                newPid = detailNewPk.get(pid);
            }

            detail.set("pid", newPid);
            // The row id is the new id generated for this item, so a child row's pid points at its
            // parent's generated id.
            detail.set("id", detailNewPk.get(proBudget.getPkValue()));
            budgetDetails.add(detail);
        }
    }

    public static void synCtrlDetailToBill(DynamicObjectCollection budgetDetails,
                                           DynamicObjectCollection lastBudgetDetails, boolean isAdjust) {
        // Copies amounts from the previous version's rows onto current rows matched by project
        // budget item id. With no previous rows nothing changes, and unmatched current rows are
        // left as they are.
        if(lastBudgetDetails.isEmpty()){
            return;
        }
        for (DynamicObject budgetDetail : budgetDetails) {
            DynamicObject proBudget = budgetDetail.getDynamicObject("projectbudgetitem");
            if(proBudget == null){
                continue;
            }
            long proBudgetId = Long.parseLong(proBudget.getPkValue().toString());
            Optional<DynamicObject> first = lastBudgetDetails.stream().filter(o -> o.getDynamicObject("projectbudgetitem") != null)
                    .filter(o -> Long.parseLong(o.getDynamicObject("projectbudgetitem").getPkValue().toString()) == proBudgetId).findFirst();
            if (!first.isPresent()) {
                continue;
            }
            // With isAdjust true, the previous budget amount becomes both the prior-period amount
            // and the current amount, and a non-zero siamount is carried over with ispres set.
            // With isAdjust false, siamount and budgetamount both take the previous budget amount,
            // and ispres is true only when that amount is non-zero.
            DynamicObject lastDetail = first.get();
            //调整和分摊分录赋值处理不一样
            if (isAdjust){
                //上期预算金额
                budgetDetail.set("viamount",lastDetail.getBigDecimal("budgetamount"));
                budgetDetail.set("isprev",true);

                budgetDetail.set("budgetamount",lastDetail.getBigDecimal("budgetamount"));
                BigDecimal siAmount = lastDetail.getBigDecimal("siamount");
                if (BigDecimal.ZERO.compareTo(siAmount) != 0){
                    budgetDetail.set("siamount",siAmount);
                    budgetDetail.set("ispres",true);
                }
            }else {
                //分摊时：年度预算金额=总预算金额
                BigDecimal budgetAmt = lastDetail.getBigDecimal("budgetamount");
                budgetDetail.set("siamount",budgetAmt);
                budgetDetail.set("budgetamount",budgetAmt);
                budgetDetail.set("ispres",BigDecimal.ZERO.compareTo(budgetAmt)!= 0?true:false);
            }
        }
    }

    // 根据项目获取 预算控制方式
    public static ProBudgetCtrlEnums getProjectBudgetControlType(DynamicObject project) {
        // Resolution order: the approval's probudgetctrl, else the project type setting's
        // probudgetctrl, else cumulative annual.
        ProBudgetCtrlEnums proBudgetCtrl = ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET;
        // 获取项目 报审流程的预算控制方式
        QFilter projectFilter = new QFilter("pro", "=", project.getPkValue());
        // Only probudgetctrl is loaded from the approval record.
        DynamicObject approval = BusinessDataServiceHelper.loadSingle("pmas_pro_approval", "probudgetctrl", new QFilter[]{projectFilter});
        if (approval != null) {
            proBudgetCtrl = ProBudgetCtrlEnums.getEnumByValue(approval.getString("probudgetctrl"));
        } else {//无报审数据
            // 默认 累计金额（全年）
            // 获取项目类型的 年度预算控制方式
            project = BusinessDataServiceHelper.loadSingle(project.getPkValue(), "bd_project");
            // If the project cannot be reloaded or has no group, the cumulative annual default
            // from the start is kept.
            if (project != null && project.getDynamicObject("group") != null) {
                Object group = project.getDynamicObject("group").getPkValue();
                // 项目类型控制设置
                DynamicObject projectKindSetting = BusinessDataServiceHelper.loadSingle(group, "pmbs_prokindctrlsetting");
                if (projectKindSetting != null) {
                    proBudgetCtrl = ProBudgetCtrlEnums.getEnumByValue(projectKindSetting.getString("probudgetctrl"));
                } else {
                    proBudgetCtrl = ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET;
                }
            }
        }
        return proBudgetCtrl;
    }

    // 获取项目的【项目成本需要控制】：先取报审数据，无则取项目类型控制设置
    public static boolean checkIsProCostControl(DynamicObject project) {
        // Resolution order: the first approval record's projectcostcontrol flag, else the project
        // type setting's flag. The result is false when there is no project, no group or no
        // setting.
        boolean projectCostControlFlag = false;
        if (project != null){
            DynamicObject[] proApp = BusinessDataServiceHelper.load("pmas_pro_approval", "projectcostcontrol", new QFilter[]{new QFilter("pro", "=", project.getPkValue())});
            if (proApp != null && proApp.length > 0) {
                projectCostControlFlag = proApp[0].getBoolean("projectcostcontrol");
            } else {
                // group字段
                project = BusinessDataServiceHelper.loadSingle(project.getPkValue(), "bd_project");
                if (project != null && project.getDynamicObject("group") != null) {
                    Object group = project.getDynamicObject("group").getPkValue();
                    // When the project type has no setting record, false is returned before any
                    // load.
                    boolean existGroup = QueryServiceHelper.exists("pmbs_prokindctrlsetting", group);
                    if (!existGroup) {
                        return false;
                    }
                    DynamicObject projectKindSetting = BusinessDataServiceHelper.loadSingle(group, "pmbs_prokindctrlsetting");
                    if (projectKindSetting != null) {
                        projectCostControlFlag = projectKindSetting.getBoolean("projectcostcontrol");
                    }
                }
            }
        }
        return projectCostControlFlag;
    }

    // 更新出参的预算控制：预警，管控
    public static void updateTotalCtrlRate(DynamicObject project) {
        // 按（项目审批、项目类型）获取预算控制方式
        ProBudgetCtrlEnums budgetControlType = getProjectBudgetControlType(project);
        // 找到预算控制表
        QFilter qFilter = new QFilter("tproject", "=", Long.parseLong(project.getPkValue().toString()));
        // Only the OUT total record is recalculated.
        qFilter.and("tbudgettype", "=", BudgetSourceTypeEnum.OUT.getValue());
        DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl", new QFilter[]{qFilter});
        // Without an OUT total record the method returns before anything is saved.
        if (totalBudgetCtrl == null){
            return;
        }

        // 初始化预算控制点
        resetTotalBudgetCtrlRatio(budgetControlType, totalBudgetCtrl);

        // 管控点规则取数
        DynamicObject controlRatio = getBudgetControlRatio(project);
        // resetTotalBudgetCtrlRatio has just put unscaled limit amounts into tremindamt and
        // tcontrolamt, and the steps below multiply those by the rates. Without that reset, an
        // amount that was already scaled would be scaled again.
        DynamicObject currency = totalBudgetCtrl.getDynamicObject("tcurrency");
        int amtPrecision = 10;
        if (currency != null){
            amtPrecision = currency.getInt("amtprecision");
        }
        if (controlRatio != null) {
            BigDecimal totalRemindRate = controlRatio.getBigDecimal("totalremindrate");
            BigDecimal totalControlRate = controlRatio.getBigDecimal("totalcontrolrate");
            // Non-positive rates are stored as 100 and leave the reset amount unchanged; positive
            // rates scale it. Example: a limit of 5000 and a warning rate of 80 give tremindamt
            // 4000.
            totalBudgetCtrl.set("tremindrate", totalRemindRate.compareTo(BigDecimal.ZERO) > 0 ? totalRemindRate : new BigDecimal("100"));
            totalBudgetCtrl.set("tcontrolrate", totalControlRate.compareTo(BigDecimal.ZERO) > 0 ? totalControlRate : new BigDecimal("100"));
            // 管控金额
            totalBudgetCtrl.set("tremindamt", totalRemindRate.compareTo(BigDecimal.ZERO) > 0 ?
                    totalBudgetCtrl.getBigDecimal("tremindamt").multiply(totalRemindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                    totalBudgetCtrl.getBigDecimal("tremindamt"));

            totalBudgetCtrl.set("tcontrolamt", totalControlRate.compareTo(BigDecimal.ZERO) > 0 ?
                    totalBudgetCtrl.getBigDecimal("tcontrolamt").multiply(totalControlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                    totalBudgetCtrl.getBigDecimal("tcontrolamt"));
        }

        DynamicObjectCollection details = totalBudgetCtrl.getDynamicObjectCollection("tbudgetctrldetail");
        // 项目预算 管控点规则
        QFilter statusFilter = new QFilter("enable", "=", true);
        QFilter controlTypeFilter = new QFilter("controltype", "=", ControlTypeEnum.PROJECT.getValue());
        QFilter projectFilter = new QFilter("project", "=", Long.parseLong(project.getPkValue().toString()));
        // Project-level rule entries take priority for each project budget item. Each matched
        // detail is removed from detailsMap, so only the remaining details fall through to
        // standard item rates.
        DynamicObject ctrlRatioByProject = BusinessDataServiceHelper.loadSingle("pmco_budgetcontrol", new QFilter[]{statusFilter, controlTypeFilter, projectFilter});
        // 重新封装预算默认管控比例：先按详情的项目预算，然后最后默认标准预算的
        Map<Long, DynamicObject> detailsMap = new HashMap<>(16);
        for (DynamicObject detail : details) {
            // Keyed by project budget item id, so every detail needs a budget reference here. Two
            // details with the same item would leave only the later one in the map.
            Long key = detail.getDynamicObject("budget").getLong("id");
            detailsMap.put(key, detail);
        }
        if (ctrlRatioByProject != null) {
            DynamicObjectCollection budgetRatioEntry = ctrlRatioByProject.getDynamicObjectCollection("budgetcontrolentry");
            for (DynamicObject ratio : budgetRatioEntry) {
                DynamicObject proBudget = ratio.getDynamicObject("probudgetitem");
                Long proBudgetId = proBudget.getLong("id");

                if (detailsMap.containsKey(proBudgetId)) {
                    DynamicObject detail = detailsMap.get(proBudgetId);
                    detail.set("remindrate", ratio.get("remindrate"));
                    detail.set("controlrate", ratio.get("controlrate"));
                    detailsMap.remove(proBudgetId);
                }
            }
        }

        // 项目的使用组织
        long org = Long.parseLong(project.getDynamicObject("useorg").getPkValue().toString());
        // Caches org-plus-standard-item rates by standard item id within this call, so items that
        // share a standard item query it once. A null result is not cached and is queried again.
        Map<Long, Map<String, BigDecimal>> queriedBudgetItemMap = new HashMap<>(16);
        for (Map.Entry<Long, DynamicObject> entry : detailsMap.entrySet()) {
            DynamicObject detail = entry.getValue();
            DynamicObject budgetItem = detail.getDynamicObject("budgetitem");
            if (budgetItem != null) {
                long budgetItemId = budgetItem.getLong("id");
                if (queriedBudgetItemMap.containsKey(budgetItemId)) {
                    Map<String, BigDecimal> ratio = queriedBudgetItemMap.get(budgetItemId);
                    detail.set("remindrate", ratio.get("remindrate"));
                    detail.set("controlrate", ratio.get("controlrate"));
                } else {    // 查询标准预算的，按组织+预算项
                    Map<String, BigDecimal> ratio = BudgetControlHelper.getControlByOrgAndBudgetItem(org, budgetItemId);
                    // When no rate is found, the detail keeps the 100 set by the reset.
                    if (ratio != null) {
                        detail.set("remindrate", ratio.get("remindrate"));
                        detail.set("controlrate", ratio.get("controlrate"));
                        queriedBudgetItemMap.put(budgetItemId, ratio);
                    }
                }
            }
        }

        // Every detail's reset amount is scaled by its rate. Example: a reset amount of 2000 and a
        // control rate of 90 give 1800 at the currency precision; rates of zero or below leave the
        // reset amount as it is.
        for (DynamicObject detail : details) {
            BigDecimal remindRate = detail.getBigDecimal("remindrate");
            BigDecimal remindAmt = detail.getBigDecimal("remindamt");
            BigDecimal controlRate = detail.getBigDecimal("controlrate");
            BigDecimal controlAmt = detail.getBigDecimal("controlamt");
            detail.set("remindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ?
                    remindAmt.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                    remindAmt);
            detail.set("controlamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ?
                    controlAmt.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                    controlAmt);
        }
        // Header and details are saved together.
        SaveServiceHelper.save(new DynamicObject[]{totalBudgetCtrl});
    }

    // 按项目类型的预算控制方式进行出参控制
    public static void resetTotalBudgetCtrlRatio(ProBudgetCtrlEnums budgetControlType, DynamicObject ctrl) {
        // A null control type leaves the record untouched, rates included.
        if (budgetControlType == null) {
            return;
        }
        // Both header rates become 100, and both header amounts get the same limit, chosen by
        // control type.
        ctrl.set("tremindrate", new BigDecimal(100));
        ctrl.set("tcontrolrate", new BigDecimal(100));
        // 项目的控制方式
        BigDecimal limitAmt = new BigDecimal(BigInteger.ZERO);
        // Full budget uses tbudgetamt if positive, else proappamt. Cumulative annual uses
        // tsumbudamt if positive, else the approval's proyearbudgetamt, or zero without an
        // approval. Any other type follows the full budget rule.
        if (StringUtils.equals(budgetControlType.getValue(), ProBudgetCtrlEnums.CTRL_OVERALLBUDGET.getValue())) {    // 全量
            // 项目总预算
            BigDecimal tBudgetAmt = ctrl.getBigDecimal("tbudgetamt");
            if (tBudgetAmt.compareTo(BigDecimal.ZERO) > 0) {
                limitAmt = tBudgetAmt;
            } else {
                limitAmt = ctrl.getBigDecimal("proappamt");
            }
        } else if (StringUtils.equals(budgetControlType.getValue(), ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue())) {
            BigDecimal tSumbudAmt = ctrl.getBigDecimal("tsumbudamt");
            if (tSumbudAmt.compareTo(BigDecimal.ZERO) > 0) {
                limitAmt = tSumbudAmt;
            } else {
                // Needs the record to carry a tproject reference for the approval lookup.
                DynamicObject approval = getApproval(ctrl.getDynamicObject("tproject").getLong("id"));
                if (approval != null) {
                    limitAmt = approval.getBigDecimal("proyearbudgetamt");
                }
            }
        } else {//其他控制方式按总预算金额处理
            BigDecimal tBudgetAmt = ctrl.getBigDecimal("tbudgetamt");
            if (tBudgetAmt.compareTo(BigDecimal.ZERO) > 0) {
                limitAmt = tBudgetAmt;
            } else {
                limitAmt = ctrl.getBigDecimal("proappamt");
            }
        }
        ctrl.set("tremindamt", limitAmt);
        ctrl.set("tcontrolamt", limitAmt);

        DynamicObjectCollection details = ctrl.getDynamicObjectCollection("tbudgetctrldetail");
        // Detail rows get rates of 100 and amounts equal to budgetamt, or to sumbudamt under
        // cumulative annual control, ready for the later scaling.
        for (DynamicObject detail : details) {
            BigDecimal budgetItemAmt = detail.getBigDecimal("budgetamt");//当前版本金额
            if (StringUtils.equals(budgetControlType.getValue(), ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue())) {
                budgetItemAmt = detail.getBigDecimal("sumbudamt");
            }
            detail.set("remindrate", new BigDecimal(100));
            detail.set("controlrate", new BigDecimal(100));
            detail.set("remindamt", budgetItemAmt);
            detail.set("controlamt", budgetItemAmt);
        }
    }

    // 更新年度的预算控制：预警，管控
    public static void updateYearCtrlRate(DynamicObject project) {
        // 年度预算控制表，有几个取多少个
        QFilter qFilter = new QFilter("yproject", "=", Long.parseLong(project.getPkValue().toString()));
        // Every OUT annual record of the project is recalculated, one per year; IN records are not
        // touched.
        qFilter.and("ybudgettype", "=", BudgetSourceTypeEnum.OUT.getValue());
        // First only the ids are queried; the full records with their detail rows are then loaded
        // by id below.
        DynamicObject[] yearBudgetCtrls = BusinessDataServiceHelper.load("pmas_ybudgetctrl", "id", new QFilter[]{qFilter});
        Object[] idArrays = Arrays.stream(yearBudgetCtrls).map(dyn -> dyn.getLong("id")).toArray();
        // With no annual records there is nothing to recalculate or save.
        if (idArrays.length == 0){
            return;
        }
        yearBudgetCtrls = BusinessDataServiceHelper.load(idArrays, EntityMetadataCache.getDataEntityType("pmas_ybudgetctrl"));

        for (DynamicObject yearBudgetCtrl : yearBudgetCtrls) {
            // 初始化年度预算控制点
            resetYearBudgetCtrlRatio(yearBudgetCtrl);
            // 管控点规则取数
            DynamicObject controlRatio = getBudgetControlRatio(project);
            DynamicObject currency = yearBudgetCtrl.getDynamicObject("ycurrency");
            int amtPrecision = 10;
            if (currency != null){
                amtPrecision = currency.getInt("amtprecision");
            }
            if (controlRatio != null) {
                BigDecimal yearRemindRate = controlRatio.getBigDecimal("totalremindrate");
                BigDecimal yearControlRate = controlRatio.getBigDecimal("totalcontrolrate");
                // Same rule as for the total record: non-positive rates store 100 and keep the
                // reset amount, while positive rates scale it.
                yearBudgetCtrl.set("yremindrate", yearRemindRate.compareTo(BigDecimal.ZERO) > 0 ? yearRemindRate : new BigDecimal("100"));
                yearBudgetCtrl.set("ycontrolrate", yearControlRate.compareTo(BigDecimal.ZERO) > 0 ? yearControlRate : new BigDecimal("100"));
                // 预警金额
                yearBudgetCtrl.set("yremindamt", yearRemindRate.compareTo(BigDecimal.ZERO) > 0 ?
                        yearBudgetCtrl.getBigDecimal("yremindamt").multiply(yearRemindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        yearBudgetCtrl.getBigDecimal("yremindamt"));

                yearBudgetCtrl.set("ycontrolamt", yearControlRate.compareTo(BigDecimal.ZERO) > 0 ?
                        yearBudgetCtrl.getBigDecimal("ycontrolamt").multiply(yearControlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        yearBudgetCtrl.getBigDecimal("ycontrolamt"));
            }

            DynamicObjectCollection details = yearBudgetCtrl.getDynamicObjectCollection("ybudgetctrldetail");

            // 项目预算 管控点规则
            QFilter statusFilter = new QFilter("enable", "=", true);
            QFilter controlTypeFilter = new QFilter("controltype", "=", ControlTypeEnum.PROJECT.getValue());
            QFilter projectFilter = new QFilter("project", "=", Long.parseLong(project.getPkValue().toString()));
            // Project-level item rules come first, then standard item rates by org, as in
            // updateTotalCtrlRate; the rate cache is rebuilt for each record.
            DynamicObject ctrlRatioByProject = BusinessDataServiceHelper.loadSingle("pmco_budgetcontrol", new QFilter[]{statusFilter, controlTypeFilter, projectFilter});
            // 重新封装预算默认管控比例：先按详情的项目预算，然后最后默认标准预算的
            Map<Long, DynamicObject> detailsMap = new HashMap<>(16);
            for (DynamicObject detail : details) {
                Long key = detail.getDynamicObject("budget").getLong("id");
                detailsMap.put(key, detail);
            }
            if (ctrlRatioByProject != null) {
                DynamicObjectCollection budgetRatioEntry = ctrlRatioByProject.getDynamicObjectCollection("budgetcontrolentry");
                for (DynamicObject ratio : budgetRatioEntry) {
                    DynamicObject proBudget = ratio.getDynamicObject("probudgetitem");
                    Long proBudgetId = proBudget.getLong("id");

                    if (detailsMap.containsKey(proBudgetId)) {
                        DynamicObject detail = detailsMap.get(proBudgetId);
                        detail.set("remindrate", ratio.get("remindrate"));
                        detail.set("controlrate", ratio.get("controlrate"));
                        detailsMap.remove(proBudgetId);
                    }
                }
            }

            // 项目的使用组织
            long org = Long.parseLong(project.getDynamicObject("useorg").getPkValue().toString());
            Map<Long, Map<String, BigDecimal>> queriedBudgetItemMap = new HashMap<>(16);
            for (Map.Entry<Long, DynamicObject> entry : detailsMap.entrySet()) {
                DynamicObject detail = entry.getValue();
                DynamicObject budgetItem = detail.getDynamicObject("budgetitem");
                if (budgetItem != null) {
                    long budgetItemId = budgetItem.getLong("id");
                    if (queriedBudgetItemMap.containsKey(budgetItemId)) {
                        Map<String, BigDecimal> ratio = queriedBudgetItemMap.get(budgetItemId);
                        detail.set("remindrate", ratio.get("remindrate"));
                        detail.set("controlrate", ratio.get("controlrate"));
                    } else {    // 查询标准预算的，按组织+预算项
                        Map<String, BigDecimal> ratio = BudgetControlHelper.getControlByOrgAndBudgetItem(org, budgetItemId);
                        if (ratio != null) {
                            detail.set("remindrate", ratio.get("remindrate"));
                            detail.set("controlrate", ratio.get("controlrate"));
                            queriedBudgetItemMap.put(budgetItemId, ratio);
                        }
                    }
                }
            }

            // 有比例，金额已算好，只需要 预算金额 * 比例 = 结果
            for (DynamicObject detail : details) {
                // Scales each reset detail amount by its rate. Example: budgetamt 300 and a
                // warning rate of 50 give 150.
                BigDecimal remindRate = detail.getBigDecimal("remindrate");
                BigDecimal remindAmt = detail.getBigDecimal("remindamt");
                BigDecimal controlRate = detail.getBigDecimal("controlrate");
                BigDecimal controlAmt = detail.getBigDecimal("controlamt");
                detail.set("remindamt", remindRate.compareTo(BigDecimal.ZERO) > 0 ?
                        remindAmt.multiply(remindRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        remindAmt);
                detail.set("controlamt", controlRate.compareTo(BigDecimal.ZERO) > 0 ?
                        controlAmt.multiply(controlRate.divide(BigDecimal.valueOf(100))).setScale(amtPrecision, RoundingMode.HALF_UP) :
                        controlAmt);
            }
        }
        // All annual records are saved together after the loop.
        SaveServiceHelper.save(yearBudgetCtrls);
    }

    /**
     * Restores an annual record to unscaled figures before updateYearCtrlRate applies the rates.
     * Rates become 100, header amounts come from ybudgetamt or, when that is zero, from
     * yearproamt, and each detail's amounts come from its budgetamt. Unlike the total reset, the
     * control type plays no part.
     */
    public static void resetYearBudgetCtrlRatio(DynamicObject ctrl) {
        ctrl.set("yremindrate", new BigDecimal(100));
        ctrl.set("ycontrolrate", new BigDecimal(100));
        // 年度预算金额
        BigDecimal yearAmount = ctrl.getBigDecimal("ybudgetamt");
        if (yearAmount.compareTo(BigDecimal.ZERO) == 0) {//年度预算金额取值：项目年度预算金额（全量）>项目预算年度额（全方式）
            yearAmount = ctrl.getBigDecimal("yearproamt");
        }
        ctrl.set("yremindamt", yearAmount);
        ctrl.set("ycontrolamt", yearAmount);

        DynamicObjectCollection details = ctrl.getDynamicObjectCollection("ybudgetctrldetail");
        for (DynamicObject detail : details) {
            BigDecimal budgetItemAmt = detail.getBigDecimal("budgetamt");//当前版本金额
            detail.set("remindrate", new BigDecimal(100));
            detail.set("controlrate", new BigDecimal(100));
            detail.set("remindamt", budgetItemAmt);
            detail.set("controlamt", budgetItemAmt);
        }
    }

    /**
     * Returns one approval record for the project with all fields loaded, or null.
     */
    public static DynamicObject getApproval(Long projectId) {
        QFilter projectFilter = new QFilter("pro", "=", projectId);
        return BusinessDataServiceHelper.loadSingle("pmas_pro_approval", new QFilter[]{projectFilter});
    }
}
