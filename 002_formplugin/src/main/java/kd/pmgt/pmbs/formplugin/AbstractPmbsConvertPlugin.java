/*
 * Adds no members to AbstractPmgtConvertPlugin, so subclasses inherit its behaviour unchanged.
 */
package kd.pmgt.pmbs.formplugin;

import kd.pmgt.pmbs.formplugin.base.AbstractPmgtConvertPlugin;

public class AbstractPmbsConvertPlugin extends AbstractPmgtConvertPlugin {
}
