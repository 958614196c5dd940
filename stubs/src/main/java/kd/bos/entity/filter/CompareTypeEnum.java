// Stand-in for the platform's enum kd.bos.entity.filter.CompareTypeEnum: the comparisons of a filter row. In the
// stand-in a compare type's id is its QFilter operator.
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    EQUAL("="), NOTEQUAL("!="), IN("in"), NOTIN("not in"), GREATER(">"), GREATEROREQUAL(">="), LESS("<"),
    LESSOREQUAL("<="), LIKE("like"), ISNULL("is null"), ISNOTNULL("is not null");

    private final String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name();
    }

    /** The compare type of an id or a name, or null. */
    public static CompareTypeEnum of(String idOrName) {
        for (CompareTypeEnum c : values()) {
            if (c.id.equalsIgnoreCase(idOrName) || c.name().equalsIgnoreCase(idOrName)) {
                return c;
            }
        }
        return null;
    }
}
