// Stand-in for the platform's class kd.bos.dataentity.resource.ResManager: localized texts; the stand-in has one language,
// so it returns the given text, filled with the arguments.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0 || text == null) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (java.util.IllegalFormatException e) {
            return text;
        }
    }

    public static String loadKDStringExt(String text, String resourceId, String project, Object... args) {
        return loadKDString(text, resourceId, project, args);
    }
}
