// Stand-in for the platform's class kd.bos.logging.LogFactory: loggers over java.util.logging. Cheap and never failing:
// a message that cannot be formatted is written as it is.
package kd.bos.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    private static final ConcurrentMap<String, Log> LOGS = new ConcurrentHashMap<>();

    public static Log getLog(Class<?> type) {
        return getLog(type == null ? "kd" : type.getName());
    }

    public static Log getLog(String name) {
        return LOGS.computeIfAbsent(name == null ? "kd" : name, JulLog::new);
    }

    private static final class JulLog implements Log {
        private final String name;

        JulLog(String name) {
            this.name = name;
        }

        private Logger logger() {
            return Logger.getLogger(name);
        }

        private void write(Level level, String format, Object[] args, Throwable error) {
            try {
                Logger l = logger();
                if (!l.isLoggable(level)) {
                    return;
                }
                l.log(level, format(format, args), error);
            } catch (RuntimeException e) {
                // logging never fails the caller
            }
        }

        /** Fills "{}" and "%s" placeholders in order; extra arguments are appended. */
        static String format(String format, Object[] args) {
            String text = String.valueOf(format);
            if (args == null || args.length == 0) {
                return text;
            }
            StringBuilder sb = new StringBuilder();
            int next = 0;
            int i = 0;
            while (i < text.length()) {
                boolean brace = text.startsWith("{}", i);
                boolean percent = text.startsWith("%s", i);
                if ((brace || percent) && next < args.length) {
                    sb.append(args[next++]);
                    i += 2;
                } else {
                    sb.append(text.charAt(i));
                    i++;
                }
            }
            while (next < args.length) {
                sb.append(' ').append(args[next++]);
            }
            return sb.toString();
        }

        @Override
        public void info(String message) {
            write(Level.INFO, message, null, null);
        }

        @Override
        public void info(String format, Object... args) {
            write(Level.INFO, format, args, null);
        }

        @Override
        public void warn(String message) {
            write(Level.WARNING, message, null, null);
        }

        @Override
        public void warn(String format, Object... args) {
            write(Level.WARNING, format, args, null);
        }

        @Override
        public void error(String message) {
            write(Level.SEVERE, message, null, null);
        }

        @Override
        public void error(Throwable error) {
            write(Level.SEVERE, error == null ? "null" : String.valueOf(error.getMessage()), null, error);
        }

        @Override
        public void error(String message, Throwable error) {
            write(Level.SEVERE, message, null, error);
        }

        @Override
        public void error(String format, Object... args) {
            Throwable error = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                    ? (Throwable) args[args.length - 1] : null;
            write(Level.SEVERE, format, args, error);
        }
    }
}
