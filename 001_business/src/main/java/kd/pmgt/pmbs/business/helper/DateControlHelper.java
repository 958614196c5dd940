package kd.pmgt.pmbs.business.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class DateControlHelper {

	/**
	 * 过程描述：
	 * 修改日期控件的掩码
	 *
	 * @param view 视图
	 * @param key 控件ID
	 * @param mask 掩码
	 */
	public static void changeDateMask(IFormView view,String key,String mask){
		// 设置掩码
		Map<String, Object> itemMap = new HashMap<String, Object>();
		// The control expects the mask nested under "item", as {"item": {"mask": mask}}.
		Map<String, Object> propertyMap = new HashMap<String, Object>();
		propertyMap.put("mask", mask);
		itemMap.put("item", propertyMap);
		view.updateControlMetadata(key, itemMap);
	}
}
