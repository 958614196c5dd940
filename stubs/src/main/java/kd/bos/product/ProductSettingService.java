// Stand-in for the platform's class kd.bos.product.ProductSettingService: the fields the product settings hide on a form,
// read from the stand-in's store (entity bos_formdisvisitfield: formid, fieldkey).
package kd.bos.product;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class ProductSettingService {
    public List<String> getFormDisVisitField(String formId) {
        List<String> fields = new ArrayList<>();
        for (DynamicObject row : Store.get().rows("bos_formdisvisitfield")) {
            Object form = row.getValues().get("formid");
            Object field = row.getValues().get("fieldkey");
            if (form != null && field != null && form.toString().equalsIgnoreCase(formId)) {
                fields.add(field.toString());
            }
        }
        return fields;
    }
}
