// Stand-in for the platform's class kd.bos.web.actions.utils.FilePathUtil: normalises a stored file path taken from a
// download URL (drops the URL's trailing parameters, makes it one absolute path without "..").
package kd.bos.web.actions.utils;

public class FilePathUtil {
    public static String dealPath(String path, String kind) {
        if (path == null) {
            return null;
        }
        String p = path.trim();
        int amp = p.indexOf('&');
        if (amp >= 0) {
            p = p.substring(0, amp);
        }
        p = p.replace('\\', '/');
        StringBuilder sb = new StringBuilder();
        for (String seg : p.split("/")) {
            if (seg.isEmpty() || ".".equals(seg) || "..".equals(seg)) {
                continue;
            }
            sb.append('/').append(seg);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }
}
