/*
 * Covers helpers that other applications call: e-sign subject lookups over raw SQL tables,
 * supervision conditions turned into query filters, cost items of a project budget, project-kind
 * list filters, open API access tokens, AES encryption, and view tweaks for a date mask and an
 * embedded page. Each test starts from an empty store and file host, a session for user 11 in org
 * 100, and empty e-sign and partner tables. Helpers `id` and `view` shorten reading a Long pk and
 * building a view around an entity's data model.
 */
package kd.pmgt.pmbs.business.helper;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.PlatformWeb;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.business.model.pmbs.SupervisePropModel;

/** The public helpers other applications call (e-sign subjects, supervision filters, cost items, filters, open API...). */
class PublicHelpersTest {
    /**
     * The route of the basedata tables that the sign-info tests fill with raw SQL.
     */
    private static final DBRoute BASEDATA = DBRoute.of("basedata");

    @BeforeEach
    void setUp() {
        Store.get().clear();
        ServiceHost.reset();
        Session.login(11L, 100L);
        // These four tables are filled with SQL rather than through the store, so they are emptied
        // here on their own.
        for (String t : new String[] {"t_ec_contractsubject", "t_ec_companyauth", "t_bd_customer", "t_bd_supplier"}) {
            DB.execute(BASEDATA, "delete from " + t);
        }
    }

    /**
     * The pk of a saved object is read as a Long.
     */
    private static long id(DynamicObject o) {
        return (Long) o.getPkValue();
    }

    private static FormView view(String entity) {
        FormView view = new FormView(new FormShowParameter());
        view.setModel(new FormDataModel(entity));
        return view;
    }

    @Test
    void signingSubjectsAreFoundByOrgCompanyAppCustomerAndSupplier() {
        // Org 100 has one authorised subject, org 200 has two, and org 300 has one that is not
        // authorised.
        DB.execute(BASEDATA, "insert into t_ec_contractsubject (fid, fcompanyid, fkdappid, fuuid, fisauthed, ffiorgid) values"
                + " (1, 'CO1', 'APP1', 'U1', '1', 100), (2, 'CO2', 'APP2', 'U2', '1', 200), (3, 'CO3', 'APP3', 'U3', '1', 200),"
                + " (4, 'CO4', 'APP4', 'U4', '0', 300)");
        // CO1 is authorised for partner 501, and CO2 is not authorised for partner 502.
        DB.execute(BASEDATA, "insert into t_ec_companyauth (fid, fcompanyid, fisauthed, fbizpartnerid) values"
                + " (11, 'CO1', '1', 501), (12, 'CO2', '0', 502)");
        // Customer 21 and supplier 31 belong to partner 501, and customer 22 belongs to partner
        // 502.
        DB.execute(BASEDATA, "insert into t_bd_customer (fid, fbizpartnerid) values (21, 501), (22, 502)");
        DB.execute(BASEDATA, "insert into t_bd_supplier (fid, fbizpartnerid) values (31, 501)");

        // A single authorised subject gives back its company, app and uuid in that order.
        assertEquals(List.of("CO1", "APP1", "U1"), SignInfoHelper.getContractSubjectByUOrgId(100L));
        assertNull(SignInfoHelper.getContractSubjectByUOrgId(200L), "two subjects of one org");
        assertTrue(SignInfoHelper.getContractSubjectByUOrgId(300L).isEmpty(), "not authorised");
        // The subject's fid comes back as a string.
        assertEquals("2", SignInfoHelper.getContractSubjectByCompanyId("CO2"));
        assertEquals("11", SignInfoHelper.getCompanyAuthByCompanyId("CO1"));
        assertEquals("U3", SignInfoHelper.getContractSubjectUUIDByKDAppId("APP3"));
        // Customer 21 leads to partner 501, then to the authorisation of CO1, which is authorised,
        // so CO1 is returned.
        assertEquals("CO1", SignInfoHelper.getCompanyAuthUserIdByCustomer(21L));
        assertNull(SignInfoHelper.getCompanyAuthUserIdByCustomer(22L), "the partner's company is not authorised");
        assertEquals("CO1", SignInfoHelper.getCompanyAuthUserIdBySupplier(31L));
    }

    @Test
    void aSupervisionConditionAndTheSpecialBillFiltersSelectBills() {
        // The condition holds one row: `paydirection` equals "out".
        SimpleFilterRow row = new SimpleFilterRow("paydirection", CompareTypeEnum.EQUAL.getId(), "out");
        FilterCondition condition = new FilterCondition();
        condition.setFilterRow(Arrays.asList(row));
        // The condition is stored as JSON on a supervision property, and `save` returns the new
        // pk.
        Long pk = SupervisionPropDBHelper.save(new SupervisePropModel("pmct_outclaimbill", "付款方向", JSON.toJSONString(condition)));
        DynamicObject out = save("pmct_outclaimbill", "paydirection", "out");
        save("pmct_outclaimbill", "paydirection", "in");

        // The stored condition becomes a QFilter that matches only the "out" bill. A pk of 0 gives
        // null.
        QFilter filter = SupervisionPropertyHelper.spv2QFilter(pk);
        DynamicObject[] found = BusinessDataServiceHelper.load("pmct_outclaimbill", "id", new QFilter[] {filter});
        assertEquals(1, found.length);
        assertEquals(out.getPkValue(), found[0].getPkValue());
        assertNull(SupervisionPropertyHelper.spv2QFilter(0L));

        // For pmct_incontract the special filter keeps the "in" bill. pmct_conttype has no special
        // filter and gives null.
        DynamicObject in = save("pmct_incontract", "paydirection", "in");
        save("pmct_incontract", "paydirection", "out");
        found = BusinessDataServiceHelper.load("pmct_incontract", "id",
                new QFilter[] {SupervisionPropertyHelper.getSpecialBillFilter("pmct_incontract")});
        assertEquals(in.getPkValue(), found[0].getPkValue());
        assertEquals(1, found.length);
        assertNull(SupervisionPropertyHelper.getSpecialBillFilter("pmct_conttype"));
    }

    @Test
    void costItemsOfAProjectBudgetComeFromTheMappingAndTheBudgetItem() {
        DynamicObject project = save("bd_project", "number", "P1");
        DynamicObject d1 = save("pmbs_cost_dimension", "number", "D1");
        DynamicObject d2 = save("pmbs_cost_dimension", "number", "D2");
        // c1 and c3 are of dimension D1, and c2 is of D2.
        DynamicObject c1 = save("pmbs_costitem", "costdimension", id(d1));
        DynamicObject c2 = save("pmbs_costitem", "costdimension", id(d2));
        DynamicObject c3 = save("pmbs_costitem", "costdimension", id(d1));
        DynamicObject item = Store.newObject("pmbs_budgetitem");
        // The budget item lists c3 in its `costitem` collection, so budget b1 reaches c3 through
        // its budget item.
        item.getDynamicObjectCollection("costitem").addNew().set("fbasedataid", c3);
        Store.get().save(item);
        DynamicObject b1 = save("pmas_projectbudget", "project", id(project), "budgetitem", id(item));
        DynamicObject b2 = save("pmas_projectbudget", "project", id(project));
        DynamicObject map = Store.newObject("pmco_budgetmapcost");
        map.set("project", id(project));
        map.set("billstatus", "C");
        // The mapping links b1 to c1 and b2 to c2. b1 therefore yields {c1, c3}, and b2, which has
        // no budget item, yields only c2.
        for (Object[] r : new Object[][] {{b1, c1}, {b2, c2}}) {
            DynamicObject detail = map.getDynamicObjectCollection("costsplitdetails").addNew();
            detail.set("probudget", ((DynamicObject) r[0]).getPkValue());
            detail.set("costitem", ((DynamicObject) r[1]).getPkValue());
        }
        Store.get().save(map);

        assertEquals(Set.of(id(c1), id(c3)), CostItemHelper.getCostItemsByProBudget(id(b1), id(project), id(d1)));
        // none of them is of dimension D2: the set is left as collected
        assertEquals(Set.of(id(c1), id(c3)), CostItemHelper.getCostItemsByProBudget(id(b1), id(project), id(d2)));
        // c2 is of dimension D2, so filtering b2's items by D2 keeps c2.
        assertEquals(Set.of(id(c2)), CostItemHelper.getCostItemsByProBudget(id(b2), id(project), id(d2)));
    }

    @Test
    void projectKindFiltersOfferEnabledLeafKindsOnly() {
        // Only the first kind is both enabled and a leaf. The others are a non-leaf and a disabled
        // leaf.
        DynamicObject leaf = save("bd_projectkind", "name", "道路", "enable", "1", "isleaf", true);
        save("bd_projectkind", "name", "交通", "enable", "1", "isleaf", false);
        save("bd_projectkind", "name", "旧类", "enable", "0", "isleaf", true);
        CommonFilterColumn kind = new CommonFilterColumn();
        kind.setFieldName("projectkind.id");
        CommonFilterColumn other = new CommonFilterColumn();
        other.setFieldName("org.id");
        // The org column must stay without combo items, because only the column whose field name
        // is passed gets the kinds.
        List<FilterColumn> columns = new ArrayList<>(Arrays.asList(kind, other));

        ListFilterHelper.projectKindeFilter(new FilterContainerInitArgs(new FilterContainerInitEvent(this, columns, new ArrayList<>())), "projectkind.id");

        List<ComboItem> items = kind.getComboItems();
        assertEquals(1, items.size());
        assertEquals(String.valueOf(leaf.getPkValue()), items.get(0).getValue());
        assertTrue(other.getComboItems() == null || other.getComboItems().isEmpty());
        // The F7 event on `projectkind.name` gets query filters from `beforeProjectKindSelect`.
        // Loading `bd_projectkind` with them offers only the leaf kind.
        BeforeFilterF7SelectEvent f7 = new BeforeFilterF7SelectEvent(this, "projectkind.name", "bd_projectkind");
        ListFilterHelper.beforeProjectKindSelect(f7);
        DynamicObject[] offered = BusinessDataServiceHelper.load(f7.getRefEntityId(), "id", f7.getQfilters().toArray(new QFilter[0]));
        assertEquals(List.of(leaf.getPkValue()), Arrays.stream(offered).map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Test
    void anAccessTokenIsFetchedFromTheOpenApiOfTheServer() {
        // The open API service record is found by its number.
        save("open_apiservice_new", "number", "pm.query", "urlformat", "/kapi/v2/pm/query");
        assertEquals("/kapi/v2/pm/query", OpenApiHelper.getOpenApiByNumber("pm.query").getString("urlformat"));
        // User 11, the logged-in user, has a phone number. The app record is enabled.
        save("bos_user", "id", 11L, "phone", "13800000001");
        save(PlatformWeb.APP_ENTITY, "number", "pmapp", "secret", "<APP_SECRET>", "enable", "1");
        FormView view = view("pmct_outcontract");
        // The token is fetched from the running web server, and `userOf` maps it back to the phone
        // of the user it was issued for.
        try (PlatformWeb web = PlatformWeb.start()) {
            String token = OpenApiHelper.getAccessToken("pmapp", null, view);
            assertEquals("13800000001", web.userOf(token));

            // An unknown app gives null and puts one error notification on the view.
            assertNull(OpenApiHelper.getAccessToken("otherapp", null, view));
            assertEquals(List.of("第三方应用不存在或未启用。"), view.getErrorNotifications());
            // User 12 has no phone, so the login fails and a second notification follows the
            // first.
            Session.login(12L, 100L);
            save("bos_user", "id", 12L);
            assertNull(OpenApiHelper.getAccessToken("pmapp", null, view), "a user without a phone cannot log in");
            assertEquals("用户不存在。", view.getErrorNotifications().get(1));
        }
    }

    @Test
    void decryptGivesBackWhatEncryptGave() {
        // The 16-character key is 16 bytes.
        String key = "0123456789abcdef";
        String secret = AESHelper.encrypt(key, "合同密钥 key=42");
        // Two encryptions of the same text differ, so `decrypt` must take the IV from the
        // encrypted string itself.
        assertNotEquals(secret, AESHelper.encrypt(key, "合同密钥 key=42"), "a fresh IV each time");
        assertEquals("合同密钥 key=42", AESHelper.decrypt(key, secret));
        // A wrong key makes decryption fail with a KDBizException whose message starts with
        // "解密异常：".
        KDBizException e = assertThrows(KDBizException.class, () -> AESHelper.decrypt("fedcba9876543210", secret));
        assertTrue(e.getMessage().startsWith("解密异常："));
        // A 5-character key is rejected already when encrypting.
        assertThrows(KDBizException.class, () -> AESHelper.encrypt("short", "x"));
    }

    @Test
    void aDateMaskAndAnEmbeddedPageAreSetOnTheView() {
        FormView view = view("pmct_outcontract");
        view.addControl(new Html("htmlap"));

        // The mask is written into the view's control metadata for `signdate` as `item.mask`.
        DateControlHelper.changeDateMask(view, "signdate", "yyyy-MM");
        // The URL goes into an iframe in the `htmlap` control, with each single quote written as
        // `&#39;` so it cannot end the `src` attribute.
        PageViewHelper.showURL(view, "https://sign.example/p?a=1&b='x'");

        assertEquals(Map.of("item", Map.of("mask", "yyyy-MM")), view.getControlMetadata().get("signdate"));
        assertEquals("<iframe id='signiframe' style='width:100%;border:0px;' src='https://sign.example/p?a=1&b=&#39;x&#39;' ></iframe>",
                ((Html) view.getControl("htmlap")).getContent());
    }
}
