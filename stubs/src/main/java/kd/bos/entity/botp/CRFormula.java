// Stand-in for the platform's class kd.bos.entity.botp.CRFormula: a formula of a conversion rule (the expression, its
// translation for display and a description). A bean, so that it goes through JSON and back.
package kd.bos.entity.botp;

import java.io.Serializable;

public class CRFormula implements Serializable {
    private static final long serialVersionUID = 1L;
    private String expression;
    private String exprTran;
    private String exprDesc;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExprTran() {
        return exprTran;
    }

    public void setExprTran(String exprTran) {
        this.exprTran = exprTran;
    }

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }
}
