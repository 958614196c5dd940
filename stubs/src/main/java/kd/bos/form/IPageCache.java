// Stand-in for the platform's interface kd.bos.form.IPageCache: text values kept by key for one page (view).
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
