package kd.pmgt.pmbs.formplugin.template;

import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * <h1>【列表页面】项目权限模板插件。</h1>
 */
public class ProjectPermListPlugin extends AbstractPmbsListPlugin {

}
