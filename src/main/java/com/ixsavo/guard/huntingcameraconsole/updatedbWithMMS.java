package com.ixsavo.guard.huntingcameraconsole;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Fetches a camera's MMS photos into its gallery. Only the class exists so far; its behaviour
 * is written by a later issue.
 */
public class updatedbWithMMS extends AppCompatActivity {
}
