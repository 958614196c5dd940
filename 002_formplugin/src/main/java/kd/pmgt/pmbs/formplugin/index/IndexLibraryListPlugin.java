package kd.pmgt.pmbs.formplugin.index;

import kd.pmgt.pmbs.formplugin.AbstractPmbsTreeListPlugin;

/**
 * 指标库 列表插件
 *
 */
public class IndexLibraryListPlugin extends AbstractPmbsTreeListPlugin {

}
