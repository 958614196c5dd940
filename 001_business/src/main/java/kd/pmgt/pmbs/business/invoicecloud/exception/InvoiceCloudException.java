/*
 * Checked exception type for invoice cloud operations; its constructors only pass their arguments
 * to the matching Exception constructors.
 */
package kd.pmgt.pmbs.business.invoicecloud.exception;

public class InvoiceCloudException extends Exception {

    private static final long serialVersionUID = -1578826456044357527L;

    public InvoiceCloudException() {
        super();
    }

    /**
     * Lets callers turn off suppressed exceptions or a writable stack trace.
     */
    public InvoiceCloudException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public InvoiceCloudException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvoiceCloudException(String message) {
        super(message);
    }

    public InvoiceCloudException(Throwable cause) {
        super(cause);
    }

}
