/*
 * Declares a bill plugin that adds nothing to AbstractPmbsBillPlugin.
 */
package kd.pmgt.pmbs.formplugin.permission;

import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

public class ProjectSysParamPermEditPlugin extends AbstractPmbsBillPlugin {
}
