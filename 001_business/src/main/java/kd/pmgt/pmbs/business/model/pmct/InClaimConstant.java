package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 收款索赔
 */
@Deprecated
public class InClaimConstant extends BaseConstant{

    /**
     * 基础property
     */
    public final static String formBillId = "pmct_inclaimbill";
    
    /**
     * The header keys from Billno through Modifytime are the identity and audit fields. All of
     * them appear in AllProperty in their declaration order.
     */
    public final static String Billno = "billno";   //编号
    
    public final static String Billstatus = "billstatus";   //单据状态
    
    public final static String Creator = "creator";//创建人  1
    
    public final static String Auditor = "auditor";//审核人  1
    
    public final static String Modifier = "modifier";//修改人  1
    
    public final static String Auditdate = "auditdate";//审核日期  1
    
    public final static String Createtime = "createtime";//创建日期  1
    
    public final static String Modifytime = "modifytime";//修改日期  1
    
    public final static String Billname = "billname";   //名称
    
    public final static String Project = "project";   //项目
    
    public final static String Org = "org";   //业务组织
    
    public final static String Period = "period";   //期间
    
    public final static String Reqdate = "reqdate";   //要求日期
    
    public final static String Replydate = "replydate";   //批复日期
    
    /**
     * Header amounts come in groups of three: a tax-inclusive key containing oftax, a tax key, and
     * a key without tax. The pattern repeats for the claim, primary and after amounts, for example
     * claimoftaxamount, taxamount and claimamount.
     */
    public final static String Claimoftaxamount = "claimoftaxamount";   //索赔金额
    
    public final static String Taxrate = "taxrate";   //税率
    
    public final static String Taxamount = "taxamount";   //其中进项税
    
    public final static String Claimamount = "claimamount";   //索赔不含税金额
    
    /**
     * Ismultirate, Ismulticurrency, Isneedsettle and Issettle are flag keys. Avgtaxrate, further
     * down, is a key separate from Taxrate.
     */
    public final static String Ismultirate = "ismultirate";   //是否混合税率
    
    public final static String Ismulticurrency = "ismulticurrency";   //是否多币种
    
    public final static String Isneedsettle = "isneedsettle";   //是否需要结算
    
    public final static String Contpayitem = "contpayitem";   //列入合同本次收款金额
    
    public final static String Issettle = "issettle";   //索赔是否已结算
    
    public final static String Currency = "currency";   //币种
    
    public final static String Stdcurrency = "stdcurrency";   //本位币
    
    /**
     * Exratetable, Exchangedate and Exchangerate sit between Currency and the std-prefixed amount
     * keys, which repeat the three amount groups for the standard currency.
     */
    public final static String Exratetable = "exratetable";   //汇率表
    
    public final static String Exchangedate = "exchangedate";   //汇率日期
    
    public final static String Exchangerate = "exchangerate";   //汇率
    
    /**
     * Each std key here copies a bill currency key with std in front, so stdclaimoftaxamount pairs
     * with claimoftaxamount. The same rule holds for the primary and after groups below.
     */
    public final static String Stdclaimoftaxamount = "stdclaimoftaxamount";   //本位币索赔金额
    
    public final static String Stdtaxamount = "stdtaxamount";   //本位币其中进项税
    
    public final static String Stdclaimamount = "stdclaimamount";   //本位币索赔不含税金额
    
    public final static String Description = "description";   //描述
    
    public final static String Imageno = "imageno";   //附件编号
    
    public final static String Paydirection = "paydirection";   //收支方向
    
    public final static String Avgtaxrate = "avgtaxrate";   //平均税率
    
    /**
     * Primary keys and after keys use the same three-part naming. Afteroftaxamount pairs with
     * aftertaxamount and afteramount, with std twins for each.
     */
    public final static String Primaryoftaxamount = "primaryoftaxamount";   //初始索赔金额
    
    public final static String Primarytaxamount = "primarytaxamount";   //初始其中进项税
    
    public final static String Primaryamount = "primaryamount";   //初始索赔不含税金额
    
    public final static String Afteroftaxamount = "afteroftaxamount";   //实际批复金额
    
    public final static String Aftertaxamount = "aftertaxamount";   //其中进项税
    
    public final static String Afteramount = "afteramount";   //不含税金额
    
    public final static String Stdprimaryoftaxamount = "stdprimaryoftaxamount";   //本位币初始索赔金额
    
    public final static String Stdprimarytaxamount = "stdprimarytaxamount";   //本位币初始其中进项税
    
    public final static String Stdprimaryamount = "stdprimaryamount";   //本位币初始索赔不含税金额
    
    public final static String Stdafteroftaxamount = "stdafteroftaxamount";   //本位币实际批复金额
    
    public final static String Stdaftertaxamount = "stdaftertaxamount";   //本位币其中进项税
    
    public final static String Stdafteramount = "stdafteramount";   //本位币不含税金额
    
    /**
     * Budgetitem is a header key. Its sub-list counterpart is listingbudgetitem, and both appear
     * in AllProperty.
     */
    public final static String Budgetitem = "budgetitem";   //预算科目
    //分录-卡片
    public final static String EntryEntityId_kapianentry = "kapianentry";
    /**
     * The card entry totals totalamount, totaltax and totaloftaxamount follow the header rule,
     * where the key containing oftax is tax-inclusive.
     */
    public final static String Kapianentry_Seq = "seq";
    public final static String Kapianentry_Modelname = "modelname";
    public final static String Kapianentry_Cmptype = "cmptype";
    public final static String Kapianentry_Totalamount = "totalamount";
    public final static String Kapianentry_Totaltax = "totaltax";
    public final static String Kapianentry_Totaloftaxamount = "totaloftaxamount";
    public final static String Kapianentry_Listmodelid = "listmodelid";
    //分录-子清单
    public final static String SubEntryEntityId_entryentity = "entryentity";
    /**
     * The value seq recurs in all three entries of this bill, so it has to be paired with the
     * right entry key. Subclaimtype and subtaxrate differ from the header's taxrate by their sub
     * prefix.
     */
    public final static String Entryentity_Seq = "seq";
    public final static String Entryentity_Subclaimtype = "subclaimtype";
    public final static String Entryentity_Superlistingname = "superlistingname";
    public final static String Entryentity_Superlistingid = "superlistingid";
    public final static String Entryentity_Parentlisting = "parentlisting";
    public final static String Entryentity_Listid = "listid";
    public final static String Entryentity_Listnumber = "listnumber";
    public final static String Entryentity_Listname = "listname";
    public final static String Entryentity_Materiel = "materiel";
    public final static String Entryentity_Measureunit = "measureunit";
    /**
     * The sub-list amount keys follow the header rule: oftaxprice is the tax-inclusive form of
     * price, and oftax the tax-inclusive form of amount. Rateobj and subtaxrate sit between them.
     */
    public final static String Entryentity_Qty = "qty";
    public final static String Entryentity_Price = "price";
    public final static String Entryentity_Amount = "amount";
    public final static String Entryentity_Rateobj = "rateobj";
    public final static String Entryentity_Subtaxrate = "subtaxrate";
    public final static String Entryentity_Tax = "tax";
    public final static String Entryentity_Oftaxprice = "oftaxprice";
    public final static String Entryentity_Oftax = "oftax";
    /**
     * The keys settledcount, settledoftaxamount, changecount and beaffectedcount are separate
     * count and amount keys in this entry.
     */
    public final static String Entryentity_Settledcount = "settledcount";
    public final static String Entryentity_Settledoftaxamount = "settledoftaxamount";
    public final static String Entryentity_Changecount = "changecount";
    public final static String Entryentity_Beaffectedcount = "beaffectedcount";
    /**
     * The keys afterclaimoftaxprice, thisafteroftaxamount and subafteroftaxamount reuse the after
     * and oftax parts seen in the header's approved amount keys.
     */
    public final static String Entryentity_Afterclaimoftaxprice = "afterclaimoftaxprice";
    public final static String Entryentity_Thisafteroftaxamount = "thisafteroftaxamount";
    public final static String Entryentity_Subafteroftaxamount = "subafteroftaxamount";
    public final static String Entryentity_Remark = "remark";
    public final static String Entryentity_Newlistingid = "newlistingid";
    public final static String Entryentity_Sysnum = "sysnum";
    public final static String Entryentity_Listingbudgetitem = "listingbudgetitem";

    /**
     * Contract is a header key even though it is declared between entry groups. In AllProperty it
     * follows Stdafteramount.
     */
    public final static String Contract = "contract";   //合同
    //分录-收款条件计划
    public final static String EntryEntityId_claimincomeplanentry = "claimincomeplanentry";
    /**
     * The values incometype through planincometime are the same as FundPlanningConstant's income
     * item keys. Remarks here is the bare value that the pay item group of that class also uses.
     */
    public final static String Claimincomeplanentry_Seq = "seq";
    public final static String Claimincomeplanentry_Incometype = "incometype";
    public final static String Claimincomeplanentry_Incomefeq = "incomefeq";
    public final static String Claimincomeplanentry_Incomeway = "incomeway";
    public final static String Claimincomeplanentry_Incomepercent = "incomepercent";
    public final static String Claimincomeplanentry_Incomeamountoftax = "incomeamountoftax";
    public final static String Claimincomeplanentry_Planincometime = "planincometime";
    public final static String Claimincomeplanentry_Remarks = "remarks";
    public final static String Claimincomeplanentry_Incomeplansourceid = "incomeplansourceid";//收款计划来源ID
    public final static String Claimincomeplanentry_Conplanitemid = "conplanitemid";//合同计划源条目ID
    public final static String Claimincomeplanentry_Customer = "customer";              //客户
    public final static String Claimincomeplanentry_Nodesetting = "nodesetting";       //节点
    public final static String Claimincomeplanentry_Ctrlstrategy = "ctrlstrategy";     //控制策略
    /**
     * Taskcompletestate differs from FundPlanningConstant's in_taskcompletestatus and
     * out_taskcompletestatus in both prefix and ending, so these literals cannot be swapped
     * between the bills.
     */
    public final static String Claimincomeplanentry_Taskcompletestate = "taskcompletestate";     //任务完成状态
    /**
     * The value nodesettingsource is the unprefixed form of the oldnodesettingsource and
     * newnodesettingsource keys in FundPlanChangeConstant.
     */
    public final static String Claimincomeplanentry_Nodesettingsource = "nodesettingsource";     //节点设置来源
    public final static String Claimincomeplanentry_Incomeitemname = "incomeitemname";     //条目名称
    //属性集合
    public final static String AllProperty = Billno+", "
                                        +Billstatus+", "
                                        +Creator+", "
                                        +Auditor+", "
                                        +Modifier+", "
                                        +Auditdate+", "
                                        +Createtime+", "
                                        +Modifytime+", "
                                        +Billname+", "
                                        +Project+", "
                                        +Org+", "
                                        +Period+", "
                                        +Reqdate+", "
                                        +Replydate+", "
                                        +Claimoftaxamount+", "
                                        +Taxrate+", "
                                        +Taxamount+", "
                                        +Claimamount+", "
                                        +Ismultirate+", "
                                        +Ismulticurrency+", "
                                        +Isneedsettle+", "
                                        +Contpayitem+", "
                                        +Issettle+", "
                                        +Currency+", "
                                        +Stdcurrency+", "
                                        +Exratetable+", "
                                        +Exchangedate+", "
                                        +Exchangerate+", "
                                        +Stdclaimoftaxamount+", "
                                        +Stdtaxamount+", "
                                        +Stdclaimamount+", "
                                        +Description+", "
                                        +Imageno+", "
                                        +Paydirection+", "
                                        +Avgtaxrate+", "
                                        +Primaryoftaxamount+", "
                                        +Primarytaxamount+", "
                                        +Primaryamount+", "
                                        +Afteroftaxamount+", "
                                        +Aftertaxamount+", "
                                        +Afteramount+", "
                                        +Stdprimaryoftaxamount+", "
                                        +Stdprimarytaxamount+", "
                                        +Stdprimaryamount+", "
                                        +Stdafteroftaxamount+", "
                                        +Stdaftertaxamount+", "
                                        +Stdafteramount+", "
                                        +Contract+", "
                                        +Budgetitem+ ", "
                                        + Entryentity_Listingbudgetitem
                                        ;
}
