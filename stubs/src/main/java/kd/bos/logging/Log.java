// Stand-in for the platform: a log that writes to stderr.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    /**
     * Always true; the platform's follows the log level.
     */
    public boolean isInfoEnabled() {
        return true;
    }

    public void info(String message) {
        System.err.println("INFO " + name + " " + message);
    }

    public void error(String message) {
        System.err.println("ERROR " + name + " " + message);
    }

    public void error(String message, Throwable e) {
        error(message + " " + e);
    }
}
