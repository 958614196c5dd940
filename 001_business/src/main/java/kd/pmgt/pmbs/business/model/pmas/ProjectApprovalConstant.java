/*
 * Maps the form pmas_pro_approval to its header field keys and to the keys of its many row
 * collections. Each EntryEntityId_ constant names a collection on the header, and the constants
 * that share its prefix are keys read from each row of that collection. The class declares no
 * metadata type, so loading it performs no metadata lookup. AllProperty gathers most header keys
 * into one select string, while entry values are read row by row through their collection keys.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 项目立项表单常量
 */
@Deprecated
public class ProjectApprovalConstant extends BaseConstant {
    /**
     * Entity key for loading or creating the form; all keys below resolve only against an object
     * of this type.
     */
    public static final String formBillId = "pmas_pro_approval";

    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Modifier = "modifier";
    public static final String Auditor = "auditor";
    public static final String Auditdate = "auditdate";
    public static final String Modifytime = "modifytime";
    public static final String Createtime = "createtime";
    public static final String Org = "org";
    /**
     * Kind and Pro also appear, with the same values, in ProAppF7Constant.
     */
    public static final String Kind = "kind";
    public static final String Pro = "pro";
    public static final String Planbegindate = "planbegindate";
    public static final String Planenddate = "planenddate";
    public static final String Department = "department";
    public static final String Prostatus = "prostatus";
    public static final String Proaddress = "proaddress";
    /**
     * Buildnature through Pronegativelist are header keys that AllProperty does not contain. A
     * caller selecting with AllProperty has to request these keys separately.
     */
    public static final String Buildnature = "buildnature";
    public static final String Investdirection = "investdirection";
    public static final String Investkind = "investkind";
    public static final String Overseapro = "overseapro";
    public static final String Industrykind = "industrykind";
    public static final String Industry = "industry";
    public static final String Pronegativelist = "pronegativelist";
    /**
     * Collection key for rows that each hold a field name, type, key, value, group and a
     * must-input flag.
     */
    public static final String EntryEntityId_entryentity_dynamic = "entryentity_dynamic";
    public static final String Entryentity_dynamic_Seq = "seq";
    public static final String Entryentity_dynamic_Fieldname = "fieldname";
    public static final String Entryentity_dynamic_Fieldtype = "fieldtype";
    public static final String Entryentity_dynamic_Fieldkey = "fieldkey";
    public static final String Entryentity_dynamic_Fieldvalue = "fieldvalue";
    /**
     * The value "group" is scoped to entryentity_dynamic rows, like every Entryentity_dynamic_
     * key.
     */
    public static final String Entryentity_dynamic_Group = "group";
    public static final String Entryentity_dynamic_Ismustinput = "ismustinput";
    public static final String Purpose = "purpose";
    /**
     * Team member rows. The ischarge key value is also used by ProjTeamConstant's teamentry rows.
     */
    public static final String EntryEntityId_proappteamentity = "proappteamentity";
    public static final String Proappteamentity_Seq = "seq";
    public static final String Proappteamentity_Teamuser = "teamuser";
    public static final String Proappteamentity_Teamrole = "teamrole";
    public static final String Proappteamentity_Teamtelno = "teamtelno";
    public static final String Proappteamentity_Teamdescription = "teamdescription";
    public static final String Proappteamentity_Ischarge = "ischarge";
    /**
     * Rows keyed by sourcetype, amount, formofinvest and scale, the same values that
     * ProjFundSourceConstant's fundentry rows use. Fundsourceentry_Currency is a row key, distinct
     * from the header key Currencyfield.
     */
    public static final String EntryEntityId_fundsourceentry = "fundsourceentry";
    public static final String Fundsourceentry_Seq = "seq";
    public static final String Fundsourceentry_Sourcetype = "sourcetype";
    public static final String Fundsourceentry_Amount = "amount";
    public static final String Fundsourceentry_Funddescription = "funddescription";
    public static final String Fundsourceentry_Formofinvest = "formofinvest";
    public static final String Fundsourceentry_Scale = "scale";
    public static final String Fundsourceentry_Currency = "currency";
    public static final String Currencyfield = "currencyfield";
    /**
     * Each budgetout row carries pid and isGroupNode besides its own keys. Both are mixed-case
     * strings and must be used exactly as written.
     */
    public static final String EntryEntityId_budgetout = "budgetout";
    public static final String Budgetout_Seq = "seq";
    public static final String Budgetout_Pid = "pid";
    public static final String Budgetout_IsGroupNode = "isGroupNode";
    public static final String Budgetout_Outitemname = "outitemname";
    public static final String Budgetout_Bdoutamount = "bdoutamount";
    public static final String Budgetout_Outitem = "outitem";
    public static final String Budgetout_Outdescription = "outdescription";
    public static final String Parentpro = "parentpro";
    public static final String Expincomeamount = "expincomeamount";
    public static final String Sourceamount = "sourceamount";
    public static final String Outamount = "outamount";
    public static final String Inamount = "inamount";
    /**
     * Laid out like budgetout, with in-side keys initemname, bdinamount, initem and indescription
     * in place of the out-side ones.
     */
    public static final String EntryEntityId_budgetin = "budgetin";
    public static final String Budgetin_Seq = "seq";
    public static final String Budgetin_Pid = "pid";
    public static final String Budgetin_IsGroupNode = "isGroupNode";
    public static final String Budgetin_Initemname = "initemname";
    public static final String Budgetin_Bdinamount = "bdinamount";
    public static final String Budgetin_Initem = "initem";
    public static final String Budgetin_Indescription = "indescription";
    public static final String Syscreateorg = "syscreateorg";
    public static final String Budgetperiod = "budgetperiod";
    public static final String Budgetproname = "budgetproname";
    public static final String Budgetpronumber = "budgetpronumber";
    public static final String Accountorg = "accountorg";
    public static final String Budgetstage = "budgetstage";
    public static final String Changereason = "changereason";
    /**
     * Each row holds only a sequence key and budgetstages. The header separately holds
     * Budgetstage, in the singular.
     */
    public static final String EntryEntityId_budgetentry = "budgetentry";
    public static final String Budgetentry_Seq = "seq";
    public static final String Budgetentry_Budgetstages = "budgetstages";
    public static final String Budgetctrl = "budgetctrl";
    public static final String Budgetpro = "budgetpro";
    public static final String Promanager = "promanager";
    public static final String Proadmindivision = "proadmindivision";
    public static final String Budgetcontrolmode = "budgetcontrolmode";
    public static final String Projectcostcontrol = "projectcostcontrol";
    public static final String Assetratio = "assetratio";
    public static final String Proctrltype = "proctrltype";
    public static final String Bugarea = "bugarea";
    public static final String Leaderconttype = "leaderconttype";
    public static final String Description = "description";
    public static final String Bugproname = "bugproname";
    public static final String Isreport = "isreport";
    public static final String Reportorg = "reportorg";
    public static final String Procondition = "procondition";
    /**
     * Attachtypeentry_Attachtemfield maps to "attachmentfield", not to a string built from its own
     * name, so go by the value when reading rows.
     */
    public static final String EntryEntityId_attachtypeentry = "attachtypeentry";
    public static final String Attachtypeentry_Seq = "seq";
    public static final String Attachtypeentry_Attachtype = "attachtype";
    public static final String Attachtypeentry_Attachtem = "attachtem";
    public static final String Attachtypeentry_Attachtemfield = "attachmentfield";
    public static final String Attachtypeentry_Upfile = "upfile";
    /**
     * Rows hold keys whose names start with undertake, entrypro and ctrlout, plus
     * controlinfocommon. They are read only through this collection key, never from the header.
     */
    public static final String EntryEntityId_controlinfoentry = "controlinfoentry";
    public static final String Controlinfoentry_Seq = "seq";
    public static final String Controlinfoentry_Undertakeorg = "undertakeorg";
    public static final String Controlinfoentry_Undertakeperiod = "undertakeperiod";
    public static final String Controlinfoentry_Undertakeratio = "undertakeratio";
    public static final String Controlinfoentry_Undertakeamt = "undertakeamt";
    public static final String Controlinfoentry_Entryproname = "entryproname";
    public static final String Controlinfoentry_Entrypronumber = "entrypronumber";
    public static final String Controlinfoentry_Controlinfocommon = "controlinfocommon";
    public static final String Controlinfoentry_Entryproid = "entryproid";
    public static final String Controlinfoentry_Ctrloutitemname = "ctrloutitemname";
    public static final String Controlinfoentry_Ctrloutitem = "ctrloutitem";
    public static final String Proproposal = "proproposal";
    public static final String Repaudstatus = "repaudstatus";
    public static final String Proleader = "proleader";
    /**
     * The value keeps the spelling "projcetbugamt", and lookups must use it exactly.
     */
    public static final String Projcetbugamt = "projcetbugamt";
    public static final String Billname = "billname";
    public static final String Splittype = "splittype";
    /**
     * Row keys carry a real prefix alongside usedamt. They live in their own collection, apart
     * from controlinfoentry's undertake keys.
     */
    public static final String EntryEntityId_realbudgetentry = "realbudgetentry";
    public static final String Realbudgetentry_Seq = "seq";
    public static final String Realbudgetentry_Realprobudgetname = "realprobudgetname";
    public static final String Realbudgetentry_Realbudgetitem = "realbudgetitem";
    public static final String Realbudgetentry_Realundertakeorg = "realundertakeorg";
    public static final String Realbudgetentry_Realundertakeperiod = "realundertakeperiod";
    public static final String Realbudgetentry_Realproname = "realproname";
    public static final String Realbudgetentry_Realpronumber = "realpronumber";
    public static final String Realbudgetentry_Realproid = "realproid";
    public static final String Realbudgetentry_Realundertakeamt = "realundertakeamt";
    public static final String Realbudgetentry_Usedamt = "usedamt";
    public static final String Projectapplydate = "projectapplydate";
    /**
     * Row keys share their values with ProjTeamConstant's outerteamentry keys, so the same strings
     * read rows in either form.
     */
    public static final String EntryEntityId_teamouterstaffentity = "teamouterstaffentity";
    public static final String Teamouterstaffentity_Seq = "seq";
    public static final String Teamouterstaffentity_Outerteamuser = "outerteamuser";
    public static final String Teamouterstaffentity_Outteamrole = "outteamrole";
    public static final String Teamouterstaffentity_Outerteamtelno = "outerteamtelno";
    public static final String Teamouterstaffentity_Outerteamdescription = "outerteamdescription";


    /**
     * Each workentity row holds the keys listed below, including keypropconfig and its companion
     * keypropconfigjson, plus hiddendata.
     */
    public static final String EntryEntityId_workentity = "workentity";
    public static final String Workentity_Seq = "seq";
    public static final String Workentity_Projectstage = "projectstage";
    public static final String Workentity_Workitem = "workitem";
    public static final String Workentity_Keyitem = "keyitem";
    public static final String Workentity_Sysbill = "sysbill";
    public static final String Workentity_Keypropconfig = "keypropconfig";
    public static final String Workentity_Keypropertyid = "keypropertyid";
    public static final String Workentity_Estimateendtime = "estimateendtime";
    public static final String Workentity_Supervisionid = "supervisionid";
    public static final String Workentity_Keypropconfigjson = "keypropconfigjson";
    public static final String Workentity_Hiddendata = "hiddendata";

    /**
     * Rows hold an index name, a declared value, a warning-light field and two further index keys.
     */
    public static final String EntryEntityId_indexentry = "indexentry";
    public static final String Indexentry_Seq = "seq";
    public static final String Indexentry_Indexname = "indexname";
    public static final String Indexentry_Declarevalue = "declarevalue";
    public static final String Indexentry_Indexwarnlight = "indexwarnlight";
    public static final String Indexentry_Standardindex = "standardindex";
    public static final String Indexentry_Excellentindex = "excellentindex";

    /**
     * Holds 52 header keys and no collection or row key. It also skips the seven header keys from
     * buildnature to pronegativelist. Entries are separated by ", ", so consumers that split this
     * string must trim the spaces.
     */
    public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, kind, pro, planbegindate, planenddate, department, prostatus, proaddress, purpose, currencyfield, parentpro, expincomeamount, sourceamount, outamount, inamount, syscreateorg, budgetperiod, budgetproname, budgetpronumber, accountorg, budgetstage, changereason, budgetctrl, budgetpro, promanager, proadmindivision, budgetcontrolmode, projectcostcontrol, assetratio, proctrltype, bugarea, leaderconttype, description, bugproname, isreport, reportorg, procondition, proproposal, repaudstatus, proleader, projcetbugamt, billname, splittype, projectapplydate";

}
