// Stand-in for the platform's class kd.bos.entity.AppMetadataCache: applications and their menus, from the stand-in's
// store: bos_devportal_bizapp (number, name, bizcloud) and bos_devportal_appmenu (bizapp: reference or id of the app;
// name; formid: the form the item opens).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.standin.PlatformData;

public class AppMetadataCache {
    private static final String APP = "bos_devportal_bizapp";
    private static final String MENU = "bos_devportal_appmenu";

    /** The application with that number (or id), or null. */
    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = PlatformData.rowBy(APP, "number", appNumber);
        if (app == null && appNumber != null && appNumber.matches("\\d+")) {
            app = PlatformData.row(APP, Long.parseLong(appNumber));
        }
        if (app == null) {
            return null;
        }
        return new AppInfo(String.valueOf(app.getPkValue()), PlatformData.text(app, "number"),
                new LocaleString(PlatformData.text(app, "name")), PlatformData.text(app, "bizcloud"));
    }

    /** The menu items of every application, by application number. */
    public static Map<String, List<AppMenuInfo>> getAllAppMenus() {
        Map<String, List<AppMenuInfo>> menus = new LinkedHashMap<>();
        for (DynamicObject app : PlatformData.rows(APP)) {
            menus.put(PlatformData.text(app, "number"), new ArrayList<>());
        }
        for (DynamicObject item : PlatformData.rows(MENU)) {
            DynamicObject app = PlatformData.row(APP, PlatformData.id(item, "bizapp"));
            if (app == null) {
                continue;
            }
            menus.computeIfAbsent(PlatformData.text(app, "number"), k -> new ArrayList<>()).add(new AppMenuInfo(
                    String.valueOf(item.getPkValue()), PlatformData.text(item, "name"), PlatformData.text(item, "formid")));
        }
        return menus;
    }
}
