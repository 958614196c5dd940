// Stand-in for the platform's interface kd.bos.form.control.events.AttachmentOperaClickListener: hears the operation
// links of an attachment panel.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface AttachmentOperaClickListener {
    default void attachmentOperaClick(EventObject evt) {
    }
}
