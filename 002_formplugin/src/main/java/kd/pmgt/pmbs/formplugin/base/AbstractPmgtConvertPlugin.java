package kd.pmgt.pmbs.formplugin.base;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;

/**
 * 转单插件基类
 */
public class AbstractPmgtConvertPlugin extends AbstractConvertPlugIn {
}
