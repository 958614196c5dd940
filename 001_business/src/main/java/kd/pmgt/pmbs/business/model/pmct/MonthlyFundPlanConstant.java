/*
 * Holds the string keys of the pmct_monthlyfundplan bill: the form id, the header field keys, and
 * for each entry an id key followed by the keys of that entry's fields. Every value is a
 * compile-time String constant, so callers copy the literal into their own class files and only
 * see a changed value after recompiling against this class. At the end, AllProperty joins the
 * header keys, Project included, into one string; no entry key is part of it.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Deprecated, so the compiler warns on uses of this class, but its constant values still compile
 * into callers as before.
 */
@Deprecated
public class MonthlyFundPlanConstant extends BaseConstant {
  public static final String formBillId = "pmct_monthlyfundplan";
  public static final String Billno = "billno";
  public static final String Billstatus = "billstatus";
  public static final String Creator = "creator";
  public static final String Modifier = "modifier";
  public static final String Auditor = "auditor";
  public static final String Auditdate = "auditdate";
  public static final String Modifytime = "modifytime";
  public static final String Createtime = "createtime";
  public static final String Billname = "billname";
  public static final String Period = "period";//账期
  /**
   * Periodplanincome, Periodplanoutcome and Periodfundcost are header keys, and AllProperty joins
   * them in this same order between Period and Org.
   */
  public static final String Periodplanincome = "periodplanincome";
  public static final String Periodplanoutcome = "periodplanoutcome";
  public static final String Periodfundcost = "periodfundcost";
  public static final String Org = "org";
  public static final String Currency = "currency";
  public static final String Description = "description";

  /**
   * Id of the in-contract entry; the Incontractplanentity_ keys below name fields of that entry
   * and are not header fields, so they are read from the entry and not from the bill itself.
   */
  public static final String EntryEntityId_incontractplanentity = "incontractplanentity";

  /**
   * Holds "seq", the same value as every other _Seq constant in this class. The prefix only says
   * which entry it belongs to, so the entry the key is read from decides which sequence is meant.
   */
  public static final String Incontractplanentity_Seq = "seq";
  public static final String Incontractplanentity_Incontract = "incontract";
  public static final String Incontractplanentity_Incurrency = "incurrency";
  public static final String Incontractplanentity_Inexchangerate = "inexchangerate";
  public static final String Incontractplanentity_Inoriginaloftaxamt = "inoriginaloftaxamt";
  public static final String Incontractplanentity_Intotalsettleoftaxamt = "intotalsettleoftaxamt";
  public static final String Incontractplanentity_Intotalinvoiceoftaxamt = "intotalinvoiceoftaxamt";
  public static final String Incontractplanentity_Intotalrealoftaxamt = "intotalrealoftaxamt";
  public static final String Incontractplanentity_Ininvoicednonpay = "ininvoicednonpay";
  public static final String Incontractplanentity_Insettlednonpay = "insettlednonpay";
  public static final String Incontractplanentity_Inperiodplanamt = "inperiodplanamt";
  public static final String Incontractplanentity_Inperiodplanamtstd = "inperiodplanamtstd";
  public static final String Incontractplanentity_Incontractbillno = "incontractbillno";
  /**
   * Parta has no in prefix, unlike its neighbours; the out-contract entry has partb at the
   * matching place.
   */
  public static final String Incontractplanentity_Parta = "parta";
  public static final String Incontractplanentity_Incontractstatus = "incontractstatus";
  public static final String Incontractplanentity_Inproject = "inproject";
  public static final String Incontractplanentity_Incontracttype = "incontracttype";
  public static final String Incontractplanentity_Inorg = "inorg";
  public static final String Incontractplanentity_Incontractdescription = "incontractdescription";

    /**
     * Id of the income item entry. Its name uses the SubIncomeItemEntityId prefix rather than
     * EntryEntityId, so a search for EntryEntityId_ does not find it.
     */
    public static final String SubIncomeItemEntityId_subincomeitementity = "subincomeitementity";
    public static final String Subincomeitementity_Seq = "seq";
    public static final String Subincomeitementity_Incomeitem = "incomeitem";
    /**
     * The task status key and the three applied-amount keys carry an in_ prefix. For example,
     * Subincomeitementity_AppliedAmt is "in_appliedamt" while Payitementry_AppliedAmt is
     * "out_appliedamt", so the same constant suffix maps to a different key in each item entry.
     */
    public static final String Subincomeitementity_In_TaskCompleteStatus = "in_taskcompletestatus";
    public static final String Subincomeitementity_AppliedAmt = "in_appliedamt";
    public static final String Subincomeitementity_AppliedComAmt = "in_appliedcomamt";
    public static final String Subincomeitementity_AppliableAmt = "in_appliableamt";
    public static final String Subincomeitementity_Inconplanentry = "inconplanentry";//收入合同约定条目
    public static final String Subincomeitementity_Incometype = "incometype";
    public static final String Subincomeitementity_Incomeitemcurrency = "incomeitemcurrency";
    public static final String Subincomeitementity_Incomefeq = "incomefeq";
    public static final String Subincomeitementity_Incomeway = "incomeway";
    public static final String Subincomeitementity_Incomepercent = "incomepercent";
    public static final String Subincomeitementity_Incomeamountoftax = "incomeamountoftax";
    public static final String Subincomeitementity_Planincometime = "planincometime";
    public static final String Subincomeitementity_Collectedamt = "collectedamt";
    public static final String Subincomeitementity_Collectedcomamt = "collectedcomamt";
    public static final String Subincomeitementity_Uncollectedamt = "uncollectedamt";
    public static final String Subincomeitementity_Incomesource = "incomesource";
    public static final String Subincomeitementity_Incomeremarks = "incomeremarks";

  /**
   * Id of the in non-contract entry. Apart from seq, each of its field keys starts with non or
   * innon, so none of them collides with a key of the in-contract entry.
   */
  public static final String EntryEntityId_innoncontractplanentity = "innoncontractplanentity";

  public static final String Innoncontractplanentity_Seq = "seq";
  public static final String Innoncontractplanentity_Nonincomeitem = "nonincomeitem";
  public static final String Innoncontractplanentity_Innoncurrency = "innoncurrency";
  public static final String Innoncontractplanentity_Noninexratetable = "noninexratetable";
  public static final String Innoncontractplanentity_Noninexchangedate = "noninexchangedate";
  public static final String Innoncontractplanentity_Noninperiodplanamt = "noninperiodplanamt";
  public static final String Innoncontractplanentity_Noninperiodplanamtstd = "noninperiodplanamtstd";
  public static final String Innoncontractplanentity_Nonincompanyname = "nonincompanyname";
  public static final String Innoncontractplanentity_Nondescription = "nondescription";

  /**
   * Id of the out-contract entry. Its 19 keys line up one for one with the 19 in-contract keys,
   * with out in place of in and partb in place of parta, so a change to one list has a matching
   * place in the other.
   */
  public static final String EntryEntityId_outcontractplanentity = "outcontractplanentity";

  public static final String Outcontractplanentity_Seq = "seq";
  public static final String Outcontractplanentity_Outcontract = "outcontract";
  public static final String Outcontractplanentity_Outcurrency = "outcurrency";
  public static final String Outcontractplanentity_Outexchangerate = "outexchangerate";
  public static final String Outcontractplanentity_Outoriginaloftaxamt = "outoriginaloftaxamt";
  public static final String Outcontractplanentity_Outtotalsettleoftaxamt = "outtotalsettleoftaxamt";
  public static final String Outcontractplanentity_Outtotalinvoiceoftaxamt = "outtotalinvoiceoftaxamt";
  public static final String Outcontractplanentity_Outtotalrealoftaxamt = "outtotalrealoftaxamt";
  public static final String Outcontractplanentity_Outinvoicednonpay = "outinvoicednonpay";
  public static final String Outcontractplanentity_Outsettlednonpay = "outsettlednonpay";
  public static final String Outcontractplanentity_Outperiodplanamt = "outperiodplanamt";
  public static final String Outcontractplanentity_Outperiodplanamtstd = "outperiodplanamtstd";
  public static final String Outcontractplanentity_Outcontractbillno = "outcontractbillno";
  public static final String Outcontractplanentity_Partb = "partb";
  public static final String Outcontractplanentity_Outcontractstatus = "outcontractstatus";
  public static final String Outcontractplanentity_Outproject = "outproject";
  public static final String Outcontractplanentity_Outcontracttype = "outcontracttype";
  public static final String Outcontractplanentity_Outorg = "outorg";
  public static final String Outcontractplanentity_Outcontractdescription = "outcontractdescription";

    /**
     * Id of the pay item entry. It declares 22 keys against the income item entry's 19, and its
     * plan-entry link, Payitementry_Outconplanentry, comes last instead of seventh.
     */
    public static final String EntryEntityId_payitementry = "payitementry";

    public static final String Payitementry_Seq = "seq";
    public static final String Payitementry_Payitem = "payitem";
    public static final String Payitementry_Out_TaskCompleteStatus = "out_taskcompletestatus";
    public static final String Payitementry_AppliedAmt = "out_appliedamt";
    public static final String Payitementry_AppliedComAmt = "out_appliedcomamt";
    public static final String Payitementry_AppliableAmt = "out_appliableamt";
    public static final String Payitementry_Paytype = "paytype";
    public static final String Payitementry_Itemcurrency = "itemcurrency";
    public static final String Payitementry_Payfeq = "payfeq";
    public static final String Payitementry_Payway = "payway";
    public static final String Payitementry_Paypercent = "paypercent";
    public static final String Payitementry_Payamountoftax = "payamountoftax";
    public static final String Payitementry_Planpaytime = "planpaytime";
    public static final String Payitementry_Reimbursedamt = "reimbursedamt";
    public static final String Payitementry_Reimbursedcomamt = "reimbursedcomamt";
    public static final String Payitementry_Reimbursableamt = "reimbursableamt";
    public static final String Payitementry_Paidamt = "paidamt";
    public static final String Payitementry_Paidcomamt = "paidcomamt";
    public static final String Payitementry_Unpaidamt = "unpaidamt";
    /**
     * Source and remarks are bare keys here, whereas the income item entry uses incomesource and
     * incomeremarks at the same places.
     */
    public static final String Payitementry_Source = "source";
    public static final String Payitementry_Remarks = "remarks";
    public static final String Payitementry_Outconplanentry = "outconplanentry";

  /**
   * Id of the out non-contract entry. Its keys follow the in non-contract entry with out in place
   * of in; for example, noninperiodplanamt becomes nonoutperiodplanamt.
   */
  public static final String EntryEntityId_outnoncontractplanentity = "outnoncontractplanentity";

  public static final String Outnoncontractplanentity_Seq = "seq";
  public static final String Outnoncontractplanentity_Nonoutcomeitem = "nonoutcomeitem";
  public static final String Outnoncontractplanentity_Outnoncurrency = "outnoncurrency";
  public static final String Outnoncontractplanentity_Nonoutexratetable = "nonoutexratetable";
  public static final String Outnoncontractplanentity_Nonoutexchangedate = "nonoutexchangedate";
  public static final String Outnoncontractplanentity_Nonoutperiodplanamt = "nonoutperiodplanamt";
  public static final String Outnoncontractplanentity_Nonoutperiodplanamtstd = "nonoutperiodplanamtstd";
  public static final String Outnoncontractplanentity_Nonoutcompanyname = "nonoutcompanyname";
  public static final String Outnoncontractplanentity_Nonoutdescription = "nonoutdescription";

  /**
   * Project is declared after the entry keys but has to stay above AllProperty. A static field
   * initializer may not name, by its simple name, a field declared later in the class.
   */
  public static final String Project = "project";

  /**
   * Joins all 17 header keys with a comma and a space, giving "billno, billstatus, creator, …,
   * description, project" with 16 separators. Because every operand is a constant, the result is a
   * compile-time constant too. formBillId and the entry keys are left out, so a new header key
   * must be added here by hand.
   */
  public static final String AllProperty = Billno + ", " + Billstatus + ", " + Creator + ", " + Modifier + ", " + Auditor + ", " + Auditdate + ", " + Modifytime + ", " + Createtime + ", " + Billname + ", " + Period + ", " + Periodplanincome + ", " + Periodplanoutcome + ", " + Periodfundcost + ", " + Org + ", " + Currency + ", " + Description + ", " + Project;
}
