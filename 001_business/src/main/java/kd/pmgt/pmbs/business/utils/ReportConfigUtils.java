/*
 * Resolves the reporting org for a project kind and an applicant org from reporting-unit settings.
 * gainReportorg first tries the enabled setting bound to the given bill. If that yields nothing,
 * it tries the enabled setting whose bill code is blank. getReportOrgByKindAndOrg scans a
 * setting's entries for one that lists the applicant org and whose project kind is the given kind
 * or one of its ancestors. gainSameProjectkind checks that by walking up the kind's parents one
 * load at a time.
 */
package kd.pmgt.pmbs.business.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ksql.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.DefaultEnum;

/**
 * 项目填报单位设置 工具类
 *
 */
public class ReportConfigUtils {

    /**
     * 获取上报单位
     * @param projectkind 项目分类
     * @param declarateorg 申请单位
     * @param formBillId 单据标识
     * @return 上报单位
     */
    public static DynamicObject gainReportorg(String projectkind, String declarateorg, String formBillId){
        // Any null argument returns null before any query runs.
        if(projectkind == null || declarateorg == null || formBillId ==null){
            return null;
        }
        DynamicObject reportorg = null;
        //填报单位设置
        DynamicObject reqOrgConf = null;
        //先根据单据获取填报单位设置
        QFilter billFilte = new QFilter("billcode", "=", formBillId);
        QFilter enableFilte = new QFilter("enable", "=", DefaultEnum.YES.getValue());
        reqOrgConf = BusinessDataServiceHelper.loadSingle("pmbs_reqorgconf",new QFilter[]{billFilte,enableFilte});

        if( reqOrgConf != null ){
            //根据项目分类/申请单位  获取上报单位
            reportorg = getReportOrgByKindAndOrg(projectkind,declarateorg,reqOrgConf);
        }
        // The fallback also runs when a bill-specific setting exists but none of its entries
        // matched.
        if( reportorg == null ){
            //如果上步未获取到，获取通用的填报单位设置
            QFilter billCodeFilte = new QFilter("billcode", "=", "");
            reqOrgConf = BusinessDataServiceHelper.loadSingle("pmbs_reqorgconf",new QFilter[]{billCodeFilte,enableFilte});
            if( reqOrgConf != null ){
                //根据项目分类/申请单位  获取上报单位
                reportorg = getReportOrgByKindAndOrg(projectkind,declarateorg,reqOrgConf);
            }
        }
        //无论查没查到都返回
        return reportorg;
    }

    private static DynamicObject getReportOrgByKindAndOrg(String projectkind, String declarateorg, DynamicObject reqOrgConf) {
        DynamicObject reportorg = null;
        //获取填报单位设置分录
        DynamicObjectCollection entryentity = reqOrgConf.getDynamicObjectCollection("entryentity");
        if(null != entryentity && entryentity.size()>0){
            // The loop never breaks, so when several entries match, the last matching one wins; a
            // later entry that does not match leaves an earlier match in place.
            for (DynamicObject entry : entryentity) {
                //获取申报单位关联
                DynamicObjectCollection declarateorgs = entry.getDynamicObjectCollection("declarateorg");

                if(null != declarateorgs && declarateorgs.size()>0){

                    Set<String> declarateorgids = new HashSet<>();

                    declarateorgs.forEach(declarateorgobj->{
                        // Applicant org keys are compared as strings, so declarateorg must be a
                        // primary key in its string form.
                        declarateorgids.add(declarateorgobj.getDynamicObject("fbasedataid").getPkValue().toString());
                    });

                    DynamicObject projectkindConfig = entry.getDynamicObject("projectkind");

                    if( declarateorgids.contains(declarateorg) ){
                        // An entry with no project kind configured matches any kind, as long as it
                        // lists the applicant org.
                        if(null != projectkindConfig && projectkindConfig.getPkValue()!=null) {
                            //判断项目分类是否是同根节点
                            boolean result=gainSameProjectkind(projectkind, projectkindConfig.getPkValue().toString());
                            if (result){
                                //项目分类同属时取上报单位
                                reportorg = entry.getDynamicObject("reportorg");
                            }
                        }else {
                            //未配置项目分类时直接取上报单位
                            reportorg = entry.getDynamicObject("reportorg");
                        }
                    }
                }
            }
        }
        return reportorg;
    }

    /**
     * 递归查询当前项目分类是否属于设置的项目分类
     * @return  boolean
     */
    private static boolean gainSameProjectkind(String projectkind, String configKindPk){
        boolean result =false;
        // An empty kind on either side counts as no match.
        if(StringUtil.isEmpty(configKindPk)||StringUtil.isEmpty(projectkind)){
            return false;
        }
        //如果一级相等，返回true
        if(projectkind.equals(configKindPk)){
            // Example: kind C has parent B, whose parent is A, and the entry is set to A. C≠A
            // loads C and moves to B, B≠A moves to A, and A=A gives true.
            result=true;
        }else {
            //否则查询当前id父级是否相等
            DynamicObject projectkindObj =BusinessDataServiceHelper.loadSingle(Long.parseLong(projectkind),"bd_projectkind");
            // projectkind must parse as a long; each level up costs one load, and reaching a root
            // with no parent gives false.
            if(projectkindObj.getDynamicObject("parent")!=null){
                result=gainSameProjectkind(projectkindObj.getDynamicObject("parent").getPkValue().toString(),configKindPk);
            }
        }
        return result;
    }

}
