/*
 * Deletes the association-table rows of one source bill id, running one delete statement per
 * AssociatedTableModel on that model's database route.
 */
package kd.pmgt.pmbs.business.utils;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class AutoPushUtil {
    private static final Log LOG = LogFactory.getLog(AutoPushUtil.class);

    /**
     * 根据源单据fsbillid删除自动下推关联表信息
     *
     * @param fsbillid              源单据id
     * @param associatedTableModels 关联表信息
     */
    public static void deleteAssociation(Long fsbillid, List<AssociatedTableModel> associatedTableModels) {

        // A null id, or a null or empty model list, is rejected with KDBizException before any
        // transaction opens.
        if (fsbillid == null || associatedTableModels == null || associatedTableModels.isEmpty()) {
            throw new KDBizException("fsbillid or associatedTableModels is null.");
        }

        // All statements share one requiresNew transaction. An exception marks it for rollback and
        // is rethrown, and the tables after the failing one are not processed.
        try (TXHandle h = TX.requiresNew()) {
            try {
                associatedTableModels.forEach(tableModel -> {
                    String dbRoute = tableModel.getDbRoute();
                    String tableName = tableModel.getTableName();
                    // The id is formatted into the SQL text. Example: fsbillid 100 and table t_rel
                    // give "delete from t_rel where fsbillid = 100".
                    String execSql = String.format("delete from %s where fsbillid = %s",
                            tableName, fsbillid);
                    LOG.info("AutoPushUtils#deleteAssociation exec: " + execSql);
                    // The boolean returned by DB.execute is only logged and does not affect the
                    // flow.
                    boolean execute = DB.execute(DBRoute.of(dbRoute), execSql);
                    LOG.info("AutoPushUtils#deleteAssociation exec result: " + execute);
                });
            } catch (Exception e) {
                h.markRollback();
                LOG.error("AutoPushUtils.deleteAssociation error", e);
                throw e;
            }
        }
    }
}
