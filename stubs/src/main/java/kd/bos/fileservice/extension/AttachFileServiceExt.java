// Stand-in for the platform's class kd.bos.fileservice.extension.AttachFileServiceExt: turns an attachment URL into the
// storage path behind it.
package kd.bos.fileservice.extension;

import kd.bos.standin.PlatformFiles;

public class AttachFileServiceExt {
    public String getRealPath(String url) {
        return url == null ? null : PlatformFiles.normalise(url);
    }
}
