/*
 * Holds the string keys of the pmct_strategicagreementf7 form: its header fields and four entry
 * collections. It also holds DynamicObjectType handles that are resolved from platform metadata
 * when the class is initialized. The string keys are compile-time constants, so code that reads
 * only them gets them inlined and does not trigger class initialization. The first read of dt or
 * of any *_dt field runs the metadata lookup. The *_dt fields depend on declaration order: dt
 * feeds the three top-level entry types, and the orgscopeentry type feeds the nested
 * projectscopeentry type, so reordering them would pass a still-null type during initialization.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/** 
 * 描述：@Description("战略协议框架")
 */
@Deprecated
public class StrategicAgreementF7Constant extends BaseConstant{

    /**
     * Key passed to EntityMetadataCache for dt below; as a compile-time constant it already holds
     * its value before any static initializer runs.
     */
    public static final String formBillId = "pmct_strategicagreementf7";//@Description("战略协议框架")
	/**
	 * Resolved once from the metadata cache by formBillId. If that lookup throws, class
	 * initialization fails, and later reads of dt or the entry types fail with
	 * NoClassDefFoundError.
	 */
	@Deprecated
    public static final DynamicObjectType dt =EntityMetadataCache.getDataEntityType(formBillId);

    public static final String Billno ="billno"; //单据编码
    public static final String Billname ="billname"; //名称
    public static final String Partb ="partb"; //乙方
    public static final String Agreementvaliddate ="agreementvaliddate"; //协议生效日期
    public static final String Agreementexpiredate ="agreementexpiredate"; //协议失效日期
    public static final String Adaptescope ="adaptescope"; //是否适用于所有项目
    public static final String Partbscope ="partbscope"; //是否乙方适用于所有供应商
    public static final String Isagreementamount ="isagreementamount"; //协议金额
    public static final String Currency ="currency"; //币种
    public static final String Version ="version"; //版本号
    public static final String EntryEntityId_orgscopeentry ="orgscopeentry"; //@Description("战略协议框架范围（客户）")
   /**
    * Derived by building a new DynamicObject of dt and reading the type of its orgscopeentry
    * collection, so the literal here must match EntryEntityId_orgscopeentry and the form metadata.
    */
   @Deprecated
    public static final DynamicObjectType EntryEntityId_orgscopeentry_dt =new DynamicObject(StrategicAgreementF7Constant.dt).getDynamicObjectCollection("orgscopeentry").getDynamicObjectType();
    /**
     * The seq key repeats in every entry of this class; the prefix of the constant name, not the
     * value, tells which collection it belongs to.
     */
    public static final String Orgscopeentry_Seq ="seq"; //序号
    public static final String Orgscopeentry_Scopeorg ="scopeorg"; //协议范围（客户）
    /**
     * This collection sits under orgscopeentry rather than the header, as the derivation of its
     * type below shows.
     */
    public static final String SubEntryEntityId_projectscopeentry ="projectscopeentry"; //@Description("协议范围（项目）")
   /**
    * Reads EntryEntityId_orgscopeentry_dt, so it must stay declared after that field; otherwise it
    * would see null during class initialization.
    */
   @Deprecated
    public static final DynamicObjectType SubEntryEntityId_projectscopeentry_dt =new DynamicObject(StrategicAgreementF7Constant.EntryEntityId_orgscopeentry_dt).getDynamicObjectCollection("projectscopeentry").getDynamicObjectType();
    public static final String Projectscopeentry_Seq ="seq"; //序号
    public static final String Projectscopeentry_Project ="project"; //项目
    public static final String EntryEntityId_partbscopeentry ="partbscopeentry"; //@Description("战略协议框架范围（供应商）")
   /**
    * Built from dt the same way as the orgscopeentry type, so it depends only on dt being
    * initialized first.
    */
   @Deprecated
    public static final DynamicObjectType EntryEntityId_partbscopeentry_dt =new DynamicObject(StrategicAgreementF7Constant.dt).getDynamicObjectCollection("partbscopeentry").getDynamicObjectType();
    public static final String Partbscopeentry_Seq ="seq"; //序号
    public static final String Partbscopeentry_Supplier ="supplier"; //协议范围（供应商）
    public static final String Verifyvalid ="verifyvalid"; //是否校验合同有效期
    public static final String Contractdate ="contractdate"; //签约日期
    public static final String Partaperson ="partaperson"; //甲方签约人
    public static final String Signpartbinfo ="signpartbinfo"; //乙方签约人
    public static final String Address ="address"; //通信地址
    public static final String Detailadress ="detailadress"; //具体地址
    public static final String Creator ="creator"; //创建人
    public static final String Createtime ="createtime"; //创建时间
    public static final String Modifier ="modifier"; //修改人
    public static final String Auditor ="auditor"; //审核人
    public static final String Modifytime ="modifytime"; //修改时间
    public static final String Auditdate ="auditdate"; //审核日期
    public static final String Org ="org"; //组织
    public static final String Agreementstate ="agreementstate"; //协议状态
    public static final String Sourcebill ="sourcebill"; //源单
    public static final String Previousbill ="previousbill"; //上游单据
    public static final String Billstatus ="billstatus"; //单据状态
    public static final String Parta ="parta"; //甲方
    public static final String Islatest ="islatest"; //版本最新标识
    public static final String EntryEntityId_pricedetailentry ="pricedetailentry"; //@Description("框架协议价格明细")
   /**
    * Built from dt like the other top-level entry types, reading the pricedetailentry collection
    * of a new DynamicObject.
    */
   @Deprecated
    public static final DynamicObjectType EntryEntityId_pricedetailentry_dt =new DynamicObject(StrategicAgreementF7Constant.dt).getDynamicObjectCollection("pricedetailentry").getDynamicObjectType();
    /**
     * Going by their labels, pid, level and isleaf give each price detail row a parent, a depth
     * and a leaf flag, so the rows can form a hierarchy.
     */
    public static final String Pricedetailentry_Seq ="seq"; //序号
    public static final String Pricedetailentry_Pid ="pid"; //父级
    /**
     * The key string is written in camel case, unlike every other key here, and must be copied
     * exactly as is.
     */
    public static final String Pricedetailentry_IsGroupNode ="isGroupNode"; //是否组节点
    public static final String Pricedetailentry_Materiel ="materiel"; //物料
    public static final String Pricedetailentry_Measureunit ="measureunit"; //计量单位
    public static final String Pricedetailentry_Qty ="qty"; //数量
    public static final String Pricedetailentry_Pricewithtax ="pricewithtax"; //含税单价
    public static final String Pricedetailentry_Pricewithouttax ="pricewithouttax"; //不含税单价
    public static final String Pricedetailentry_Amountwithtax ="amountwithtax"; //含税金额
    public static final String Pricedetailentry_Amountwithouttax ="amountwithouttax"; //不含税金额
    public static final String Pricedetailentry_Tax ="tax"; //税率
    public static final String Pricedetailentry_Taxamount ="taxamount"; //税额
    public static final String Pricedetailentry_Listname ="listname"; //清单名称
    public static final String Pricedetailentry_Listnumber ="listnumber"; //清单编号
    public static final String Pricedetailentry_Level ="level"; //级次
    public static final String Pricedetailentry_Isleaf ="isleaf"; //叶子节点
    public static final String Agreementtype ="agreementtype"; //单据类型
    /**
     * Lists the 30 header keys in declaration order, separated by a comma and a space, with no
     * entry columns. It is typed out rather than built from the constants above, so renaming or
     * adding a header constant needs a matching edit here.
     */
    public static final String AllProperty = "billno, billname, partb, agreementvaliddate, agreementexpiredate, adaptescope, partbscope, isagreementamount, currency, version, verifyvalid, contractdate, partaperson, signpartbinfo, address, detailadress, creator, createtime, modifier, auditor, modifytime, auditdate, org, agreementstate, sourcebill, previousbill, billstatus, parta, islatest, agreementtype"; // F7所有字段
}
