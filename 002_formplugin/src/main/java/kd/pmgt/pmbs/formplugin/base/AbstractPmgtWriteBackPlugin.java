package kd.pmgt.pmbs.formplugin.base;

import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;

/**
 * 回写插件基类
 */
public class AbstractPmgtWriteBackPlugin extends AbstractWriteBackPlugIn {
}
