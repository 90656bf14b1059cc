// Stand-in for Firebase Remote Config: there is no config server here, so a fetch succeeds with
// nothing new and every value comes from the defaults (an XML defaults map resource, as the real
// library reads it).
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Reads a {@code <defaultsMap><entry><key/><value/></entry>...} resource of the application. */
    public synchronized void setDefaults(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) tag = parser.getName();
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText();
                else if (event == XmlPullParser.TEXT && "value".equals(tag)) value = parser.getText();
                else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) defaults.put(key.trim(), value == null ? "" : value.trim());
                    if ("entry".equals(parser.getName())) key = value = null;
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("remote config defaults", e);
        }
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /** Nothing is ever fetched, so there is nothing to activate. */
    public boolean activateFetched() {
        return false;
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return getString(key).equalsIgnoreCase("true");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
