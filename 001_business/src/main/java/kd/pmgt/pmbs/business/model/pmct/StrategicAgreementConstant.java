/*
 * Holds the keys of the form identified by formBillId: header fields for validity, scopes,
 * amounts, renewal, changes and statements, plus three row collections and one nested collection.
 * On class initialization it resolves the form's metadata type into dt and derives each row type
 * from an empty DynamicObject of it. The nested project-scope type is taken from the org-scope row
 * type instead, so the chain dt, then org-scope type, then project-scope type must keep this order
 * in the file. AllProperty joins the header keys into one comma-separated string.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Deprecated. Inlined String keys do not initialize the class, but reading dt or any _dt field
 * runs every static initializer here, including the metadata lookup.
 */
@Deprecated
public class StrategicAgreementConstant extends BaseConstant {
    //单据标识
    public static final String formBillId = "pmct_strategicagreement";

    /**
     * The single metadata lookup. Every _dt field below depends on it, either directly or through
     * EntryEntityId_orgscopeentry_dt.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmct_strategicagreement");
    //单据头
    public static final String Billno = "billno";
    public static final String Billname = "billname";//合同协议名称
    /**
     * Per their notes, these are the validity start and end dates. The renewal keys further down
     * hold the original end date and the extended end date separately.
     */
    public static final String Agreementvaliddate = "agreementvaliddate";//协议有效期开始日期
    public static final String Agreementexpiredate = "agreementexpiredate";//协议有效期结束日期
    public static final String Adaptescope = "adaptescope";//适用范围（甲方）
    public static final String Partbscope = "partbscope";//适用范围（乙方）
    public static final String Isagreementamount = "isagreementamount";//是否按协议金额管理
    public static final String Agreementamount = "agreementamount";//协议金额（总）

    //适用范围（甲方）:单据体
    public static final String EntryEntityId_orgscopeentry = "orgscopeentry";
    @Deprecated
    public static final DynamicObjectType EntryEntityId_orgscopeentry_dt =
            new DynamicObject(StrategicAgreementConstant.dt).getDynamicObjectCollection("orgscopeentry").getDynamicObjectType();
    /**
     * Org-scope rows carry only seq and scopeorg. The projects for each org-scope row sit in that
     * row's own nested projectscopeentry collection.
     */
    public static final String Orgscopeentry_Seq = "seq";
    public static final String Orgscopeentry_Scopeorg = "scopeorg";

    // 适用范围（甲方）：子单据体  项目
    public static final String SubEntryEntityId_projectscopeentry = "projectscopeentry";
    /**
     * Derived from a DynamicObject of the org-scope row type, not of dt, because projectscopeentry
     * is a collection inside each org-scope row. Declared above EntryEntityId_orgscopeentry_dt, it
     * would read null.
     */
    @Deprecated
    public static final DynamicObjectType SubEntryEntityId_projectscopeentry_dt =
            new DynamicObject(StrategicAgreementConstant.EntryEntityId_orgscopeentry_dt).getDynamicObjectCollection("projectscopeentry").getDynamicObjectType();
    public static final String Projectscopeentry_Seq = "seq";
    public static final String Projectscopeentry_Project = "project";

    //适用范围（乙方）:单据体
    public static final String EntryEntityId_partbscopeentry = "partbscopeentry";
    @Deprecated
    public static final DynamicObjectType EntryEntityId_partbscopeentry_dt =
            new DynamicObject(StrategicAgreementConstant.dt).getDynamicObjectCollection("partbscopeentry").getDynamicObjectType();
    /**
     * Party B scope rows hold one supplier key besides seq.
     */
    public static final String Partbscopeentry_Seq = "seq";
    public static final String Partbscopeentry_Supplier = "supplier";//供应商

    //头字段
    public static final String Verifyvalid = "verifyvalid";//协议有效性审验
    public static final String Contractdate = "contractdate";
    public static final String Partaperson = "partaperson";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Org = "org";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Billstatus = "billstatus";
    public static final String Currency = "currency";
    public static final String Address = "address";
    public static final String Signpartbinfo = "signpartbinfo";
    public static final String Detailadress = "detailadress";
    public static final String Islatest = "islatest";
    public static final String Version = "version";
    public static final String Invalidstatement = "invalidstatement";//失效声明

    //续约
    public static final String Renew = "renew";
    public static final String Reneworgscope = "reneworgscope";
    public static final String Renewpricescope = "renewpricescope";
    public static final String Renewpartbscope = "renewpartbscope";
    public static final String Agreementoridate = "agreementoridate";//原协议有效期截至日期
    public static final String Agreementdelaydate = "agreementdelaydate";//续约后协议有效期截止日期
    public static final String Renewstatement = "renewstatement";//续约声明

    //变更
    public static final String Resetadaptescope = "resetadaptescope";
    public static final String Resetpartbscope = "resetpartbscope";

    //协议 状态
    public static final String Agreementstate = "agreementstate";//协议状态
    public static final String Agreementbillfrom = "agreementbillfrom";//战略协议来源

    //审核时间
    public static final String Auditdate = "auditdate";//审核日期

    //修改人员
    public static final String Modifier = "modifier";//修改人员

    public static final String Partb = "partb";//乙方
    public static final String Sourcebill = "sourcebill";
    public static final String Previousbill = "previousbill";

    public static final String Parta = "parta";//甲方

    //是否已签收
    public static final String Issign = "issign";
    //定价明细
    public static final String EntryEntityId_pricedetailentry = "pricedetailentry";
    /**
     * Same derivation as the other row types, for the "pricedetailentry" collection taken from dt.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_pricedetailentry_dt =
            new DynamicObject(StrategicAgreementConstant.dt).getDynamicObjectCollection("pricedetailentry").getDynamicObjectType();
    public static final String Pricedetailentry_Seq = "seq";
    public static final String Pricedetailentry_Pid = "pid";
    /**
     * Keeps the mixed-case value "isGroupNode", unlike the lower-case keys around it; it must be
     * matched exactly as written.
     */
    public static final String Pricedetailentry_IsGroupNode = "isGroupNode";

    public static final String Pricedetailentry_Listnumber = "listnumber";//定价明细-清单编号
    public static final String Pricedetailentry_Listname = "listname";//定价明细-名称
    public static final String Pricedetailentry_Materiel = "materiel";//定价明细-物料
    public static final String Pricedetailentry_Measureunit = "measureunit";//定价明细-计量单位
    public static final String Pricedetailentry_Qty = "qty";//定价明细-工程量
    public static final String Pricedetailentry_Tax = "tax";//定价明细-税率
    public static final String Pricedetailentry_Amountwithtax = "amountwithtax";//定价明细-合同金额（含税）
    public static final String Pricedetailentry_Amountwithouttax = "amountwithouttax";//定价明细-合同金额（不含税）
    public static final String Pricedetailentry_Taxamount = "taxamount";//定价明细-税额
    public static final String Pricedetailentry_Level = "level";
    public static final String Pricedetailentry_Isleaf = "isleaf";
    public static final String Pricedetailentry_Note = "note";
    public static final String Pricedetailentry_Pricewithtax = "pricewithtax";//定价明细-合同单价（含税）
    public static final String Pricedetailentry_Pricewithouttax = "pricewithouttax";//定价明细-合同单价（不含税）
    /**
     * Price rows have two keys noted as tax rate, tax and pretax, each next to its own pair of
     * with-tax and without-tax prices: contract prices for tax, agreement prices for pretax.
     */
    public static final String Pricedetailentry_Prepricewithouttax = "prepricewithouttax";//定价明细-协议定价（不含税）
    public static final String Pricedetailentry_Prepricewithtax = "prepricewithtax";//定价明细-协议定价（含税）
    public static final String Pricedetailentry_Pretax = "pretax";//定价明细-税率

    //声明
    public static final String Agreementstatement = "agreementstatement";//协议声明

    /**
     * Agreementtype and the statement keys below are all part of AllProperty.
     */
    public static final String Agreementtype = "agreementtype";

    // 战略协议 乙方声明
    public static final String Partbstatement = "partbstatement";
    // 定价明细声明
    public static final String Detailpricestatement = "detailpricestatement";
    // 组织范围调整声明
    public static final String Orgchangedstatement = "orgchangedstatement";



    /**
     * attachmentField has a lower-camel constant name and is the one header-level key here missing
     * from AllProperty, so a caller selecting AllProperty must add it separately.
     */
    public static final String attachmentField = "attachmentfield";

    /**
     * 全部属性
     */
    public static final String AllProperty = "billno, billname, agreementvaliddate, agreementexpiredate, adaptescope, partbscope, isagreementamount, agreementamount, verifyvalid, contractdate, partaperson, creator, auditor, org, createtime, modifytime, billstatus, currency, address, signpartbinfo, detailadress, islatest, version, invalidstatement, renew, reneworgscope, renewpricescope, renewpartbscope, agreementoridate, agreementdelaydate, renewstatement, resetadaptescope, resetpartbscope, agreementstate, agreementbillfrom, auditdate, modifier, partb, sourcebill, previousbill, parta, agreementstatement, agreementtype, partbstatement, detailpricestatement, orgchangedstatement, issign";


}
