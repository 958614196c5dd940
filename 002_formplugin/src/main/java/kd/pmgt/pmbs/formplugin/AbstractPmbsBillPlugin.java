/*
 * Adds no members to AbstractPmgtBillPlugin, so subclasses inherit its behaviour unchanged.
 */
package kd.pmgt.pmbs.formplugin;

import kd.pmgt.pmbs.formplugin.base.AbstractPmgtBillPlugin;

public class AbstractPmbsBillPlugin extends AbstractPmgtBillPlugin {
}
