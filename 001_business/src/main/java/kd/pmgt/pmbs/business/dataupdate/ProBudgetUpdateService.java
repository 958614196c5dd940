/*
 * Upgrades budget data in two methods. doProBudgetUpdateData first rebuilds, for each project that
 * has valid budget bills of status C, the yearly rows of every referenced pmas_projectbudget
 * record from those bills in year order. It then resets the year of each pmco_budgetrecord linked
 * to a pmas_outbudget or pmas_inbudget bill to January 1 of that year. doProBudgetUpdateTree reads
 * all project-budget rows with plain SQL and computes each row's leaf flag, depth and dot-joined
 * full name by searching the flat list recursively. It writes these values back in one batch.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 升级数据，预算记录、年度编制预算记录
 */
public class ProBudgetUpdateService {

    private static final Log logger = LogFactory.getLog(ProBudgetUpdateService.class);

    /**
     * 初始化年度编制预算记录
     * @throws ParseException
     */
    public void doProBudgetUpdateData() throws ParseException {
        logger.info("升级数据-开始");
        logger.info("开始升级：年度编制预算记录");
        QFilter qFilter = new QFilter("billstatus", "=", "C");
        qFilter.and("isvalid", "=", Boolean.TRUE);
        // Only the project field is loaded here, to find which projects to process; each project's
        // bills are reloaded with full fields inside the loop.
        DynamicObject[] budgetBills = BusinessDataServiceHelper.load("pmas_budget", "project", new QFilter[]{qFilter});
        if (budgetBills.length == 0) {
            return;
        }
        // The set ensures each project is processed once, even if it has several budget bills.
        Set<Long> projectSet = Arrays.stream(budgetBills).map(budget -> Long.parseLong(budget.getDynamicObject("project").getPkValue().toString())).collect(Collectors.toSet());
        for (Long project : projectSet) {
            QFilter projectQFilter = new QFilter("project", "=", project);
            QFilter statusQFilter = new QFilter("billstatus", "=", "C");
            QFilter validQFilter = new QFilter("isvalid", "=", Boolean.TRUE);
            DynamicObject[] budgets = BusinessDataServiceHelper.load("pmas_budget", String.join(",", "id", "year", "treeentryentity", "budgetamount", "projectbudgetitem"), new QFilter[]{projectQFilter, statusQFilter, validQFilter});
            // Holds, by project-budget id, the single in-memory copy that collects all year rows
            // for this project; it is saved once after the loop.
            Map<String, DynamicObject> proBudgetMap = new HashMap<>(16);
            // Rows are added in year order, so the carry-over follows the years.
            Arrays.stream(budgets).sorted(Comparator.comparing((DynamicObject b) -> b.getDate("year"),
                    Comparator.nullsLast(Comparator.naturalOrder()))).forEach(budget -> {
                Date year = budget.getDate("year");
                DynamicObjectCollection entryEntity = budget.getDynamicObjectCollection("treeentryentity");
                if (entryEntity.size() > 0) {
                    for (DynamicObject entity : entryEntity) {
                        BigDecimal budgetAmt = entity.getBigDecimal("budgetamount");
                        DynamicObject proBudget = entity.getDynamicObject("projectbudgetitem");
                        if (proBudget != null) {
                            BigDecimal lastYearAmt = BigDecimal.ZERO;
                            // 更新预算记录
                            if (QueryServiceHelper.exists("pmas_projectbudget", proBudget.getPkValue())) {
                                proBudget = BusinessDataServiceHelper.loadSingle(proBudget.getPkValue(), "pmas_projectbudget");
                                // 如果存在，直接加个分录
                                DynamicObject record = proBudgetMap.get(proBudget.getPkValue().toString());
                                // A fresh load is replaced by the cached copy when one exists, so
                                // rows added for earlier years of this project are kept.
                                if (record != null) {
                                    proBudget = record;
                                }
                                DynamicObjectCollection yearRecords = proBudget.getDynamicObjectCollection("yearbudgetrecord");
                                // 当前预算记录数据是第一次更新
                                if (record == null) {
                                    // On the first touch within this project, the stored year rows
                                    // are cleared, so the history is rebuilt from these bills
                                    // alone.
                                    yearRecords.clear();
                                }
                                if (yearRecords.size() != 0) {
                                    // The first row starts from zero; later rows read the
                                    // carry-over from remainamt. For example, a first-year budget
                                    // of 100 gives sumbudgetamt 100, and with remainamt 40 a
                                    // second-year budget of 60 gives lastyearsurplusamt 40 and
                                    // sumbudgetamt 100.
                                    lastYearAmt = proBudget.getBigDecimal("remainamt");
                                }
                                DynamicObject yearRecord = yearRecords.addNew();
                                yearRecord.set("year", year);
                                yearRecord.set("lastyearsurplusamt", lastYearAmt);
                                yearRecord.set("curyearamt", budgetAmt);
                                yearRecord.set("sumbudgetamt", lastYearAmt.add(budgetAmt));
                                proBudgetMap.put(proBudget.getPkValue().toString(), proBudget);
                            }
                        }
                    }
                }
            });
            if (!proBudgetMap.isEmpty()) {
                List<DynamicObject> updateObj = new ArrayList<>(16);
                Set<Map.Entry<String, DynamicObject>> proBudgets = proBudgetMap.entrySet();
                for (Map.Entry<String, DynamicObject> proBudget : proBudgets) {
                    updateObj.add(proBudget.getValue());
                }
                // One save call per project, covering every budget item touched for it.
                SaveServiceHelper.save(updateObj.toArray(new DynamicObject[updateObj.size()]));
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 升级预算记录的年度
        logger.info("开始升级：预算记录");
        // Every budget record with a non-zero project is loaded, and all of them are saved back,
        // whether changed or not.
        qFilter = new QFilter("project", "!=", 0L);
        DynamicObject[] records = BusinessDataServiceHelper.load("pmco_budgetrecord", String.join(",", "id", "billsource", "projectapplydate", "year", "relatebillid"), new QFilter[]{qFilter});
        if (records.length > 0) {
            DynamicObject[] updateRecord = new DynamicObject[records.length];
            for (int i = 0; i < records.length; i++) {
                DynamicObject record = records[i];
                String billFormId = record.getString("billsource");
                String relateBillId = record.getString("relatebillid");
                // Records without a related bill id keep their stored year.
                if (StringUtils.isNotBlank(relateBillId)) {
                    // 默认取项目申请日期
                    Date year = record.getDate("projectapplydate");
                    // Only records whose source is pmas_outbudget or pmas_inbudget get a new year;
                    // others keep theirs.
                    if ("pmas_outbudget".equals(billFormId) || "pmas_inbudget".equals(billFormId)) {
                        if (QueryServiceHelper.exists(billFormId, relateBillId)) {
                            // If the related budget is found, its year replaces the project apply
                            // date.
                            DynamicObject budget = BusinessDataServiceHelper.loadSingle(relateBillId, "pmas_budget");
                            if (budget != null) {
                                year = budget.getDate("year");
                            }
                        }
                        // 取该年份的1月1日
                        if (year != null) {
                            // The date is converted in the system time zone before the year is
                            // taken, so any date in 2022 becomes 2022-01-01.
                            LocalDate localDate = year.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                            year = sdf.parse(localDate.getYear() + "-01-01");
                            record.set("year", year);
                        }
                    }
                }
                updateRecord[i] = record;
            }
            // All records are written in a single save call.
            SaveServiceHelper.save(updateRecord);
        }
    }

    public void doProBudgetUpdateTree() {
        logger.info("升级数据-开始");
        // Reads every row with no filter; ids and parent ids are kept as strings so they can be
        // compared with equals.
        String sql = "select fid,fparent,fname from t_pmas_projectbudget";
        List<Map<String, Object>> dataList = DB.query(DBRoute.of("cr"), sql, rs -> {
            List<Map<String, Object>> result = new ArrayList<>(32);
            while (rs.next()) {
                Map<String, Object> dataMap = new HashMap<>(16);
                dataMap.put("id", rs.getString("fid"));
                dataMap.put("parentId", rs.getString("fparent"));
                dataMap.put("name", rs.getString("fname"));
                result.add(dataMap);
            }
            return result;
        });
        // buildTree adds isLeaf, level and fullName to each map in place; the update below reads
        // these keys.
        buildTree(dataList);
        String updateSql = "update t_pmas_projectbudget  set fleaf = ?,flevel = ?, ffullname = ? where fid = ?";
        List<Object[]> paramList = new ArrayList<>(32);
        for (Map<String, Object> map : dataList) {
            Object[] param = new Object[4];
            param[0] = map.get("isLeaf");
            param[1] = map.get("level");
            param[2] = map.get("fullName");
            param[3] = Long.parseLong(map.get("id").toString());
            paramList.add(param);
        }
        // One batched update for all rows, on the same route as the read.
        DB.executeBatch(DBRoute.of("cr"), updateSql, paramList);
    }

    private void buildTree(List<Map<String, Object>> allList) {
        // Each node is checked against the whole list, so the work grows at least with the square
        // of the row count.
        for (Map<String, Object> entry : allList) {
            String id = (String) entry.get("id");
            List<Map<String, Object>> childrenList = new ArrayList<>();
            // Only whether any child exists matters; getChildrenList gathers all descendants
            // recursively.
            getChildrenList(childrenList, allList, id);
            if (childrenList.isEmpty()) {
                entry.put("isLeaf", true);
            }else {
                entry.put("isLeaf", false);
            }
            String parentId = (String) entry.get("parentId");
            int level = 1;
            // 父级
            level = getLevel(allList, level, parentId);
            entry.put("level", level);
            String fullName = getFullName(allList, entry.get("id").toString());
            entry.put("fullName", fullName);
        }
    }

    private int getLevel(List<Map<String, Object>> allList, int level, String parentId) {
        Map<String, Object> parent = getParent(allList, parentId);
        if (parent != null) {
            level++;
            // The climb continues with the parent's own parent id until no matching row is found.
            return getLevel(allList, level, parent.get("parentId").toString());
        }else {
            return level;
        }
    }

    private Map<String, Object> getParent(List<Map<String, Object>> allList, String parentId) {
        for (Map<String, Object> entry : allList) {
            // Returns the first row with this id, or null when none matches, which ends the climb
            // in getLevel.
            if(entry.get("id").equals(parentId)) {
                return entry;
            }
        }
        return null;
    }

    private void getParentList(List<Map<String, Object>> parentList, List<Map<String,Object>> allList, String currentId) {
        // 递归查找，上级
        for (Map<String, Object> node : allList) {
            if (node.get("id").toString().equals(currentId)) {
                // Ancestors are added before the node itself, so the list runs from the topmost
                // found ancestor down to the current node.
                getParentList(parentList, allList, node.get("parentId").toString());
                parentList.add(node);
            }
        }
    }

    private void getChildrenList(List<Map<String, Object>> childrenList, List<Map<String,Object>> allList, String id) {
        // 递归查找，下级
        for (Map<String, Object> node : allList) {
            if (node.get("parentId").toString().equals(id)) {
                // Walks descendants depth-first, adding each child after its own descendants.
                getChildrenList(childrenList, allList, node.get("id").toString());
                childrenList.add(node);
            }
        }
    }

    private String getFullName(List<Map<String, Object>> allList, String id) {
        List<Map<String, Object>> parentList = new ArrayList<>();
        getParentList(parentList, allList, id);
        // Names are joined with dots from top to bottom; for example, parent A and child B give
        // A.B for the child.
        return parentList.stream().map(parent -> parent.get("name").toString()).collect(Collectors.joining("."));
    }

}
