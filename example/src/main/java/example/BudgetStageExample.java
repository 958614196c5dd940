/*
 * Loads stages from a JSON resource into the store and runs the list's disable operation twice:
 * first with every stage selected, then with only the first and third. After each run it prints
 * each stage's number, name and enable value, so the two outcomes can be compared.
 */
package example;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * The example: loads the budget stages of example-budgetstages.json into the stand-in's store, opens the budget stage
 * list (form file forms/pmbs_budgetstage_list.json, plug-in BudgetStagedListPlugin), selects every stage, runs
 * "disable" and prints what the plug-in did.
 */
public class BudgetStageExample {
    public static void main(String[] args) throws IOException {
        Session.login(1L, 1L);
        List<Object> pks = new ArrayList<>();
        // A missing resource gives null here, which fails at readAllBytes with a
        // NullPointerException.
        try (InputStream in = BudgetStageExample.class.getResourceAsStream("/example-budgetstages.json")) {
            for (Object item : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                DynamicObject stage = Store.newObject("pmbs_budgetstage");
                ((JSONObject) item).forEach(stage::set);
                // Keys are kept in file order, so pks.get(0) and pks.get(2) below are the first
                // and third items; the file needs at least three items.
                pks.add(Store.get().save(stage).getPkValue());
            }
        }
        ListView list = FormHost.openList("pmbs_budgetstage_list");
        FormHost.selectRows(list, pks.toArray());
        // Any non-null result from operate counts as done, and null counts as refused.
        boolean done = FormHost.operate(list, "disable") != null;
        System.out.println("disable all stages: " + (done ? "done" : "refused") + " " + list.getTipNotifications());
        print(pks);

        FormHost.selectRows(list, pks.get(0), pks.get(2));
        done = FormHost.operate(list, "disable") != null;
        System.out.println("disable the other stages: " + (done ? "done" : "refused"));
        print(pks);
    }

    private static void print(List<Object> pks) {
        for (Object pk : pks) {
            DynamicObject stage = Store.get().find("pmbs_budgetstage", pk);
            System.out.println("  " + stage.getString("number") + " " + stage.getString("name") + " enable=" + stage.getString("enable"));
        }
    }
}
