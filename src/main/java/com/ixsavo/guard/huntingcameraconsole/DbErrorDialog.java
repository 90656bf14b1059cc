/*
 * Shows a fixed error layout under its own title; its only action, the OK button, finishes the
 * screen and returns to whatever screen lies below.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Dialog-like screen that the control and settings screens open when the camera's row cannot be
 * read from the database. It tells the user so and closes on OK.
 */
public class DbErrorDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_error_dialog);
        // The title comes from a resource, replacing the activity's label.
        setTitle(R.string.dberrortitle);
        findViewById(R.id.btnDbErrorOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
