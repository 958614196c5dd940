/*
 * Before the upgrade SQL runs, copies enabled project kinds with status 'C' from the sys database
 * into the cr project kind tables, then gives the copied kinds default control settings. It first
 * gathers the kind ids already in cr and selects only source kinds outside them. It batch inserts
 * their main rows, then their multilingual rows. For copied kinds with no control setting yet, it
 * generates ids and inserts one setting row, one milestone stage entry and one budget stage entry
 * each. The rows are linked through the same array index. Id lists are built as comma-joined
 * strings and placed straight into IN clauses.
 */
package kd.pmgt.pmbs.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.upgrade.AbstractUpgradePlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.pmgt.pmbs.common.enums.BudgetCtlModeEnum;

public class ProjectKindUpgradePlugin extends AbstractUpgradePlugin {


    private static final Log logger = LogFactory.getLog(ProjectKindUpgradePlugin.class);

    @Override
    public UpgradeResult beforeExecuteSql(String ver, String iteration, String dbKey, String sqlFileName) {

        // The same algo key tags every query in this method.
        final String algoKey = "ProjectKindUpgradePlugin.beforeExecuteSql";

        //获取工程管理-项目管理的同步数据
        String pmgtSelect = "SELECT fid FROM T_PMBS_PROJECTKIND;";
        DataSet pmgtDataSet = DB.queryDataSet(algoKey,DBRoute.of("cr"),pmgtSelect);
        StringBuilder idsSb = new StringBuilder();
        while (pmgtDataSet.hasNext()){
            Row row =  pmgtDataSet.next();
            // A comma follows each id and the last one is cut off below; ids 11 and 12 give
            // "11,12," and then "11,12".
            idsSb.append(row.get(0).toString()).append(",");
        }
        pmgtDataSet.close();

        String ids =  idsSb.toString();
        String bdSelect;
        // With no kinds in cr yet, the NOT IN filter is left out, which avoids an empty NOT IN
        // list.
        if(!ids.isEmpty()){
            ids = ids.substring(0,ids.length()-1);
            // The selected column order must match the column list of the insert below, because
            // each row is copied into the insert parameters by position.
            bdSelect = "SELECT FID,FNUMBER,FSTATUS,FCREATORID,FMODIFIERID,FENABLE,FCREATETIME,FMODIFYTIME,FMASTERID,FLONGNUMBER,FLEVEL,FISLEAF,FPARENTID,FCREATEORGID,FORGID,FCTRLSTRATEGY,FUSEORGID FROM T_BD_PROJECTKIND WHERE FENABLE = '1' AND FSTATUS = 'C' AND FID NOT IN ("+ ids +");";

        }else{
            bdSelect = "SELECT FID,FNUMBER,FSTATUS,FCREATORID,FMODIFIERID,FENABLE,FCREATETIME,FMODIFYTIME,FMASTERID,FLONGNUMBER,FLEVEL,FISLEAF,FPARENTID,FCREATEORGID,FORGID,FCTRLSTRATEGY,FUSEORGID FROM T_BD_PROJECTKIND WHERE FENABLE = '1' AND FSTATUS = 'C';";
        }


        //获取基础资料-项目种类同步数据
        DataSet bdDataSet = DB.queryDataSet(algoKey,DBRoute.of("sys"),bdSelect);

        List<Object[]> pmgtParamsList = new ArrayList<>(10);
        StringBuilder syncIdsSb = new StringBuilder();
        while (bdDataSet.hasNext()){

            Row row =  bdDataSet.next();
            // The ids of the copied kinds drive the multilingual copy and the setting creation
            // further down.
            syncIdsSb.append(row.get(0).toString()).append(",");
            // Values are copied by index, so each parameter array holds the 17 selected columns in
            // select order.
            Object[] param = new Object[row.size()];
            for(int i = 0; i < row.size(); i++){
                param[i] = row.get(i);
            }
            pmgtParamsList.add(param);
        }
        bdDataSet.close();

        if(!pmgtParamsList.isEmpty()){
            //插入项目管理-项目种类
            String pmgtInsert = "insert into t_pmbs_projectkind (FID,FNUMBER,FSTATUS,FCREATORID,FMODIFIERID,FENABLE,FCREATETIME,FMODIFYTIME,FMASTERID,FLONGNUMBER,FLEVEL,FISLEAF,FPARENTID,FCREATEORGID,FORGID,FCTRLSTRATEGY,FUSEORGID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            // The rows are read from sys but written to cr with their ids unchanged, so the
            // multilingual rows and settings below can refer to them.
            DB.executeBatch(DBRoute.of("cr"), pmgtInsert, pmgtParamsList);
        }

        String syncIds = syncIdsSb.toString();
        if(!syncIds.isEmpty()){

            // This cuts the trailing comma, the same way as for the cr ids above.
            syncIds = syncIds.substring(0,syncIds.length()-1);
            //查询基础资料-项目种类(多语言)列表数据,并插入项目管理-项目种类(多语言)数据
            String bdlSelect = "SELECT FID,FLOCALEID,FNAME,FFULLNAME,FPKID FROM T_BD_PROJECTKIND_L WHERE FID IN("+ syncIds +");";
            // Selecting by the copied ids carries over every locale row of each copied kind.
            DataSet bdlDataSet = DB.queryDataSet(algoKey,DBRoute.of("sys"),bdlSelect);

            List<Object[]> pmgtlParamsList = new ArrayList<>(10);
            while (bdlDataSet.hasNext()){

                Row row =  bdlDataSet.next();
                Object[] param = new Object[row.size()];
                for(int i = 0; i < row.size(); i++){
                    param[i] = row.get(i);
                }
                pmgtlParamsList.add(param);
            }
            bdlDataSet.close();

            if(!pmgtlParamsList.isEmpty()){
                //插入项目管理-项目种类(多语言)
                String pmgtlInsert = "insert into t_pmbs_projectkind_l (FID,FLOCALEID,FNAME,FFULLNAME,FPKID) values (?,?,?,?,?);";
                DB.executeBatch(DBRoute.of("cr"), pmgtlInsert, pmgtlParamsList);
            }

            // The joined string is split back into single ids, and each is parsed to long for the
            // setting lookup.
            String[] syncIdsArr = syncIds.split(",");
            List<Long> syncProKindIdsList = new ArrayList<>(10);

            //往工程管理-项目管理-项目种类管控设置插入默认数据
            String settingSelect = "select FPROJECTKINDID from t_pmbs_prokindctrlsetting where FPROJECTKINDID =?;";
            for (String proKindIdStr : syncIdsArr) {

                Long proKindId = Long.parseLong(proKindIdStr);
                Object[] params = {proKindId};
                // One query per copied kind checks for an existing setting. Only kinds without one
                // are queued, so a rerun does not create a second setting for the same kind.
                DataSet settingResult  = DB.queryDataSet(algoKey, DBRoute.of("cr"), settingSelect, params);

                if(settingResult.isEmpty()){
                    syncProKindIdsList.add(proKindId);
                }
                settingResult.close();
            }

            int count = syncProKindIdsList.size();
            if(count > 0){
                // Exactly count ids are generated, so setting id i pairs with kind i of
                // syncProKindIdsList. The stage and budget loops below reuse that index.
                long[] proKindCtrlSettingIds = DB.genLongIds("t_pmbs_prokindctrlsetting",count);
                List<Object[]> settingParamsList = new ArrayList<>(10);
                String insertSettingSql = "insert into t_pmbs_prokindctrlsetting (FID,FENABLE,FISMAJORTYPE,FINBUDGETTPLID,FOUTBUDGETTPLID,FPROJECTKINDID,FBUDGETCONTROLMODE,FPROJECTCOSTCONTROL) values (?,?,?,?,?,?,?,?)";
                for(int i = 0; i < proKindCtrlSettingIds.length; i++){

                    Object[] param = new Object[8];
                    param[0] = proKindCtrlSettingIds[i];
                    // The defaults are FENABLE true, FISMAJORTYPE and FPROJECTCOSTCONTROL false,
                    // both budget template ids 0, and the control mode value of
                    // BudgetCtlModeEnum.NOTCONTROL.
                    param[1] = true;
                    param[2] = false;
                    param[3] = 0L;
                    param[4] = 0L;
                    param[5] = syncProKindIdsList.get(i);
                    param[6] = BudgetCtlModeEnum.NOTCONTROL.getValue();
                    param[7] = false;
                    settingParamsList.add(param);
                }
                if(!settingParamsList.isEmpty()){
                    DB.executeBatch(DBRoute.of("cr"), insertSettingSql, settingParamsList);
                }
                //往工程管理-项目管理-合同付款事项获取里程碑阶段插入分录默认数据
                long[] stageIds = DB.genLongIds("t_pmbs_projectstageentry",count);
                List<Object[]> stageParamsList = new ArrayList<>(10);
                String insertStageSql = "insert into t_pmbs_projectstageentry (FENTRYID,FID,FSEQ,FPROJECTSTAGEID) values (?,?,?,?)";
                for (int i = 0; i < stageIds.length; i++) {
                    Object[] param = new Object[4];
                    param[0] = stageIds[i];
                    param[1] = proKindCtrlSettingIds[i];
                    param[2] = 0L;
                    param[3] = 841049277089613824L;
                    stageParamsList.add(param);
                }
                if(!stageParamsList.isEmpty()){
                    DB.executeBatch(DBRoute.of("cr"), insertStageSql, stageParamsList);
                }

                //往工程管理-项目管理-预算编制阶段插入分录默认数据
                long[] budgetIds = DB.genLongIds("t_pmbs_budgetstageentry",count);
                List<Object[]> budgetParamsList = new ArrayList<>(10);
                String insertBudgetSql = "insert into t_pmbs_budgetstageentry (FENTRYID,FID,FSEQ,FBUDGETSTAGEID) values (?,?,?,?)";
                // The bound uses stageIds, but stageIds and budgetIds were both generated with
                // count ids, so every budget id is covered.
                for (int i = 0; i < stageIds.length; i++) {
                    Object[] param = new Object[4];
                    param[0] = budgetIds[i];
                    param[1] = proKindCtrlSettingIds[i];
                    param[2] = 0L;
                    param[3] = 843410915230915584L;
                    budgetParamsList.add(param);
                }
                if(!budgetParamsList.isEmpty()){
                    DB.executeBatch(DBRoute.of("cr"), insertBudgetSql, budgetParamsList);
                }
            }
        }

        // Returns the base class result whether or not anything was copied.
        return super.beforeExecuteSql(ver, iteration, dbKey, sqlFileName);
    }

    @Override
    public UpgradeResult afterExecuteSql(String ver, String iteration, String dbKey, String sqlFileName) {
        return super.afterExecuteSql(ver, iteration, dbKey, sqlFileName);
    }
}
