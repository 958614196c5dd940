/*
 * Declares a list plugin that adds nothing to AbstractPmbsListPlugin.
 */
package kd.pmgt.pmbs.formplugin.permission;

import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

public class ProjectSysParamPermListPlugin extends AbstractPmbsListPlugin{
}
