// Stand-in for the platform's class kd.bos.form.control.AttachmentPanel: the attachments of a form (maps with "uid",
// "name", "url"...); uploads and removals by the host are heard by the upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.AttachmentOperaClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachments = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<AttachmentOperaClickListener> operaListeners = new ArrayList<>();

    public AttachmentPanel() {
    }

    public AttachmentPanel(String key) {
        super(key);
    }

    public void addUploadListener(UploadListener listener) {
        addOnce(uploadListeners, listener);
    }

    public void addOperaClickListener(AttachmentOperaClickListener listener) {
        addOnce(operaListeners, listener);
    }

    /** Shows these attachments (added to the panel). */
    public void upload(List<Map<String, Object>> files) {
        attachments.addAll(files);
    }

    public List<Map<String, Object>> getAttachments() {
        return attachments;
    }

    /** The host uploads files: listeners hear upload, the files join the panel, then listeners hear afterUpload. */
    public void hostUpload(List<Map<String, Object>> files) {
        UploadEvent e = new UploadEvent(this, files.toArray(), getKey());
        for (UploadListener l : new ArrayList<>(uploadListeners)) {
            l.upload(e);
        }
        attachments.addAll(files);
        for (UploadListener l : new ArrayList<>(uploadListeners)) {
            l.afterUpload(e);
        }
    }

    /** The host removes files (matched by "uid"). */
    public void hostRemove(List<Map<String, Object>> files) {
        UploadEvent e = new UploadEvent(this, files.toArray(), getKey());
        for (Map<String, Object> f : files) {
            attachments.removeIf(a -> a.get("uid") != null && a.get("uid").equals(f.get("uid")));
        }
        for (UploadListener l : new ArrayList<>(uploadListeners)) {
            l.remove(e);
        }
    }
}
