/*
 * Maps the operation keys of a maintenance form to data repair routines. afterDoOperation passes
 * most keys straight to DataUpdateHelper together with the current view. For
 * outbudgetproyearamtupdate it first asks for confirmation, and confirmCallBack runs that routine
 * only when the user answers Yes. For createorgupdate it calls doCreateOrgUpdate, which works
 * through every form listed in the pmfs, pmas, pmco, pmsc, pmct, pmim and pmpt arrays. For each
 * form it finds records with no creation org, sets fcreateorgid to each creator's main org with
 * batched SQL, and adds one result line per form to a single message.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.pmgt.pmbs.business.dataupdate.DataUpdateHelper;

/**
 * Maintenance form. After each button's operation, the matching DataUpdateHelper routine runs
 * against the current view (createorgupdate runs doCreateOrgUpdate). Unknown keys do nothing.
 */
public class DataUpdateFormPlugin extends AbstractPmbsFormPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Keys are matched exactly, so a key that differs in case falls to default and nothing
        // runs.
        switch (operateKey) {
            case "updatestagestatus":
                DataUpdateHelper.updateStagestatus(this.getView());
                break;
            case "updateprokindctrl":
                DataUpdateHelper.updateProkindctrl(this.getView());
                break;
            case "updateproadjust":
                DataUpdateHelper.updateProadjust(this.getView());
                break;
            case "updateexecstatusdata":
                DataUpdateHelper.updateExecstatusdata(this.getView());
                break;
            case "updatedata":
                DataUpdateHelper.updateData(this.getView());
                break;
            case "repairfinishrecord":
                DataUpdateHelper.updateFinishrecord(this.getView());
                break;
            case "repaircontractsupplier":
                DataUpdateHelper.updateContractsupplier(this.getView());
                break;
            case "repaircontractincomeitem":
                DataUpdateHelper.updateContractincomeitem(this.getView());
                break;
            case "repaircontractpayitem":
                DataUpdateHelper.updateContractpayitem(this.getView());
                break;
            case "repaircontapplypayment":
                DataUpdateHelper.updateContapplypayment(this.getView());
                break;
            case "contracttypedataupdate":
                DataUpdateHelper.updateContracttypedataupdate(this.getView());
                break;
            case "funsourcedataupdate":
                DataUpdateHelper.updateFunsourcedataupdate(this.getView());
                break;
            case "probudgetupdate":
                DataUpdateHelper.updateProbudgetupdate(this.getView());
                break;
            case "probudgetupdatetree":
                DataUpdateHelper.updateProbudgetupdatetree(this.getView());
                break;
            case "probudgetcostamtrepair":
                DataUpdateHelper.updateProbudgetcostamtrepair(this.getView());
                break;
            case "outbudgetproyearamtupdate":
                // This key does not update anything here; it only shows a Yes/No prompt asking
                // that all workflows of project annual expenditure budget bills be finished first.
                // The callback id links the answer to confirmCallBack, and the prompt text is
                // loaded from the pmgt-pmas-formplugin resource project.
                this.getView().showConfirm(ResManager.loadKDString("请先完成所有”项目年度支出预算“单据的工作流。", "DataUpdateFormPlugin_15", "pmgt-pmas-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("outbudgetproyearamtupdate", this));
                break;
            case "accountorgupdate":
                DataUpdateHelper.updateAccountorgupdate(this.getView());
                break;
            case "createorgupdate":
                doCreateOrgUpdate();
                break;
            case "repairinvoiceimage":
                DataUpdateHelper.updateRepairinvoiceimage(this.getView());
                break;
            default:break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        MessageBoxResult result = e.getResult();
        // Only a Yes on this callback id starts the update; any other result or callback id leaves
        // the data unchanged.
        if(callBackId.equals("outbudgetproyearamtupdate") && MessageBoxResult.Yes.equals(result)) {
            DataUpdateHelper.updateOutbudgetproyearamtupdate(this.getView());
        }
    }



    /**
     * These form ids are the ones doCreateOrgUpdate scans. The arrays are concatenated in the
     * order declared, so the lines of the final message follow that order.
     */
    protected final static String[] pmfsFormIds = {
            "pmfs_projectinitialize",
            "pmfs_progressreport" ,
            "pmfs_supplierident" ,
            "pmfs_investregister" ,
            "pmfs_projectprocessdoc" ,
            "pmfs_risktrack" ,
            "pmfs_supervisionfinish" ,
            "pmfs_exprojectaccept" ,
            "pmfs_projectaccept" ,
            "pmfs_projectreport" ,
            "pmfs_selfresearch"};

    protected final static String[] pmasFormIds = {
            "pmas_approval_apply" ,
            "pmas_pro_app_audit" ,
            "pmas_team" ,
            "pmas_addtmemberbill" ,
            "pmas_projfundsource" ,
            "pmas_projectobjective" ,
            "pmas_projectprogramme" ,
            "pmas_proj_audit" ,
            "pmas_pro_approvaladjust" ,
            "pmas_projectsupervision"};

    protected final static String[] pmcoFormIds = {
            "pmco_contractcost",
            "pmco_outbudgetadjust",
            "pmco_procostsplit",
            "pmas_budget"};

    protected final static String[] pmscFormIds = {
            "pmsc_projectexecstatus" ,
            "pmsc_accounts_audit" ,
            "pmsc_pro_comp_acc" ,
            "pmsc_projectevaluation" ,
            "pmsc_projecthandover"};

    protected final static String[] pmctFormIds = {
            "pmct_incontract_settle",
            "pmct_inclarificbill",
            "pmct_incontractrevision",
            "pmct_outclaimbill" ,
            "pmct_monthlyfundplan" ,
            "pmct_paymentapply",
            "pmct_incomeregister" ,
            "pmct_paymentregister",
            "pmct_outinvoice" ,
            "pmct_ininvoice" ,
            "pmct_inperformrecords",
            "pmct_infinalsettle",
            "pmct_incontract",
            "pmct_inaddagreement",
            "pmct_strategicagreement",
            "pmct_incomeapply" ,
            "pmct_applymentpay" ,
            "pmct_contractrevision" ,
            "pmct_statuschange"};

    protected final static String[] pmimFormIds = {
            "pmim_projectproposal" ,
            "pmim_investplanclaim" ,
            "pmim_specialapproval" ,
            "pmim_tacticinvestplan" ,
            "pmim_budgetbase" ,
            "pmim_aunualinvestplan"};

    protected final static String[] pmptFormIds = {
            "pmpt_masterplan" ,
            "pmpt_deptplan" ,
            "pmpt_personplan" ,
            "pmpt_assigntask" ,
            "pmpt_prooperationreport"
            };


    /**
     * Forms listed here are updated through extTableSql rather than the main-table statement. Each
     * of them also appears in one of the arrays above, which is the only way a form gets visited.
     */
    protected final static String[] extTableFormIds = {
            "pmct_incontract_settle",
            "pmct_ininvoice",
            "pmct_incontract",
            "pmim_projectproposal",
            "pmpt_assigntask"
    };

    // 按创建人的主组织回填创建组织为空的单据
    protected void doCreateOrgUpdate() {
        // The list keeps the declared order and does not remove duplicate ids.
        List<String> allFromIds = new ArrayList<>();
        allFromIds.addAll(Arrays.asList(pmfsFormIds));
        allFromIds.addAll(Arrays.asList(pmasFormIds));
        allFromIds.addAll(Arrays.asList(pmcoFormIds));
        allFromIds.addAll(Arrays.asList(pmscFormIds));
        allFromIds.addAll(Arrays.asList(pmctFormIds));
        allFromIds.addAll(Arrays.asList(pmimFormIds));
        allFromIds.addAll(Arrays.asList(pmptFormIds));

        StringBuilder message = new StringBuilder();

        for (String formId : allFromIds) {

            // Selects records whose createorg is 0 or null, meaning it has never been filled.
            QFilter qFilter = new QFilter("createorg", "=", 0)
                    .or("createorg", "is null", 0);
            DynamicObjectCollection objects = QueryServiceHelper.query(formId, "id,creator", new QFilter[]{qFilter});
            // A form with no such records is skipped without adding anything to the message.
            if (objects.size()==0){
                continue;
            }

            // Collects one creator per record, so the same user can appear many times; the
            // returned maps are read as user id to main org id.
            List<Long> creators = objects.stream().map(obj -> obj.getLong("creator")).collect(Collectors.toList());
            List<Map<Long, Long>> userMainOrgId = UserServiceHelper.getUserMainOrgId(creators);
            Map<Long, Long> allMap = new HashMap<>();
            List<Object[]> paramsList = new ArrayList<>();

            // Merging into one map removes duplicate users, and a later map overwrites an earlier
            // entry for the same user.
            for (Map<Long, Long> map: userMainOrgId){
                allMap.putAll(map);
            }
            // Each user with a main org becomes one batch row [orgId, userId], matching the two
            // placeholders of either statement, and users without one are skipped. For example,
            // records by users 101, 101 and 102 with orgs 9 and null give the single row {9, 101}.
            for (Map.Entry<Long, Long> next : allMap.entrySet()) {
                if (next.getValue() != null) {
                    Object[] param = new Object[2];
                    param[0] = next.getValue();
                    param[1] = next.getKey();
                    paramsList.add(param);
                }
            }

            // The metadata supplies the table alias for the SQL and the display name for the
            // messages.
            MainEntityType mainType = EntityMetadataCache.getDataEntityType(formId);
            List<String> extTableFormSet = Arrays.asList(extTableFormIds);

            // Set both when no parameter rows were built and when the update threw; either case
            // adds the failure line below.
            boolean isError= false;
            try {
                if (paramsList.size() > 0) {
                    String sql;
                    if (extTableFormSet.contains(formId)) {
                        sql = extTableSql(formId);
                    } else {
                        // Updates the main table for one creator at a time. The createorg
                        // condition leaves already filled records as they are, so running it again
                        // changes nothing that was filled before.
                        sql = String.format("update %s set fcreateorgid  = ? where fcreatorid = ? and ( fcreateorgid = 0 or fcreateorgid is null )", mainType.getAlias());
                    }

                    // Runs on the cr route, and the result has one entry per parameter row. The
                    // count reported below is therefore the number of creators processed, not the
                    // number of records; for example, 3 creators covering 50 records reports 3.
                    int[] result = DB.executeBatch(DBRoute.of("cr"), sql, paramsList);
                    if (result.length > 0) {
                        // ‘%1$s’的创建组织升级成功条数：%2$s。
                        message.append(String.format(ResManager.loadKDString("‘%1$s’的创建组织升级成功条数：%2$s。", "DataUpdateFormPlugin_21", "pmgt-pmbs-formplugin", new Object[0]), mainType.getDisplayName().getLocaleValue(), result.length));
                        message.append("\n");
                    }
                } else {
                    isError = true;
                }

            }catch (Exception e){
                // The error for one form is shown in its own dialog and noted in the message, and
                // the loop then moves on to the next form.
                isError = true;
                this.getView().showErrMessage(String.format("%s:error",mainType.getDisplayName().getLocaleValue()),e.getMessage());
            }

            if (isError){
                // ‘%s’的创建组织升级失败，请查看是否有数据需要更新。
                message.append(String.format(ResManager.loadKDString("‘%s’的创建组织升级失败，请查看是否有数据需要更新。", "DataUpdateFormPlugin_22", "pmgt-pmbs-formplugin", new Object[0]), mainType.getDisplayName().getLocaleValue()));
                message.append("\n");
            }

        }
        // All per-form lines go into one message, which is empty when no form had records missing
        // a creation org.
        this.getView().showMessage(message.toString());
    }

    /**
     * Builds the update for forms whose createorg column is stored in a separate table. Rows are
     * matched by fid against the main-table records of the given creator, and the placeholders
     * stay in the order org then creator so the same parameter rows fit.
     */
    protected String extTableSql(String formId){
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(formId);
        // The table name is the entity alias joined by an underscore to the createorg field's
        // table group; for example, alias t_x and group a give t_x_a.
        String extTableName = String.join("_",mainType.getAlias(),mainType.getAllFields().get("createorg").getTableGroup());

        return String.format("update %s set fcreateorgid = ? where fid in (select t.fid from %s t where t.fcreatorid = ? ) and ( fcreateorgid = 0 or fcreateorgid is null )",extTableName,mainType.getAlias());

    }


}
