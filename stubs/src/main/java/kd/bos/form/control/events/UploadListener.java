// Stand-in for the platform's interface kd.bos.form.control.events.UploadListener: hears uploads and removals of an
// attachment panel.
package kd.bos.form.control.events;

public interface UploadListener {
    default void upload(UploadEvent evt) {
    }

    default void afterUpload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }
}
