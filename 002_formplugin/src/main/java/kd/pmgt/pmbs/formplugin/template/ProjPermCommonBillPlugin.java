package kd.pmgt.pmbs.formplugin.template;

import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

/**
 * <h1>【详情页面】项目权限的标准模板插件，子模块继承该插件使用。</h1>
 */
public class ProjPermCommonBillPlugin extends AbstractPmbsBillPlugin {
}
