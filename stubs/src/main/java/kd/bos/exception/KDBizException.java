// Stand-in for the platform's class kd.bos.exception.KDBizException: a business error whose message is shown to the user.
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
