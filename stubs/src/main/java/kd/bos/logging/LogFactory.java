// Stand-in for the platform's LogFactory: logs go to stderr, "{}" taking the arguments in turn.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void write(String level, String message, Object... args) {
                String text = String.valueOf(message);
                for (Object arg : args) {
                    if (arg instanceof Throwable || !text.contains("{}")) {
                        continue;
                    }
                    text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                }
                System.err.println(level + " " + name + " " + text);
                for (Object arg : args) {
                    if (arg instanceof Throwable) {
                        // Only the exception's toString is printed here, whereas the platform's
                        // logging also writes its stack trace.
                        System.err.println("  " + arg);
                    }
                }
            }

            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            @Override
            public void error(String message, Throwable t) {
                write("ERROR", message, t);
            }

            @Override
            public void debug(String message, Object... args) {
                // Debug is printed here at any level, whereas the platform's logging drops it
                // unless debug is enabled.
                write("DEBUG", message, args);
            }
        };
    }
}
