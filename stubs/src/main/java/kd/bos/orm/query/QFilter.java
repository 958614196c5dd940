// Stand-in for the platform's class kd.bos.orm.query.QFilter: one condition "property operator value" with the conditions
// and-ed or or-ed onto it. and/or change this filter and return it. The stand-in's query engine evaluates it.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private String cp;
    private Object value;
    private List<QFilterNest> nests = new ArrayList<>();
    private List<QFilterNest> firstNests = new ArrayList<>();

    public QFilter() {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property == null ? null : property.trim();
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("AND", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("OR", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Puts the filter in front of this one: "filter op (this)". */
    public void addFirstNest(QFilter filter, String op) {
        firstNests.add(new QFilterNest(op, filter));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public void setCP(String cp) {
        this.cp = cp;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public List<QFilterNest> getNests() {
        return nests;
    }

    public void setNests(List<QFilterNest> nests) {
        this.nests = nests;
    }

    public List<QFilterNest> getFirstNests() {
        return firstNests;
    }

    public void setFirstNests(List<QFilterNest> firstNests) {
        this.firstNests = firstNests;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (QFilterNest n : firstNests) {
            sb.append('(').append(n.getFilter()).append(") ").append(n.getOp()).append(' ');
        }
        sb.append(property).append(' ').append(cp).append(' ').append(value);
        for (QFilterNest n : nests) {
            sb.append(' ').append(n.getOp()).append(" (").append(n.getFilter()).append(')');
        }
        return sb.toString();
    }

    /** One filter joined to another by AND or OR. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private String op;
        private QFilter filter;

        public QFilterNest() {
        }

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public QFilter getFilter() {
            return filter;
        }

        public void setFilter(QFilter filter) {
            this.filter = filter;
        }
    }
}
