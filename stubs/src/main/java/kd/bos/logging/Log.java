// Stand-in for the host platform's class of the same name: a log, written to the standard error
// stream (it is not what a person sees on the form).
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO " + name + ": " + message);
    }

    public void error(String message) {
        System.err.println("ERROR " + name + ": " + message);
    }

    /** An error with its cause: a Throwable or any detail. */
    public void error(String message, Object detail) {
        System.err.println("ERROR " + name + ": " + message + " " + detail);
    }
}
