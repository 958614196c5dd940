/*
 * Holds the entity key pmim_projectproposal_f7 and its field keys as public static final String
 * literals, with no state or logic. Most values equal header keys in ProjectProposalConstant, such
 * as projcetbugamt and yearbugamt. Keys that live only on the proposal's pmsgentry grid appear
 * here without the prefix, e.g. isquote for pmsgentry_isquote and ownershipstructure for
 * pmsgentry_ownershipstruct.
 */
package kd.pmgt.pmbs.business.model.pmim;

@Deprecated
public class ProjectProposalF7Constant {

    public static final String PMIM_PROJECTPROPOSAL_F7 = "pmim_projectproposal_f7" ;
    public static final String ID = "id" ;
    public static final String PROJECTPROPOSALID = "projectproposalid" ;
    public static final String NUMBER = "number" ;
    public static final String NAME = "name" ;
    public static final String ENABLE = "enable" ;
    public static final String PROJECTSTATUS = "projectstatus" ;
    public static final String ORG = "org" ;
    public static final String USEORG = "useorg" ;
    public static final String YEAR = "year" ;
    public static final String PROJECTKIND = "projectkind" ;
    //经营类项目--年度收入预测金额
    public static final String Oriannualincest = "oriannualincest";
    //经营类项目--财务预测利润金额
    public static final String Orifinancialex = "orifinancialex";
    public static final String PROJCETBUGAMT = "projcetbugamt" ;
    public static final String PROJCETFIAMT = "projcetfiamt" ;
    public static final String YEARBUGAMT = "yearbugamt" ;
    public static final String YEARFIAMT = "yearfiamt" ;
    public static final String ARREARSAMT = "arrearsamt" ;
    public static final String LASTYEARBUGAMT = "lastyearbugamt" ;
    public static final String LASTYEARFIAMT = "lastyearfiamt" ;
    public static final String ISQUOTE = "isquote" ;
    public static final String OWNERSHIPSTRUCTURE = "ownershipstructure" ;
    public static final String REGISTEREDCAPITAL = "registeredcapital" ;
    public static final String SHAREHOLDING = "shareholding" ;
    public static final String ENTERPRISELEVEL = "enterpriselevel" ;
    public static final String OHPARTSAMT = "ohpartsamt" ;
    public static final String OHMATERIALAMT = "ohmaterialamt" ;
    public static final String OHPROCESSAMT = "ohprocessamt" ;
    public static final String OHOUTSOURCAMT = "ohoutsourcamt" ;
    public static final String OHOUTPRECCAMT = "ohoutpreccamt" ;
    public static final String OHINPROJECTAMT = "ohinprojectamt" ;
    public static final String OHVEHICLEAMT = "ohvehicleamt" ;
    public static final String OHADDRESS = "ohaddress" ;
    public static final String EQUIPWEIGHT = "equipweight" ;
    public static final String OHPERIOD = "ohperiod" ;
    public static final String BIZSTATUS = "bizstatus";					 // 业务状态
    /**
     * budgetapplyresult, auditorg, yearbugappamt, yearfiappamt and version are the same strings as
     * the bare pmsgentry keys in ProjectProposalConstant.
     */
    public static final String BUDGETAPPLYRESULT = "budgetapplyresult" ;
    public static final String Auditorg = "auditorg" ;
    public static final String YEARBUGAPPAMT = "yearbugappamt" ;
    public static final String YEARFIAPPAMT = "yearfiappamt" ;
    public static final String VERSION = "version" ;
    public static final String Approvalcon = "approvalcon" ;
    public static final String Sourceorg = "sourceorg" ;
    public static final String Accepted = "accepted" ;
    public static final String Datasource = "datasource" ;
    public static final String Investlistid = "investlistid" ;
    /**
     * reportbudget and reportorg match the proposal header keys, not the entry's pmsg_reportbudget
     * and pmsg_reportorg.
     */
    public static final String REPORTBUDGET = "reportbudget" ;
    public static final String REPORTORG = "reportorg" ;
    /**
     * status is a key of its own, separate from bizstatus and projectstatus above.
     */
    public static final String STATUS = "status" ;
    public static final String Declaretype = "declaretype" ;
    /**
     * Same value as the proposal header's CURRENCY key.
     */
    public static final String Currency = "currency" ;
}
