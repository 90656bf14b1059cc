package com.ixsavo.guard.huntingcameraconsole;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

public class PhotoTrapRemoteControl extends AppCompatActivity implements StatusListener {

    String phoneNumber;
    String cameraName;
    Boolean connected;
    boolean cloudMode;
    String deviceKey;
    String command;
    Dialog dialog;

    /* Main Activity Controls */
    TextView controlText;
    TextView textView;

    // email support
    Dialog emailDialog;
    String emailEnabled;
    String emailTo;
    String emailFrom;
    String emailFromPassword;
    String emailSmtp;
    Switch emailSwitch;
    EditText emailToInput, emailFromInput, emailPasswordInput, smtpInput;
    String testEmail;
    String sendEmailVia;
    String disableWifi;
    MainActivity.DatabaseHelper dbHelper;

    public void setemail(View v) {

        final Button button = (Button) emailDialog.findViewById(R.id.btnSendMode);
        final Button buttonx = (Button) emailDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) {

            button.setText(R.string.btncloud);

        } else {

            button.setText(R.string.sendsms);
        }

        emailSwitch = (Switch) emailDialog.findViewById(R.id.switch1);

        emailToInput = (EditText) emailDialog.findViewById(R.id.mailto);
        emailToInput.setInputType(32);
        emailFromInput = (EditText) emailDialog.findViewById(R.id.mailfrom);
        emailFromInput.setInputType(32);
        emailPasswordInput = (EditText) emailDialog.findViewById(R.id.mailpwd);
        smtpInput = (EditText) emailDialog.findViewById(R.id.smtp);

        SharedPreferences myid = PhotoTrapRemoteControl.this.getSharedPreferences("receivingEmail",
                Context.MODE_PRIVATE);
        String e_mail = myid.getString("smtpToMail", "");

        if (!e_mail.equals("")) {

            emailToInput.setText(e_mail);

        } else {

            emailToInput.setText(emailTo);
        }

        SharedPreferences mySendingEmailId = PhotoTrapRemoteControl.this.getSharedPreferences(cameraName,
                Context.MODE_PRIVATE);
        String sendingEmail = mySendingEmailId.getString("sendingemail", "");

        if (!sendingEmail.equals("")) {

            emailFromInput.setText(sendingEmail);
        } else {

            emailFromInput.setText(emailFrom);
        }

        emailPasswordInput.setText(emailFromPassword);

        if (sendingEmail.contains("@gmail.com")) {

            smtpInput.setText("smtp.gmail.com");

        } else if (sendingEmail.contains("@yandex.ru")) {

            smtpInput.setText("smtp.yandex.ru");
        } else {

            smtpInput.setText(emailSmtp);
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (emailFromInput.getText().toString().contains("@") & emailToInput.getText().toString().contains("@") ) {

                    button.setEnabled(true);
                } else {

                    button.setEnabled(false);
                }

                if (emailFromInput.getText().toString().contains("gmail.com") ) {

                    smtpInput.setText("smtp.gmail.com");
                } else if (emailFromInput.getText().toString().contains("yandex.ru") ) {

                    smtpInput.setText("smtp.yandex.ru");
                }
            }
        };

        emailFromInput.addTextChangedListener(textWatcher);

        TextWatcher textWatcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (emailToInput.getText().toString().contains("@") & emailFromInput.getText().toString().contains("@") ) {

                    button.setEnabled(true);
                } else {

                    button.setEnabled(false);
                }
            }
        };

        emailToInput.addTextChangedListener(textWatcher2);

        final RadioGroup rg = (RadioGroup) emailDialog.findViewById(R.id.rg);

        if (sendEmailVia.equals("mobile")) {

            rg.check(R.id.radioButton8);

            CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
            mailcb.setEnabled(false);

        } else {

            rg.check(R.id.radioButton9);

            CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
            mailcb.setEnabled(true);
        }

        if (disableWifi.equals("off")) {

            CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
            mailcb.setChecked(false);

        } else {

            CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
            mailcb.setChecked(true);
        }

        final RadioButton radioMobile = (RadioButton) emailDialog.findViewById(R.id.radioButton8);

        radioMobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
                    mailcb.setEnabled(false);
                } else {

                    CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
                    mailcb.setEnabled(true);
                }
            }
        });

        if (emailEnabled.equals("on")) {

            emailSwitch.setChecked(true);
            emailToInput.setEnabled(true);
            emailFromInput.setEnabled(true);
            emailPasswordInput.setEnabled(true);
            smtpInput.setEnabled(true);

        } else {

            emailSwitch.setChecked(false);
            emailToInput.setEnabled(false);
            emailFromInput.setEnabled(false);
            emailPasswordInput.setEnabled(false);
            smtpInput.setEnabled(false);

            RadioButton radioButtonMobile = (RadioButton) emailDialog.findViewById(R.id.radioButton8);
            radioButtonMobile.setEnabled(false);
            RadioButton radioButtonWiFi = (RadioButton) emailDialog.findViewById(R.id.radioButton9);
            radioButtonWiFi.setEnabled(false);
            CheckBox radioButtonWiFi2 = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
            radioButtonWiFi2.setEnabled(false);
        }

        emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    emailToInput.setEnabled(true);
                    emailFromInput.setEnabled(true);
                    emailPasswordInput.setEnabled(true);
                    smtpInput.setEnabled(true);

                    if (emailToInput.getText().toString().contains("@") & emailFromInput.getText().toString().contains("@")) {

                        button.setEnabled(true);

                    } else {

                        button.setEnabled(false);
                    }


                    RadioButton radioButtonMobile = (RadioButton) emailDialog.findViewById(R.id.radioButton8);
                    radioButtonMobile.setEnabled(true);
                    RadioButton radioButtonWiFi = (RadioButton) emailDialog.findViewById(R.id.radioButton9);
                    radioButtonWiFi.setEnabled(true);
                    if (radioButtonWiFi.isChecked()) {
                        CheckBox radioButtonWiFi2 = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
                        radioButtonWiFi2.setEnabled(true);
                    }

                } else {

                    emailToInput.setEnabled(false);
                    emailFromInput.setEnabled(false);
                    emailPasswordInput.setEnabled(false);
                    smtpInput.setEnabled(false);

                    button.setEnabled(true);

                    RadioButton radioButtonMobile = (RadioButton) emailDialog.findViewById(R.id.radioButton8);
                    radioButtonMobile.setEnabled(false);
                    RadioButton radioButtonWiFi = (RadioButton) emailDialog.findViewById(R.id.radioButton9);
                    radioButtonWiFi.setEnabled(false);
                    CheckBox radioButtonWiFi2 = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
                    radioButtonWiFi2.setEnabled(false);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (emailSwitch.isChecked()) {

                    emailEnabled = "on";
                    emailTo = emailToInput.getText().toString();
                    emailFrom = emailFromInput.getText().toString();
                    emailFromPassword = emailPasswordInput.getText().toString();
                    emailSmtp = smtpInput.getText().toString();

                    int selectedId = rg.getCheckedRadioButtonId();

                    if (selectedId == R.id.radioButton8) {

                        sendEmailVia = "mobile";

                    } else {

                        sendEmailVia = "wifi";
                    }

                    CheckBox mailcb2 = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
                    if (mailcb2.isChecked()) {

                        disableWifi = "on";

                    } else {

                        disableWifi = "off";
                    }

                    controlText.setText(emailTo);

                    // email to, email from, email pass,
                    // SMTP, mobile/wifi, disable wifi on/off
                    command = "$*Email*" + emailTo + "*" + emailFrom + "*" + emailFromPassword + "*" + emailSmtp + "*"
                            + sendEmailVia + "*" + disableWifi;

                } else {

                    emailEnabled = "off";
                    controlText.setText(R.string.off);

                    command = "$*Email*off";
                }

                if (!cloudMode) {

                    ImageView imgv = (ImageView) findViewById(R.id.EmailSent);
                    imgv.setVisibility(View.INVISIBLE);

                    imgv = (ImageView) findViewById(R.id.EmailDeliv);
                    imgv.setVisibility(View.INVISIBLE);

                    ProgressBar pb = (ProgressBar) findViewById(R.id.EmailPB);
                    pb.setVisibility(View.VISIBLE);

                    if (!connected) {

                        registerSmsReceiver();
                    }

                    sendSmsCommand(phoneNumber, command, "sendemail", emailEnabled);

                } else {

                    DatabaseReference ref = DatabaseProvider.rootReference.child(deviceKey);
                    ref.child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                            if (databaseError == null) {

                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = new String[]{phoneNumber};
                                ContentValues values = new ContentValues();

                                values.put("sendemail", emailEnabled);

                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();

                                try {

                                    ImageView imgv = (ImageView) findViewById(R.id.EmailSent);
                                    imgv.setVisibility(View.VISIBLE);
                                    imgv = (ImageView) findViewById(R.id.EmailDeliv);
                                    imgv.setVisibility(View.INVISIBLE);

                                    ProgressBar pb = (ProgressBar) findViewById(R.id.EmailPB);
                                    pb.setVisibility(View.INVISIBLE);

                                } catch (Exception e) {
                                }

                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

                emailDialog.dismiss();

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String[] whereArgs = new String[]{phoneNumber};
                ContentValues values = new ContentValues();

                values.put("emailto", emailTo);
                values.put("emailfrom", emailFrom);
                values.put("emailfrompwd", emailFromPassword);
                values.put("emailsmtp", emailSmtp);
                values.put("testemail", testEmail);
                values.put("sendemailvia", sendEmailVia);
                values.put("disablewifi", disableWifi);

                db.update("phototrap", values, "pphone=?", whereArgs);
                db.close();
            }
        });

        buttonx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(buttonx);
                emailDialog.dismiss();
            }
        });

        emailDialog.show();
    }

}
