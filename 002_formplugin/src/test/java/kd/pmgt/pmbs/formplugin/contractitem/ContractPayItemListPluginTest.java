/*
 * Seeds tasks in version chains plus contract pay items that point at them, opens the pay item
 * list and checks the completion text shown on each row. A task saved without a source records its
 * own key as its source task, so a later version links back to the first through sourcetask.
 */
package kd.pmgt.pmbs.formplugin.contractitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.common.enums.CompletionStatusEnum;

class ContractPayItemListPluginTest {

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        // This stored version is not the latest and is only 40 percent done; the expected
        // "complete" rests on the newer 100 percent version saved on the next line.
        DynamicObject design = task(null, false, "", 40);
        task(design, true, "", 100);
        DynamicObject build = task(null, true, "", 30);
        // Only 80 percent done, but its on-time completion status still makes it expected as
        // complete.
        DynamicObject accept = task(null, true, CompletionStatusEnum.ONTIMECOMPLETE.getValue(), 80);
        payItem("设计款", design);
        payItem("进度款", build);
        payItem("预付款", null);
        payItem("验收款", accept);
    }

    private static DynamicObject task(DynamicObject source, boolean latest, String status, int percent) {
        DynamicObject t = Store.newObject("pmpt_task");
        t.set("id", Store.get().nextId());
        // The id is set on the line above, so a first version's sourcetask is its own key.
        t.set("sourcetask", source == null ? t.getPkValue() : source.getPkValue());
        t.set("islatest", latest);
        t.set("completionstatus", status);
        t.set("percent", percent);
        return Store.get().save(t);
    }

    private static void payItem(String name, DynamicObject task) {
        DynamicObject p = Store.newObject("pmbs_contractpayitem");
        p.set("name", name);
        p.set("nodesettingsource", "pmpt_task");
        p.set("nodesetting", task);
        Store.get().save(p);
    }

    /** Each row shows whether the latest version of its node task is complete; rows without a node stay empty. */
    @Test
    void rowsShowTheirTaskCompletion() {
        ListView list = FormHost.openList("pmbs_contractpayitem_list");
        List<Object> shown = new ArrayList<>();
        for (int r = 0; r < list.getRows().size(); r++) {
            // A row with no shown value concatenates as the text "null", as the pay item without a
            // node does.
            shown.add(list.getRows().get(r).getString("name") + "=" + list.getShownValues().get(r + ":taskcompletestatus"));
        }
        assertEquals(Arrays.asList("设计款=complete", "进度款=incomplete", "预付款=null", "验收款=complete"), shown);
    }
}
