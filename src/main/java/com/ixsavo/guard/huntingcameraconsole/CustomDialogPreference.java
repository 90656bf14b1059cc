/*
 * Dialog preference that edits either a cloud sign-in or a receiving mail address, chosen by the
 * "key" attribute in the preference XML. In cloud mode it shows a username, a password and an
 * auto-auth box. It saves them to the default shared preferences and flips the "cloud" boolean,
 * which ends true after OK and false after cancel. Otherwise it shows and saves the single
 * "smtpTo" address, and cancel saves nothing.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import com.google.android.material.textfield.TextInputEditText;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class CustomDialogPreference extends DialogPreference {

    /**
     * Bound in onBindDialogView; which of these get set depends on cloudMode.
     */
    EditText smtpToEdit, usernameEdit, passwordEdit;
    CheckBox autoAuthBox;
    boolean cloudMode;
    SharedPreferences preferences;
    /**
     * One editor is shared by every save, so each apply writes all values put on it since the last
     * apply.
     */
    SharedPreferences.Editor editor;
    String username, password, autoAuth;
    Context context;

    public CustomDialogPreference(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;

        // Stops at the first attribute named "key"; with no such attribute, no layout is set and
        // cloudMode stays false.
        for (int i = 0; i < attrs.getAttributeCount(); ++i) {

            String key = attrs.getAttributeName(i);

            if (key.equals("key")) {

                String value = attrs.getAttributeValue(i);

                if (value.equals("cloud")) {

                    setDialogLayoutResource(R.layout.signin);
                    cloudMode = true;

                }

                else {

                    setDialogLayoutResource(R.layout.receivingmail);
                    cloudMode = false;

                }

                break;

            }

        }

        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(R.string.cancel);
        setDialogIcon(null);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = preferences.edit();

    }

    @Override
    protected void onBindDialogView (View view) {

        super.onBindDialogView(view);

        if (cloudMode) {

            usernameEdit = (EditText) view.findViewById(R.id.editText);
            usernameEdit.setText(preferences.getString("username", ""));
            passwordEdit = (TextInputEditText) view.findViewById(R.id.etPassword);
            passwordEdit.setText(preferences.getString("password", ""));
            autoAuthBox = (CheckBox) view.findViewById(R.id.checkBox26);

            // The checkbox state is stored as the string "on" or "off", not as a boolean, and a
            // missing value means off.
            if (preferences.getString("autoauth", "off").equals("on")) {

                autoAuthBox.setChecked(true);

            }

            else {

                autoAuthBox.setChecked(false);

            }


        } else {

                smtpToEdit = (EditText) view.findViewById(R.id.edtxt3);
                smtpToEdit.setText(preferences.getString("smtpTo", ""));


        }

    }

    @Override
    protected void onDialogClosed (boolean positiveResult) {

        super.onDialogClosed(positiveResult);

        if (positiveResult) {

            if (cloudMode) {

                username = usernameEdit.getText().toString();
                password = passwordEdit.getText().toString();

                if (autoAuthBox.isChecked()) {

                    autoAuth = "on";

                }

                else {

                    autoAuth = "off";

                }


                // These three values are written by the first apply below, together with the
                // "cloud" flag.
                editor.putString("username", username);
                editor.putString("password", password);
                editor.putString("autoauth", autoAuth);
                // Toggle "cloud" so that preference listeners always see a change
                editor.putBoolean("cloud", false).apply();
                editor.putBoolean("cloud", true).apply();


            } else {

                editor.putString("smtpTo", smtpToEdit.getText().toString()).apply();

            }

        } else {

            // Cancel in cloud mode ends with "cloud" false, the mirror of the OK path; in address
            // mode nothing is saved.
            if (cloudMode) {

                editor.putBoolean("cloud", true).apply();
                editor.putBoolean("cloud", false).apply();

            }

        }

    }

}
