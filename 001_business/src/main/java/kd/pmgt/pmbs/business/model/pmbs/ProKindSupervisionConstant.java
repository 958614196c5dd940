/*
 * Names the form id "pmbs_prokindspv" and the field keys of the project kind supervision
 * configuration form.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description: 项目类型监管配置
 */
@Deprecated
public class ProKindSupervisionConstant extends BaseConstant {
    /**
     * 表单billId
     */
    public static final String formBillId = "pmbs_prokindspv";
    public static final String spvprojectstage="spvprojectstage";//督办项目阶段
    public static final String workitem="workitem";//工作事项
    public static final String keyitem="keyitem";//关键事项
    /**
     * The constant is named systembill but its value is "sysbill", so refer to the constant rather
     * than a string built from its name.
     */
    public static final String systembill="sysbill";//唯一性系统表单
    public static final String keypropconfig="keypropconfig";//关键属性配置

}
