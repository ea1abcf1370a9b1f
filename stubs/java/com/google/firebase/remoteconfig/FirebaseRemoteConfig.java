// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. The "server" is a java.util.Properties
// file whose path is the system property "remoteconfig.file". fetchAndActivate() reads it on the main
// looper (so it completes after the caller returns) and makes its values the active ones; the task
// fails when the property is unset or the file can't be read, and the active values then stay.
// Active values live in the singleton for the rest of the process. Missing keys read 0 / false.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    /** System property naming the properties file that plays the Remote Config server. */
    private static final String FILE_PROPERTY = "remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> activeValues = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The stand-in has no fetch interval to apply. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** The result is true when the active values changed, false when they were already current. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, String> fetched;
            try {
                fetched = readServerFile();
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            boolean changed;
            synchronized (this) {
                changed = !activeValues.equals(fetched);
                activeValues.clear();
                activeValues.putAll(fetched);
            }
            source.setResult(changed);
        });
        return source.getTask();
    }

    public synchronized long getLong(String key) {
        String value = activeValues.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public synchronized boolean getBoolean(String key) {
        String value = activeValues.get(key);
        return value != null && value.trim().equals("true");
    }

    private static Map<String, String> readServerFile() throws IOException {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IOException("System property " + FILE_PROPERTY + " is not set");
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(path));
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Map<String, String> values = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
        return values;
    }
}
