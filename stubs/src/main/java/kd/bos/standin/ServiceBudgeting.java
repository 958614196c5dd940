// Part of the stand-in for the platform's surroundings: the budgeting application (cloud "epm", app "eb"), which the
// project reaches through DispatchServiceHelper. It stands in for that application's services IAdjustExternalInvokeService
// (adjustAudio), BgControlService (queryMemBalance, requestBudget, returnBudget, closeBudget) and OlapDataQueryService
// (queryTotalBalances), one object registered under the three names (register). It answers from what it keeps in the
// store, so that a rolled-back transaction undoes its writes:
//   eb_budgetbalance    model, busmodel (0: none), dims (the members, "Account=..;Entity=..;Period=..;Project=.."),
//                       budget, occupied; the balance of a member is budget - occupied
//   eb_member           a project member made by an adjustment: number, name, parent (the number of its root kind)
//   eb_budgetoccupation a bill's occupation: entity, bizid, op, balance (id), amount, status occupied|returned|closed
// An adjustment (adjustAudio) reads the bill's entry rows through the field names it is given: each row adds its amount
// to the budget of its members (Project: the row's member number, else the project's number; Account: the budget item's
// number; Entity: the org's number; Period: the period's number); restoreData "close" instead takes back from each
// member what the row names, at most its balance, and gives null when nothing was taken back. A request (requestBudget)
// occupies the amount of a bill whose entity the host put under control (controlBill: the amount field and, per
// dimension, the path of the bill field that gives the member), when the balance allows it; return gives the open
// occupation back, close keeps it used for good. queryMemBalance gives the balance of the members of the period named;
// queryTotalBalances sums the periods up to the one named (the business model one kept to that business model).
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class ServiceBudgeting {
    public static final String BALANCE = "eb_budgetbalance";
    public static final String MEMBER = "eb_member";
    public static final String OCCUPATION = "eb_budgetoccupation";
    public static final String PERIOD = "Period";
    private final long modelId;
    private final Map<String, Object[]> controlled = new ConcurrentHashMap<>();

    private ServiceBudgeting(long modelId) {
        this.modelId = modelId;
    }

    /** Registers the budgeting application with the host; adjustments go to the budget model modelId. */
    public static ServiceBudgeting register(long modelId) {
        ServiceBudgeting s = new ServiceBudgeting(modelId);
        for (String name : new String[] {"IAdjustExternalInvokeService", "BgControlService", "OlapDataQueryService"}) {
            ServiceHost.registerBizService("epm", "eb", name, s);
        }
        return s;
    }

    // ---------------------------------------------------------------- the host's side

    /** Sets the budget of members of a model (busModel 0: no business model). */
    public DynamicObject setBudget(long model, long busModel, Map<String, String> dims, BigDecimal budget) {
        DynamicObject b = balanceRow(model, busModel, key(dims), true);
        b.set("budget", budget);
        return Store.get().save(b);
    }

    /** Puts the bills of an entity under control: the amount field and, per dimension, the path of its member. */
    public void controlBill(String entity, String amountField, Map<String, String> dimPaths) {
        controlled.put(entity, new Object[] {amountField, new LinkedHashMap<>(dimPaths)});
    }

    /** The balance (budget - occupied) of exactly these members of a model, over every business model. */
    public BigDecimal balance(long model, Map<String, String> dims) {
        BigDecimal sum = BigDecimal.ZERO;
        String k = key(dims);
        for (DynamicObject b : PlatformData.rows(BALANCE)) {
            if (PlatformData.id(b, "model") == model && k.equals(PlatformData.text(b, "dims"))) {
                sum = sum.add(available(b));
            }
        }
        return sum;
    }

    // ---------------------------------------------------------------- IAdjustExternalInvokeService

    public String adjustAudio(DynamicObject bill, Map<String, Object> dimmember) {
        String project = text(dimmember.get("new_dimmemNumber"));
        DynamicObject member = PlatformData.rowBy(MEMBER, "number", project);
        member = member == null ? Store.newObject(MEMBER) : Store.get().find(MEMBER, member.getPkValue());
        member.set("number", project);
        member.set("name", text(dimmember.get("new_dimmemName")));
        member.set("parent", number(dimmember.get("proRootKind")));
        Store.get().save(member);
        boolean close = "close".equals(text(dimmember.get("restoreData")));
        JSONArray done = new JSONArray();
        for (DynamicObject row : bill.getDynamicObjectCollection(text(dimmember.get("entrytityName")))) {
            Map<String, String> dims = new TreeMap<>();
            String rowMember = text(row.get(text(dimmember.get("ebMemberNumKey"))));
            dims.put("Project", rowMember.isEmpty() ? project : rowMember);
            dims.put("Account", number(row.get(text(dimmember.get("budgetitem")))));
            dims.put("Entity", number(row.get(text(dimmember.get("costOrgKey")))));
            dims.put(PERIOD, number(row.get(text(dimmember.get("costPeriodKey")))));
            BigDecimal amount = row.getBigDecimal(text(dimmember.get("budgetMoney")));
            DynamicObject b = balanceRow(modelId, 0L, key(dims), !close);
            if (close) {
                amount = b == null ? BigDecimal.ZERO : amount.min(available(b)).max(BigDecimal.ZERO);
            }
            if (amount.signum() == 0) {
                continue;
            }
            b.set("budget", DynamicObject.toBigDecimal(b.get("budget")).add(close ? amount.negate() : amount));
            Store.get().save(b);
            JSONObject entry = new JSONObject(new LinkedHashMap<>(dims));
            entry.put("amount", close ? amount.negate() : amount);
            done.add(entry);
        }
        if (done.isEmpty() && close) {
            return null;
        }
        JSONObject result = new JSONObject(true);
        result.put("success", true);
        result.put("member", project);
        result.put("entries", done);
        return result.toJSONString();
    }

    // ---------------------------------------------------------------- BgControlService, OlapDataQueryService

    public String queryMemBalance(Long model, List<Map<String, String>> dimmember) {
        return balances(model, null, dimmember, false);
    }

    public String queryTotalBalances(Long model, List<Map<String, String>> dimmember) {
        return balances(model, null, dimmember, true);
    }

    public String queryTotalBalances(Long model, Long busModel, List<Map<String, String>> dimmember) {
        return balances(model, busModel, dimmember, true);
    }

    public String requestBudget(String entityNumber, String bizId, String registerOp, boolean isJsonStr) {
        Object[] control = controlled.get(entityNumber);
        DynamicObject bill = Store.get().find(entityNumber, bizId);
        String message = "";
        if (control != null && bill != null) {
            release(entityNumber, bizId, "returned");
            Map<String, String> dims = new TreeMap<>();
            @SuppressWarnings("unchecked")
            Map<String, String> paths = (Map<String, String>) control[1];
            for (Map.Entry<String, String> e : paths.entrySet()) {
                List<Object> v = Query.resolve(bill, e.getValue(), new java.util.HashMap<>());
                dims.put(e.getKey(), v.isEmpty() ? "" : number(v.get(0)));
            }
            BigDecimal amount = bill.getBigDecimal((String) control[0]);
            DynamicObject b = balanceRow(modelId, 0L, key(dims), false);
            BigDecimal available = b == null ? BigDecimal.ZERO : available(b);
            if (available.compareTo(amount) < 0) {
                message = "预算余额不足：" + key(dims) + " 可用 " + available.toPlainString() + "，需要 " + amount.toPlainString();
            } else {
                b.set("occupied", DynamicObject.toBigDecimal(b.get("occupied")).add(amount));
                Store.get().save(b);
                DynamicObject o = Store.newObject(OCCUPATION);
                o.set("entity", entityNumber);
                o.set("bizid", bizId);
                o.set("op", registerOp);
                o.set("balance", b.getPkValue());
                o.set("amount", amount);
                o.set("status", "occupied");
                Store.get().save(o);
            }
        }
        if (!isJsonStr) {
            return message;
        }
        JSONObject result = new JSONObject(true);
        result.put("success", message.isEmpty());
        result.put("message", message);
        return result.toJSONString();
    }

    public void returnBudget(String entityNumber, String bizId, String registerOp) {
        release(entityNumber, bizId, "returned");
    }

    public void closeBudget(String entityNumber, String bizId, String registerOp) {
        for (DynamicObject o : open(entityNumber, bizId)) {
            o.set("status", "closed");
            Store.get().save(o);
        }
    }

    // ---------------------------------------------------------------- the data it keeps

    private void release(String entityNumber, String bizId, String status) {
        for (DynamicObject o : open(entityNumber, bizId)) {
            DynamicObject b = Store.get().find(BALANCE, PlatformData.id(o, "balance"));
            if (b != null) {
                b.set("occupied", DynamicObject.toBigDecimal(b.get("occupied")).subtract(o.getBigDecimal("amount")));
                Store.get().save(b);
            }
            o.set("status", status);
            Store.get().save(o);
        }
    }

    private List<DynamicObject> open(String entityNumber, String bizId) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject o : PlatformData.rows(OCCUPATION)) {
            if (entityNumber.equals(PlatformData.text(o, "entity")) && bizId.equals(PlatformData.text(o, "bizid"))
                    && "occupied".equals(PlatformData.text(o, "status"))) {
                result.add(Store.get().find(OCCUPATION, o.getPkValue()));
            }
        }
        return result;
    }

    private String balances(Long model, Long busModel, List<Map<String, String>> dimmember, boolean total) {
        JSONArray result = new JSONArray();
        for (Map<String, String> wanted : dimmember) {
            BigDecimal sum = BigDecimal.ZERO;
            for (DynamicObject b : PlatformData.rows(BALANCE)) {
                if (PlatformData.id(b, "model") != model || (busModel != null && PlatformData.id(b, "busmodel") != busModel)) {
                    continue;
                }
                Map<String, String> dims = dims(PlatformData.text(b, "dims"));
                boolean match = true;
                for (Map.Entry<String, String> e : wanted.entrySet()) {
                    String have = dims.getOrDefault(e.getKey(), "");
                    match &= total && PERIOD.equals(e.getKey()) ? have.compareTo(e.getValue()) <= 0 : have.equals(e.getValue());
                }
                if (match) {
                    sum = sum.add(available(b));
                }
            }
            JSONObject row = new JSONObject(new LinkedHashMap<>(wanted));
            row.put("balance", sum);
            result.add(row);
        }
        return JSON.toJSONString(result);
    }

    private static BigDecimal available(DynamicObject b) {
        return DynamicObject.toBigDecimal(b.get("budget")).subtract(DynamicObject.toBigDecimal(b.get("occupied")));
    }

    private static DynamicObject balanceRow(long model, long busModel, String dims, boolean create) {
        for (DynamicObject b : PlatformData.rows(BALANCE)) {
            if (PlatformData.id(b, "model") == model && PlatformData.id(b, "busmodel") == busModel
                    && dims.equals(PlatformData.text(b, "dims"))) {
                return Store.get().find(BALANCE, b.getPkValue());
            }
        }
        if (!create) {
            return null;
        }
        DynamicObject b = Store.newObject(BALANCE);
        b.set("model", model);
        b.set("busmodel", busModel);
        b.set("dims", dims);
        b.set("budget", BigDecimal.ZERO);
        b.set("occupied", BigDecimal.ZERO);
        return b;
    }

    private static String key(Map<String, String> dims) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(dims).entrySet()) {
            sb.append(sb.length() == 0 ? "" : ";").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static Map<String, String> dims(String key) {
        Map<String, String> dims = new TreeMap<>();
        for (String part : key.split(";")) {
            int i = part.indexOf('=');
            if (i > 0) {
                dims.put(part.substring(0, i), part.substring(i + 1));
            }
        }
        return dims;
    }

    private static String number(Object v) {
        if (v instanceof DynamicObjectCollection) {
            return "";
        }
        if (v instanceof DynamicObject) {
            return text(((DynamicObject) v).get("number"));
        }
        return text(v);
    }

    private static String text(Object v) {
        String s = PlatformData.text(v);
        return s == null ? "" : s;
    }
}
