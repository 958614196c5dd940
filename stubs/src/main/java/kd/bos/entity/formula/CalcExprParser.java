// Stand-in for the platform's class kd.bos.entity.formula.CalcExprParser: evaluates an expression on a row.
// The language: literals ('text', "text", numbers, true, false, null), field paths of the active row (a.b.c; a
// reference compares by its id), ( ), + - * /, = == != <> > >= < <=, "in (a, b)", "not in (...)", and/&&, or/||,
// not/!. A comparison with null on one side only is false except for != and <>.
package kd.bos.entity.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Query;

public class CalcExprParser {
    private final List<String> tokens;
    private final DynamicObject row;
    private int pos;

    private CalcExprParser(String expr, DynamicObject row) {
        this.tokens = tokenize(expr == null ? "" : expr);
        this.row = row;
    }

    public static Object getExpressionValue(ExpressionParameter parameter) {
        CalcExprParser p = new CalcExprParser(parameter.getExpression(), parameter.getRowDataModel().getActiveRow());
        if (p.tokens.isEmpty()) {
            return null;
        }
        Object v = p.or();
        if (p.pos < p.tokens.size()) {
            throw new IllegalArgumentException("unexpected '" + p.tokens.get(p.pos) + "' in " + parameter.getExpression());
        }
        return v;
    }

    private static List<String> tokenize(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                int j = s.indexOf(c, i + 1);
                if (j < 0) {
                    j = s.length();
                }
                out.add("\u0000" + s.substring(i + 1, j));
                i = j + 1;
            } else if (Character.isDigit(c)) {
                int j = i;
                while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
            } else if (Character.isLetter(c) || c == '_') {
                int j = i;
                while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.')) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
            } else {
                String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
                if ("==".equals(two) || "!=".equals(two) || "<>".equals(two) || ">=".equals(two) || "<=".equals(two)
                        || "&&".equals(two) || "||".equals(two)) {
                    out.add(two);
                    i += 2;
                } else {
                    out.add(String.valueOf(c));
                    i++;
                }
            }
        }
        return out;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private boolean accept(String... options) {
        String t = peek();
        if (t == null) {
            return false;
        }
        for (String o : options) {
            if (o.equalsIgnoreCase(t)) {
                pos++;
                return true;
            }
        }
        return false;
    }

    private Object or() {
        Object left = and();
        while (accept("or", "||")) {
            Object right = and();
            left = truth(left) || truth(right);
        }
        return left;
    }

    private Object and() {
        Object left = not();
        while (accept("and", "&&")) {
            Object right = not();
            left = truth(left) && truth(right);
        }
        return left;
    }

    private Object not() {
        if (accept("not", "!")) {
            return !truth(not());
        }
        return comparison();
    }

    private Object comparison() {
        Object left = sum();
        String t = peek();
        if (t == null) {
            return left;
        }
        if ("not".equalsIgnoreCase(t) && pos + 1 < tokens.size() && "in".equalsIgnoreCase(tokens.get(pos + 1))) {
            pos += 2;
            return !Query.compareTo(left, list(), "in");
        }
        if (accept("in")) {
            return Query.compareTo(left, list(), "in");
        }
        String op;
        if (accept("=", "==")) {
            op = "=";
        } else if (accept("!=", "<>")) {
            op = "!=";
        } else if (accept(">=", "<=", ">", "<")) {
            op = tokens.get(pos - 1);
        } else {
            return left;
        }
        Object right = sum();
        if ((left == null) != (right == null) && !"!=".equals(op)) {
            return "=".equals(op) && Query.same(left, right);
        }
        return Query.compareTo(left, right, op);
    }

    private List<Object> list() {
        List<Object> values = new ArrayList<>();
        expect("(");
        if (!accept(")")) {
            do {
                values.add(sum());
            } while (accept(","));
            expect(")");
        }
        return values;
    }

    private Object sum() {
        Object left = product();
        while (true) {
            if (accept("+")) {
                Object right = product();
                left = number(left) != null && number(right) != null ? number(left).add(number(right))
                        : String.valueOf(left) + right;
            } else if (accept("-")) {
                left = num(left).subtract(num(product()));
            } else {
                return left;
            }
        }
    }

    private Object product() {
        Object left = unary();
        while (true) {
            if (accept("*")) {
                left = num(left).multiply(num(unary()));
            } else if (accept("/")) {
                BigDecimal d = num(unary());
                left = d.signum() == 0 ? BigDecimal.ZERO : num(left).divide(d, 10, RoundingMode.HALF_UP);
            } else {
                return left;
            }
        }
    }

    private Object unary() {
        if (accept("-")) {
            return num(unary()).negate();
        }
        return primary();
    }

    private Object primary() {
        String t = peek();
        if (t == null) {
            throw new IllegalArgumentException("expression ends too early");
        }
        pos++;
        if ("(".equals(t)) {
            Object v = or();
            expect(")");
            return v;
        }
        if (t.startsWith("\u0000")) {
            return t.substring(1);
        }
        if (Character.isDigit(t.charAt(0))) {
            return new BigDecimal(t);
        }
        if ("true".equalsIgnoreCase(t)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(t)) {
            return Boolean.FALSE;
        }
        if ("null".equalsIgnoreCase(t)) {
            return null;
        }
        return field(t);
    }

    private Object field(String path) {
        if (row == null) {
            return null;
        }
        Object v;
        if (path.toLowerCase().endsWith(".id")) {
            Object ref = row.get(path.substring(0, path.length() - 3));
            v = ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        } else {
            v = row.get(path);
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private void expect(String s) {
        if (!accept(s)) {
            throw new IllegalArgumentException("expected '" + s + "' at " + peek());
        }
    }

    private static boolean truth(Object v) {
        return DynamicObject.toBoolean(v);
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return null;
    }

    private static BigDecimal num(Object v) {
        return DynamicObject.toBigDecimal(v);
    }
}
