package com.ixsavo.guard.huntingcameraconsole;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Activity for the camera's control settings. setSendParams builds the send screen and keeps each
 * setting both as its own string field and as a matching flag.
 */
public class Sifar4Gcontrol extends Activity {

    /**
     * These are the hour and minute pickers of the daily report dialog, assigned in setSendParams.
     */
    NumberPicker pickerThree;
    NumberPicker pickerFour;
    TextView tvweekdyval;
    NumberPicker numberPicker;
    Dialog dialogFourteen;
    SQLiteDatabase database;
    String smsControl;
    String ftp;
    String mms;
    String smtp;
    String report;
    String reportHour;
    String reportMinute;
    Dialog dialogFifteen;
    Dialog dialogSixteen;
    Dialog dialogSeventeen;
    TextView camSwitchValue;
    WindowManager.LayoutParams layoutParams;
    String camSwitch;
    String mmsLimit;
    private Dialog dialogNineteen;
    private String sendSize;
    String sendOption;
    private boolean flag;
    TextView tvmmslimitvalue;
    TextView tvsmscntrlvalue;
    Dialog dialog;
    Dialog dialogSix;
    NumberPicker mmsLimitPicker;
    Switch mmsLimitSwitch;
    Dialog dialogSeven;
    /**
     * These hold their defaults until setSendParams runs. The SMS, MMS, SMTP and FTP flags are
     * then replaced by "0" or "1", and reportTime by "OFF" or a padded "HH:MM".
     */
    String camSwitchFlag = "1";
    String reportTime = "OFF";
    String mmsFlag = "OFF";
    String sendOption3 = "OFF";
    String ftpFlag = "OFF";
    String sendOption5 = "1";


    /**
     * Replaces the current screen with the send-settings layout and wires each row to its dialog.
     * sendSize, report, reportHour, reportMinute, mmsLimit, smsControl, mms, smtp, ftp, camSwitch
     * and layoutParams must all be non-null first, or the equals and copyFrom calls throw.
     */
    public void setSendParams(View view) {

        // The old views under rlmain are removed before the content view is replaced.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlmain);
        rl.removeAllViews();
        setContentView(R.layout.activity_sifar4g_control_send);

        flag = true;
//-----------------------------------------------Send size----------------------------------------------------------------
        sendOption = sendSize;
        // sendSize codes: "0" is 640x480, "1" is 1920x1440, and every other value, "2" included,
        // shows full size. sendOption mirrors sendSize, and the two are always updated together.
        if (sendSize.equals("0")) {
            ((TextView) findViewById(R.id.tv4sendsizevalue)).setText("640x480");
        } else if (sendSize.equals("1")) {
            ((TextView) findViewById(R.id.tv4sendsizevalue)).setText("1920x1440");
        } else {
            ((TextView) findViewById(R.id.tv4sendsizevalue)).setText(R.string.fullsize);
        }

        TableRow t1 = (TableRow) findViewById(R.id.tb4rowsendsize);
        t1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on every click, so the preselected radio button always
                // matches the current sendSize.
                dialogNineteen = new Dialog(Sifar4Gcontrol.this, R.style.DialogWithTitle);
                dialogNineteen.setContentView(R.layout.sif4_sendsize);
                dialogNineteen.setTitle(R.string.sendsize);

                if (sendSize.equals("0")) {
                    RadioButton rbcamera = (RadioButton) dialogNineteen.findViewById(R.id.rbmodecamera);
                    rbcamera.setChecked(true);

                } else if (sendSize.equals("1")) {
                    RadioButton rbcamvideo = (RadioButton) dialogNineteen.findViewById(R.id.rbtncamvideo);
                    rbcamvideo.setChecked(true);


                } else {
                    RadioButton rbvideo = (RadioButton) dialogNineteen.findViewById(R.id.rbtnvideo);
                    rbvideo.setChecked(true);

                }

                Button btnOk = (Button) dialogNineteen.findViewById(R.id.btnSendMode);
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        RadioGroup radioGroup = (RadioGroup) dialogNineteen.findViewById(R.id.sif_radiogroup);


                        // Each radio id maps to one code: 0, 1 or 2. With nothing checked, the
                        // codes and the label stay as they were.
                        switch (radioGroup.getCheckedRadioButtonId()) {

                            case R.id.rbmodecamera:
                                sendOption = "0";
                                sendSize = "0";
                                ((TextView) findViewById(R.id.tv4sendsizevalue)).setText("640x480");
                                break;

                            case R.id.rbtncamvideo:
                                sendOption = "1";
                                sendSize = "1";
                                ((TextView) findViewById(R.id.tv4sendsizevalue)).setText("1920x1440");
                                break;

                            case R.id.rbtnvideo:
                                sendOption = "2";
                                sendSize = "2";
                                ((TextView) findViewById(R.id.tv4sendsizevalue)).setText(R.string.fullsize);
                                break;

                        }
                        dialogNineteen.dismiss();
                    }


                });


                Button closepopup = (Button) dialogNineteen.findViewById(R.id.btnModeCancel);
                closepopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialogNineteen.dismiss();
                    }
                });

                dialogNineteen.show();


            }
        });
        //----------------------------------------------------------------------------------------------------------------------------------------------------

//---------------------------------------------------------------Daily report-----------------------------------------------------------------------------------



        dialogSeven = new Dialog(this, R.style.DialogWithTitle);
        dialogSeven.setContentView(R.layout.sif3g_setreport);
        // layoutParams is one object reused for every dialog in this method. copyFrom first
        // refills it from this dialog's own window attributes, so only width and height differ
        // from that dialog's defaults. It must be non-null before setSendParams runs.
        layoutParams.copyFrom(dialogSeven.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogSeven.getWindow().setAttributes(layoutParams);
        dialogSeven.setTitle(R.string.dailyreport);
        tvweekdyval = (TextView) findViewById(R.id.tv4reportvalue);
        if (report.equals("off")) {
            tvweekdyval.setText(R.string.off);
            reportTime = "OFF";
        } else {
            tvweekdyval.setText(reportHour + " : " + reportMinute);
            String h = "";
            String m;
            // reportTime is always a zero-padded "HH:MM", while the label keeps the raw numbers.
            // For example, hour "7" and minute "5" give "07:05" here and "7 : 5" on screen. Only
            // one-character values are padded, and the pickers never yield more than two digits.
            if (reportHour.length() == 1) {
                h = "0" + reportHour;
            } else {
                h = reportHour;
            }
            if (reportMinute.length() == 1) {
                m = "0" + reportMinute;
            } else {
                m = reportMinute;
            }
            reportTime = h + ":" + m;
        }
        // The listener reads pickerThree and pickerFour when it fires, not when it is registered,
        // so assigning them further down still works. It first fires when a click handler calls
        // setChecked, after both pickers exist.
        final Switch switchreport = (Switch) dialogSeven.findViewById(R.id.switchreport);
        switchreport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pickerThree.setEnabled(true);
                    pickerFour.setEnabled(true);
                } else {
                    pickerThree.setEnabled(false);
                    pickerFour.setEnabled(false);
                }
            }
        });

        // Hours run 0..23 and minutes 0..59, with no wrapping from one end to the other.
        pickerThree = (NumberPicker) dialogSeven.findViewById(R.id.npreportHH);
        pickerThree.setMaxValue(23);
        pickerThree.setMinValue(0);
        pickerThree.setWrapSelectorWheel(false);

        pickerFour = (NumberPicker) dialogSeven.findViewById(R.id.npreportMM);
        pickerFour.setMaxValue(59);
        pickerFour.setMinValue(0);
        pickerFour.setWrapSelectorWheel(false);

        TextView q = (TextView) findViewById(R.id.tv4reportname);
        // The row name and its value both open the same dialog, and each reloads the switch and
        // pickers from the saved fields.
        q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // setChecked only notifies the listener when the state actually changes, so the
                // pickers' enabled state is set here explicitly to match report. Any value other
                // than "on" opens the dialog switched off.
                if (report.equals("on")) {
                    switchreport.setChecked(true);
                    pickerThree.setEnabled(true);
                    pickerFour.setEnabled(true);
                } else {
                    switchreport.setChecked(false);
                    pickerThree.setEnabled(false);
                    pickerFour.setEnabled(false);
                }
                // Integer.valueOf throws NumberFormatException on a non-numeric reportHour or
                // reportMinute, even when the report is off. With wrapping off, NumberPicker
                // clamps an out-of-range value into 0..23 or 0..59.
                pickerThree.setValue(Integer.valueOf(reportHour));
                pickerFour.setValue(Integer.valueOf(reportMinute));
                dialogSeven.show();
            }
        });

        tvweekdyval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (report.equals("on")) {
                    switchreport.setChecked(true);
                    pickerThree.setEnabled(true);
                    pickerFour.setEnabled(true);
                } else {
                    switchreport.setChecked(false);
                    pickerThree.setEnabled(false);
                    pickerFour.setEnabled(false);
                }
                pickerThree.setValue(Integer.valueOf(reportHour));
                pickerFour.setValue(Integer.valueOf(reportMinute));
                dialogSeven.show();
            }
        });

        Button sendmodereport = (Button) dialogSeven.findViewById(R.id.btnSendMode);
        Button cancelModereport = (Button) dialogSeven.findViewById(R.id.btnModeCancel);

        sendmodereport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the switch is off, reportHour and reportMinute keep their last values.
                // Reopening then shows the previous time, and Integer.valueOf still has digits to
                // parse.
                if (switchreport.isChecked() == true) {

                    report = "on";
                    reportHour = String.valueOf(pickerThree.getValue());
                    reportMinute = String.valueOf(pickerFour.getValue());

                    String h = "";
                    String m;
                    if (reportHour.length() == 1) {
                        h = "0" + reportHour;
                    } else {
                        h = reportHour;
                    }
                    if (reportMinute.length() == 1) {
                        m = "0" + reportMinute;
                    } else {
                        m = reportMinute;
                    }
                    reportTime = h + ":" + m;

                    // After OK the label reads like "7h:5m", a different form from the "7 : 5"
                    // shown when the screen is first built.
                    tvweekdyval.setText(reportHour + "h:" + reportMinute + "m");
                } else {
                    report = "off";
                    reportTime = "OFF";
                    tvweekdyval.setText(R.string.off);
                }

                dialogSeven.dismiss();
            }
        });

        // Cancel stores nothing. The next open reloads the switch and pickers from report,
        // reportHour and reportMinute.
        cancelModereport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSeven.dismiss();
            }
        });

//--------------------------------------------------------------------MMS limit---------------------------------------------------------------------------

        dialogSix = new Dialog(this, R.style.DialogWithTitle);
        dialogSix.setContentView(R.layout.sif_setmmslimit);
        layoutParams.copyFrom(dialogSix.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogSix.getWindow().setAttributes(layoutParams);
        dialogSix.setTitle(R.string.mmslimit);
        tvmmslimitvalue = (TextView) findViewById(R.id.tv4mmslimitvalue);
        // mmsLimit "0" means no limit. The picker runs 1..99, so 0 is reachable only by turning
        // the switch off.
        if (mmsLimit.equals("0")) {
            tvmmslimitvalue.setText(R.string.nolimit);
        } else {
            tvmmslimitvalue.setText(mmsLimit);
        }
        mmsLimitPicker = (NumberPicker) dialogSix.findViewById(R.id.numberPicker2);
        mmsLimitPicker.setMaxValue(99);
        mmsLimitPicker.setMinValue(1);
        mmsLimitPicker.setWrapSelectorWheel(false);

        mmsLimitSwitch = (Switch) dialogSix.findViewById(R.id.switch4);
        mmsLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked==true){

                    mmsLimitPicker.setEnabled(true);
                }
                else
                {
                    mmsLimitPicker.setEnabled(false);
                }
            }
        });

        tvmmslimitvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the limit off leaves the picker at its last value, which is shown again
                // if the switch is turned back on. Integer.valueOf needs a numeric mmsLimit.
                if (mmsLimit.equals("0")){
                    mmsLimitSwitch.setChecked(false);
                    mmsLimitPicker.setEnabled(false);
                }
                else {
                    mmsLimitSwitch.setChecked(true);
                    mmsLimitPicker.setEnabled(true);
                    mmsLimitPicker.setValue(Integer.valueOf(mmsLimit));
                }
                dialogSix.show();
            }
        });

        TextView six = (TextView) findViewById(R.id.tv4mmslimit);
        six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mmsLimit.equals("0")){
                    mmsLimitSwitch.setChecked(false);
                    mmsLimitPicker.setEnabled(false);
                }
                else {
                    mmsLimitSwitch.setChecked(true);
                    mmsLimitPicker.setEnabled(true);
                    mmsLimitPicker.setValue(Integer.valueOf(mmsLimit));
                }
                dialogSix.show();
            }
        });

        final Button sendmodemmslimit = (Button) dialogSix.findViewById(R.id.btnSendMode);
        Button cancelModemmslimit = (Button) dialogSix.findViewById(R.id.btnModeCancel);

        sendmodemmslimit.setText("OK");
        sendmodemmslimit.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                if (mmsLimitSwitch.isChecked()==true){
                    mmsLimit = String.valueOf(mmsLimitPicker.getValue());
                    tvmmslimitvalue.setText(mmsLimit);
                }
                else
                {
                    mmsLimit = "0";
                    tvmmslimitvalue.setText(R.string.nolimit);
                }

                dialogSix.dismiss();

            }

        });

        // Cancel stores nothing. Every open resets the switch and picker from mmsLimit, so unsaved
        // edits are discarded.
        cancelModemmslimit.setOnClickListener(new View.OnClickListener()

                                              {
                                                  @Override
                                                  public void onClick(View v) {

                                                      dialogSix.dismiss();
                                                  }
                                              }

        );

//-----------------------------------------------------------------------------------SMS CON-----------------------------------------------------------------------------------

        dialogFourteen = new Dialog(this, R.style.DialogWithTitle);
        dialogFourteen.setContentView(R.layout.sif_smscontrol);
        tvsmscntrlvalue = (TextView) findViewById(R.id.tv4smscntrlvalue);
        RadioGroup radiogroupSmsControl = (RadioGroup) dialogFourteen.findViewById(R.id.rgsmscontrol);
        // The radio buttons are checked by child position, so the first child of rgsmscontrol must
        // be the by-trigger option and the second the always option. Any smsControl other than
        // "upontrigger" counts as always. The selection is set only here, when the screen is
        // built, and Cancel does not reset it.
        if (smsControl.equals("upontrigger")) {
            tvsmscntrlvalue.setText(R.string.bytrigger);
            sendOption5 = "0";
            RadioButton rbcontrolon = (RadioButton) radiogroupSmsControl.getChildAt(0);
            rbcontrolon.setChecked(true);
        } else {
            tvsmscntrlvalue.setText(R.string.always);
            sendOption5 = "1";
            RadioButton rbcontrolon = (RadioButton) radiogroupSmsControl.getChildAt(1);
            rbcontrolon.setChecked(true);
        }

        layoutParams.copyFrom(dialogFourteen.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogFourteen.getWindow().setAttributes(layoutParams);
        dialogFourteen.setTitle(R.string.smscntrl);
        tvsmscntrlvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogFourteen.show();
            }
        });

        TextView fourteenname = (TextView) findViewById(R.id.tv4smscntrl);
        fourteenname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogFourteen.show();
            }

        });


        Button sendmodesmscntrl = (Button) dialogFourteen.findViewById(R.id.btnSendMode);
        Button cancelModesmscntrl = (Button) dialogFourteen.findViewById(R.id.btnModeCancel);
        sendmodesmscntrl.setText("OK");
        sendmodesmscntrl.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                RadioGroup radioGroup = (RadioGroup) dialogFourteen.findViewById(R.id.rgsmscontrol);

                // If no radio button is checked, neither case runs and nothing changes, but the
                // dialog is still dismissed.
                switch (radioGroup.getCheckedRadioButtonId()) {

                    // Besides the SMS value, this case updates camSwitch, camSwitchFlag and the
                    // camSwitchValue label when camSwitch is "off". So camSwitch and
                    // camSwitchValue must already be set when OK is pressed.
                    case R.id.smscntrl1:
                        smsControl = "upontrigger";
                        tvsmscntrlvalue.setText(R.string.bytrigger);
                        sendOption5 = "0";
                        // SMS control by trigger also turns the camera switch on
                        if (camSwitch.equals("off")) {
                            camSwitch = "on";
                            camSwitchFlag = "0";
                            camSwitchValue.setText(R.string.on);
                            Toast.makeText(Sifar4Gcontrol.this, getString(R.string.camswitchtoast), Toast.LENGTH_LONG).show();
                        }
                        break;

                    case R.id.smscntrl2:
                        smsControl = "alltime";
                        sendOption5 = "1";
                        tvsmscntrlvalue.setText(R.string.always);
                        break;

                }
                dialogFourteen.dismiss();
            }
        });

        cancelModesmscntrl.setOnClickListener(new View.OnClickListener()

                                              {
                                                  @Override
                                                  public void onClick(View v) {

                                                      dialogFourteen.dismiss();
                                                  }
                                              }

        );

//--------------------------------------------------------------------MMS-----------------------------------------------------------------------------------------------------------------------------------------

        dialogFifteen = new Dialog(this, R.style.DialogWithTitle);
        // MMS, SMTP and FTP all inflate the same sif3g_ftp layout, each into its own dialog.
        // Lookups of rg_ftp, rbftpon and rbftpoff must therefore go through that dialog, never
        // through the activity.
        dialogFifteen.setContentView(R.layout.sif3g_ftp);
        final TextView tvmmsvalue = (TextView) findViewById(R.id.tv4mmsvalue);
        RadioGroup radiogroupfourteen = (RadioGroup) dialogFifteen.findViewById(R.id.rg_ftp);
        // Only "on" counts as on. mmsFlag becomes "1" or "0" here, replacing the "OFF" it starts
        // with.
        if (mms.equals("on")) {
            tvmmsvalue.setText(R.string.on);
            mmsFlag = "1";
            RadioButton rbfourteenone = (RadioButton) radiogroupfourteen.getChildAt(0);
            rbfourteenone.setChecked(true);
        } else {
            tvmmsvalue.setText(R.string.off);
            mmsFlag = "0";
            RadioButton rbfourteentwo = (RadioButton) radiogroupfourteen.getChildAt(1);
            rbfourteentwo.setChecked(true);
        }
        layoutParams.copyFrom(dialogFifteen.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogFifteen.getWindow().setAttributes(layoutParams);
        dialogFifteen.setTitle("MMS");
        tvmmsvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogFifteen.show();
            }
        });


        TextView fifteenname = (TextView) findViewById(R.id.tv4mms);
        fifteenname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogFifteen.show();
            }

        });

        Button sendmodefifteen = (Button) dialogFifteen.findViewById(R.id.btnSendMode);
        Button cancelModefifteen = (Button) dialogFifteen.findViewById(R.id.btnModeCancel);
        sendmodefifteen.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                RadioGroup radioGroup = (RadioGroup) dialogFifteen.findViewById(R.id.rg_ftp);
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rbftpon:
                        mms = "on";
                        mmsFlag = "1";
                        tvmmsvalue.setText(R.string.on);
                        break;

                    case R.id.rbftpoff:
                        mms = "off";
                        mmsFlag = "0";
                        tvmmsvalue.setText(R.string.off);
                        break;
                }
                dialogFifteen.dismiss();
            }
        });


        cancelModefifteen.setOnClickListener(new View.OnClickListener()

                                             {
                                                 @Override
                                                 public void onClick(View v) {

                                                     dialogFifteen.dismiss();
                                                 }
                                             }

        );

//----------------------------------------------------------------SMTP--------------------------------------------------------------------------------------
        dialogSixteen = new Dialog(this, R.style.DialogWithTitle);
        dialogSixteen.setContentView(R.layout.sif3g_ftp);
        final TextView tvsmtpvalue = (TextView) findViewById(R.id.tv4smtpvalue);
        RadioGroup radiogroupthree = (RadioGroup) dialogSixteen.findViewById(R.id.rg_ftp);
        // Only "on" counts as on. sendOption3 is the SMTP flag, set to "1" or "0" in step with
        // smtp.
        if (smtp.equals("on")) {
            tvsmtpvalue.setText(R.string.on);
            sendOption3 = "1";

            RadioButton rbthreeone = (RadioButton) radiogroupthree.getChildAt(0);
            rbthreeone.setChecked(true);
        } else {

            tvsmtpvalue.setText(R.string.off);
            sendOption3 = "0";
            RadioButton rbthreetwo = (RadioButton) radiogroupthree.getChildAt(1);
            rbthreetwo.setChecked(true);
        }
        layoutParams.copyFrom(dialogSixteen.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogSixteen.getWindow().setAttributes(layoutParams);
        dialogSixteen.setTitle("SMTP");
        tvsmtpvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogSixteen.show();
            }
        });

        // The SMTP row name and its value open the same dialog; its radio selection is set only
        // when the screen is built.
        TextView eightname = (TextView) findViewById(R.id.tv4smtp);
        eightname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSixteen.show();
            }
        });

        Button sendmodethree = (Button) dialogSixteen.findViewById(R.id.btnSendMode);
        Button cancelModethree = (Button) dialogSixteen.findViewById(R.id.btnModeCancel);
        sendmodethree.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                RadioGroup radioGroup = (RadioGroup) dialogSixteen.findViewById(R.id.rg_ftp);
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rbftpon:
                        smtp = "on";
                        sendOption3 = "1";
                        tvsmtpvalue.setText(R.string.on);
                        break;

                    case R.id.rbftpoff:
                        smtp = "off";
                        sendOption3 = "0";
                        tvsmtpvalue.setText(R.string.off);
                        break;
                }
                dialogSixteen.dismiss();
            }
        });


        cancelModethree.setOnClickListener(new View.OnClickListener()

                                           {
                                               @Override
                                               public void onClick(View v) {

                                                   dialogSixteen.dismiss();
                                               }
                                           }

        );
//---------------------------------------------------------------FTP---------------------------------------------------------------------------------------------
        dialogSeventeen = new Dialog(this, R.style.DialogWithTitle);
        dialogSeventeen.setContentView(R.layout.sif3g_ftp);
        final TextView tvftpvalue = (TextView) findViewById(R.id.tv4ftpvalue);
        RadioGroup radiogroupseventeen = (RadioGroup) dialogSeventeen.findViewById(R.id.rg_ftp);
        // Only "on" counts as on. ftpFlag is set to "1" or "0" in step with ftp.
        if (ftp.equals("on")) {
            tvftpvalue.setText(R.string.on);
            ftpFlag = "1";
            RadioButton rbseventeenone = (RadioButton) radiogroupseventeen.getChildAt(0);

            rbseventeenone.setChecked(true);
        } else {

            tvftpvalue.setText(R.string.off);
            ftpFlag = "0";
            RadioButton rbseventeentwo = (RadioButton) radiogroupseventeen.getChildAt(1);
            rbseventeentwo.setChecked(true);
        }
        layoutParams.copyFrom(dialogSeventeen.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogSeventeen.getWindow().setAttributes(layoutParams);
        dialogSeventeen.setTitle("FTP");
        tvftpvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogSeventeen.show();
            }
        });

        TextView seventeenname = (TextView) findViewById(R.id.tv4ftp);
        seventeenname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSeventeen.show();
            }
        });


        Button sendmodeseventeen = (Button) dialogSeventeen.findViewById(R.id.btnSendMode);
        Button cancelModeseventeen = (Button) dialogSeventeen.findViewById(R.id.btnModeCancel);
        sendmodeseventeen.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                RadioGroup radioGroup = (RadioGroup) dialogSeventeen.findViewById(R.id.rg_ftp);
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rbftpon:
                        ftp = "on";
                        ftpFlag = "1";
                        tvftpvalue.setText(R.string.on);
                        break;

                    case R.id.rbftpoff:
                        ftp = "off";
                        ftpFlag = "0";
                        tvftpvalue.setText(R.string.off);
                        break;
                }
                dialogSeventeen.dismiss();
            }
        });


        cancelModeseventeen.setOnClickListener(new View.OnClickListener()

                                               {
                                                   @Override
                                                   public void onClick(View v) {

                                                       dialogSeventeen.dismiss();
                                                   }
                                               }

        );

//------------------------------------------------------Send Done-------------------------------------------------------------------------------------------------

        Button btnsend = (Button) findViewById(R.id.btnsend);
        btnsend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands off to showConfirmDialog with "send"; this listener itself stores and
                // sends nothing.
                showConfirmDialog("send");
            }
        });

        Button btnback = (Button) findViewById(R.id.btncancel);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }

        });//btns click listener
    }
}
