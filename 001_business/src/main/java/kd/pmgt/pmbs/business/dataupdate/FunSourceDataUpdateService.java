/*
 * Rebuilds yearly fund-source bills (pmas_projfundsource) from investment claim records. It loads
 * projects with status C and system type PMGT, then collects their latest, valid, passed year-plan
 * and month-plan records that have entries or a non-zero amount, and groups them by year. For each
 * year and project, it merges the entry rows by fund source type and totals their amounts
 * converted into the project's approval currency. It then deletes that project's bills for that
 * year, except bills still in a workflow, and saves one new bill whose rows carry each type's
 * amount and percentage share. Ids for the new bills are reserved once per year and consumed in
 * order by the project loop.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.pmgt.pmbs.common.enums.BillTypeEnum;
import kd.pmgt.pmbs.common.enums.DefaultEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.utils.CurrencyHelper;

/**
 * 升级数据，项目资金来源
 */
public class FunSourceDataUpdateService {

    private static final Log logger = LogFactory.getLog(FunSourceDataUpdateService.class);

    /**
     * 根据投资计划出资/入资记录，按项目和年度生成项目资金来源
     * @throws ParseException
     */
    public void doRepairFunSourceData() throws ParseException {
        logger.info("升级数据-开始");
        logger.info("查找项目云生成的已审核的项目");
        // Field list shared by both claim-record loads; it covers the header fields and the
        // investentry rows (fund source type, amounts, currency) read later.
        String dataColumn = String.join(",", "id", "project", "entryinvestperiod", "entryinvestamt", "investentry", "fundsourcetype", "formofinvest", "entryamt", "currententryamt", "investcurrency");
        // 生成年份
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        QFilter qFilter = new QFilter("status", "=", "C");
        qFilter.and("systemtype", "=", "PMGT");
        // Only ids are needed here; each project is reloaded in full when its bill is built.
        DynamicObject[] projects = BusinessDataServiceHelper.load("bd_project", "id", new QFilter[]{qFilter});
        // With no matching project, nothing is loaded, deleted or saved.
        if (projects.length <= 0) {
            return;
        }
        // The set drops duplicate ids before they become the in-filter for both claim-record
        // loads.
        Set<Long> projectSet = Arrays.stream(projects).map(project -> Long.parseLong(project.getPkValue().toString())).collect(Collectors.toSet());
        QFilter projectQFilter = new QFilter("project", "in", projectSet.toArray());
        QFilter cycleQFilter = new QFilter("entryinvestcycle", "=", "yearplan");
        // This validity filter is reused unchanged for the month-plan load below.
        QFilter validQFilter = new QFilter("isvalid", "=", Boolean.TRUE);
        validQFilter.and("islatest", "=", Boolean.TRUE);
        validQFilter.and("finalstate", "=", "pass");
        DynamicObject[] yearPlans = BusinessDataServiceHelper.load("pmim_invesclaimtrecord", dataColumn, new QFilter[]{projectQFilter, cycleQFilter, validQFilter});
        Map<String, List<DynamicObject>> yearDyn = new HashMap<>(16);
        if (yearPlans.length > 0) {
            // 年度计划记录，按期间分组
            Arrays.stream(yearPlans).forEach(plan -> {
                DynamicObjectCollection investEntry = plan.getDynamicObjectCollection("investentry");
                BigDecimal investAmt = plan.getBigDecimal("entryinvestamt");
                // A record joins a group if it has at least one investentry row or a non-zero
                // header amount; a record that passes only on amount later contributes an empty
                // collection, so it adds no rows.
                if (investEntry.size() > 0 || investAmt.compareTo(BigDecimal.ZERO) != 0) {
                    // Year-plan records are keyed by their period string as is, while month-plan
                    // records are keyed by the text before the first hyphen, so the two kinds
                    // share a group only when these strings match.
                    String period = plan.getString("entryinvestperiod");
                    List<DynamicObject> planList = yearDyn.get(period);
                    if (planList == null) {
                        planList = new ArrayList<>();
                        planList.add(plan);
                        yearDyn.put(period, planList);
                    }else {
                        planList.add(plan);
                    }
                }
            });
        }
        // Reassigning only the cycle filter keeps the same project and validity filters for the
        // month-plan load.
        cycleQFilter = new QFilter("entryinvestcycle", "=", "monthplan");
        DynamicObject[] monthPlans = BusinessDataServiceHelper.load("pmim_invesclaimtrecord", dataColumn, new QFilter[]{projectQFilter, cycleQFilter, validQFilter});
        if (monthPlans.length > 0) {
            // 月度计划记录，按期间所在年份分组
            Arrays.stream(monthPlans).forEach(plan -> {
                DynamicObjectCollection investEntry = plan.getDynamicObjectCollection("investentry");
                BigDecimal investAmt = plan.getBigDecimal("entryinvestamt");
                if (investEntry.size() > 0 || investAmt.compareTo(BigDecimal.ZERO) != 0) {
                    String period = plan.getString("entryinvestperiod");
                    // For example, a period of 2021-05 is grouped under 2021.
                    String year = period.split("-")[0];
                    List<DynamicObject> planList = yearDyn.get(year);
                    if (planList == null) {
                        planList = new ArrayList<>(16);
                        planList.add(plan);
                        yearDyn.put(year, planList);
                    }else {
                        planList.add(plan);
                    }
                }
            });
        }
        // 如果资金来源存在未完成的流程，则不能删除该资金来源
        Set<Long> unDeleteBill = new HashSet<>(16);
        // Only bills whose billstatus is not C are checked, with one workflow query each; the set
        // is built once, before any deletion, and reused for every project and year.
        DynamicObject[] bills = BusinessDataServiceHelper.load("pmas_projfundsource", "id", new QFilter[]{new QFilter("billstatus", "!=", "C")});
        if (bills.length > 0) {
            for (DynamicObject bill : bills) {
                boolean isInWorkflow = WorkflowServiceHelper.inProcess(ObjectUtils.nullSafeToString(bill.getPkValue().toString()));
                if (isInWorkflow) {
                    unDeleteBill.add(Long.parseLong(bill.getPkValue().toString()));
                }
            }
        }
        Set<Map.Entry<String, List<DynamicObject>>> entries = yearDyn.entrySet();
        // Each year key produces at most one new bill per project that has records in that year.
        for (Map.Entry<String, List<DynamicObject>> entry : entries) {
            String year = entry.getKey();
            // Per project id, gathers the investentry collections of all that year's records, so
            // year-plan and month-plan rows for the same project are merged.
            Map<String, List<DynamicObjectCollection>> projectMap = new HashMap<>(16);
            List<DynamicObject> records = entry.getValue();
            for (DynamicObject record : records) {
                DynamicObject project = record.getDynamicObject("project");
                String projectId = project.getPkValue().toString();
                DynamicObjectCollection investEntry = record.getDynamicObjectCollection("investentry");
                List<DynamicObjectCollection> sourceList = projectMap.get(projectId);
                if (sourceList == null) {
                    sourceList = new ArrayList<>(16);
                }
                sourceList.add(investEntry);
                projectMap.put(projectId, sourceList);
            }
            Set<Map.Entry<String, List<DynamicObjectCollection>>> projectEntry = projectMap.entrySet();
            if (projectEntry.size() == 0) {
                continue;
            }
            // One id per project in this year is reserved in a single call; longIds[i] is taken in
            // the iteration order of projectEntry, and i advances after each save.
            MainEntityType dt = EntityMetadataCache.getDataEntityType("pmas_projfundsource");
            long[] longIds = gainFunSourceLongIds(dt, projectEntry.size());
            int i = 0;
            for (Map.Entry<String, List<DynamicObjectCollection>> sourceEntry : projectEntry) {
                String projectId = sourceEntry.getKey();
                List<DynamicObjectCollection> sourceList = sourceEntry.getValue();
                // Keeps the first entry row seen for each fund source type and uses that row
                // object as the accumulator for later rows of the same type.
                Map<String, DynamicObject> sourceTypeMap = new HashMap<>(16);
                // Each source type's amount converted to the approval currency, for its scale.
                Map<String, BigDecimal> sourceTypeSumAmt = new HashMap<>(16);
                // Total of all rows for this project and year after currency conversion; it
                // becomes the bill total and the divisor for the scales.
                BigDecimal sourceSumAmt = BigDecimal.ZERO;
                for (DynamicObjectCollection sources : sourceList) {
                    for (DynamicObject source : sources) {
                        DynamicObject sourceType = source.getDynamicObject("fundsourcetype");
                        String sourceTypeId = sourceType.getPkValue().toString();
                        DynamicObject typeObj = sourceTypeMap.get(sourceTypeId);
                        if (typeObj == null) {
                            sourceTypeMap.put(sourceTypeId, source);
                            DynamicObject srcCurrency = source.getDynamicObject("investcurrency");
                            BigDecimal entryAmt = source.getBigDecimal("entryamt");
                            // A row without investcurrency is counted at its raw amount.
                            if (srcCurrency != null) {
                                entryAmt = convertCurrencyAmt(entryAmt, srcCurrency, projectId);
                            }
                            sourceSumAmt = sourceSumAmt.add(entryAmt);
                            sourceTypeSumAmt.put(sourceTypeId, entryAmt);
                        }else {
                            // For a repeated type, the row's raw entryamt and currententryamt are
                            // added onto the kept row, while the converted amount goes into both
                            // totals; for example, rows of 100 and 50 at a rate of 2 give entryamt
                            // 150 on the kept row and a type sum of 300.
                            BigDecimal lastEntryAmt = typeObj.getBigDecimal("entryamt");
                            DynamicObject currency = source.getDynamicObject("investcurrency");
                            BigDecimal entryAmt = source.getBigDecimal("entryamt");
                            if (currency != null) {
                                entryAmt = convertCurrencyAmt(entryAmt, currency, projectId);
                            }
                            sourceSumAmt = sourceSumAmt.add(entryAmt);
                            sourceTypeSumAmt.merge(sourceTypeId, entryAmt, BigDecimal::add);
                            BigDecimal lastCurEntryAmt = typeObj.getBigDecimal("currententryamt");
                            // This changes the kept row object itself, which belongs to a loaded
                            // claim record; that record is not saved by this method.
                            typeObj.set("entryamt", lastEntryAmt.add(source.getBigDecimal("entryamt")));
                            typeObj.set("currententryamt", lastCurEntryAmt.add(source.getBigDecimal("currententryamt")));
                            sourceTypeMap.put(sourceTypeId, typeObj);
                        }
                    }
                }
                // Reassigning projectQFilter is possible here because the claim-record loads that
                // used it have already run.
                projectQFilter = new QFilter("project", "=", Long.parseLong(projectId));
                // 删除当前项目当年的资金来源（流程中的除外）
                QFilter yearQFilter = new QFilter("YEAR(year)", "=", Integer.parseInt(year));
                QFilter unDeleteQFilter = new QFilter("id", "not in", unDeleteBill.toArray());
                // The delete runs just before the replacement bill for the same project and year
                // is built and saved.
                DeleteServiceHelper.delete("pmas_projfundsource", new QFilter[]{projectQFilter, yearQFilter, unDeleteQFilter});
                // The new bill gets the reserved id and is saved at the end of this iteration.
                DynamicObject funSource = new DynamicObject(dt);
                long sourceId = longIds[i];
                funSource.set("id", sourceId);
                // The project is reloaded because its name, number, org and group are copied onto
                // the bill.
                DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "bd_project");
                funSource.set("project", project);
                funSource.set("billname", String.format(ResManager.loadKDString("%s_资金来源", "FunSourceDataUpdateService_0", "pmgt-pmbs-business"), project.get("name")));
                // billno is the project number followed by _FUND, so every year's bill for one
                // project gets the same number.
                funSource.set("billno", project.get("number") + "_" + "FUND");
                funSource.set("org", project.get("org"));
                funSource.set("billstatus", StatusEnum.CHECKED.getValue());
                funSource.set("projkind", project.get("group"));
                funSource.set("issys", DefaultEnum.YES.getValue());
                funSource.set("isvalid", DefaultEnum.YES.getValue());
                funSource.set("type", BillTypeEnum.NEW.getValue());
                funSource.set("createtime", new Date());
                funSource.set("version", 1.0);
                // 合计金额
                sourceSumAmt = sourceSumAmt.setScale(4, BigDecimal.ROUND_HALF_UP);
                funSource.set("totalamount", sourceSumAmt);
                // Uses the same entity and project filter as convertCurrencyAmt; when no approval
                // record is found, the budget fields and currency stay unset.
                DynamicObject approvePro = BusinessDataServiceHelper.loadSingle("pmas_pro_approval",
                        String.join(",", "budgetperiod", "budgetproname", "budgetpronumber", "currencyfield"), new QFilter[]{
                                new QFilter("pro", "=", Long.parseLong(project.getPkValue().toString()))
                        });
                if (approvePro != null) {
                    funSource.set("budgetperiod", approvePro.get("budgetperiod"));
                    funSource.set("budgetproname", approvePro.get("budgetproname"));
                    funSource.set("budgetpronumber", approvePro.get("budgetpronumber"));
                    funSource.set("currency", approvePro.get("currencyfield"));
                }
                // The year key becomes January 1 of that year, for example 2021 gives 2021-01-01;
                // a key that cannot be parsed throws ParseException out of the method.
                funSource.set("year", sdf.parse(year + "-01-01"));
                DynamicObjectCollection funSourceCollection = funSource.getDynamicObjectCollection("fundentry");
                Set<Map.Entry<String, DynamicObject>> sourceTypeEntries = sourceTypeMap.entrySet();
                // One fundentry row per fund source type, in HashMap order.
                for (Map.Entry<String, DynamicObject> sourceTypeEntry : sourceTypeEntries) {
                    DynamicObject funSourceEntry = funSourceCollection.addNew();
                    DynamicObject item = sourceTypeEntry.getValue();
                    funSourceEntry.set("sourcetype", item.getDynamicObject("fundsourcetype"));
                    // amount is the kept row's summed raw entryamt, whereas the scale below uses
                    // the converted type sum.
                    funSourceEntry.set("amount", item.getBigDecimal("entryamt"));
                    funSourceEntry.set("investcurrency", item.getDynamicObject("investcurrency"));
                    // 计算比例
                    BigDecimal entryAmt = sourceTypeSumAmt.get(sourceTypeEntry.getKey());
                    // The amount is multiplied by 100 before dividing, so scales keep 2 decimals.
                    // For example, 30/120 gives 25.00 and three equal sources give 33.33 each. A
                    // zero total gives a scale of zero.
                    BigDecimal scale = sourceSumAmt.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                            : entryAmt.multiply(BigDecimal.valueOf(100)).divide(sourceSumAmt, 2, BigDecimal.ROUND_HALF_UP);
                    funSourceEntry.set("scale", scale);
                }
                // Each bill is saved on its own, right after the delete for its project and year.
                SaveServiceHelper.save(new DynamicObject[]{funSource});
                i++;
            }
        }
    }

    /**
     * 按数量生成资金来源单的long型id
     */
    private long[] gainFunSourceLongIds(MainEntityType dt, int entrySize) {
        // Asks the ORM for entrySize new long ids for the given entity type.
        return ORM.create().genLongIds(dt, entrySize);
    }

    /**
     * srcCurrency 转换成 项目立项基本信息币别 之间的汇率转化
     */
    private BigDecimal convertCurrencyAmt(BigDecimal amount, DynamicObject srcCurrency, String projectId) {
        // The target currency comes from the project's approval record and the rate table from the
        // project's org; if either is missing, the amount is returned unchanged.
        DynamicObject approve = BusinessDataServiceHelper.loadSingle("pmas_pro_approval", "currencyfield", new QFilter[]{
                new QFilter("pro", "=", Long.parseLong(projectId))
        });
        DynamicObject tarCurrency = null;
        if (approve != null) {
            tarCurrency = approve.getDynamicObject("currencyfield");
        }
        // The approval record and the project are both loaded again on every call, so each
        // converted row costs these lookups.
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "bd_project");
        DynamicObject exRateTable = null;
        if (project != null) {
            DynamicObject org = project.getDynamicObject("org");
            if (org != null) {
                exRateTable = CurrencyHelper.getExRateTable(Long.parseLong(org.getPkValue().toString()));
            }
        }
        if (exRateTable == null || tarCurrency == null) {
            return amount;
        }
        Long tarCurId = Long.parseLong(tarCurrency.getPkValue().toString());
        Long exRateTableId = Long.parseLong(exRateTable.getPkValue().toString());
        Long srcCurId = Long.parseLong(srcCurrency.getPkValue().toString());
        // The rate is looked up for the current date, from the source currency to the approval
        // currency.
        BigDecimal exchangeRate = CurrencyHelper.getExChangeRate(srcCurId, tarCurId, exRateTableId, new Date());
        // A missing or zero rate falls back to 1, so the amount passes through unchanged; for
        // example, 100 stays 100.
        if (exchangeRate == null || exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
            exchangeRate = BigDecimal.ONE;
        }
        // No rounding is done here; the caller rounds only the grand total.
        amount = amount.multiply(exchangeRate);
        return amount;
    }

}
