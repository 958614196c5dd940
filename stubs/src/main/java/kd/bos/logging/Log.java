// Stand-in for the platform's interface kd.bos.logging.Log: a logger; messages take "{}" or "%s" placeholders.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void info(String format, Object... args);

    void warn(String message);

    void warn(String format, Object... args);

    void error(String message);

    void error(Throwable error);

    void error(String message, Throwable error);

    void error(String format, Object... args);
}
