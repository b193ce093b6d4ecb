// Stand-in for the host platform's class of the same name: an error whose message the platform
// shows to the person.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
