// Stand-in for the platform's enum kd.bos.lang.Lang: the languages.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW
}
