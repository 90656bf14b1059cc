// Stand-in for Firebase Remote Config. The config server is one file a run can write: the published
// values are files/remoteconfig.xml in the app's files dir, in the defaults-map format (no file:
// nothing published). fetch() reads it, activateFetched() makes it current, and an activated value
// comes before the default (an XML defaults map resource, as the real library reads it).
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched, activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // The settings are kept but never read, so no fetch is throttled, while the real library
        // throttles fetches unless developer mode is on.
        this.settings = settings;
    }

    /** Reads a {@code <defaultsMap><entry><key/><value/></entry>...} resource of the application. */
    public synchronized void setDefaults(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            read(parser, defaults);
        } catch (Exception e) {
            throw new IllegalArgumentException("remote config defaults", e);
        }
    }

    private static void read(XmlPullParser parser, Map<String, String> values) throws Exception {
        String tag = null, key = null, value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) tag = parser.getName();
            else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText();
            else if (event == XmlPullParser.TEXT && "value".equals(tag)) value = parser.getText();
            else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName()) && key != null) values.put(key.trim(), value == null ? "" : value.trim());
                if ("entry".equals(parser.getName())) key = value = null;
                tag = null;
            }
        }
    }

    /** Reads the published values, files/remoteconfig.xml (see the top). */
    public synchronized Task<Void> fetch() {
        File file = new File(ActivityThread.currentApplication().getFilesDir(), "remoteconfig.xml");
        Map<String, String> values = new HashMap<>();
        if (file.exists()) try (FileReader in = new FileReader(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in);
            read(parser, values);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values current; true when they differ from those current before. */
    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        // A fetch equal to the current values gives false here, while the real method returns true
        // whenever a fresh fetch is activated.
        boolean changed = !fetched.equals(activated);
        activated = fetched;
        fetched = null;
        return changed;
    }

    public synchronized String getString(String key) {
        String value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case counts here, while the real library also accepts values such as
        // "1", "yes" and "on".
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
