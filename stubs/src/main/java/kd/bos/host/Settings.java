// Part of the platform stand-in: the product's metadata settings files on the classpath
// (operations.properties, dispatch.properties), every copy of a file merged.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Settings {

    private static final Map<String, Properties> FILES = new HashMap<>();

    private Settings() {
    }

    public static synchronized String get(String file, String key) {
        return FILES.computeIfAbsent(file, Settings::load).getProperty(key);
    }

    /** The keys of a settings file whose value is the given one. */
    public static synchronized List<String> keysOf(String file, String value) {
        List<String> keys = new ArrayList<>();
        FILES.computeIfAbsent(file, Settings::load).forEach((k, v) -> {
            if (value.equalsIgnoreCase(v.toString())) {
                keys.add(k.toString());
            }
        });
        return keys;
    }

    private static Properties load(String file) {
        Properties merged = new Properties();
        try {
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(file);
            while (urls.hasMoreElements()) {
                Properties one = new Properties();
                try (InputStream in = urls.nextElement().openStream()) {
                    one.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                one.forEach((k, v) -> merged.merge(k, v, (a, b) -> a + "," + b));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return merged;
    }

    /** A new instance of a class by name. */
    public static Object instance(String className) {
        try {
            return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
