// Stand-in for the platform's class kd.bos.list.LinkQueryPkId: the id of one object a linked list shows.
package kd.bos.list;

public class LinkQueryPkId {
    private final Object id;

    public LinkQueryPkId(Object id) {
        this.id = id;
    }

    public Object getId() {
        return id;
    }
}
