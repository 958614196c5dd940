// Stand-in for the platform's class kd.bos.list.LinkQueryPkIdCollection: the ids of the objects a linked list shows
// (the list then shows only those).
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

public class LinkQueryPkIdCollection extends ArrayList<LinkQueryPkId> {
    private static final long serialVersionUID = 1L;

    public List<Object> getIds() {
        List<Object> ids = new ArrayList<>();
        for (LinkQueryPkId p : this) {
            ids.add(p.getId());
        }
        return ids;
    }
}
