// Stand-in for the platform's class kd.bos.entity.botp.plugin.args.LoadFuncTypesEventArgs: the functions a formula editor
// offers, which rule-set plug-ins may change.
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.function.FunctionTypes;

public class LoadFuncTypesEventArgs {
    private FunctionTypes funcTypes;

    public LoadFuncTypesEventArgs(FunctionTypes funcTypes) {
        this.funcTypes = funcTypes;
    }

    public FunctionTypes getFuncTypes() {
        return funcTypes;
    }

    public void setFuncTypes(FunctionTypes funcTypes) {
        this.funcTypes = funcTypes;
    }
}
