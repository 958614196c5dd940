// Stand-in for the platform's class kd.bos.fileservice.FileService: the attachment file storage, in memory
// (kd.bos.standin.PlatformFiles). preview hands back PDF and spreadsheet files as they are; the stand-in converts no
// other format, so their preview reports ERROR.
package kd.bos.fileservice;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.fileservice.enums.PreviewParams;
import kd.bos.standin.PlatformFiles;

public class FileService {
    public String upload(FileItem item) {
        String path = PlatformFiles.normalise(item.getPath() == null ? item.getFileName() : item.getPath());
        if (item.isCreateNewFileWhenExists() && PlatformFiles.exists(path)) {
            int dot = path.lastIndexOf('.');
            String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
            String ext = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
            int n = 1;
            while (PlatformFiles.exists(base + "(" + n + ")" + ext)) {
                n++;
            }
            path = base + "(" + n + ")" + ext;
        }
        return PlatformFiles.put(path, PlatformFiles.read(item.getInputStream()));
    }

    public InputStream getInputStream(String path) {
        byte[] bytes = PlatformFiles.get(path);
        if (bytes == null) {
            throw new KDBizException("file not found: " + path);
        }
        return PlatformFiles.stream(bytes);
    }

    public Map<String, Object> preview(String fileName, String path, String userAgent) {
        Map<String, Object> result = new HashMap<>();
        byte[] bytes = PlatformFiles.get(path);
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (bytes == null) {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.ERROR.getEnumName());
        } else if (name.endsWith(".pdf")) {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.NOT_NEED_CHANGE.getEnumName());
            result.put(PreviewParams.RESULT.getEnumName(), PlatformFiles.stream(bytes));
        } else if (name.endsWith(".xlsx") || name.endsWith(".xls")) {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.XLSX_SUCCESS.getEnumName());
            result.put(PreviewParams.RESULT.getEnumName(), PlatformFiles.stream(bytes));
        } else {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.ERROR.getEnumName());
        }
        return result;
    }
}
