/*
 * Gives named string constants for the settlement bill's form key and field keys, with no metadata
 * lookups, so loading the class touches nothing outside it. The header keys come first, with the
 * amount fields in six groups of eight keys each: tax-inclusive, tax-exclusive and tax amounts,
 * each in the bill currency and again with a std prefix, which the comments mark W. The 次页 totals
 * are split the same way in groups of three. Four entry blocks follow (itementry,
 * payitemdetailentry, listmodelentry and listentry), each with its own prefixed keys. AllProperty
 * lists every unprefixed key, including those declared after the entry blocks, and no entry key.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
* 合同结算单
 */
@Deprecated
public class InContractSettleConstant extends BaseConstant {
    /**
     * Form key of the settlement bill. Field keys are unique only within one entity: seq, for
     * example, is the value of four constants here, one per entry block, so the constant's prefix,
     * not the string, tells which collection a key must be read from. formBillId and AllProperty
     * are both compile-time constants, since AllProperty is built only from concatenated literals.
     * Their values are therefore copied into the classes that read them, and editing either one
     * means recompiling those classes.
     */
    public static final String formBillId = "pmct_incontract_settle";


    // ********************************************************************************************************
    // *************************************************************************************************************************
    // 单据字段
    /**
     * 单据编码
     */
    public static final String Billno="billno";
    /**
     * 单据状态
     */
    public static final String Billstatus="billstatus";
    /**
     * 创建人
     */
    public static final String Creator="creator";
    /**
     * 审核人
     */
    public static final String Auditor="auditor";
    /**
     * 修改人
     */
    public static final String Modifier="modifier";
    /**
     * 审核日期
     */
    public static final String Auditdate="auditdate";
    /**
     * 创建时间
     */
    public static final String Createtime="createtime";
    /**
     * 修改时间
     */
    public static final String Modifytime="modifytime";
    /**
     * 结算单名称
     */
    public static final String Billname="billname";
    /**
     * 合同性质
     */
    public static final String Contattr="contattr";
    /**
     * 组织
     */
    public static final String Org="org";
    /**
     * 项目
     */
    public static final String Project="project";
    /**
     * 阶段
     */
    public static final String Period="period";
    /**
     * 开始日期
     */
    public static final String Begindate="begindate";
    /**
     * 结束日期
     */
    public static final String Enddate="enddate";
    /**
     * 付款计划金额
     */
    public static final String Conttotaloftaxamount="conttotaloftaxamount";
    /**
     * 税率
     */
    public static final String Taxrate="taxrate";
    /**
     * 是多税率明细
     */
    public static final String Ismultirate="ismultirate";
    /**
     * 是多币种
     */
    public static final String Ismulticurrency="ismulticurrency";
    /**
     * 是清单明细
     */
    public static final String Isonlist="isonlist";
    /**
     * 描述
     */
    public static final String Description="description";
    /**
     * 是否生成凭证 
     */
    public static final String Isvoucher="isvoucher";
    /**
     * 币种
     */
    public static final String Currency="currency";
    /**
     * 本位币
     */
    public static final String Stdcurrency="stdcurrency";
    /**
     * 汇率表
     */
    public static final String Exratetable="exratetable";
    /**
     * 汇率日期
     */
    public static final String Exchangedate="exchangedate";
    /**
     * 汇率 
     */
    public static final String Exchangerate="exchangerate";
    /**
     * 含税金额处理
     */
    public static final String Radiofield="radiofield";
    /**
     * 计算:税率处理
     */
    public static final String Radiofield1="radiofield1";
    /**
     * 显示币别
     */
    public static final String Showcurrency="showcurrency";
    /**
     * 本次完工金额
     */
    public static final String Caloftaxamt="caloftaxamt";
    /**
     * 累计以前结算金额
     */
    public static final String Notcaloftaxamt="notcaloftaxamt";
    /**
     * 本次结算金额
     */
    public static final String Settleoftaxamount="settleoftaxamount";
    /**
     * 累计完工金额
     */
    public static final String Totalcaloftaxamt="totalcaloftaxamt";
    /**
     * 累计以前完工金额
     */
    public static final String Totalnotcaloftaxamt="totalnotcaloftaxamt";
    /**
     * 累计结算金额
     */
    public static final String Totalsettleoftaxamount="totalsettleoftaxamount";
    /**
     * 累计已请款金额
     */
    public static final String Totalplanpayoftaxamt="totalplanpayoftaxamt";
    /**
     * 累计实际付款金额
     */
    public static final String Totalrealpayoftaxamt="totalrealpayoftaxamt";
    /**
     * 本次完工金额W
     */
    public static final String Stdcaloftaxamt="stdcaloftaxamt";
    /**
     * 累计以前结算金额W
     */
    public static final String Stdnotcaloftaxamt="stdnotcaloftaxamt";
    /**
     * 本次结算金额W
     */
    public static final String Stdsettleoftaxamount="stdsettleoftaxamount";
    /**
     * 累计完工金额W
     */
    public static final String Stdtotalcaloftaxamt="stdtotalcaloftaxamt";
    /**
     * 累计以前完工金额W
     */
    public static final String Stdtotalnotcaloftaxamt="stdtotalnotcaloftaxamt";
    /**
     * 累计结算金额W
     */
    public static final String Stdtotalsettleoftaxamount="stdtotalsettleoftaxamount";
    /**
     * 累计已请款金额W
     */
    public static final String Stdtotalplanpayoftaxamt="stdtotalplanpayoftaxamt";
    /**
     * 累计实际付款金额W
     */
    public static final String Stdtotalrealpayoftaxamt="stdtotalrealpayoftaxamt";
    /**
     * 本次完工金额
     */
    public static final String Calofamt="calofamt";
    /**
     * 累计以前结算金额
     */
    public static final String Notcalofamt="notcalofamt";
    /**
     * 本次结算金额
     */
    public static final String Settleamount="settleamount";
    /**
     * 累计完工金额
     */
    public static final String Totalcalofamt="totalcalofamt";
    /**
     * 累计以前完工金额
     */
    public static final String Totalnotcalofamt="totalnotcalofamt";
    /**
     * 累计结算金额
     */
    public static final String Totalsettleofamount="totalsettleofamount";
    /**
     * 累计已请款金额
     */
    public static final String Totalplanpayofamt="totalplanpayofamt";
    /**
     * 累计实际付款金额
     */
    public static final String Totalrealpayofamt="totalrealpayofamt";
    /**
     * 本次完工金额W
     */
    public static final String Stdcalofamt="stdcalofamt";
    /**
     * 累计以前结算金额W
     */
    public static final String Stdnotcalofamt="stdnotcalofamt";
    /**
     * 本次结算金额W
     */
    public static final String Stdsettleamount="stdsettleamount";
    /**
     * 累计完工金额W
     */
    public static final String Stdtotalcalofamt="stdtotalcalofamt";
    /**
     * 累计以前完工金额W
     */
    public static final String Stdtotalnotcalofamt="stdtotalnotcalofamt";
    /**
     * 累计结算金额W
     */
    public static final String Stdtotalsettleofamount="stdtotalsettleofamount";
    /**
     * 累计已请款金额W
     */
    public static final String Stdtotalplanpayofamt="stdtotalplanpayofamt";
    /**
     * 累计实际付款金额W
     */
    public static final String Stdtotalrealpayofamt="stdtotalrealpayofamt";
    /**
     * 本次完工税额
     */
    public static final String Caltaxamt="caltaxamt";
    /**
     * 累计以前结算税额
     */
    public static final String Notcaltaxamt="notcaltaxamt";
    /**
     * 本次结算税额
     */
    public static final String Taxamount="taxamount";
    /**
     * 累计完工税额
     */
    public static final String Totalcaltaxamt="totalcaltaxamt";
    /**
     * 累计以前完工税额
     */
    public static final String Totalnotcaltaxamt="totalnotcaltaxamt";
    /**
     * 累计结算税额
     */
    public static final String Totalsettletaxamount="totalsettletaxamount";
    /**
     * 累计已请款税额
     */
    public static final String Totalplanpaytaxamt="totalplanpaytaxamt";
    /**
     * 累计实际付款税额
     */
    public static final String Totalrealpaytaxamt="totalrealpaytaxamt";
    /**
     * 本次完工税额W
     */
    public static final String Stdcaltaxamt="stdcaltaxamt";
    /**
     * 累计以前结算税额W
     */
    public static final String Stdnotcaltaxamt="stdnotcaltaxamt";
    /**
     * 本次结算税额W
     */
    public static final String Stdtaxamount="stdtaxamount";
    /**
     * 累计完工税额W
     */
    public static final String Stdtotalcaltaxamt="stdtotalcaltaxamt";
    /**
     * 累计以前完工税额W
     */
    public static final String Stdtotalnotcaltaxamt="stdtotalnotcaltaxamt";
    /**
     * 累计结算税额W
     */
    public static final String Stdtotalsettletaxamount="stdtotalsettletaxamount";
    /**
     * 累计已请款税额W
     */
    public static final String Stdtotalplanpaytaxamt="stdtotalplanpaytaxamt";
    /**
     * 累计实际付款税额W
     */
    public static final String Stdtotalrealpaytaxamt="stdtotalrealpaytaxamt";
    /**
     * 影像资料号
     */
    public static final String Imageno="imageno";
    /**
     * 业务核算组织
     */
    public static final String Bizaccountorg="bizaccountorg";
    /**
     * 财务核算组织
     */
    public static final String Fiaccountorg="fiaccountorg";

    /**
    * 结算单明细分录
    */
    public static final String EntryEntityId_itementry="itementry";
    /**
     * 结算单明细 - 序号
     */
    public static final String Itementry_Seq="seq";
    /**
     * 结算单明细 - 科目系统默认
     */
    public static final String Itementry_Payitem="payitem";
    /**
     * 结算单明细 - 本次结算金额
     */
    public static final String Itementry_Oftaxamount="oftaxamount";
    /**
     * 结算单明细 - 本次结算不含税金额
     */
    public static final String Itementry_Amount="amount";
    /**
     * 结算单明细 - 税率
     */
    public static final String Itementry_Rate="rate";
    /**
     * 结算单明细 - 本次结算税额
     */
    public static final String Itementry_Taxamt="taxamt";
    /**
     * 结算单明细 - 备注
     */
    public static final String Itementry_Remark="remark";
    /**
     *结算单明细 - 科目
     */
    public static final String Itementry_Paybudgetitem="paybudgetitem";
    /**
    * 结算单明细 - 付款明细行分录
    */
    public static final String EntryEntityId_payitemdetailentry="payitemdetailentry";
    /**
     * 结算单明细 - 付款明细行 - 序号
     */
    public static final String Payitemdetailentry_Seq="seq";
    /**
     * 结算单明细 - 付款明细行 - 科目分录id
     */
    public static final String Payitemdetailentry_Detailitem="detailitem";
    /**
     * 结算单明细 - 付款明细行 - 科目系统默认
     */
    public static final String Payitemdetailentry_Detailpayitem="detailpayitem";
    /**
     * 结算单明细 - 付款明细行 - 本次结算含税金额
     */
    public static final String Payitemdetailentry_Detailoftaxamt="detailoftaxamt";
    /**
     * 结算单明细 - 付款明细行 - 本次结算税额
     */
    public static final String Payitemdetailentry_Detailtaxamt="detailtaxamt";
    /**
     * 结算单明细 - 付款明细行 - 本次结算不含税金额
     */
    public static final String Payitemdetailentry_Detailamt="detailamt";
    /**
     * 结算单明细 - 付款明细行 - 来源
     */
    public static final String Payitemdetailentry_Common="common";
    /**
     * 结算单明细 - 付款明细行 - 参考单据编号
     */
    public static final String Payitemdetailentry_Referbillnumber="referbillnumber";
    /**
     * 结算单明细 - 付款明细行 - 参考单据id
     */
    public static final String Payitemdetailentry_Referbillid="referbillid";
    /**
     * 结算单明细 - 付款明细行 - 汇报日期
     */
    public static final String Payitemdetailentry_Detailauditdate="detailauditdate";
    /**
     * 结算单明细 - 付款明细行 - 参考单据类型
     */
    public static final String Payitemdetailentry_Referbilltype="referbilltype";
    /**
     * 结算单明细 - 付款明细行 - 参考单据分录id
     */
    public static final String Payitemdetailentry_Referentryid="referentryid";
    /**
     * 结算单明细 - 付款明细行 - 付款明细行科目
     */
    public static final String Payitemdetailentry_Detailbudgetitem="detailbudgetitem";

    /**
    * 清单分录
    */
    public static final String EntryEntityId_listmodelentry="listmodelentry";
    /**
     * 清单 - 序号
     */
    public static final String Listmodelentry_Seq="seq";
    /**
     * 清单 - 模板名称
     */
    public static final String Listmodelentry_Modelname="modelname";
    /**
     * 清单 - 模板类型
     */
    public static final String Listmodelentry_Cmptype="cmptype";
    /**
     * 清单 - 变更前含税金额
     */
    public static final String Listmodelentry_Totalamount="totalamount";
    /**
     * 清单 - 变更前税额
     */
    public static final String Listmodelentry_Totaltax="totaltax";
    /**
     * 清单 - 变更后含税金额
     */
    public static final String Listmodelentry_Totaloftaxamount="totaloftaxamount";
    /**
     * 清单 - 清单模板ID
     */
    public static final String Listmodelentry_Listmodelid="listmodelid";

    /**
    * 清单详细分录
    */
    public static final String SubEntryEntityId_listentry="listentry";
    /**
     * 清单详细分录 - 序号
     */
    public static final String Listentry_Seq="seq";
    /**
     * 清单详细分录 - 清单名称或编码
     */
    public static final String Listentry_Listing="listing";
    /**
     * 清单详细分录 - 清单名称
     */
    public static final String Listentry_Listingname="listingname";
    /**
     * 清单详细分录 - 物料
     */
    public static final String Listentry_Materiel="materiel";
    /**
     * 清单详细分录 - 单位
     */
    public static final String Listentry_Measureunit="measureunit";
    /**
     * 清单详细分录 - 总数量
     */
    public static final String Listentry_Totalqty="totalqty";
    /**
     * 清单详细分录 - 税率
     */
    public static final String Listentry_Entrytaxrate="entrytaxrate";
    /**
     * 清单详细分录 - 招标清单含税单价
     */
    public static final String Listentry_Curtaxprice="curtaxprice";
    /**
     * 清单详细分录 - 上期累计完工数量
     */
    public static final String Listentry_Preqty="preqty";
    /**
     * 清单详细分录 - 上期累计含税金额
     */
    public static final String Listentry_Preamout="preamout";
    /**
     * 清单详细分录 - 本次结算数量
     */
    public static final String Listentry_Thisqty="thisqty";
    /**
     * 清单详细分录 - 本次结算不含税金额
     */
    public static final String Listentry_Thisamount="thisamount";
    /**
     * 清单详细分录 - 本次结算税额
     */
    public static final String Listentry_Thistax="thistax";
    /**
     * 清单详细分录 - 本次结算含税金额
     */
    public static final String Listentry_Thisoftaxmount="thisoftaxmount";
    /**
     * 清单详细分录 - 本次累计完工数量
     */
    public static final String Listentry_Lstqty="lstqty";
    /**
     * 清单详细分录 - 本次累计含税金额
     */
    public static final String Listentry_Lstamount="lstamount";
    /**
     * 清单详细分录 - 备注
     */
    public static final String Listentry_Desc="desc";
    /**
     * 清单详细分录 - 科目
     */
    public static final String Listentry_Outbudget="outbudget";


    /**
    * 是否是多合同
    */
    public static final String Ismulticontract="ismulticontract";
    /**
     * 累计完工金额（次页）
     */
    public static final String Sumamountfield_org_pro="sumamountfield_org_pro";
    /**
     * 累计以前结算金额（次页）
     */
    public static final String Sumnotcaloftaxamt_org_pro="sumnotcaloftaxamt_org_pro";
    /**
     * 累计结算金额（次页）
     */
    public static final String Sumsettleoftaxamt_org_pro="sumsettleoftaxamt_org_pro";
    /**
     * 累计完工金额（次页）W
     */
    public static final String Stdsumamtfield_org_pro="stdsumamtfield_org_pro";
    /**
     * 累计以前结算金额（次页）W
     */
    public static final String Stdsumnotcalamt_org_pro="stdsumnotcalamt_org_pro";
    /**
     * 累计结算金额（次页）W
     */
    public static final String Stdsumsettleamt_org_pro="stdsumsettleamt_org_pro";
    /**
     * 累计完工金额（次页）
     */
    public static final String Sumcalofamt="sumcalofamt";
    /**
     * 累计以前结算金额（次页）
     */
    public static final String Sumnotcalofamt="sumnotcalofamt";
    /**
     * 累计结算金额（次页）
     */
    public static final String Sumsettleofamt="sumsettleofamt";
    /**
     * 累计完工金额（次页）W
     */
    public static final String Stdsumcalofamt="stdsumcalofamt";
    /**
     * 累计以前结算金额（次页）W
     */
    public static final String Stdsumnotcalofamt="stdsumnotcalofamt";
    /**
     * 累计结算金额（次页）W
     */
    public static final String Stdsumsettleofamt="stdsumsettleofamt";
    /**
     * 累计完工税额（次页）
     */
    public static final String Sumcaltaxamt="sumcaltaxamt";
    /**
     * 累计以前结算税额（次页）
     */
    public static final String Sumnotcaltaxamt="sumnotcaltaxamt";
    /**
     * 累计结算税额（次页）
     */
    public static final String Sumsettletaxamt="sumsettletaxamt";
    /**
     * 累计完工税额（次页）W
     */
    public static final String Stdsumcaltaxamt="stdsumcaltaxamt";
    /**
     * 累计以前结算税额（次页）W
     */
    public static final String Stdsumnotcaltaxamt="stdsumnotcaltaxamt";
    /**
     * 累计结算税额（次页）W
     */
    public static final String Stdsumsettletaxamt="stdsumsettletaxamt";
    /**
     * 合同
     */
    public static final String Contract="contract";
    /**
     * 扣款方向
     */
    public static final String Paydirection="paydirection";
    //*************************************************************************************************************************************************************

    /**
     * 所有属性
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, modifier, auditdate, createtime, modifytime, billname, " +
            "contattr, org, project, " +
            "period, begindate, enddate, conttotaloftaxamount, taxrate, ismultirate, ismulticurrency, isonlist, description, isvoucher, " +
            "currency, stdcurrency, exratetable, exchangedate, exchangerate, radiofield, radiofield1, showcurrency, " +
            "caloftaxamt, notcaloftaxamt, settleoftaxamount, totalcaloftaxamt, totalnotcaloftaxamt, totalsettleoftaxamount, totalplanpayoftaxamt, totalrealpayoftaxamt, " +
            "stdcaloftaxamt, stdnotcaloftaxamt, stdsettleoftaxamount, stdtotalcaloftaxamt, stdtotalnotcaloftaxamt, stdtotalsettleoftaxamount, stdtotalplanpayoftaxamt, stdtotalrealpayoftaxamt, " +
            "calofamt, notcalofamt, settleamount, totalcalofamt, totalnotcalofamt, totalsettleofamount, totalplanpayofamt, totalrealpayofamt, " +
            "stdcalofamt, stdnotcalofamt, stdsettleamount, stdtotalcalofamt, stdtotalnotcalofamt, stdtotalsettleofamount, stdtotalplanpayofamt, stdtotalrealpayofamt, " +
            "caltaxamt, notcaltaxamt, taxamount, totalcaltaxamt, totalnotcaltaxamt, totalsettletaxamount, totalplanpaytaxamt, totalrealpaytaxamt, " +
            "stdcaltaxamt, stdnotcaltaxamt, stdtaxamount, stdtotalcaltaxamt, stdtotalnotcaltaxamt, stdtotalsettletaxamount, stdtotalplanpaytaxamt, stdtotalrealpaytaxamt, " +
            "imageno, bizaccountorg, fiaccountorg, " +
            "ismulticontract, sumamountfield_org_pro, sumnotcaloftaxamt_org_pro, sumsettleoftaxamt_org_pro, stdsumamtfield_org_pro, stdsumnotcalamt_org_pro, stdsumsettleamt_org_pro, " +
            "sumcalofamt, sumnotcalofamt, sumsettleofamt, stdsumcalofamt, stdsumnotcalofamt, stdsumsettleofamt, " +
            "sumcaltaxamt, sumnotcaltaxamt, sumsettletaxamt, stdsumcaltaxamt, stdsumnotcaltaxamt, stdsumsettletaxamt, "+
            "contract, paydirection" ;

}
