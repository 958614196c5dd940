// Stand-in for the platform's class kd.bos.entity.AppInfo: a business application (its number, name and cloud id).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {
    private final String id;
    private final String number;
    private final LocaleString name;
    private final String cloudId;

    public AppInfo(String id, String number, LocaleString name, String cloudId) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.cloudId = cloudId;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public LocaleString getName() {
        return name;
    }

    public String getCloudId() {
        return cloudId;
    }
}
