/*
 * Adds no members to AbstractPmgtTreeListPlugin, so subclasses inherit its behaviour unchanged.
 */
package kd.pmgt.pmbs.formplugin;

import kd.pmgt.pmbs.formplugin.base.AbstractPmgtTreeListPlugin;

public class AbstractPmbsTreeListPlugin extends AbstractPmgtTreeListPlugin {
}
