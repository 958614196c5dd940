// Stand-in for the platform's class kd.bos.entity.filter.FilterBuilder: turns a filter condition into a QFilter.
// Rows are joined by their logic, "and" binding tighter than "or", with the rows' brackets grouping.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    /**
     * This stub only keeps the entity type for getEntityType and builds each QFilter from the
     * row's field name as written, unlike the platform's FilterBuilder, which uses the entity
     * type's field metadata to build the filter.
     */
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private QFilter qFilter;
    private List<Object> tokens;
    private int pos;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void buildFilter() {
        tokens = new ArrayList<>();
        List<SimpleFilterRow> rows = condition == null ? new ArrayList<>() : condition.getFilterRow();
        for (int i = 0; i < rows.size(); i++) {
            SimpleFilterRow row = rows.get(i);
            addBrackets(row.getLeftBracket(), '(');
            tokens.add(row);
            addBrackets(row.getRightBracket(), ')');
            if (i < rows.size() - 1) {
                String logic = row.getLogic() == null ? "0" : row.getLogic().trim().toLowerCase();
                tokens.add("1".equals(logic) || "or".equals(logic) ? "OR" : "AND");
            }
        }
        pos = 0;
        qFilter = tokens.isEmpty() ? null : orExpr();
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    private void addBrackets(String brackets, char c) {
        if (brackets == null) {
            return;
        }
        for (char ch : brackets.toCharArray()) {
            if (ch == c) {
                tokens.add(String.valueOf(c));
            }
        }
    }

    private QFilter orExpr() {
        QFilter left = andExpr();
        while (pos < tokens.size() && "OR".equals(tokens.get(pos))) {
            pos++;
            left = left.or(andExpr());
        }
        return left;
    }

    private QFilter andExpr() {
        QFilter left = factor();
        while (pos < tokens.size() && "AND".equals(tokens.get(pos))) {
            pos++;
            left = left.and(factor());
        }
        return left;
    }

    private QFilter factor() {
        Object t = tokens.get(pos++);
        if ("(".equals(t)) {
            QFilter inner = orExpr();
            if (pos < tokens.size() && ")".equals(tokens.get(pos))) {
                pos++;
            }
            // wrap so that later and/or apply to the whole group
            QFilter group = new QFilter("1", "=", 1);
            return group.and(inner);
        }
        if (t instanceof SimpleFilterRow) {
            return toQFilter((SimpleFilterRow) t);
        }
        throw new IllegalStateException("bad filter condition near " + t);
    }

    private static QFilter toQFilter(SimpleFilterRow row) {
        CompareTypeEnum type = CompareTypeEnum.of(row.getCompareType());
        String op = type == null ? row.getCompareType() : type.getId();
        List<Object> values = new ArrayList<>();
        for (FilterValue v : row.getValue()) {
            values.add(v.getValue());
        }
        Object value;
        if (type == CompareTypeEnum.IN || type == CompareTypeEnum.NOTIN) {
            value = values;
        } else if (type == CompareTypeEnum.LIKE) {
            value = "%" + (values.isEmpty() ? "" : values.get(0)) + "%";
        } else {
            value = values.isEmpty() ? null : values.get(0);
        }
        return new QFilter(row.getFieldName(), op, value);
    }
}
