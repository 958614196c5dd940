// Stand-in for the platform's class kd.bos.entity.LinkSetElement: the conversion settings of an entity (the rule-set
// plug-ins of its conversion rules).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRPlugin;

public class LinkSetElement {
    private final String entityNumber;
    private final List<CRPlugin> convRulePlugIns = new ArrayList<>();

    public LinkSetElement(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<CRPlugin> getConvRulePlugIns() {
        return convRulePlugIns;
    }
}
