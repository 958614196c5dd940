// Stand-in for the platform's class kd.bos.entity.formula.ExpressionParameter: an expression and the row it is
// evaluated on.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;

public class ExpressionParameter {
    private final String expression;
    private final RowDataModel rowDataModel;

    public ExpressionParameter(String expression, RowDataModel rowDataModel) {
        this.expression = expression;
        this.rowDataModel = rowDataModel;
    }

    public String getExpression() {
        return expression;
    }

    public RowDataModel getRowDataModel() {
        return rowDataModel;
    }

    public void setActiveRow(DynamicObject row) {
        rowDataModel.setActiveRow(row);
    }
}
