/*
 * Holds the string keys of the pmct_contracttpl form: header keys, the listmodelentry entry with
 * its sublistentry sub-entry, the riskentry, treelistentry, contproscope and contorgscope entries,
 * and a long run of header total and signing keys. It extends BaseConstant, which supplies COMMA
 * and the uppercase BILLNO to MODIFYTIME used first in AllProperty. AllProperty is the only
 * computed constant and collects header keys only, so entry keys, and any key not appended to it,
 * stay outside that string.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 合同信息常量配置
 * 待删除
 */
@Deprecated
public class ContractTplConstant extends BaseConstant {
    /** 表单ID ：合同模板 */
    public static final String formBillId = "pmct_contracttpl";

    /**
     * As in the other constant classes, these eight local keys are not read by AllProperty, which
     * uses the inherited uppercase names in the same order.
     */
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Modifier = "modifier";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Contracttype = "contracttype";
    public static final String Org = "org";
    public static final String Fiaccountorg = "fiaccountorg";
    public static final String Bizaccountorg = "bizaccountorg";
    public static final String Ismulticontract = "ismulticontract";
    public static final String Otherpart = "otherpart";
    public static final String Ismulticurrency = "ismulticurrency";
    public static final String Stdcurrency = "stdcurrency";
    public static final String Currency = "currency";
    public static final String Exratetable = "exratetable";
    public static final String Exchangedate = "exchangedate";
    public static final String Exchangerate = "exchangerate";
    public static final String Signamount = "signamount";
    public static final String Stdtaxamount = "stdtaxamount";
    public static final String Stdoriginalamount = "stdoriginalamount";
    public static final String Ismultirate = "ismultirate";
    public static final String Originaloftaxamount = "originaloftaxamount";
    public static final String Taxrate = "taxrate";
    public static final String Avgtaxrate = "avgtaxrate";
    public static final String Taxamount = "taxamount";
    public static final String Originalamount = "originalamount";
    public static final String Signdate = "signdate";
    public static final String Project = "project";
    public static final String Isonlist = "isonlist";
    /**
     * Contstatus and Contractstatus, declared far apart, are different keys, contstatus and
     * contractstatus, and AllProperty lists both.
     */
    public static final String Contstatus = "contstatus";
    public static final String Versionnumber = "versionnumber";
    public static final String Lastversionnumber = "lastversionnumber";
    public static final String Hasconttext = "hasconttext";
    public static final String Billname = "billname";
    public static final String Description = "description";

    /**
     * listmodelentry holds row-level columns keyed rowtaxrate, rowamount, rowtax and rowoftax; its
     * Modelname key is declared apart from them, after the sublistentry keys.
     */
    public static final String EntryEntityId_listmodelentry = "listmodelentry";
    public static final String Listmodelentry_Seq = "seq";
    public static final String Listmodelentry_Cmptype = "cmptype";
    public static final String Listmodelentry_Rowtaxrate = "rowtaxrate";
    public static final String Listmodelentry_Rowamount = "rowamount";
    public static final String Listmodelentry_Rowtax = "rowtax";
    public static final String Listmodelentry_Rowoftax = "rowoftax";
    public static final String Listmodelentry_Listmodelid = "listmodelid";

    /**
     * sublistentry is declared with the SubEntryEntityId_ prefix; its twenty-one column keys, seq
     * included, each have a plain value with no entry prefix.
     */
    public static final String SubEntryEntityId_sublistentry = "sublistentry";
    public static final String Sublistentry_Seq = "seq";
    public static final String Sublistentry_Sysnumber = "sysnumber";
    public static final String Sublistentry_Listnumber = "listnumber";
    public static final String Sublistentry_Measureunit = "measureunit";
    public static final String Sublistentry_Qty = "qty";
    public static final String Sublistentry_Taxprice = "taxprice";
    public static final String Sublistentry_Rateobj = "rateobj";
    public static final String Sublistentry_Rate = "rate";
    public static final String Sublistentry_Oftax = "oftax";
    public static final String Sublistentry_Tax = "tax";
    public static final String Sublistentry_Price = "price";
    public static final String Sublistentry_Desc = "desc";
    public static final String Sublistentry_Longnumber = "longnumber";
    public static final String Sublistentry_Isleaf = "isleaf";
    public static final String Sublistentry_Level = "level";
    public static final String Sublistentry_Parent = "parent";
    public static final String Sublistentry_Listparentid = "listparentid";
    public static final String Sublistentry_Sublistmodelid = "sublistmodelid";
    public static final String Sublistentry_Listname = "listname";
    public static final String Sublistentry_Amount = "amount";
    public static final String Sublistentry_Material = "material";
    /**
     * Although declared among the sublistentry keys, Modelname carries the Listmodelentry_ prefix;
     * it is the listmodelentry column modelname, the same value as in ContractSettleTplConstant.
     */
    public static final String Listmodelentry_Modelname = "modelname";

    public static final String EntryEntityId_riskentry = "riskentry";
    public static final String Riskentry_Seq = "seq";
    public static final String Riskentry_Risktype = "risktype";
    public static final String Riskentry_Riskname = "riskname";
    public static final String Riskentry_Riskdesc = "riskdesc";
    public static final String Riskentry_Measures = "measures";
    public static final String Riskentry_Islegalrisk = "islegalrisk";
    /**
     * treelistentry repeats most sublistentry columns with tree in front of the value, e.g. qty
     * becomes treeqty and taxprice becomes treetaxprice, while seq stays seq. It lacks longnumber,
     * level, parent, listparentid and sublistmodelid and adds pid, isGroupNode and
     * treelistingbudgetitem, the last declared at the end of the class.
     */
    public static final String EntryEntityId_treelistentry = "treelistentry";
    public static final String Treelistentry_Seq = "seq";
    public static final String Treelistentry_Pid = "pid";
    /**
     * isGroupNode is the only value in these classes written in mixed case; it is kept exactly as
     * declared.
     */
    public static final String Treelistentry_IsGroupNode = "isGroupNode";
    public static final String Treelistentry_Treesysnumber = "treesysnumber";
    public static final String Treelistentry_Treelistnumber = "treelistnumber";
    public static final String Treelistentry_Treemeasureunit = "treemeasureunit";
    public static final String Treelistentry_Treeqty = "treeqty";
    public static final String Treelistentry_Treetaxprice = "treetaxprice";
    public static final String Treelistentry_Treerateobj = "treerateobj";
    public static final String Treelistentry_Treerate = "treerate";
    public static final String Treelistentry_Treeoftax = "treeoftax";
    public static final String Treelistentry_Treetax = "treetax";
    public static final String Treelistentry_Treeprice = "treeprice";
    public static final String Treelistentry_Treedesc = "treedesc";
    public static final String Treelistentry_Treeisleaf = "treeisleaf";
    public static final String Treelistentry_Treelistname = "treelistname";
    public static final String Treelistentry_Treeamount = "treeamount";
    public static final String Treelistentry_Treematerial = "treematerial";
    /**
     * From Totalsettleamount to Totalnotcaloftaxamt the header total keys mostly pair an amount
     * key with an oftaxamount key, e.g. totalclaimamount and totalclaimoftaxamount; Totalamount
     * pairs with Totaloftaxamount though they are declared apart, and Performtaxamount, Appamount
     * and Apptaxamount stand alone.
     */
    public static final String Totalsettleamount = "totalsettleamount";
    public static final String Totalsettleoftaxamount = "totalsettleoftaxamount";
    public static final String Totalapplyamount = "totalapplyamount";
    public static final String Totalapplyoftaxamount = "totalapplyoftaxamount";
    public static final String Totalrevisionamount = "totalrevisionamount";
    public static final String Totalrevisionoftaxamount = "totalrevisionoftaxamount";
    public static final String Totalclaimamount = "totalclaimamount";
    public static final String Totalclaimoftaxamount = "totalclaimoftaxamount";
    public static final String Totalamount = "totalamount";
    public static final String Totalinvoiceamount = "totalinvoiceamount";
    public static final String Totalinvoiceoftaxamount = "totalinvoiceoftaxamount";
    public static final String Totalrealamount = "totalrealamount";
    public static final String Totalrealoftaxamount = "totalrealoftaxamount";
    public static final String Performtaxamount = "performtaxamount";
    public static final String Appamount = "appamount";
    public static final String Apptaxamount = "apptaxamount";
    public static final String Totaloftaxamount = "totaloftaxamount";
    /**
     * Totalcalofamt, Totalcaloftaxamt, Totalnotcalofamt and Totalnotcaloftaxamt have the same
     * values as the keys of those names in ContractSettleTplConstant.
     */
    public static final String Totalcalofamt = "totalcalofamt";
    public static final String Totalcaloftaxamt = "totalcaloftaxamt";
    public static final String Totalnotcalofamt = "totalnotcalofamt";
    public static final String Totalnotcaloftaxamt = "totalnotcaloftaxamt";
    public static final String Paydirection = "paydirection";
    public static final String Imageno = "imageno";
    public static final String Refcontract = "refcontract";
    public static final String Contractstatus = "contractstatus";
    /**
     * The signing keys from Signaddressdetail to Partotherphone use the same values as
     * ContractSignConstant, so the two classes name these fields alike on their own forms.
     */
    public static final String Signaddressdetail = "signaddressdetail";
    public static final String Signaddress = "signaddress";
    public static final String Auditassign = "auditassign";
    public static final String Partaperson = "partaperson";
    public static final String Partaphone = "partaphone";
    public static final String Partbperson = "partbperson";
    public static final String Partbphone = "partbphone";
    public static final String Partotherperson = "partotherperson";
    public static final String Partotherphone = "partotherphone";
    public static final String Electronicsign = "electronicsign";
    public static final String Signtype = "signtype";
    public static final String Usersign = "usersign";
    public static final String Customersign = "customersign";
    public static final String Thirdpartysign = "thirdpartysign";
    /**
     * Totaladditionamount and Totaladditionoftaxamt end differently, amount versus amt, so the
     * pair cannot be built from one suffix rule.
     */
    public static final String Totaladditionamount = "totaladditionamount";
    public static final String Totaladditionoftaxamt = "totaladditionoftaxamt";
    public static final String Multipartsettlement = "multipartsettlement";
    public static final String Multipaytype = "multipaytype";
    /**
     * Radiofield and Radiofield1 repeat the two keys of ContractSettleTplConstant with the same
     * values and are the last names AllProperty appends.
     */
    public static final String Radiofield = "radiofield";
    public static final String Radiofield1 = "radiofield1";
    /**
     * contproscope and contorgscope are two small entries, each with seq and one column,
     * multisettlepro and multisettleorg; like the other entries here they are outside AllProperty.
     */
    public static final String EntryEntityId_contproscope = "contproscope";
    public static final String Contproscope_Seq = "seq";
    public static final String Contproscope_Multisettlepro = "multisettlepro";
    public static final String EntryEntityId_contorgscope = "contorgscope";
    public static final String Contorgscope_Seq = "seq";
    public static final String Contorgscope_Multisettleorg = "multisettleorg";
    /**
     * Budgetitem has no entry prefix and is not appended to AllProperty, so it does not appear in
     * that string.
     */
    public static final String Budgetitem = "budgetitem";
    /**
     * Treelistingbudgetitem belongs to treelistentry by its prefix even though it is declared
     * after the contorgscope keys.
     */
    public static final String Treelistentry_Treelistingbudgetitem = "treelistingbudgetitem";


    /**
     * AllProperty starts with the inherited BILLNO to MODIFYTIME and then appends local header
     * keys from Contracttype to Radiofield1 in declaration order, with COMMA only between names.
     * Adding a header key to the string means declaring it above this line and appending it here,
     * since Java rejects forward references to static fields by simple name in an initializer.
     */
    public static final String AllProperty = BILLNO + COMMA + BILLSTATUS + COMMA
            + CREATOR + COMMA + AUDITOR + COMMA + MODIFIER + COMMA + AUDITDATE + COMMA
            + CREATETIME + COMMA + MODIFYTIME + COMMA + Contracttype + COMMA + Org + COMMA
            + Fiaccountorg + COMMA + Bizaccountorg + COMMA + Ismulticontract + COMMA + Otherpart + COMMA + Ismulticurrency + COMMA + Stdcurrency
            + COMMA + Currency + COMMA + Exratetable + COMMA + Exchangedate + COMMA + Exchangerate + COMMA + Signamount + COMMA
            + Stdtaxamount + COMMA + Stdoriginalamount + COMMA + Ismultirate + COMMA + Originaloftaxamount
            + COMMA + Taxrate + COMMA + Avgtaxrate + COMMA + Taxamount + COMMA + Originalamount + COMMA
            + Signdate + COMMA + Project + COMMA + Isonlist + COMMA + Contstatus + COMMA + Versionnumber + COMMA
            + Lastversionnumber + COMMA + Hasconttext + COMMA + Billname + COMMA + Description + COMMA
            + Totalsettleamount + COMMA + Totalsettleoftaxamount + COMMA + Totalapplyamount + COMMA + Totalapplyoftaxamount + COMMA
            + Totalrevisionamount + COMMA + Totalrevisionoftaxamount + COMMA + Totalclaimamount + COMMA + Totalclaimoftaxamount + COMMA
            + Totalamount + COMMA + Totalinvoiceamount + COMMA + Totalinvoiceoftaxamount + COMMA + Totalrealamount + COMMA + Totalrealoftaxamount + COMMA
            + Performtaxamount + COMMA + Appamount + COMMA + Apptaxamount + COMMA + Totaloftaxamount + COMMA + Totalcalofamt + COMMA + Totalcaloftaxamt + COMMA
            + Totalnotcalofamt + COMMA + Totalnotcaloftaxamt + COMMA + Paydirection + COMMA + Imageno + COMMA + Refcontract + COMMA
			+ Contractstatus + COMMA + Signaddressdetail + COMMA + Signaddress + COMMA + Auditassign + COMMA + Partaperson + COMMA + Partaphone + COMMA
            + Partbperson + COMMA + Partbphone + COMMA + Partotherperson + COMMA + Partotherphone + COMMA + Electronicsign + COMMA
            + Signtype + COMMA + Usersign + COMMA + Customersign + COMMA + Thirdpartysign + COMMA + Totaladditionamount + COMMA + Totaladditionoftaxamt + COMMA
            + Multipartsettlement + COMMA + Multipaytype + COMMA + Radiofield + COMMA + Radiofield1;
}
