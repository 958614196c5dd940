/*
 * Adds no members to AbstractPmgtWriteBackPlugin, so subclasses inherit its behaviour unchanged.
 */
package kd.pmgt.pmbs.formplugin;

import kd.pmgt.pmbs.formplugin.base.AbstractPmgtWriteBackPlugin;

public class AbstractPmbsWriteBackPlugin extends AbstractPmgtWriteBackPlugin {
}
