// Stand-in for the platform's class kd.bos.dataentity.entity.LocaleString: one text kept per language, the current one first.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocaleString implements ILocaleString {
    private final Map<String, String> values = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        values.put(lang, value);
    }

    @Override
    public String getLocaleValue() {
        // This stub treats zh_CN as the current language, where the platform uses the user's
        // language; without zh_CN it returns the first non-null value of any language.
        String v = values.get("zh_CN");
        return v != null ? v : values.values().stream().filter(java.util.Objects::nonNull).findFirst().orElse(null);
    }

    public void setLocaleValue(String value) {
        values.put("zh_CN", value);
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return getLocaleValue();
    }

    @Override
    public String getLocaleValue_en() {
        String v = values.get("en_US");
        return v != null ? v : getLocaleValue();
    }

    @Override
    public String getLocaleValue_zh_TW() {
        String v = values.get("zh_TW");
        return v != null ? v : getLocaleValue();
    }

    public String get(String lang) {
        return values.get(lang);
    }

    public void put(String lang, String value) {
        values.put(lang, value);
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
