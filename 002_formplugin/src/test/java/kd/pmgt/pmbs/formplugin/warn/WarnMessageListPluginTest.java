/*
 * Tests the push operation on the warning message list. Setup saves org A, a user, a project
 * created in org A, one message with that project and one without, and logs the user into org A.
 * Push returns null and shows an error naming each org where the right is missing. It returns
 * non-null once ServiceHost.grant gives the user the pmfs_risktrack right in that org.
 */
package kd.pmgt.pmbs.formplugin.warn;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * Pushing a warning message (list pmbs_warnmessage_list) to a risk-tracking bill needs the right to add
 * pmfs_risktrack in the creating org of the message's project.
 */
class WarnMessageListPluginTest {
    private long user;
    private long orgA;
    private long withProject;
    private long withoutProject;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        ServiceHost.reset();
        orgA = id(save("bos_org", "number", "A", "name", "一公司"));
        user = id(save("bos_user", "name", "张三"));
        // The project's createorg is the org that gets checked; the login org happens to be A as
        // well.
        long project = id(save("bd_project", "name", "一号项目", "createorg", orgA));
        withProject = id(save("pmbs_warnmessage", "message", "超期", "project", project));
        withoutProject = id(save("pmbs_warnmessage", "message", "无项目"));
        Session.login(user, orgA);
    }

    @Test
    void pushNeedsTheRightToAddRiskTrackingInTheProjectsOrg() {
        ListView list = FormHost.openList("pmbs_warnmessage_list");
        FormHost.selectRows(list, withProject);
        assertNull(FormHost.operate(list, "push"));
        assertEquals(List.of("一公司无风险跟踪处理单的新增权限，请联系管理员。"), list.getErrorNotifications());

        // Grants the right in orgA for app pmfs with the permission item id shown, after which the
        // same push succeeds.
        ServiceHost.grant(user, orgA, "pmfs", "pmfs_risktrack", "47156aff000000ac");
        assertNotNull(FormHost.operate(list, "push"));
    }

    @Test
    void pushOfSeveralMessagesChecksEveryProjectsOrg() {
        // A second project in org B, with the right granted only in A; selecting both messages
        // fails and names 二公司 alone, showing each project's org is checked.
        long orgB = id(save("bos_org", "number", "B", "name", "二公司"));
        long project = id(save("bd_project", "name", "二号项目", "createorg", orgB));
        long other = id(save("pmbs_warnmessage", "message", "超支", "project", project));
        ServiceHost.grant(user, orgA, "pmfs", "pmfs_risktrack", "47156aff000000ac");
        ListView list = FormHost.openList("pmbs_warnmessage_list");
        FormHost.selectRows(list, withProject, other);
        assertNull(FormHost.operate(list, "push"));
        assertEquals(List.of("二公司无风险跟踪处理单的新增权限，请联系管理员。"), list.getErrorNotifications());
    }

    @Test
    void pushWithoutProjectOrSelectionIsNotChecked() {
        ListView list = FormHost.openList("pmbs_warnmessage_list");
        // With no rows selected, push goes ahead without any check.
        assertNotNull(FormHost.operate(list, "push"));
        // A message with no project has no org to check, so this push passes too and no error is
        // shown.
        FormHost.selectRows(list, withoutProject);
        assertNotNull(FormHost.operate(list, "push"));
        assertEquals(List.of(), list.getErrorNotifications());
    }

    private static long id(Object o) {
        return (Long) Store.key(o);
    }
}
