/*
 * A bill plugin whose two overrides only call the parent class, so all its behaviour comes from
 * AbstractPmbsBillPlugin; the public constants hold operation and button keys.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;

public class FieldKindEditPlugin extends AbstractPmbsBillPlugin {

	public static final String OPERATE_SAVE = "save";
	public static final String OPERATE_CLOSE = "close";

	public static final String BTN_SAVE = "btnsave";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
	}

}
