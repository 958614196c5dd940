// Stand-in for the platform's interface kd.bos.dataentity.entity.ILocaleString: a text in several languages.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    String getLocaleValue_zh_CN();

    String getLocaleValue_en();

    String getLocaleValue_zh_TW();
}
