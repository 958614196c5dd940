/*
 * Before a tree list binds its data, hides the isshowdisabled control when the list was opened
 * from the form pmbs_supervisepropcond. When the list is opened from any other parent form, it is
 * left as it is.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class BaseDataF7EnableListPlugin extends AbstractTreeListPlugin {

    private static final String IS_SHOW_DISABLED = "isshowdisabled";

    @Override
    public void beforeBindData(EventObject args){
        super.beforeBindData(args);
        String parentFormId = getView().getFormShowParameter().getParentFormId();
        if (StringUtils.equals("pmbs_supervisepropcond", parentFormId)) {
            getView().setVisible(false, IS_SHOW_DISABLED);
        }
    }

}
