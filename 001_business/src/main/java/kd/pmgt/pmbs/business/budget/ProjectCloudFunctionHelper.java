/*
 * Evaluates a serialized condition formula against a bill and reports whether it holds. When the
 * formula text calls GetSrcEntityNumber(), that call is replaced as text before parsing: with the
 * quoted entity number of each upstream source bill type found through the BOTP tracker, stopping
 * at the first true result, or with null when the bill has no source bills. Other formulas are
 * evaluated once, unchanged, with the bill as the active row.
 */
package kd.pmgt.pmbs.business.budget;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * 项目云函数辅助类
 *
 */

public class ProjectCloudFunctionHelper {

    /**
     * 校验是否满足云函数启用条件
     * 不是流程场景，当前节点就是当前单据；流程场景，需要查找上游单据，任一源单满足条件即返回true。
     * @param formulaJson
     * @param bill
     * @return
     */
    public Boolean checkFunctionCondition(String formulaJson,DynamicObject bill){

        boolean result = false;
        CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
        RowDataModel dataModel = new RowDataModel(bill.getDataEntityType().getName(), (MainEntityType)bill.getDataEntityType());
        // This first parameter is evaluated only when the formula has no GetSrcEntityNumber()
        // call; the other branches rebuild it from the rewritten text.
        ExpressionParameter parameter = new ExpressionParameter(formula.getExpression(), dataModel);
        parameter.setActiveRow(bill);
        if(formulaJson.contains("GetSrcEntityNumber()")){
            long billId = Long.parseLong(bill.getPkValue().toString());
            //查找源单
            Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills(bill.getDataEntityType().getName(), new Long[]{billId});
            if(!sourceBills.isEmpty()){
                Set<Map.Entry<String, HashSet<Long>>> entries = sourceBills.entrySet();
                for (Map.Entry<String, HashSet<Long>> entry : entries) {
                    String sourceBillDt = entry.getKey();
                    StringBuilder cloneFormulaJson = new StringBuilder(formulaJson);
                    String cloneFormula = cloneFormulaJson.toString();
                    // The call becomes a quoted string literal, letting the formula compare it
                    // like any other text value.
                    cloneFormula = cloneFormula.replace("GetSrcEntityNumber()",""+"'"+sourceBillDt+"'"+"");
                    formula = SerializationUtils.fromJsonString(cloneFormula, CRFormula.class);
                    parameter = new ExpressionParameter(formula.getExpression(), dataModel);
                    parameter.setActiveRow(bill);
                    // The result is cast and unboxed, so the expression must yield a Boolean.
                    if((boolean)CalcExprParser.getExpressionValue(parameter)){
                        result = true;
                        break;
                    }
                }
                // False only if every source entity type failed the condition.
                return result;
            }else{
                //表示是当前单据
                formulaJson = formulaJson.replace("GetSrcEntityNumber()",""+"null"+"");
                formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
                parameter = new ExpressionParameter(formula.getExpression(), dataModel);
                parameter.setActiveRow(bill);
                return  (boolean)CalcExprParser.getExpressionValue(parameter);
            }

        }else{
            return  (boolean)CalcExprParser.getExpressionValue(parameter);
        }

    }

}
