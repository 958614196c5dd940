// Stand-in for the platform's class kd.bos.entity.filter.ControlFilter: the values chosen for one field in a list's
// filter container.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class ControlFilter {
    private final List<Object> value = new ArrayList<>();

    public List<Object> getValue() {
        return value;
    }
}
