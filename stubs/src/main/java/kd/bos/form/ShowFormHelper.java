// Stand-in for the platform's class kd.bos.form.ShowFormHelper: ready-made show parameters.
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /**
     * A picker list of an entity (lookup list, opened modal): the form bos_listf7, or the entity's own picker form when
     * its declaration (entities/<id>.json) names one under "f7ListForm".
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter p = new ListShowParameter();
        JSONObject decl = EntityMetadataCache.declaration(formId);
        p.setFormId(decl != null && decl.getString("f7ListForm") != null ? decl.getString("f7ListForm") : "bos_listf7");
        p.setBillFormId(formId);
        p.setMultiSelect(isMultiSelect);
        p.setLookUp(true);
        p.getOpenStyle().setShowType(ShowType.Modal);
        return p;
    }
}
