package com.ixsavo.guard.huntingcameraconsole;

import android.app.Activity;

/**
 * Remote control screen of this camera type (opened from the gallery with extras phone and tname).
 */
public class OtherControl extends Activity {
}
