/*
 * Stores supervision-property conditions in table T_PMBS_SUPERVISEPROPCOND on the "cr" database
 * route and reads them back. batchSave opens a new transaction and calls save once per model;
 * because save joins any current transaction through TX.required, the whole batch commits or rolls
 * back together. save writes the bill number, description and condition JSON under a freshly
 * generated long id and returns that id. getById and getByIds map rows back into models, and
 * getById gives null for an id with no row.
 */
package kd.pmgt.pmbs.business.helper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.pmgt.pmbs.business.model.pmbs.SupervisePropModel;

public class SupervisionPropDBHelper {
    private static final Log logger = LogFactory.getLog(SupervisionPropDBHelper.class);

    public static List<Long> batchSave(List<SupervisePropModel> spvProps) {
        // requiresNew starts a transaction separate from any caller's, so the nested saves join
        // this one and the batch commits as a single unit.
        try (TXHandle ignored = TX.requiresNew()) {
            try {
                // Ids come back in the same order as the input models.
                return spvProps.stream().map(SupervisionPropDBHelper::save).collect(Collectors.toList());
            } catch (Exception ex) {
                // Marking rollback before rethrowing discards the rows that earlier saves in this
                // batch already inserted.
                ignored.markRollback();
                throw ex;
            }
        }
    }

    public static Long save(SupervisePropModel spvProp) {
        try (TXHandle tx = TX.required()) {
            try {
                String conditionJson = spvProp.getConditionJson();
                // A JSON string already on the model takes precedence; the condition object is
                // serialized only when that string is blank.
                if (StringUtils.isBlank(conditionJson)) {
                    conditionJson = SerializationUtils.toJsonString(spvProp.getCondition());
                }

                final String insertSql = "insert into T_PMBS_SUPERVISEPROPCOND(fid,fbillnumber,fpropdesc,fdata) values(?,?,?,?)";
                // The key is generated in code rather than by the database, so it can be logged
                // and returned right after the insert.
                long pk = ID.genLongId();
                final Object[] params = new Object[]{pk, spvProp.getBillNumber(), spvProp.getPropDesc(), conditionJson};
                DB.execute(DBRoute.of("cr"), insertSql, params);
                logger.info("SupervisePropModel#save pk: {}, spvProp: {}", pk, spvProp);
                return pk;
            } catch (Exception ex) {
                // When called from batchSave this marks the shared batch transaction, so one
                // failed insert undoes the whole batch.
                tx.markRollback();
                throw ex;
            }
        }
    }

    public static List<SupervisePropModel> getByIds(List<Long> pks) {
        return pks.stream().map(SupervisionPropDBHelper::getById).collect(Collectors.toList());
    }

    public static SupervisePropModel getById(Long pk) {
        String querySql = "select fid,fbillnumber,fpropdesc,fdata from T_PMBS_SUPERVISEPROPCOND where fid = ?";

        logger.info("SupervisePropModel#getById beginselect pk: {}", pk);

        Object[] params = new Object[]{pk};
        // The mapper reads every returned row, but only the first mapped model is used below.
        List<SupervisePropModel> formList = DB.query(DBRoute.of("cr"), querySql, params, (rs) -> {
            List<SupervisePropModel> list = new ArrayList<>(1);
            while (true) {
                try {
                    if (!rs.next()) break;
                    long fid = rs.getLong("fid");
                    String billNumber = rs.getString("fbillnumber");
                    String propDesc = rs.getString("fpropdesc");
                    String conditionJson = rs.getString("fdata");
                    SupervisePropModel spvPropModel = new SupervisePropModel(billNumber, propDesc, conditionJson);
                    spvPropModel.setId(fid);
                    list.add(spvPropModel);
                } catch (SQLException e) {
                    // The lambda cannot throw the checked SQLException, so it is wrapped in a
                    // KDException carrying the SQL error code.
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                }
            }
            return list;
        });

        SupervisePropModel result = null;
        // No matching row leaves the result null, and that null is also what getByIds puts in its
        // list for this id.
        if (!formList.isEmpty()) {
            result = formList.get(0);
        }

        logger.info("SupervisePropModel#getById pk: {}, result: {}", pk, result);
        return result;
    }
}
