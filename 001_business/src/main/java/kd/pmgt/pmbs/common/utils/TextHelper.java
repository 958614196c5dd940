/*
 * Splits invoice text such as bank name plus account, or address plus phone, into the leading text
 * and the trailing number. Every public method runs split with one of two anchored patterns, where
 * group 1 is the lazily matched leading text and group 2 the trailing number, so the number takes
 * as much of the end as its pattern allows.
 */
package kd.pmgt.pmbs.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发票文本拆分：“开户行 账号”、“地址 电话”
 */
public class TextHelper {

    /**
     * 文本末尾的账号：数字开头和结尾，中间可有空格或横线
     */
    private static final Pattern BANK_ACCOUNT = Pattern.compile("^(.*?)\\s*(\\d[\\d\\s-]*\\d|\\d)\\s*$", Pattern.DOTALL);

    /**
     * 文本末尾的电话：数字、横线、括号、加号组成，至少含 5 位
     */
    private static final Pattern PHONE = Pattern.compile("^(.*?)\\s*([+(]?\\d[\\d()\\s-]{3,}\\d)\\s*$", Pattern.DOTALL);

    /**
     * 开户行名称：去掉末尾账号后的文本
     */
    public static String getBankName(String bankAndAccount) {
        return split(BANK_ACCOUNT, bankAndAccount, 1);
    }

    /**
     * 银行账号：文本末尾的数字串（去掉其中的空格）
     */
    public static String getBankNum(String bankAndAccount) {
        // Spaces inside the account are removed but hyphens stay; "Bank A 6222 0200-01" gives
        // "62220200-01". Digits ending the name join the account too: "Branch 3 6222" gives name
        // "Branch" and account "36222".
        String account = split(BANK_ACCOUNT, bankAndAccount, 2);
        return account == null ? null : account.replaceAll("\\s", "");
    }

    /**
     * 电话：文本末尾的电话号码
     */
    public static String getPhoneNum(String addressAndPhone) {
        // The number needs at least five characters from its first digit to its last: "12-34"
        // matches, "1234" does not and leaves the whole text as the address.
        return split(PHONE, addressAndPhone, 2);
    }

    /**
     * 地址：去掉末尾电话后的文本
     */
    public static String getAddress(String addressAndPhone) {
        return split(PHONE, addressAndPhone, 1);
    }

    /**
     * 空文本返回原值；没有匹配到末尾号码时，整段文本是名称（地址），号码为空串
     */
    private static String split(Pattern pattern, String text, int group) {
        // Null stays null for both parts, unlike an unmatched text, which gives the trimmed text
        // and an empty number.
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        Matcher matcher = pattern.matcher(trimmed);
        // matches() requires the whole trimmed text to fit the pattern, so any text without a
        // qualifying trailing number lands here.
        if (!matcher.matches()) {
            return group == 1 ? trimmed : "";
        }
        return matcher.group(group).trim();
    }
}
