/*
 * Base form plugin that only exposes a fixed org view type "15" for subclasses to override.
 */
package kd.pmgt.pmbs.formplugin.base;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 表单插件基类
 */
public class AbstractPmgtFormPlugin extends AbstractFormPlugin {
	public String getOrgViewType() {
		return "15";
	}
}
