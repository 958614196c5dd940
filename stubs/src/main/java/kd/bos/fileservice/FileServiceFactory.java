// Stand-in for the platform's class kd.bos.fileservice.FileServiceFactory: the file services.
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService ATTACHMENT = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }
}
