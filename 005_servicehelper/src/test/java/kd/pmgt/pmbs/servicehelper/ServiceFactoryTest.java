/*
 * Checks ServiceFactory in two ways. A call through the host by registered name must run the
 * service and leave the saved org as the create org of each default-org row. A direct lookup must
 * give, for each listed name, an instance of exactly the listed class, and the same instance on a
 * second call; any name not registered must throw a RuntimeException. setUp empties the store and
 * the assistant-data entry table, so both tests start from known data.
 */
package kd.pmgt.pmbs.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.mservice.impl.budget.ProjectBudgetServiceImpl;

/**
 * The service registry the host calls by name. The two write-back services have no class, so they are not asked
 * for here.
 */
class ServiceFactoryTest {
    private static final DBRoute BASEDATA = DBRoute.of("basedata");

    @BeforeEach
    void setUp() {
        Store.get().clear();
        // The session org 100 is not the org the test expects, so a service that wrote the login
        // org instead would fail.
        Session.login(1L, 100L);
        // Rows left in this table by other tests would reach the loop after the call, so emptying
        // it lets the check see only the row inserted below.
        DB.execute(BASEDATA, "delete from t_bas_assistantdataentry");
    }

    @Test
    void hostCallsAServiceByItsName() {
        DynamicObject org = Store.newObject("bos_org");
        long root = (Long) Store.get().save(org).getPkValue();
        DB.execute(BASEDATA, "insert into t_bas_assistantdataentry (fid, fcreateorgid) values (1, 100000)");

        // The first argument is the registry key, not a class name as in RootOrgResetTest.
        Object result = ServiceHost.callService("IndustryBaseDataRootOrgResetService", "afterExecuteSqlWithResult",
                "1.0", "1", "basedata", "pmbs.sql");

        assertTrue(((UpgradeResult) result).isSuccess());
        for (Row row : DB.queryDataSet("test", BASEDATA, "select fcreateorgid from t_bas_assistantdataentry")) {
            // root is boxed to Long here, so the stored value must be a Long; an Integer holding
            // the same number fails equals.
            assertEquals(root, row.get(0));
        }
    }

    @Test
    void eachRegisteredNameGivesOneInstanceOfItsServiceAndUnknownNamesFail() {
        Map<String, Class<?>> names = new LinkedHashMap<>();
        names.put("ProjectKindUpgradeService", ProjectKindUpgradeServiceImpl.class);
        names.put("PaymentItemUpgradeService", PaymentItemUpgradeServiceImpl.class);
        names.put("CostParamUpgradeService", CostParamUpgradeServiceImpl.class);
        names.put("PayItemBookUpgradeService", PayItemBookUpgradeServiceImpl.class);
        names.put("ProStageResetRootOrgService", ProStageResetRootOrg.class);
        names.put("IndustryBaseDataRootOrgResetService", IndustryBaseDataRootOrgReset.class);
        names.put("AssistantDataGroupRootOrgResetService", AssistantDataGroupRootOrgReset.class);
        names.put("ProjectBudgetService", ProjectBudgetServiceImpl.class);
        names.forEach((name, type) -> {
            Object service = ServiceFactory.getService(name);
            assertEquals(type, service.getClass(), name);
            // assertSame needs the factory to keep one instance per name rather than build a new
            // one on each call.
            assertSame(service, ServiceFactory.getService(name), name);
        });

        // Lookup matches case exactly, so the key with a lower-case first letter is unknown; the
        // message is the name followed by a fixed text.
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("projectKindUpgradeService"));
        assertEquals("projectKindUpgradeService对应的服务实现未找到。", e.getMessage());
        // A null name gives the same message, with "null" where the name goes.
        e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService(null));
        assertEquals("null对应的服务实现未找到。", e.getMessage());
    }
}
