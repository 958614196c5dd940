/*
 * Holds the keys of the pmct_outperformrecords bill: its top-level fields, including currency and
 * exchange-rate settings, an entryentity collection of detail rows, and a joined list of the
 * top-level keys. The String fields are compile-time constants inlined into callers. Only dt and
 * EntryEntityId_entryentity_dt run code, at class initialization and in textual order, so dt must
 * resolve before the row type is read from it.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 履约记录
 */
@Deprecated
public class OutPerformRecordsConstant extends BaseConstant {

    public static final String formBillId = "pmct_outperformrecords";
    /**
     * Fetched once when the class initializes; the _dt field below depends on it.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);


    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Modifier = "modifier";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Name = "name";
    public static final String Party = "party";
    /** 业务日期 */
    public static final String Bizdate = "bizdate";
    /** 收付标识 */
    public static final String Paydirection = "paydirection";
    /** 是否多币种 */
    public static final String Ismulticurrency = "ismulticurrency";
    /** 币种 */
    public static final String Currency = "currency";
    /** 本位币 */
    public static final String Stdcurrency = "stdcurrency";
    /** 取汇率方式 */
    public static final String Exratetable = "exratetable";
    /** 汇率日期 */
    public static final String Exchangedate = "exchangedate";
    /** 汇率 */
    public static final String Exchangerate = "exchangerate";

    /** 明细分录 */
    public static final String EntryEntityId_entryentity = "entryentity";
    /**
     * Creates a DynamicObject of dt only to get the element type of the entryentity collection. An
     * exception here fails class initialization.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
    /**
     * Row-level keys from here through Entryentity_Budgetitem; none of them is in AllProperty.
     */
    public static final String Entryentity_Seq = "seq";
    /** 业务类型 */
    public static final String Entryentity_Transactype = "transactype";
    /** 原币总金额 */
    public static final String Entryentity_Amount = "amount";
    /** 不含税总金额 */
    public static final String Entryentity_Notaxamount = "notaxamount";
    /** 总税额 */
    public static final String Entryentity_Tax = "tax";
    /** 本位币总金额 */
    public static final String Entryentity_Stdamount = "stdamount";
    /** 本位币总不含税额 */
    public static final String Entryentity_Stdnotaxamount = "stdnotaxamount";
    /** 本位币总税额 */
    public static final String Entryentity_Stdtax = "stdtax";
    public static final String Entryentity_Isclaim = "isclaim";
    /** 是否需结算 */
    public static final String Entryentity_Isneedsettle = "isneedsettle";
    public static final String Entryentity_Contpayitem = "contpayitem";
    public static final String Entryentity_Issettle = "issettle";
    /** 已存在的履约处理记录 */
    public static final String Entryentity_Record = "record";
    /** 挂接范围 */
    public static final String Entryentity_Limitscope = "limitscope";
    public static final String Entryentity_Budgetitem = "budgetitem";


    /** 项目 */
    public static final String Project = "project";
    /** 组织 */
    public static final String Org = "org";
    /** 合同 */
    public static final String Contract = "contract";


    /**
     * Every top-level key joined with ", " in declaration order, with project, org and contract
     * placed last as they are declared. Being a compile-time constant, it has to be edited by hand
     * whenever a top-level key is added.
     */
    public static final String AllProperty = Billno
            + ", " + Billstatus
            + ", " + Creator
            + ", " + Auditor
            + ", " + Modifier
            + ", " + Auditdate
            + ", " + Createtime
            + ", " + Modifytime
            + ", " + Name
            + ", " + Party
            + ", " + Bizdate
            + ", " + Paydirection
            + ", " + Ismulticurrency
            + ", " + Currency
            + ", " + Stdcurrency
            + ", " + Exratetable
            + ", " + Exchangedate
            + ", " + Exchangerate
            + ", " + Project
            + ", " + Org
            + ", " + Contract;

}
