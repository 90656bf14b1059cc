/*
 * Callback taking a status key and a value whose type depends on that key.
 */
package com.ixsavo.guard.huntingcameraconsole;

public interface StatusListener {
    void onStatus(String statusName, Object status);
}
