/*
 * Adds no members to AbstractPmgtFormPlugin; BudgetStagedEditPlugin and DataUpdateFormPlugin
 * extend it.
 */
package kd.pmgt.pmbs.formplugin;

import kd.pmgt.pmbs.formplugin.base.AbstractPmgtFormPlugin;

public class AbstractPmbsFormPlugin extends AbstractPmgtFormPlugin {

}
