/*
 * Adds no handlers, so the contract type list runs only the base list plugin's logic.
 */
package kd.pmgt.pmbs.formplugin.contract;

import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

public class ContractTypeListPlugin extends AbstractPmbsListPlugin {


}
