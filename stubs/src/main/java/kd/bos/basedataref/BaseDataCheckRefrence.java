// Stand-in for the platform's class kd.bos.basedataref.BaseDataCheckRefrence: a reference check with its settings (the
// only entities to look in, when any; the entities to leave out; whether draft bills count). It searches the stand-in's
// store (see kd.bos.standin.PlatformRefs).
package kd.bos.basedataref;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.BasedataEntityType;
import kd.bos.standin.PlatformRefs;

public class BaseDataCheckRefrence {
    private final Set<String> checkRefEntityIds = new LinkedHashSet<>();
    private final Set<String> ignoreRefEntityIds = new LinkedHashSet<>();
    private boolean draftValidReference;

    public Set<String> getCheckRefEntityIds() {
        return checkRefEntityIds;
    }

    public Set<String> getIgnoreRefEntityIds() {
        return ignoreRefEntityIds;
    }

    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }

    public boolean isDraftValidReference() {
        return draftValidReference;
    }

    public List<BaseDataRefenceKey> getAllRefs(BasedataEntityType type, Object pk) {
        return PlatformRefs.refs(type.getName(), pk, checkRefEntityIds, ignoreRefEntityIds, draftValidReference, false);
    }
}
