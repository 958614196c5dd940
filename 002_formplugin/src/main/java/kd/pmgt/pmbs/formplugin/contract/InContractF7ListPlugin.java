/*
 * Narrows a contract picker list to incoming contracts by adding a paydirection equals IN filter
 * to the custom filters after the base class's setFilter runs.
 */
package kd.pmgt.pmbs.formplugin.contract;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

public class InContractF7ListPlugin extends AbstractPmbsListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.getCustomQFilters().add(new QFilter("paydirection", "=", PayDirectionEnum.IN.getValue()));
    }
}
