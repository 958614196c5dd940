// Stand-in for the platform's class kd.bos.entity.botp.plugin.ConvertRuleSetPlugInProxy: creates the enabled plug-ins of a
// rule set and fires their events.
package kd.bos.entity.botp.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.plugin.args.LoadFuncTypesEventArgs;
import kd.bos.standin.PlatformConvert;

public class ConvertRuleSetPlugInProxy {
    private final List<AbstractConvertPlugIn> plugIns = new ArrayList<>();

    public ConvertRuleSetPlugInProxy(List<CRPlugin> plugins) {
        for (CRPlugin p : plugins) {
            if (p != null && p.isEnabled() && p.getClassName() != null) {
                plugIns.add(PlatformConvert.createPlugIn(p.getClassName()));
            }
        }
    }

    public void setContext(MainEntityType srcMainType, MainEntityType tgtMainType) {
        for (AbstractConvertPlugIn p : plugIns) {
            p.setContext(srcMainType, tgtMainType);
        }
    }

    public void fireLoadFuncTypes(LoadFuncTypesEventArgs e) {
        for (AbstractConvertPlugIn p : plugIns) {
            p.loadFuncTypes(e);
        }
    }
}
