/*
 * Exercises the two Balever setup screens and the tab screen that starts them. Helpers shared with
 * RemoteControlTest open a screen for a stored camera, open a setting's dialog, make a choice in
 * it and read back what was sent and stored. Each setting's dialog is confirmed with btnSendMode,
 * and the confirmed value is stored at once, as the SMS-interval test reads it back before any
 * send. btnSendSms then sends one SMS that starts with menu and joins every confirmed setting with
 * commas. The tests check that text, the values stored for balever, and the refusals when nothing
 * is chosen or the text is too long.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.PHONE;
import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.check;
import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.click;
import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.pick;
import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.row;
import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.sent;
import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.stored;
import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.telephony.SmsStore;

/** The Balever tabs open both setup screens, each sends one batched menu SMS. */
@RunWith(RobolectricTestRunner.class)
public class BaleverSetupTest {

    @Before
    public void smsStore() {
        // Registers SmsStore as the Robolectric provider for the authority sms before every test.
        Robolectric.setupContentProvider(SmsStore.class, "sms");
    }

    @After
    public void close() {
        // Teardown is handed to a new RemoteControlTest instance, so both classes run the same
        // close step.
        new RemoteControlTest().close();
    }

    @Test
    public void controlTabsStartBothSetupScreensWithTheCamerasExtras() {
        // The extras a gallery passes to the tab screen; both must reach the setup screens.
        Intent fromGallery = new Intent().putExtra("phone", PHONE).putExtra("tname", "Oak");
        BaleverControl c = Robolectric.buildActivity(BaleverControl.class, fromGallery).setup().get();
        // The first tab's screen is started during setup without any tap, and selecting tab 1
        // starts the MMS screen.
        Intent first = shadowOf(c).getNextStartedActivity();
        assertEquals(BaleverCameraSetup.class.getName(), first.getComponent().getClassName());
        assertEquals(PHONE, first.getStringExtra("phone"));
        TabLayout tabs = c.findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        Intent second = shadowOf(c).getNextStartedActivity();
        assertEquals(BaleverMmsSetup.class.getName(), second.getComponent().getClassName());
        assertEquals("Oak", second.getStringExtra("tname"));
    }

    @Test
    public void cameraSetupSendsTheTickedSettingsInOneSms() throws Exception {
        BaleverCameraSetup a = RemoteControlTest.open(BaleverCameraSetup.class, "balever");
        Dialog d = row(a, R.id.txtmode);
        // Radio index 1 of the mode dialog becomes M1 in the SMS and is stored as video; index 2
        // of the sensitivity dialog becomes P2 and is stored as low.
        check(d, R.id.radiogroup, 1);
        click(d, R.id.btnSendMode);
        d = row(a, R.id.txtsense);
        check(d, R.id.rgroup_sense, 2);
        click(d, R.id.btnSendMode);
        a.findViewById(R.id.btnSendSms).performClick();
        assertEquals("menu,M1,P2", sent(a));
        assertEquals("video", stored("balever", "mode"));
        assertEquals("low", stored("balever", "sense"));
    }

    @Test
    public void cameraSetupRefusesNothingTickedAndLongNonAsciiText() {
        BaleverCameraSetup a = RemoteControlTest.open(BaleverCameraSetup.class, "balever");
        // With no setting ticked, the send button shows the balevermessage alert and starts no
        // service.
        a.findViewById(R.id.btnSendSms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.balevermessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedService());

        Dialog d = tap(a, R.id.txtorgname);
        ((Switch) d.findViewById(R.id.switch1)).setChecked(true);
        ((EditText) d.findViewById(R.id.editText55)).setText("Охотничье");
        click(d, R.id.btnSendMode);
        d = tap(a, R.id.textView29);
        ((Switch) d.findViewById(R.id.switch1)).setChecked(true);
        ((EditText) d.findViewById(R.id.editText55)).setText("1234");
        click(d, R.id.btnSendMode);
        // The user ticks every other setting too: 74 characters with Cyrillic ones.
        ((CheckBox) a.findViewById(R.id.checkBox9)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.checkBox100)).setChecked(true);
        // Looks up checkBox11 through checkBox25, fifteen boxes, by their resource names.
        for (int box = 11; box <= 25; box++)
            ((CheckBox) a.findViewById(a.getResources().getIdentifier("checkBox" + box, "id", a.getPackageName()))).setChecked(true);
        a.findViewById(R.id.btnSendSms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text is refused as too long with the longsms alert, and again no service starts.
        assertEquals(a.getString(R.string.longsms), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedService());
    }

    @Test
    public void cameraSetupKeepsTheStoredDelaySecondsWhenTheDelayIsOpenedAgain() throws Exception {
        BaleverCameraSetup a = RemoteControlTest.open(BaleverCameraSetup.class, "balever");
        Dialog d = row(a, R.id.textView25);
        // Radio index 1 of the delay dialog picks seconds, and the picker sets 15 of them; the SMS
        // carries this as I15.
        check(d, R.id.rgDel, 1);
        pick(d, R.id.numberPicker1, 15);
        click(d, R.id.btnSendMode);
        // Opened again with 15 seconds stored, the picker starts at 15, not at the stored minutes.
        click(row(a, R.id.textView25), R.id.btnSendMode);
        assertEquals("15", stored("balever", "delaySS"));
        a.findViewById(R.id.btnSendSms).performClick();
        assertEquals("menu,I15", sent(a));
    }

    @Test
    public void mmsSetupSendsMmsPhonesAndSmsInterval() throws Exception {
        BaleverMmsSetup a = RemoteControlTest.open(BaleverMmsSetup.class, "balever");
        Dialog d = row(a, R.id.txtMMStype);
        // Radio index 0 gives MS0 and is stored as vga; the phone typed into the dialog is sent as
        // MP1;+15550111 and stored as phone1.
        check(d, R.id.radioGroup2, 0);
        ((EditText) d.findViewById(R.id.editText2)).setText("+15550111");
        click(d, R.id.btnSendMode);
        d = row(a, R.id.textView49);
        ((Switch) d.findViewById(R.id.switch9)).setChecked(true);
        // With switch9 on, 2 from the first picker and 30 from the second make the interval 2:30,
        // which is sent as SI0;2:30.
        pick(d, R.id.numberPicker1, 2);
        pick(d, R.id.numberPicker2, 30);
        click(d, R.id.btnSendMode);
        a.findViewById(R.id.btnSendSms).performClick();
        assertEquals("menu,MS0,MP1;+15550111,SI0;2:30", sent(a));
        assertEquals("vga", stored("balever", "sendmms"));
        assertEquals("+15550111", stored("balever", "phone1"));
        assertEquals("2:30", stored("balever", "SMSinterval"));
    }

    @Test
    public void mmsSetupStoresTheSmsIntervalSwitchedOff() {
        BaleverMmsSetup a = RemoteControlTest.open(BaleverMmsSetup.class, "balever");
        // The interval is first stored as 2:30 and then switched off through the same dialog.
        Dialog d = row(a, R.id.textView49);
        ((Switch) d.findViewById(R.id.switch9)).setChecked(true);
        pick(d, R.id.numberPicker1, 2);
        pick(d, R.id.numberPicker2, 30);
        click(d, R.id.btnSendMode);
        assertEquals("2:30", stored("balever", "SMSinterval"));
        d = row(a, R.id.textView49);
        ((Switch) d.findViewById(R.id.switch9)).setChecked(false);
        // Switching off brings up a second dialog, and the test expects off to be stored only
        // after that dialog's button is clicked.
        click(d, R.id.btnSendMode);
        // The confirming button of the warning that SMS control goes off.
        click(ShadowDialog.getLatestDialog(), R.id.btnSendMode);
        assertEquals("off", stored("balever", "SMSinterval"));
    }
}
