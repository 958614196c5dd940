/*
 * Keeps the chosen group across a "new" operation and makes assistgroup mandatory only for one
 * field type. Before "new" runs, beforeDoOperation copies the group id into the page cache.
 * afterDoOperation then reads it back, deletes the cache entry, writes it to the model and
 * refreshes the group control, so both hooks must run on the same page in that order. A change to
 * fieldtype clears assistgroup and sets its must-input flag from the new type.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.pmgt.pmbs.common.enums.FieldTypeEnum;

public class DepotFieldEditPlugin extends AbstractPmbsBillPlugin {

	public static final String OPERATE_SAVE = "save";
	public static final String OPERATE_CLOSE = "close";

	public static final String BTN_SAVE = "btnsave";
	public static final String BTN_SAVEANDNEW = "btnsaveandnew";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// The operation key picks the branch; only "new" does any work, and every other key falls
		// to the empty default.
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		switch (operateKey) {
			case "new":
				// The group id is cached before "new" resets the form, so afterDoOperation can put
				// it back. If no group is set, nothing is cached.
				DynamicObject group = (DynamicObject)getModel().getValue("group");
				if (group != null) {
					getPageCache().put("group", group.getString("id"));
				}
				break;	
			default:
				break;
		} 
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		// restore the group cached before the "new" operation
		if("new".equals(operateKey)) {
			String groupId = getPageCache().get("group");
			// The entry is deleted straight after reading, so a later "new" with no group selected
			// cannot bring back this stale id.
			getPageCache().remove("group");
			getModel().setValue("group",groupId);
			getView().updateView("group");
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String name = e.getProperty().getName();
        if ("fieldtype".equals(name)) {
        	// Clearing comes first, so a value picked under the old field type never stays once
        	// the type changes, even when the new type also needs it.
        	getModel().setValue("assistgroup", null);
        	// Only the assist-data value of FieldTypeEnum makes assistgroup mandatory; any other
        	// value, including an empty fieldtype, makes it optional.
        	if (FieldTypeEnum.ASSISTDATATYPE.getValue().equals(getModel().getValue("fieldtype"))) {
        		BasedataEdit assistGroup =getView().getControl("assistgroup");
            	assistGroup.setMustInput(true);
        	} else {
        		BasedataEdit assistGroup =getView().getControl("assistgroup");
        		assistGroup.setMustInput(false);
        	}
        }
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}
	
}
