// Stand-in for the platform's class kd.bos.servicehelper.AttachmentServiceHelper: the attachments of a bill's attachment
// panel, as store objects of bos_attachment (fbilltype: form id; finterid: bill id; fattachmentpanel: panel key; fnumber:
// uid; fattachmentname, faliasfilename, fextname, fattachmentsize, ffileid: storage path, fcreatetime, fmodifytime,
// fcreatemen, fdescription). The files themselves are in kd.bos.standin.PlatformFiles.
package kd.bos.servicehelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.PlatformData;
import kd.bos.standin.PlatformFiles;
import kd.bos.standin.Store;

public class AttachmentServiceHelper {
    private static final String ATTACHMENT = "bos_attachment";

    /** The attachments as the attachment panel holds them: uid, name, url, size, type, createdate (ms), lastModified. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String attachKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject a : rows(formId, pk, attachKey)) {
            Map<String, Object> m = new LinkedHashMap<>();
            String name = PlatformData.text(a, "fattachmentname");
            m.put("uid", PlatformData.text(a, "fnumber"));
            m.put("name", name);
            m.put("url", PlatformFiles.downloadUrl(PlatformData.text(a, "ffileid")));
            m.put("size", PlatformData.raw(a, "fattachmentsize"));
            m.put("type", PlatformData.text(a, "fextname"));
            m.put("status", "success");
            Date created = DynamicObject.toDate(PlatformData.raw(a, "fcreatetime"));
            Date modified = DynamicObject.toDate(PlatformData.raw(a, "fmodifytime"));
            m.put("createdate", created == null ? null : created.getTime());
            m.put("lastModified", modified == null ? null : new Timestamp(modified.getTime()));
            m.put("creator", PlatformData.raw(a, "fcreatemen"));
            m.put("description", PlatformData.raw(a, "fdescription"));
            result.add(m);
        }
        return result;
    }

    /** Adds the attachments to the panel of the bill; one already there with the same uid is updated. */
    public static void upload(String formId, Object pk, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> att : attachments) {
            String uid = att.get("uid") == null ? "rc-upload-" + UUID.randomUUID() : att.get("uid").toString();
            DynamicObject obj = null;
            for (DynamicObject a : rows(formId, pk, attachKey)) {
                if (uid.equals(PlatformData.text(a, "fnumber"))) {
                    obj = Store.get().find(ATTACHMENT, a.getPkValue());
                    break;
                }
            }
            if (obj == null) {
                obj = Store.newObject(ATTACHMENT);
                obj.set("fnumber", uid);
                obj.set("fbilltype", formId);
                obj.set("finterid", String.valueOf(pk));
                obj.set("fattachmentpanel", attachKey);
                obj.set("fcreatemen", RequestContext.get().getCurrUserId());
                Object created = att.get("createdate");
                obj.set("fcreatetime", created == null ? new Date() : DynamicObject.toDate(created));
            }
            String name = att.get("name") == null ? "" : att.get("name").toString();
            obj.set("fattachmentname", name);
            obj.set("faliasfilename", name);
            obj.set("fextname", name.substring(name.lastIndexOf('.') + 1));
            obj.set("fattachmentsize", att.get("size"));
            obj.set("ffileid", PlatformFiles.normalise(String.valueOf(att.get("url"))));
            Object modified = att.get("lastModified");
            obj.set("fmodifytime", modified == null ? new Date() : DynamicObject.toDate(modified));
            if (att.containsKey("description")) {
                obj.set("fdescription", att.get("description"));
            }
            Store.get().save(obj);
        }
    }

    private static List<DynamicObject> rows(String formId, Object pk, String attachKey) {
        List<DynamicObject> result = new ArrayList<>();
        String bill = PlatformData.text(pk);
        for (DynamicObject a : PlatformData.rows(ATTACHMENT)) {
            if (PlatformData.matches(a, "fbilltype", formId, false) && bill.equals(PlatformData.text(a, "finterid"))
                    && PlatformData.matches(a, "fattachmentpanel", attachKey, false)) {
                result.add(a);
            }
        }
        return result;
    }
}
