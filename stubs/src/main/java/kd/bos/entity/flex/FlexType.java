// Stand-in for the platform's class kd.bos.entity.flex.FlexType: a flex (auxiliary dimension) type and the table its
// values are kept in.
package kd.bos.entity.flex;

public class FlexType {
    private final int id;
    private final String flexDataTable;

    public FlexType(int id, String flexDataTable) {
        this.id = id;
        this.flexDataTable = flexDataTable;
    }

    public int getId() {
        return id;
    }

    public String getFlexDataTable() {
        return flexDataTable;
    }
}
