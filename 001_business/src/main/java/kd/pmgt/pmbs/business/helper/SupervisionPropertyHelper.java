/*
 * Turns a stored supervision-property record into an ORM query filter, and supplies fixed default
 * filters for four bill types. spv2QFilter loads the record through
 * SupervisionPropDBHelper.getById and uses its bill number to look up entity metadata. It then
 * passes that metadata and the record's condition to a FilterBuilder and returns the QFilter it
 * builds. getSpecialBillFilter needs no database access.
 */
package kd.pmgt.pmbs.business.helper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmbs.business.model.pmbs.SupervisePropModel;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;

import org.jetbrains.annotations.Nullable;

public class SupervisionPropertyHelper {

    private static final Log logger = LogFactory.getLog(SupervisionPropertyHelper.class);

    public static QFilter spv2QFilter(Long spvPk) {

        QFilter qFilter = null;

        // A null or zero id returns null at once, with no query and no log line.
        if (spvPk == null || spvPk.longValue() == 0l) {
            return null;
        }

        SupervisePropModel spvProp = SupervisionPropDBHelper.getById(spvPk);

        // An id with no stored record leaves qFilter null, which is still logged and returned.
        if (spvProp != null) {
            String billNumber = spvProp.getBillNumber();
            FilterCondition condition = spvProp.getCondition();
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(billNumber);
            FilterBuilder filterBuilder = new FilterBuilder(mainEntityType, condition);
            // buildFilter has to run before getQFilter, which reads the filter it produced.
            filterBuilder.buildFilter();
            qFilter = filterBuilder.getQFilter();
        }

        logger.info("spvPk: {}, qFilter: {}", spvPk, qFilter);

        return qFilter;
    }

    //某些单据的默认过滤条件
    @Nullable
    public static QFilter getSpecialBillFilter(String billNumber) {
        QFilter speciFilter = null;
        // A switch on a null bill number throws NullPointerException, and any bill number not
        // listed returns null; for example "pmct_outcontract" gives paydirection =
        // PayDirectionEnum.OUT's value.
        switch (billNumber) {
            case "pmct_incontract": {
                speciFilter = new QFilter("paydirection", "=", PayDirectionEnum.IN.getValue());
                break;
            }
            case "pmct_outcontract": {
                speciFilter = new QFilter("paydirection", "=", PayDirectionEnum.OUT.getValue());
                break;
            }
            case "pmas_inbudget": {
                // The budget bills compare sourcetype with the plain strings "IN" and "OUT" rather
                // than enum values.
                speciFilter = new QFilter("sourcetype",  "=", "IN");
                break;
            }
            case "pmas_outbudget": {
                speciFilter = new QFilter("sourcetype",  "=", "OUT");
                break;
            }
        }

        return speciFilter;
    }
}
