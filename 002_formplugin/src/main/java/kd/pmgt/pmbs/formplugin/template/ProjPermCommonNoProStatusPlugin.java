package kd.pmgt.pmbs.formplugin.template;

import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * <h1>【列表页面】</h1>
 */
public class ProjPermCommonNoProStatusPlugin extends AbstractPmbsListPlugin {





}
