// Stand-in for the platform's class kd.bos.cache.TempFileCache: keeps a stream as a temporary file and gives its URL
// (relative to the context path). The files are kept in memory (kd.bos.standin.PlatformFiles).
package kd.bos.cache;

import java.io.InputStream;

import kd.bos.exception.KDBizException;
import kd.bos.standin.PlatformFiles;

public class TempFileCache {
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        return PlatformFiles.putTemp(name, PlatformFiles.read(in));
    }

    /** The content of a temporary file by its URL; a KDBizException when there is none. */
    public InputStream getInputStream(String url) {
        byte[] bytes = url == null ? null : PlatformFiles.get(url);
        if (bytes == null) {
            throw new KDBizException("temporary file not found: " + url);
        }
        return PlatformFiles.stream(bytes);
    }
}
