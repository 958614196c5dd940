// Stand-in for the platform's class kd.bos.servicehelper.inte.InteServiceHelper: a user's language, the lang field of the
// stored bos_user, else the language of the request context.
package kd.bos.servicehelper.inte;

import kd.bos.context.RequestContext;
import kd.bos.inte.api.EnabledLang;
import kd.bos.standin.PlatformData;

public class InteServiceHelper {
    public static EnabledLang getUserLang(long userId) {
        String lang = PlatformData.text(PlatformData.row("bos_user", userId), "lang");
        return new EnabledLang(lang.isEmpty() ? RequestContext.get().getLang().name() : lang);
    }
}
