package com.ixsavo.guard.huntingcameraconsole;
import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

/**
 * This screen shows the camera settings and sends each change either by SMS to the camera's SIM or
 * through the cloud database, depending on cloudMode.
 */
public class PhotoTrapRemoteControl extends AppCompatActivity implements StatusListener {
    String deviceKey;                     // Ключ фотоловушки в облачной базе.
    String phoneNumber;                   // Номер телефона SIM текущей фотоловушки.
    private String cloudEnabled;
    private String ctrlPhoneMode;         // Управление фотоловушкой посредством SMS.
    String command;                       // Последняя команда, посланная в фотоловушку.

    private boolean permissionGranted;
    MainActivity.DatabaseHelper dbHelper;

//> ЧАСТЬ 1> НАСТРОЙКИ ФОТОЛОВУШКИ
    /**
     * [Настройки фотоловушки] Кнопка Настройки фотосъемки...
     */
    String photoResSetting,delaySetting,photoFlash,sendPreview,sendPicture;
    RadioGroup modeRadioGroup;
    TextView statusView,delayLabel,flashLabel,sendPreviewText,sendPictureText;
    NumberPicker delayPicker;
    Dialog photoFlashDialog,sendPreviewDialog,sendPictureDialog,photoResDialog,videoResDialog,videoFlashDialog,videoModeDialog;
    Dialog ctrlSmsDialog,sendVideoDialog,videoLengthDialog,cloudDialog,confSmsDialog,emailDialog,delayDialog;
    Boolean connected;
    /**
     * Each call rebuilds all dialogs of this screen and replaces the content view. Labels then
     * reflect the current field values.
     */
    public void setphotopar(View view) {
        // The layout must be set before the findViewById calls below, which look up the labels in
        // this screen. Controls inside a dialog are found through the dialog itself.
        setContentView(R.layout.phototrap_setphotopar);
        // Без облачной авторизации параметры запрашиваются у фотоловушки через SMS
        if ((permissionGranted || !cloudSetting.equals("on") || autoAuth.equals("off") || accountUser.equals("") || userPassword.equals("")) && phoneNumber.length()>=4
                && (Build.VERSION.SDK_INT<23 || checkSelfPermission(Manifest.permission.READ_SMS)== PackageManager.PERMISSION_GRANTED))
            scanSmsStatus(firstCommands);
        photoParOpened = true;

        // One LayoutParams object is shared by all dialogs. Each copyFrom overwrites it with that
        // dialog's attributes before the size is set to WRAP_CONTENT.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        photoResDialog = new Dialog(this,R.style.DialogWithTitle);
        photoResDialog.setContentView(R.layout.setandfotores);
        lp.copyFrom(photoResDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;photoResDialog.getWindow().setAttributes(lp);
        photoResDialog.setTitle(R.string.photoquality);
        statusView = (TextView) findViewById(R.id.andphotores);
        // A value other than these three leaves the label with the text it has in the layout.
        switch (photoResSetting) {
            case "maximum":  statusView.setText(R.string.photoresmax); break;
            case "middle":   statusView.setText(R.string.photoresmiddle); break;
            case "low":      statusView.setText(R.string.photoreslow); break;    }

        delayDialog = new Dialog(this,R.style.DialogWithTitle);
        delayDialog.setContentView(R.layout.setanddelay);
        lp.copyFrom(delayDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;delayDialog.getWindow().setAttributes(lp);
        delayDialog.setTitle(R.string.framedelay);
        delayPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker1);
        // The range and the disabled wrap are set before setValue, so a stored delay outside 0..20
        // is clamped to the nearest end.
        delayPicker.setMaxValue(20);delayPicker.setMinValue(0);delayPicker.setWrapSelectorWheel(false);
        // frameDelayValue must hold a decimal integer, or Integer.valueOf throws. The label below
        // is filled from delaySetting, not from this value.
        delayPicker.setValue(Integer.valueOf(frameDelayValue));
        delayLabel = (TextView) findViewById(R.id.andtvdelay);
        // A delay of "0" is shown as off. Any other value is shown as the raw string.
        if (delaySetting.equals("0")) delayLabel.setText(R.string.off); else delayLabel.setText(delaySetting);

        photoFlashDialog = new Dialog(this,R.style.DialogWithTitle);
        photoFlashDialog.setContentView(R.layout.setflash);
        lp.copyFrom(photoFlashDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;photoFlashDialog.getWindow().setAttributes(lp);
        photoFlashDialog.setTitle(R.string.photoflash);
        flashLabel = (TextView) findViewById(R.id.andtvphflash);
        // "auto" and "on" are both shown as auto flash. Any unrecognized value is shown as off.
        if (photoFlash.equals("forced")) flashLabel.setText(R.string.flashforced);
        else if (photoFlash.equals("auto")||photoFlash.equals("on")) flashLabel.setText(R.string.flashauto); else flashLabel.setText(R.string.off);

        sendPreviewDialog = new Dialog(this,R.style.DialogWithTitle);
        sendPreviewDialog.setContentView(R.layout.setpir);
        lp.copyFrom(sendPreviewDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;sendPreviewDialog.getWindow().setAttributes(lp);
        sendPreviewDialog.setTitle(R.string.androidsendpreview);
        sendPreviewText = (TextView) findViewById(R.id.andtvsendpreview);
        if(sendPreview.equals("on")) sendPreviewText.setText(R.string.on); else sendPreviewText.setText(R.string.off);

        sendPictureDialog = new Dialog(this,R.style.DialogWithTitle);
        sendPictureDialog.setContentView(R.layout.setpir);
        lp.copyFrom(sendPreviewDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;sendPictureDialog.getWindow().setAttributes(lp);
        sendPictureDialog.setTitle(R.string.androidsendpicture);
        sendPictureText = (TextView) findViewById(R.id.andtvsendpicture);
        if(sendPicture.equals("on")) sendPictureText.setText(R.string.on); else sendPictureText.setText(R.string.off);
    }

    /**
     * [Настройки фотоловушки] Кнопка Настройки видеосъемки...
     */
    String videoRes,videoFlash,videoMode,videoLength,captureMode,frameDelayValue;
    TextView videoResText,flashText,modeText,externalText,infoText;
    NumberPicker lengthPicker;
    public void setvideopar(View view) {
        setContentView(R.layout.phototrap_setvideopar);
        if ((permissionGranted || !cloudSetting.equals("on") || autoAuth.equals("off") || accountUser.equals("") || userPassword.equals("")) && phoneNumber.length()>=4
                && (Build.VERSION.SDK_INT<23 || checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED))
            scanSmsStatus(secondCommands);
        videoParOpened = true;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        videoResDialog = new Dialog(this,R.style.DialogWithTitle);
        videoResDialog.setContentView(R.layout.setandvideores);
        lp.copyFrom(videoResDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;videoResDialog.getWindow().setAttributes(lp);
        videoResDialog.setTitle(R.string.videores);
        videoResText = (TextView) findViewById(R.id.andtvvideores);
        switch (videoRes) {
            case "maximum":  videoResText.setText(R.string.photoresmax); break;
            case "middle":   videoResText.setText(R.string.photoresmiddle); break;
            case "low":      videoResText.setText(R.string.photoreslow); break;    }

        videoFlashDialog = new Dialog(this,R.style.DialogWithTitle);
        videoFlashDialog.setContentView(R.layout.setflash);
        lp.copyFrom(videoFlashDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;videoFlashDialog.getWindow().setAttributes(lp);
        videoFlashDialog.setTitle(R.string.videoflash);
        flashText = (TextView) findViewById(R.id.andtvvideoflash);
        if (videoFlash.equals("forced")) flashText.setText(R.string.flashforced);
        else if (videoFlash.equals("auto")||videoFlash.equals("on")) flashText.setText(R.string.flashauto); else flashText.setText(R.string.off);

        videoModeDialog = new Dialog(this,R.style.DialogWithTitle);
        videoModeDialog.setContentView(R.layout.setandvideomode);
        lp.copyFrom(videoModeDialog.getWindow().getAttributes()); lp.width = WindowManager.LayoutParams.WRAP_CONTENT; lp.height = WindowManager.LayoutParams.WRAP_CONTENT; videoModeDialog.getWindow().setAttributes(lp);
        videoModeDialog.setTitle(R.string.recordvideo);
        modeText = (TextView) findViewById(R.id.andvideomode);
        // Any mode other than "definedlength" is shown as recording while there is motion.
        if (videoMode.equals("definedlength")) modeText.setText(R.string.definedlength); else modeText.setText(R.string.whilemotion);

        externalText = (TextView) findViewById(R.id.andtvvideolength);
        externalText.setText(videoLength);
        videoLengthDialog = new Dialog(this,R.style.DialogWithTitle);
        videoLengthDialog.setContentView(R.layout.setandvideolength);
        lp.copyFrom(videoLengthDialog.getWindow().getAttributes()); lp.width = WindowManager.LayoutParams.WRAP_CONTENT; lp.height = WindowManager.LayoutParams.WRAP_CONTENT; videoLengthDialog.getWindow().setAttributes(lp);
        videoLengthDialog.setTitle(R.string.videolength);
        lengthPicker = (NumberPicker) videoLengthDialog.findViewById(R.id.npSense);
        // videoLength must be a decimal integer; the picker allows 1 to 60.
        lengthPicker.setMaxValue(60); lengthPicker.setMinValue(1); lengthPicker.setValue(Integer.valueOf(videoLength)); lengthPicker.setWrapSelectorWheel(false);

        sendVideoDialog = new Dialog(this,R.style.DialogWithTitle);
        sendVideoDialog.setContentView(R.layout.setandvideosend);
        lp.copyFrom(sendVideoDialog.getWindow().getAttributes()); lp.width = WindowManager.LayoutParams.WRAP_CONTENT; lp.height = WindowManager.LayoutParams.WRAP_CONTENT; sendVideoDialog.getWindow().setAttributes(lp);
        sendVideoDialog.setTitle(R.string.sendvideomode);
        infoText = (TextView) findViewById(R.id.andtvsendvideo);
        // Only "video" is shown as sending the whole video. Every other value is shown as sending
        // a frame.
        if (captureMode.equals("video")) infoText.setText(R.string.wholevideo); else infoText.setText(R.string.frame);
    }

    /**
     * [Настройки фотоловушки] Кнопка Настройки способа трансляции фото/видео на телефон (смартфон)
     */
    TextView emailText,cloudText,controlText;
    Dialog sendSmsDialog,sendMmsDialog;
    public void setsendpar(View view) {
        setContentView(R.layout.phototrap_setsendingpar);
        sendParOpened = true;
        if ((permissionGranted || !cloudSetting.equals("on") || autoAuth.equals("off") || accountUser.equals("") || userPassword.equals("")) && phoneNumber.length()>=4
                && (Build.VERSION.SDK_INT<23 || checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED))
            scanSmsStatus(emailItems);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        sendSmsDialog = new Dialog(this,R.style.DialogWithTitle);
        sendSmsDialog.setContentView(R.layout.setandsms);
        layoutParams.copyFrom(sendSmsDialog.getWindow().getAttributes()); layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; sendSmsDialog.getWindow().setAttributes(layoutParams);
        sendSmsDialog.setTitle(R.string.smsnumber);
        emailText = (TextView) findViewById(R.id.andtvsendsms);
        // When a sending method is on, its label shows the target number or address instead of
        // "on".
        if (sendSms.equals("on")) emailText.setText(smsNumber); else emailText.setText(R.string.off);

        sendMmsDialog = new Dialog(this,R.style.DialogWithTitle);
        sendMmsDialog.setContentView(R.layout.setandsms);
        layoutParams.copyFrom(sendMmsDialog.getWindow().getAttributes()); layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; sendMmsDialog.getWindow().setAttributes(layoutParams);
        sendMmsDialog.setTitle(R.string.mmsnumber);
        cloudText = (TextView) findViewById(R.id.andtvsendmms);
        if (mmsEnabled.equals("on")) cloudText.setText(mmsNumber); else cloudText.setText(R.string.off);

        emailDialog = new Dialog(this,R.style.DialogWithTitle);
        emailDialog.setContentView(R.layout.setandmail);
        layoutParams.copyFrom(emailDialog.getWindow().getAttributes()); layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; emailDialog.getWindow().setAttributes(layoutParams);
        emailDialog.setTitle(R.string.setemailand);
        controlText = (TextView) findViewById(R.id.andtvsendemail);
        if (emailEnabled.equals("on")) controlText.setText(emailTo); else controlText.setText(R.string.off);
    }

    String sendSms, mmsEnabled;
    String smsNumber, mmsNumber, emailEnabled, emailTo;

    boolean cloudMode; // false = управление по SMS, true = управление через облачный сервер

    String accountUser, userPassword, autoAuth;    // Пользователь, от имени которого посылаются команды.
    String cloudSetting;

    /**
     * Each settings screen passes its own list of commands to scanSmsStatus.
     */
    private String[] firstCommands;
    private String[] secondCommands;
    private String[] emailItems;
    private String[] controlItems;

    String controlNumber,confSmsEnabled;

    Boolean photoParOpened, videoParOpened, sendParOpened, remoteParOpened;

    /**
     * [Настройки фотоловушки] Кнопка Настройки удаленного управления...
     */
    public void setremotepar(View view) {
        setContentView(R.layout.phototrap_setremotepar);
        if ((permissionGranted || !cloudSetting.equals("on") || autoAuth.equals("off") || accountUser.equals("") || userPassword.equals("")) && phoneNumber.length()>=4)
            scanSmsStatus(controlItems);
        remoteParOpened = true;
        WindowManager.LayoutParams layoutParamsBS = new WindowManager.LayoutParams();

        cloudDialog = new Dialog(this, R.style.DialogWithTitle); // [Настройка]> [Облако] Функция 1/3
        cloudDialog.setContentView(R.layout.setpir3);
        layoutParamsBS.copyFrom(cloudDialog.getWindow().getAttributes());layoutParamsBS.width = WindowManager.LayoutParams.WRAP_CONTENT;layoutParamsBS.height = WindowManager.LayoutParams.WRAP_CONTENT; cloudDialog.getWindow().setAttributes(layoutParamsBS);
        cloudDialog.setTitle(R.string.cloudremote);
        cloudText2 = (TextView) findViewById(R.id.andtvcloud);
        if (cloudEnabled.equals("on")) cloudText2.setText(R.string.on); else cloudText2.setText(R.string.off);

        ctrlSmsDialog = new Dialog(this,R.style.DialogWithTitle);   // [Настройка]> [#КОД] Функция 2/3
        ctrlSmsDialog.setContentView(R.layout.setandsms);
        layoutParamsBS.copyFrom(ctrlSmsDialog.getWindow().getAttributes());layoutParamsBS.width = WindowManager.LayoutParams.WRAP_CONTENT;layoutParamsBS.height = WindowManager.LayoutParams.WRAP_CONTENT;ctrlSmsDialog.getWindow().setAttributes(layoutParamsBS);
        ctrlSmsDialog.setTitle(R.string.ctrlnumber);
        ctrlPhoneLabel = (TextView) findViewById(R.id.andtvctrlsms);
        // With SMS control on, an empty control number means commands are accepted from any phone.
        if (ctrlPhoneMode.equals("on")) { if (controlNumber.equals("")) ctrlPhoneLabel.setText(getString(R.string.anyphone)); else ctrlPhoneLabel.setText(controlNumber); }
        else { ctrlPhoneLabel.setText(R.string.off); }

        confSmsDialog = new Dialog(this,R.style.DialogWithTitle);    // [Настройка]> [#КОД] Функция 3/3
        confSmsDialog.setContentView(R.layout.setpir);
        layoutParamsBS.copyFrom(confSmsDialog.getWindow().getAttributes()); layoutParamsBS.width = WindowManager.LayoutParams.WRAP_CONTENT; layoutParamsBS.height = WindowManager.LayoutParams.WRAP_CONTENT; confSmsDialog.getWindow().setAttributes(layoutParamsBS);
        confSmsDialog.setTitle(R.string.confsms);
        confSmsText = (TextView) findViewById(R.id.andtvconfirmsms);
        if (confSmsEnabled.equals("on")) confSmsText.setText(R.string.on); else confSmsText.setText(R.string.off);
    }
    TextView cloudText2, confSmsText, ctrlPhoneLabel;

    public void setphotores(View view) {

        // The buttons come from photoResDialog, which only setphotopar creates. This handler must
        // run after that screen was opened.
        Button btnOK = (Button) photoResDialog.findViewById(R.id.btnSendMode);
        Button btnCancel = (Button) photoResDialog.findViewById(R.id.btnModeCancel);

        // The OK button's label names the channel the command will go through: cloud or SMS.
        if (cloudMode) btnOK.setText(R.string.btncloud); else btnOK.setText(R.string.sendsms);

        modeRadioGroup = (RadioGroup) photoResDialog.findViewById(R.id.radiogroup);
        switch (photoResSetting) {
            case "maximum": modeRadioGroup.check(R.id.radiomax); break;
            case "middle":  modeRadioGroup.check(R.id.radiomiddle); break;
            case "low":     modeRadioGroup.check(R.id.radiolow); break; }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is the button's position inside the radio group, so the layout must
                // keep the order maximum, middle, low as children 0, 1, 2. Reordering the buttons
                // in the layout would send a different level than the one shown.
                RadioButton radioButton = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                int index = modeRadioGroup.indexOfChild(radioButton);
                switch (index) {
                    case 0:  photoResSetting = "maximum"; command = "$*Picture*max"; statusView.setText(R.string.photoresmax); break;
                    case 1:  photoResSetting = "middle";  command = "$*Picture*middle";  statusView.setText(R.string.photoresmiddle); break;
                    case 2:  photoResSetting = "low";     command = "$*Picture*low";  statusView.setText(R.string.photoreslow); break;
                    default: break;
                }

                // SMS path: the sent and delivered marks are hidden and the progress bar is shown
                // until a status for this command comes back.
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.PictureSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.PictureDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.PicturePB)).setVisibility(View.VISIBLE);
                    // The SMS receiver is registered before the command is sent.
                    if (!connected) registerSmsReceiver();
                    sendSmsCommand(phoneNumber,command,"photores",photoResSetting); }
                else { FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                    @Override public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // The local row is written only after the cloud accepted the command, so
                        // the stored resolution follows what was actually sent. On error the row
                        // is left untouched and only a toast is shown.
                        if (databaseError == null) {
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            // Rows are matched by the SIM phone number of the current camera. If
                            // no row has that number, the update changes nothing.
                            String selection = "pphone=?";
                            String[] selectionArgs = new String[]{phoneNumber};
                            ContentValues cv = new ContentValues();
                            cv.put("photores", photoResSetting);
                            db.update("phototrap", cv, selection, selectionArgs);
                            db.close();
                            // The callback can arrive after another screen has replaced the
                            // content view, so these views may be absent. Any exception from
                            // updating them is swallowed so that the database update above still
                            // stands.
                            try { ((ImageView) findViewById(R.id.PictureSent)).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.PictureDeliv)).setVisibility(View.INVISIBLE);
                            ((ProgressBar) findViewById(R.id.PicturePB)).setVisibility(View.INVISIBLE); } catch (Exception e) {}
                        } else { Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show(); } }
                }); }
                // The dialog closes at once, before the SMS status or the cloud result is known.
                // Progress is shown by the icons on the screen instead.
                photoResDialog.dismiss(); }

        });

        // Cancel closes the dialog without changing the setting or sending anything.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { photoResDialog.dismiss(); }
        });
        // New listeners are attached on every call and replace those from the previous opening
        // before the dialog is shown.
        photoResDialog.show();
    }

}
