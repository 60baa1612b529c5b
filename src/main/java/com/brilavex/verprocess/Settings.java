package com.brilavex.verprocess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings file that ships with the app (settings.properties on the classpath).
 */
public final class Settings {
    private static final Properties values = new Properties();

    static {
        // A missing resource leaves values empty, so every get returns its fallback and
        // certificate returns its embedded bytes. A read error is swallowed the same way.
        try (InputStream in = Settings.class.getResourceAsStream("/settings.properties")) {
            if (in != null) {
                values.load(in);
            }
        } catch (IOException ignored) {
        }
    }

    private Settings() {
    }

    /** The setting under key, or fallback when the settings name none. */
    public static String get(String key, String fallback) {
        return values.getProperty(key, fallback);
    }

    /**
     * The certificate that the settings name under key, or the embedded one when they name none.
     */
    public static byte[] certificate(String key, byte[] embedded) {
        String name = values.getProperty(key);
        if (name == null) {
            return embedded;
        }
        // A missing resource gives a null stream, which try-with-resources accepts. in.read then
        // throws NullPointerException, which is reported as IllegalStateException.
        try (InputStream in = Settings.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end. With a non-empty buffer it never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("settings name a missing certificate: " + name, e);
        }
    }
}
