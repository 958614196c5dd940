/*
 * Reads e-contract signing data from basedata tables through raw SQL, looking it up by business
 * org, company, app id, customer or supplier. Most lookups run a single-column query through
 * getResults. They return the value only when exactly one row matches, and otherwise log the
 * parameter and return null. The customer and supplier lookups chain two queries: first to the
 * business partner id, then to the authorised company through getCompanyIdByBizPartnerId.
 */
package kd.pmgt.pmbs.business.helper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class SignInfoHelper {

    private static Log log = LogFactory.getLog(SignInfoHelper.class);

    /**
     * Returns company id, app id and uuid in that order for the authorised subject of the org. The
     * list is empty when no row matches, and the result is null when more than one row matches.
     */
    public static List<String> getContractSubjectByUOrgId(Object orgId) {
        String algoKey = "SignInfoHelper.getContractSubjectByUOrgId";
        // 根据业务组织得到主体企业ID
        String sql = "SELECT " + "FCOMPANYID," + "FKDAPPID," + "FUUID" +
                " FROM T_EC_CONTRACTSUBJECT" + " WHERE FISAUTHED = '1' AND FFIORGID = ?";
        DataSet bdDataSet = DB.queryDataSet(algoKey, DBRoute.basedata, sql, new Object[]{orgId});
        int count = 0;
        List<String> result = new ArrayList<>(10);
        while (bdDataSet.hasNext()) {
            // The check runs before the second row is read, so a second match is detected without
            // processing it.
            if(count >= 1) {
                log.info(String.format("根据orgId获取合同主体企业异常[orgId=%s]。", orgId));
                // The dataset is closed on both the early-return path and the normal path.
                bdDataSet.close();
                return null;
            }
            Row row = bdDataSet.next();
            // String.valueOf turns a null column into the text "null" rather than a null entry.
            result.add(String.valueOf(row.get(0)));
            result.add(String.valueOf(row.get(1)));
            result.add(String.valueOf(row.get(2)));
            count += 1;
        }
        bdDataSet.close();
        return result;
    }

    public static String getContractSubjectByCompanyId(Object companyId) {
        // 根据公司ID得到主体企业ID
        String sql = "SELECT FID FROM T_EC_CONTRACTSUBJECT WHERE FCOMPANYID  = ?";
        List<String> results = getResults(DBRoute.basedata, sql, new Object[]{companyId});
        // One check covers both cases: zero rows and more than one row both give null.
        if(results.size() != 1) {
            log.info(String.format("根据企业Id获取合同主体FID异常。[companyId=%s]", companyId));
            return null;
        }
        return results.get(0);
    }

    public static String getCompanyAuthByCompanyId(Object companyId) {
        // 根据公司ID得到主体企业认证ID
        String sql = "SELECT FID FROM T_EC_COMPANYAUTH WHERE FCOMPANYID  = ?";
        List<String> results = getResults(DBRoute.basedata, sql, new Object[]{companyId});
        if(results.size() != 1) {
            log.info(String.format("根据企业Id获取合同主体FID异常。[companyId=%s]", companyId));
            return null;
        }
        return results.get(0);
    }

    public static String getContractSubjectUUIDByKDAppId(Object kdAppId) {
        // 根据苍穹应用ID得到uuid
        String sql = "SELECT FUUID FROM T_EC_CONTRACTSUBJECT WHERE FKDAPPID  = ?";
        List<String> results = getResults(DBRoute.basedata, sql, new Object[]{kdAppId});
        if(results.size() != 1) {
            log.info(String.format("根据kdAppId获取uuid异常。[kdAppId=%s]", kdAppId));
            return null;
        }
        return results.get(0);
    }

    /**
     * Maps a customer to its business partner and then to the authorised company id. A null from
     * either step is returned as null.
     */
    public static String getCompanyAuthUserIdByCustomer(Object customerId) {
        // 根据客户ID得到商务伙伴Id
        String sql1 = "SELECT FBIZPARTNERID FROM T_BD_CUSTOMER WHERE  FID = ?";
        List<String> results = getResults(DBRoute.basedata, sql1, new Object[]{customerId});
        if(results.size() != 1) {
            log.info(String.format("根据客户信息获取商务伙伴异常。[customerId=%s]", customerId));
            return null;
        }
        return getCompanyIdByBizPartnerId(results.get(0));
    }

    private static String getCompanyIdByBizPartnerId(String bizPartnerId) {
        // 根据商务伙伴Id得到认证签约主体企业Id
        String sql = "SELECT FCOMPANYID FROM T_EC_COMPANYAUTH WHERE FISAUTHED = '1' AND FBIZPARTNERID = ?";
        List<String> results = getResults(DBRoute.basedata, sql, new Object[]{bizPartnerId});
        if(results.size() != 1) {
            log.info(String.format("根据商务伙伴获取认证签约主体企业异常。[bizPartnerId=%s]", bizPartnerId));
            return null;
        }
        return results.get(0);
    }

    public static String getCompanyAuthUserIdBySupplier(Object supplierId) {
        // 根据供应商ID得到商务伙伴Id
        String sql = "SELECT FBIZPARTNERID FROM T_BD_SUPPLIER WHERE FID = ?";
        List<String> results = getResults(DBRoute.basedata, sql, new Object[]{supplierId});
        if(results.size() != 1) {
            log.info(String.format("根据供应商获取商务伙伴异常。[supplierId=%s]", supplierId));
            return null;
        }
        return getCompanyIdByBizPartnerId(results.get(0));
    }

    /**
     * Collects the first column of every row as a string, binding params to the ? placeholders in
     * order. It returns an empty list when no row matches.
     */
    private static List<String> getResults(DBRoute dbRoute, String sql, Object[] params) {
        List<String> results = DB.query(dbRoute, sql, params, new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> result = new ArrayList<>(10);
                while (rs.next()) {
                    result.add(rs.getString(1));
                }
                return result;
            }
        });
        return results;
    }
}
