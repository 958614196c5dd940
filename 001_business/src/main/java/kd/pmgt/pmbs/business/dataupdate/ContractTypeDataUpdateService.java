/*
 * Copies the pmct application parameter chargebyplan onto the field of the same name on every
 * contract type, then saves them all at once.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.utils.SystemParamHelper;

/**
 * @Description: 按系统参数 chargebyplan 给所有合同类型的同名字段赋值
 */
public class ContractTypeDataUpdateService {

    private static final Log logger = LogFactory.getLog(ContractTypeDataUpdateService.class);

    public void doContractTypeDataUpdate() {
        logger.info("ContractTypeDataUpdateService#doContractTypeDataUpdate start");
        // A missing parameter is treated as the string "false".
        final Object appParameter = Optional.ofNullable(SystemParamHelper.getAppParameter("chargebyplan", "pmct"))
                .orElse("false");
        // parseBoolean is true only for "true", ignoring case, so values such as "1" or "yes" turn
        // the flag off.
        boolean chargeByPlan = Boolean.parseBoolean(appParameter.toString());
        DynamicObject[] contractTypeList = BusinessDataServiceHelper.load("pmct_conttype",
                "id, chargebyplan",
                new QFilter[]{});
        for (DynamicObject contractType : contractTypeList) {
            contractType.set("chargebyplan", chargeByPlan);
        }
        SaveServiceHelper.update(contractTypeList);
        logger.info("ContractTypeDataUpdateService#doContractTypeDataUpdate end");
    }
}
