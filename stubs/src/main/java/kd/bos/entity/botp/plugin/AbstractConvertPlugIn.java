// Stand-in for the platform's class kd.bos.entity.botp.plugin.AbstractConvertPlugIn: base of convert plug-ins. The
// conversion sets the source and target types, then calls afterConvert with the targets it made; a rule-set plug-in may
// also change the functions of the formula editor (loadFuncTypes).
package kd.bos.entity.botp.plugin;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.LoadFuncTypesEventArgs;

public abstract class AbstractConvertPlugIn {
    private MainEntityType srcMainType;
    private MainEntityType tgtMainType;

    public void setContext(MainEntityType srcMainType, MainEntityType tgtMainType) {
        this.srcMainType = srcMainType;
        this.tgtMainType = tgtMainType;
    }

    public MainEntityType getSrcMainType() {
        return srcMainType;
    }

    public MainEntityType getTgtMainType() {
        return tgtMainType;
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }

    public void loadFuncTypes(LoadFuncTypesEventArgs e) {
    }
}
