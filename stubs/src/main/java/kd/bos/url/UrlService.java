// Stand-in for the platform's class kd.bos.url.UrlService: the full download URL of a stored attachment path.
package kd.bos.url;

import kd.bos.standin.PlatformFiles;

public class UrlService {
    public static String getAttachmentFullUrl(String path) {
        return path == null ? null : PlatformFiles.downloadUrl(path);
    }
}
