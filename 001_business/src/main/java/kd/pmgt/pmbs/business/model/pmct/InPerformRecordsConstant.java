/*
 * Names the fields of the pmct_inperformrecords bill as string constants: header keys for
 * numbering, payment direction, currency and exchange data, and the row keys of its entryentity
 * detail collection. Class initialization loads the bill's data entity type from the metadata
 * cache and derives the entry row type from it, so touching any member runs that lookup first.
 * AllProperty gathers the header keys into one comma-separated string.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *  类的功能描述：支应单履约条目  常量类
 */
@Deprecated
public class InPerformRecordsConstant extends BaseConstant {

	public static final String formBillId = "pmct_inperformrecords";    //标识
	@Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId); //数据类型
    public static final String Billno = "billno";    //编号-单据编号
    public static final String Billstatus = "billstatus";    //编号-单据状态
    public static final String Creator = "creator";    //编号-创建人
    public static final String Auditor = "auditor";    //编号-审核人
    public static final String Modifier = "modifier";    //编号-修改人
    public static final String Auditdate = "auditdate";    //编号-审核日期
    public static final String Createtime = "createtime";    //编号-创建时间
    public static final String Modifytime = "modifytime";    //编号-修改时间
    public static final String Name = "name";    //编号-名称
    public static final String Party = "party";    //编号-签订方
    public static final String Bizdate = "bizdate";    //编号-业务日期
    public static final String Paydirection = "paydirection";    //基础属性-支应方向
    public static final String Ismulticurrency = "ismulticurrency";    //币别信息-多币别
    public static final String Currency = "currency";    //币别信息-币别
    public static final String Stdcurrency = "stdcurrency";    //币别信息-本位币
    public static final String Exratetable = "exratetable";    //汇率信息-汇率表
    public static final String Exchangedate = "exchangedate";    //汇率信息-汇率日期
    public static final String Exchangerate = "exchangerate";    //汇率信息-汇率
    public static final String EntryEntityId_entryentity = "entryentity"; //支应款明细
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
    public static final String Entryentity_Transactype = "transactype";    //支应款明细-交易类型
    public static final String Entryentity_Amount = "amount";    //支应款明细-金额
    public static final String Entryentity_Notaxamount = "notaxamount";    //支应款明细-不含税金额
    public static final String Entryentity_Tax = "tax";    //支应款明细-税额
    public static final String Entryentity_Stdamount = "stdamount";    //支应款明细-本位币金额
    public static final String Entryentity_Stdnotaxamount = "stdnotaxamount";    //支应款明细-本位币不含税金额
    public static final String Entryentity_Stdtax = "stdtax";    //支应款明细-本位币税额
    public static final String Entryentity_Isclaim = "isclaim";    //支应款明细-是否认领
    public static final String Entryentity_Isneedsettle = "isneedsettle";    //支应款明细-是否需结算
    public static final String Entryentity_Contpayitem = "contpayitem";    //支应款明细-合同支应条目
    public static final String Entryentity_Issettle = "issettle";    //支应款明细-是否已结算
    public static final String Entryentity_Record = "record";    //支应款明细-记录
    public static final String Entryentity_Limitscope = "limitscope";    //支应款明细-限制范围
    /**
     * Project, Org and Contract are header keys again after the row keys, and they close
     * AllProperty in that order.
     */
    public static final String Project = "project";    //项目
    public static final String Org = "org";    //业务信息-业务单元
    public static final String Contract = "contract";    //基础属性-合同
    /**
     * Concatenated at compile time into a single constant, with each literal ending in ", " so the
     * segments join cleanly. It covers every header key declared in this class and no Entryentity_
     * key.
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, modifier, auditdate, createtime, modifytime, "
            + "name, party, bizdate, paydirection, ismulticurrency, currency, stdcurrency, exratetable, exchangedate, exchangerate, "
            + "project, org, contract";

}
