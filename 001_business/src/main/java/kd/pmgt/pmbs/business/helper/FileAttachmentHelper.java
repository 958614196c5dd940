/*
 * Moves attachment records between bills and prepares attachment files for other uses. Copying
 * starts from AttachmentServiceHelper.getAttachments. In one path the maps go to
 * copyFileToBillByPk, which matches them by uid against the target bill's bos_attachment rows,
 * updates the matches and inserts the rest. In the overload that takes a view, each map's url is
 * turned into a storage path and the list is passed to AttachmentServiceHelper.upload. The URL
 * helpers cut the storage path out of download URLs, and setAttachmentUrl republishes files as
 * full URLs through the shared temp-file cache; setFileInAttachmentPanel saves single numbered
 * records, and wordToPdf and uploadFile wrap the file service's preview and upload.
 */
package kd.pmgt.pmbs.business.helper;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.enums.PreviewParams;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.web.actions.utils.FilePathUtil;

public class FileAttachmentHelper{
    private static final Log LOG = LogFactory.getLog(FileAttachmentHelper.class);
    /**
     * Shared attachment file service used by saveAsTempFile to read stored files; wordToPdf and
     * uploadFile ask the factory for their own instance instead.
     */
    private static final FileService fileService = FileServiceFactory.getAttachmentFileService();
    /**
     * Shared temp-file cache that saveAsTempFile writes into; the URLs it hands out are relative
     * and are prefixed with the client context path later.
     */
    private static final TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
    /**
     * Property and column keys of the bos_attachment entity, used both in query filters and when
     * setting fields on its DynamicObjects.
     */
    private static final String ID = "ID";
    private static final String FNUMBER = "FNUMBER";
    private static final String FATTACHMENTNAME = "FAttachmentName";
    private static final String FINTERID = "FInterID";
    private static final String BOS_ATTACHMENT = "bos_attachment";
    private static final String FMODIFYTIME = "FModifyTime";
    private static final String FCREATETIME = "fcreatetime";
    private static final String FALIASFILENAME = "FaliasFileName";
    private static final String FEXTNAME = "FExtName";
    private static final String FATTACHMENTSIZE = "FATTACHMENTSIZE";
    private static final String FCREATEMEN = "FCREATEMEN";
    private static final String FATTACHMENTPANEL = "fattachmentpanel";
    private static final String FDESCRIPTION = "fdescription";
    private static final String FFILEID = "FFileId";
    private static final String FBILLTYPE = "FBillType";

    private static final Log logger = LogFactory.getLog(FileAttachmentHelper.class);

    /**
     * 从A单据拷贝附件到B单据
     * @param sourceBillFormId 源单据标识
     * @param sourceBillId 源单据ID
     * @param sourceAttachKey 源单据附件面板标识
     * @param destinationBillFormId 目标单据标识
     * @param destinationBillId 目标单据ID
     * @param destinationAttachKey 目标单据附件面板标识
     */
    public static void copyFileFromAToB(String sourceBillFormId,Object sourceBillId,String sourceAttachKey,String destinationBillFormId, Object destinationBillId,String destinationAttachKey){

        LOG.info("源单据标识：{}", sourceBillFormId);
        LOG.info("源单据ID：{}", sourceBillId);
        LOG.info("源单据附件面板标识：{}", sourceAttachKey);


        List<Map<String, Object>> sourceFileList = AttachmentServiceHelper.getAttachments(sourceBillFormId, sourceBillId, sourceAttachKey);

        // Only bos_attachment rows are written here, with FFileId taken from each source URL, so
        // the target records point at the same stored paths as the source.
        copyFileToBillByPk(destinationBillFormId, destinationBillId, destinationAttachKey, sourceFileList);

    }


    /**
     * Unlike the overload above, this one writes no bos_attachment rows itself and leaves record
     * creation to AttachmentServiceHelper.upload.
     */
    public static void copyFileFromAToB(String sourceBillFormId, Object sourceBillId, String sourceAttachKey, String destinationBillFormId, Object destinationBillId, String destinationAttachKey, IFormView destinationView) {
        // 获取单据附件
        List<Map<String, Object>> attachmentData = AttachmentServiceHelper.getAttachments(sourceBillFormId, sourceBillId, sourceAttachKey);
        // 将附件临时路径转换为真实路径
        attachmentData.forEach(attach->{
           try {
               attach.put("lastModified", null);
               // 解码
               attach.put("url", getPathFromDownloadUrl(URLDecoder.decode(String.valueOf(attach.get("url")),"UTF-8")));
           } catch (IOException e) {
               // A failing entry is only logged: its url stays as it was, its lastModified is
               // already null, and the loop still converts the remaining attachments.
               logger.error(e);
           }
        });
        AttachmentServiceHelper.upload(destinationBillFormId, destinationBillId, destinationAttachKey, attachmentData);
    }

    /**
     * 拷贝附件到目标单据
     * 本方法贴附件信息和fbos_attachment的dyn一一对应，如果之前有此信息则修改；没有则新增
     * @param destinationBillFormId 目标单据标识
     * @param destinationBillId 目标单据ID（业务ID）
     * @param destinationAttachKey 目标单据附件面板标识
     * @param attachments 附件集合
     */
    public static void copyFileToBillByPk(String destinationBillFormId, Object destinationBillId, String destinationAttachKey, List<Map<String, Object>> attachments){

        LOG.info("目标单据标识：{}", destinationBillFormId);
        LOG.info("目标单据ID：{}", destinationBillId);
        LOG.info("目标单据附件面板标识：{}", destinationAttachKey);
        LOG.info("附件：{}", attachments);
        // One ORM instance serves the duplicate lookup, the update, id generation and the insert
        // below.
        ORM orm = ORM.create();
        Set<String> uidSet = Sets.newHashSetWithExpectedSize(attachments.size()); // 附件的fnumber
        Map<String,Map<String,Object>> attachMap = Maps.newHashMapWithExpectedSize(attachments.size());
        // Each map must carry a non-null "uid", which becomes the bos_attachment number; if two
        // maps share a uid, attachMap keeps the later one for the update branch.
        for(Map<String, Object> attach : attachments){
            String uid = attach.get("uid").toString();
            uidSet.add(uid);
            attachMap.put(uid,attach);
        }

        // Existing rows are matched on number, target bill id (compared as a string) and bill
        // type; the panel key is not part of the filter, so a matching row from another panel of
        // the same bill is updated and moved to destinationAttachKey.
        QFilter[] filters = new QFilter[]{new QFilter(FNUMBER, "in",uidSet),new QFilter(FINTERID,"=",destinationBillId.toString()),new QFilter(FBILLTYPE,"=",destinationBillFormId)};
        DynamicObjectCollection dynColl = orm.getByFilter(BOS_ATTACHMENT,filters);  // 查重

        //如果已经存在则修改
        if(dynColl != null && !dynColl.isEmpty()){
            for(DynamicObject dyn : dynColl){
                Map<String,Object> attach = attachMap.get(dyn.getString("fnumber")); //fnumber = uid
                // lastModified must be a Timestamp or null; a null value stamps the current time
                // instead.
                Timestamp lastModified = (Timestamp) attach.get("lastModified"); // lastModified
                if(lastModified != null){
                    dyn.set(FMODIFYTIME, new Date(lastModified.getTime()));
                }
                else{
                    dyn.set(FMODIFYTIME, new Date());
                }


                String name = (String) attach.get("name");
                dyn.set(FALIASFILENAME, name);
                dyn.set(FATTACHMENTNAME, name);
                // The extension is the text after the last dot, so "plan.v2.docx" gives "docx",
                // and a name with no dot gives the whole name because lastIndexOf returns -1 and
                // substring starts at 0.
                dyn.set(FEXTNAME, name != null ? name.substring(name.lastIndexOf('.')+1) : "");
                dyn.set(FATTACHMENTSIZE, attach.get("size"));

                String url = String.valueOf(attach.get("url"));
                // FFileId stores the decoded storage path that getUrlPath extracts from the
                // download URL, not the URL itself.
                dyn.set(FFILEID, getUrlPath(url));
                dyn.set(FATTACHMENTPANEL, destinationAttachKey);
            }
            orm.update(dynColl);
            // Uids that were just updated are dropped from uidSet so that the insert branch below
            // handles only attachments with no existing row.
            for(DynamicObject dyn : dynColl){
                uidSet.remove(dyn.getString("fnumber"));
            }
        }
        //如果没有则新增
        attachments = new ArrayList<>(attachments);
        attachments.removeIf(a -> !uidSet.contains(a.get("uid").toString()));
        if(!attachments.isEmpty()){
            // Ids are generated in one batch, one per remaining attachment, and are consumed in
            // list order through idIndex.
            long[] ids = orm.genLongIds(BOS_ATTACHMENT, attachments.size());
            int idIndex = 0;
            List<DynamicObject> newAttachObjList = new ArrayList<>(attachments.size());
            DynamicObjectType dt = EntityMetadataCache.getDataEntityType(BOS_ATTACHMENT);
            for(Map<String, Object> attach : attachments){
                DynamicObject dynamicObject = new DynamicObject(dt);
                dynamicObject.set("id", ids[idIndex++]);
                dynamicObject.set(FNUMBER, attach.get("uid"));

                dynamicObject.set(FBILLTYPE, destinationBillFormId);
                dynamicObject.set(FINTERID, destinationBillId);
                Date today = new Date();
                Timestamp lastModified = (Timestamp) attach.get("lastModified");
                if(lastModified != null){
                    dynamicObject.set(FMODIFYTIME, new Date(lastModified.getTime()));
                }
                else{
                    dynamicObject.set(FMODIFYTIME, today);
                }
                // "createdate" must be a Long in epoch milliseconds, which is the form
                // fileDynamicObjectTransFormToMap produces; the update branch above never touches
                // the creation time.
                dynamicObject.set(FCREATETIME, new Date((Long)(attach.get("createdate"))));


                String name = (String) attach.get("name");
                dynamicObject.set(FALIASFILENAME, name); // 显示的文件名
                dynamicObject.set(FATTACHMENTNAME, name);
                dynamicObject.set(FEXTNAME, name != null ? name.substring(name.lastIndexOf('.')+1) : "");
                dynamicObject.set(FATTACHMENTSIZE, attach.get("size"));

                // Creator and description are written only for new rows; updated rows keep their
                // existing values.
                dynamicObject.set(FCREATEMEN, attach.get("FCREATEMEN"));

                dynamicObject.set(FDESCRIPTION, attach.get("description"));
                String url = String.valueOf(attach.get("url"));
                dynamicObject.set(FFILEID, getUrlPath(url));

                dynamicObject.set(FATTACHMENTPANEL, destinationAttachKey);
                newAttachObjList.add(dynamicObject);
            }

            orm.insert(newAttachObjList);
        }
    }

    /**
     * 附件DynamicObject格式 转 Map格式
     *
     * @param file 附件
     * @param finterid 单据ID
     * @param formId 单据标识
     * @return 附件Map
     */
    public static Map<String, Object> fileDynamicObjectTransFormToMap(DynamicObject file, String finterid,  String formId ) {
        // The map carries both bos_attachment column keys and the upload-style keys (uid, name,
        // url, size, createdate) that copyFileToBillByPk reads, and every call draws a fresh id.
        // "name" must hold an OrmLocaleValue and "createtime" a Timestamp, or the casts fail.
        Map<String, Object> map = new HashMap<>(16);
        //附件实体
        DynamicObjectType dynamicObjectType = EntityMetadataCache.getDataEntityType(BOS_ATTACHMENT);
        map.put("id", ORM.create().genLongId(dynamicObjectType));
        map.put("finterid", finterid);
        map.put("fbilltype", formId);

        map.put("fattachmentsize", file.get("size"));
        map.put("size", file.get("size"));

        map.put("fattachmentname", file.get("name"));
        map.put("faliasfilename", file.get("name"));
        // The plain "name" key gets the current-locale string, while the two column keys keep the
        // original locale value object.
        map.put("name", ((OrmLocaleValue)file.get("name")).getLocaleValue());

        map.put("fnumber", file.get("uid"));
        map.put("uid", file.get("uid"));

        map.put("ffileid", file.get("url"));
        map.put("url", file.get("url"));
        map.put("fextname", file.get("type"));

        map.put("fcreatetime", file.get("createtime"));
        // The creation time is also stored as epoch milliseconds because copyFileToBillByPk reads
        // "createdate" as a Long.
        map.put("createdate", ((Timestamp) file.get("createtime")).getTime());

        map.put("fcreatemen", file.get("creator"));
        map.put("fmodifytime", file.get("modifytime"));
        return map;
    }

    /**
     * 提取URL中的path路径
     * @param url 附件URL
     * @return String path路径
     */
    private static String getUrlPath(String url) {
        // Text after the first "path=/" and before the first "&kdedcba" is decoded, so
        // "...download.do?path=/dir/a%20b.txt&kdedcba..." gives "dir/a b.txt" without the leading
        // slash. A URL with no "path=/" is decoded whole, up to that marker.
        String[] urlArr = url.split("path=/");
        try {
            String[] desUrlArr;
            if (urlArr.length > 1) {
                desUrlArr = urlArr[1].split("&kdedcba");
                return URLDecoder.decode(desUrlArr[0], "UTF-8");
            } else {
                desUrlArr = urlArr[0].split("&kdedcba");
                return URLDecoder.decode(desUrlArr[0], "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this rethrow only satisfies the checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * 将附件URL替换为临时路径
     *
     * @param attachments
     */
    public static void setAttachmentUrl(List<Map<String, Object>> attachments) {
        // Each map is changed in place, and every url must contain "download.do?path=" and
        // "&kdedcba" or saveAsTempFile throws and stops the loop partway through the list.
        attachments.forEach(attachment -> {
            String url = (String) attachment.get("url");
            String name = (String) attachment.get("name");
            String tempUrl = saveAsTempFile(url, name);
            //直接将url替换为临时路径,方便HTTP调用组装Payload;
            attachment.put("url", tempUrl);
        });
    }

    /**
     * 将附件转化为临时文件URL
     *
     * @param url  原url
     * @param name 原文件名
     * @return
     */
    private static String saveAsTempFile(String url, String name) {
        // The text after "download.do?path=" is cut at the last "&kdedcba" and, unlike in
        // getUrlPath, is passed to the file service without URL-decoding.
        String path = url.split("download.do\\?path=")[1];
        //去除存储域等内容
        path = path.substring(0, path.lastIndexOf("&kdedcba"));
        InputStream inputStream = fileService.getInputStream(path);
        //将文件存储在临时区,缓存时间2小时
        String tempUrl = tempFileCache.saveAsUrl(name, inputStream, 2 * 60 * 60);
        String address = RequestContext.get().getClientFullContextPath();
        if (!address.endsWith("/")) {
            address = address.concat("/");
        }
        tempUrl = address.concat(tempUrl);
        return tempUrl;
    }

    public static String getPathFromDownloadUrl(String url) throws IOException {
        // Only the text after the first "path=" is used; it is decoded once and then normalised by
        // FilePathUtil.dealPath for the "attach" storage area.
        String path = StringUtils.substringAfter(url, "path=");
        path = URLDecoder.decode(path, "UTF-8");
        return FilePathUtil.dealPath(path, "attach");
    }

    /**
     * 在附件面板中新增并保存一条附件记录
     * @param pkId 单据ID
     * @param billType 单据标识
     * @param aliasFileName 显示的文件名
     * @param attachmentName 附件名
     * @param url 文件路径
     * @param fileSize 文件大小
     * @param attachmentpanel 附件面板标识
     * @return 附件记录
     */
    public static DynamicObject setFileInAttachmentPanel(Object pkId, String billType, String aliasFileName, String attachmentName, String url, int fileSize, String attachmentpanel) {
        // The record gets a new id, a generated number, the current time as both creation and
        // modification time, and the current user as creator, and it is saved at once; the url is
        // stored in FFileId as given, without parsing.
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(BOS_ATTACHMENT);
        long id = ORM.create().genLongId(BOS_ATTACHMENT);
        dynamicObject.set(ID, id);
        dynamicObject.set(FNUMBER, getFileNumberString());
        dynamicObject.set(FBILLTYPE,billType);
        dynamicObject.set(FATTACHMENTPANEL, attachmentpanel);
        dynamicObject.set(FINTERID, pkId);
        Date now = new Date();
        dynamicObject.set(FMODIFYTIME, now);
        dynamicObject.set(FCREATETIME, now);
        dynamicObject.set(FALIASFILENAME,aliasFileName);
        dynamicObject.set(FATTACHMENTNAME, attachmentName);
        // The extension comes from the alias name, using the same last-dot rule as
        // copyFileToBillByPk.
        dynamicObject.set(FEXTNAME, aliasFileName != null ? aliasFileName.substring(aliasFileName.lastIndexOf('.')+1) : "");
        dynamicObject.set(FATTACHMENTSIZE, fileSize);
        dynamicObject.set(FCREATEMEN, RequestContext.get().getUserId());
        dynamicObject.set(FFILEID,url);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return dynamicObject;
    }

    public static String getFileNumberString(){
        StringBuilder prefixStr = new StringBuilder("rc-upload-");
        long currentTimeMillis = System.currentTimeMillis();
        Random r = new SecureRandom();
        // nextInt(99) returns 0 to 98, so the suffix runs from 1 to 99, giving numbers such as
        // "rc-upload-<millis>-42".
        int suffix = r.nextInt(99)+1;
        return prefixStr.append(currentTimeMillis).append('-').append(suffix).toString();
    }

    /**
     * word转pdf
     * @param path
     * @param filename
     * @return
     */
    public static InputStream wordToPdf(String path,String filename){

       // The preview stream is returned only when conversion to PDF succeeded or was not needed;
       // an error status, an xlsx result, an unknown status or any exception all give null.
       InputStream in = null;
       try {
           LOG.info("wordToPdf,path:{},filename:{}",path,filename);
           String extName = filename.substring((filename.lastIndexOf('.') + 1), filename.length());
           FileService service = FileServiceFactory.getAttachmentFileService();
           // The stream is opened and closed right away only to log whether it was obtained; if
           // opening throws, the catch below returns null before any preview is tried.
           try (InputStream is = service.getInputStream(path)) {
               LOG.info("wordToPdf,opened:{}", is != null);
           }
           Map<String, Object> preview = service.preview(filename, path, RequestContext.get().getUserAgent());
           LOG.info("wordToPdf,preview:{}",preview);
           // Statuses are compared through their enum names, because the preview result is a plain
           // map.
           if(PreviewParams.ERROR.getEnumName().equals(preview.get(PreviewParams.STATUS.getEnumName()))){
               //转换失败
           }else if(PreviewParams.XLSX_SUCCESS.getEnumName().equals(preview.get(PreviewParams.STATUS.getEnumName()))){
               //转换为xlsx成功
           }else if(PreviewParams.PDF_SUCCESS.getEnumName().equals(preview.get(PreviewParams.STATUS.getEnumName()))
                   || PreviewParams.NOT_NEED_CHANGE.getEnumName().equals(preview.get(PreviewParams.STATUS.getEnumName()))
           ){
               //转换为pdf成功或无需转换
               in = (InputStream) preview.get(PreviewParams.RESULT.getEnumName());

           }

       }catch (Exception e){
           LOG.error(e.getMessage());
           return null;
       }
        return in;
    }


    public static String uploadFile(InputStream in,String fileName,String path){
        FileItem fileItem = new FileItem(fileName, path, in);
        fileItem.setCreateNewFileWhenExists(false);
        FileService service = FileServiceFactory.getAttachmentFileService();
        // Returns whatever the attachment file service reports for the upload of this name, path
        // and stream.
        return service.upload(fileItem);
    }


}
