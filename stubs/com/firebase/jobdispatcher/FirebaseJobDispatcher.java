// Stand-in for FirebaseJobDispatcher (not served by any registry): the app only creates one and
// schedules nothing through it.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    /**
     * The driver is kept but never called, while the real dispatcher hands scheduled jobs to it.
     */
    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }
}
