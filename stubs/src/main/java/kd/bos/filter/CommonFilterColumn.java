// Stand-in for the platform's class kd.bos.filter.CommonFilterColumn: a common filter column of a list (a combo of
// values, or a reference), with its filter field.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private List<ComboItem> comboItems = new ArrayList<>();
    private boolean multi;
    private boolean mustInput;
    private String type;
    private String refEntityId;

    public CommonFilterColumn() {
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems != null ? comboItems : new ArrayList<>();
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRefEntityId(String refEntityId) {
        this.refEntityId = refEntityId;
    }

    public FilterField getFilterField() {
        return new FilterField(getFieldName(), refEntityId);
    }
}
