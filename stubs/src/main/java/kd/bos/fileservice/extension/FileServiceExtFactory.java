// Stand-in for the platform's class kd.bos.fileservice.extension.FileServiceExtFactory: the file service extensions.
package kd.bos.fileservice.extension;

public class FileServiceExtFactory {
    private static final AttachFileServiceExt ATTACH = new AttachFileServiceExt();

    public static AttachFileServiceExt getAttachFileServiceExt() {
        return ATTACH;
    }
}
