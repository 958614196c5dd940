package kd.pmgt.pmbs.formplugin;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.form.control.Control;

public class DynamicFormCallbackPlugin extends AbstractPmbsFormPlugin {
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { "btnok" }); 
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control source = (Control) evt.getSource(); // 获取触发事件的控件
		// budgettype is read before the key check; an empty budgettype yields null.
		String budgetType = Objects.toString(this.getModel().getValue("budgettype"), null);

		if("btnok".equals(source.getKey())){
			// 返回指定的类型
			getView().returnDataToParent(budgetType);
			// 关闭弹框
			getView().close();
		}
	}

}
