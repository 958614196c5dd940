/*
 * Adds no members to AbstractPmgtListPlugin; BudgetStagedListPlugin extends it and inherits its
 * behaviour.
 */
package kd.pmgt.pmbs.formplugin;

import kd.pmgt.pmbs.formplugin.base.AbstractPmgtListPlugin;

public class AbstractPmbsListPlugin extends AbstractPmgtListPlugin {
}
