package com.ixsavo.guard.huntingcameraconsole;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

/**
 * Remote control screen for one photo trap, keyed by phoneNumber. Each setting goes out as a
 * "$*Name*value" command, by SMS or through the cloud database depending on cloudMode. The local
 * copy lives in the "phototrap" row whose pphone matches.
 */
public class PhotoTrapRemoteControl extends AppCompatActivity implements StatusListener {
	/**
	 * This is a boxed Boolean, so it must be set before any SMS send, or unboxing it throws.
	 */
	Boolean connected;
	boolean cloudMode;

	MainActivity.DatabaseHelper dbHelper;
	String phoneNumber;
	String command;
	String deviceKey;

	TextView emailText, cloudText, timelapseText, settingText;
	EditText ctrlPhoneField;
	NumberPicker lapseHoursPicker, lapseMinutesPicker, lapseSecondsPicker;
	Switch lapseSwitch, smsSwitch, mmsSwitch;
	String lapseSetting, lapseHours, lapseMinutes, lapseSeconds;
	String sendSms, smsNumber;
	String mmsEnabled, mmsNumber;
	Dialog lapseDialog, smsDialog, mmsDialog, settingDialog;
	WindowManager.LayoutParams dialogLayoutParams;


	/**
	 * Opens the time lapse dialog. lapseHours, lapseMinutes and lapseSeconds must hold decimal
	 * integers, and lapseSetting must be non-null.
	 */
	public void setLapse(View view) {
		//Set dialog TIME LAPSE
		lapseDialog = new Dialog(PhotoTrapRemoteControl.this, R.style.DialogWithTitle);
		lapseDialog.setContentView(R.layout.setandlapse);
		// dialogLayoutParams must already exist. Copying the window attributes first means only
		// the size is changed.
		dialogLayoutParams.copyFrom(lapseDialog.getWindow().getAttributes());
		dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lapseDialog.getWindow().setAttributes(dialogLayoutParams);
		lapseDialog.setTitle(R.string.timelapse);
		lapseSwitch = (Switch) lapseDialog.findViewById(R.id.switch2);
		lapseHoursPicker = (NumberPicker) lapseDialog.findViewById(R.id.numberPicker1);
		lapseHoursPicker.setMaxValue(23);
		lapseHoursPicker.setMinValue(0);
		lapseHoursPicker.setWrapSelectorWheel(false);

		lapseMinutesPicker = (NumberPicker) lapseDialog.findViewById(R.id.numberPicker2);
		lapseMinutesPicker.setMaxValue(59);
		lapseMinutesPicker.setMinValue(0);
		lapseMinutesPicker.setWrapSelectorWheel(false);

		lapseSecondsPicker = (NumberPicker) lapseDialog.findViewById(R.id.numberPicker4);
		lapseSecondsPicker.setMaxValue(59);
		lapseSecondsPicker.setMinValue(0);
		lapseSecondsPicker.setWrapSelectorWheel(false);

		// A lapse of 0h 0m needs at least one second
		lapseHoursPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (newVal > 0) {//Lapse H
					lapseMinutesPicker.setMinValue(0);
					lapseSecondsPicker.setMinValue(0);
				} else {
					if (lapseMinutesPicker.getValue() == 0)//Lapse M
						lapseSecondsPicker.setMinValue(1);//Lapse S
					else
						lapseSecondsPicker.setMinValue(0);
				}
			}
		});

		lapseMinutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (newVal > 0)//Lapse M
					lapseSecondsPicker.setMinValue(0);
				else {
					if (lapseHoursPicker.getValue() == 0)//Lapse H
						lapseSecondsPicker.setMinValue(1);//Lapse S
					else
						lapseSecondsPicker.setMinValue(0);
				}
			}
		});


		// The switch is cleared and the pickers disabled before its listener is attached, because
		// setChecked does not reach a listener that is not there yet.
		lapseSwitch.setChecked(false);
		lapseHoursPicker.setEnabled(false);
		lapseMinutesPicker.setEnabled(false);
		lapseSecondsPicker.setEnabled(false);

		Button btnSendMode = (Button) lapseDialog.findViewById(R.id.btnSendMode);
		Button btnModeCancel = (Button) lapseDialog.findViewById(R.id.btnModeCancel);

		if (cloudMode)
			btnSendMode.setText(R.string.btncloud);
		else
			btnSendMode.setText(R.string.sendsms);

		// Programmatic setValue does not fire the change listeners above, so the one-second
		// minimum is applied here by hand.
		lapseHoursPicker.setValue(Integer.valueOf(lapseHours));
		if (lapseHours.equals("0"))
			if (lapseMinutes.equals("0"))
				lapseSecondsPicker.setMinValue(1);
			else
				lapseSecondsPicker.setMinValue(0);

		lapseMinutesPicker.setValue(Integer.valueOf(lapseMinutes));
		if (lapseMinutes.equals("0") & lapseHours.equals("0")) {
			lapseSecondsPicker.setMinValue(1);
		}
		// Seconds are set last, after their minimum is fixed, so a stored 0h 0m 0s comes up as 0h
		// 0m 1s on the non-wrapping picker.
		lapseSecondsPicker.setValue(Integer.valueOf(lapseSeconds));

		lapseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				lapseHoursPicker.setEnabled(isChecked);
				lapseMinutesPicker.setEnabled(isChecked);
				lapseSecondsPicker.setEnabled(isChecked);
			}
		});

		// The listener is already attached, so checking the switch here also enables the pickers.
		if (lapseSetting.equals("on"))
			lapseSwitch.setChecked(true);
		else
			lapseSwitch.setChecked(false);

		btnSendMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (lapseSwitch.isChecked()) {
					lapseSetting = "on";
					lapseHours = String.valueOf(lapseHoursPicker.getValue());
					lapseMinutes = String.valueOf(lapseMinutesPicker.getValue());
					lapseSeconds = String.valueOf(lapseSecondsPicker.getValue());
					// The whole lapse is sent in seconds, e.g. 1h 2m 5s gives 3600 + 120 + 5 =
					// 3725, so "$*Lapse*3725". The largest value is 86399.
					command = "$*Lapse*" + String.valueOf(lapseHoursPicker.getValue() * 60 * 60 + lapseMinutesPicker.getValue() * 60 + lapseSecondsPicker.getValue());
					timelapseText.setText(lapseHours + "h:" + lapseMinutes + "m: " + lapseSeconds + "s");
				} else {
					lapseSetting = "off";
					timelapseText.setText(R.string.off);
					command = "$*Lapse*off";
				}

				// Before an SMS send, the sent and delivered icons are hidden and the progress bar
				// is shown. sendSmsCommand also receives the column name and value for this
				// setting.
				if (!cloudMode) {
					ImageView smsSent = (ImageView) findViewById(R.id.LapseSent);
					smsSent.setVisibility(View.INVISIBLE);
					ImageView smsDeliv = (ImageView) findViewById(R.id.LapseDeliv);
					smsDeliv.setVisibility(View.INVISIBLE);
					ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.LapsePB);
					pbDeliv.setVisibility(View.VISIBLE);
					if (!connected)
						registerSmsReceiver();
					sendSmsCommand(phoneNumber, command, "lapse", lapseSetting);
				} else {
					// In cloud mode the "lapse" column is written only after the cloud write
					// succeeds. On failure only a toast is shown.
					CloudSync.database.a(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
						@Override//Lapse
						public void onComplete(DatabaseError error, DatabaseReference r) {
							if (error == null) {
								SQLiteDatabase db2 = dbHelper.getWritableDatabase();
								String[] args2 = {phoneNumber};
								ContentValues values2 = new ContentValues();
								values2.put("lapse", lapseSetting);
								db2.update("phototrap", values2, "pphone=?", args2);
								db2.close();
								// The row is updated before the indicators, so a failure in the
								// views cannot lose the saved state. In cloud mode the delivered
								// icon stays hidden.
								try {
									ImageView smsSent = (ImageView) findViewById(R.id.LapseSent);
									smsSent.setVisibility(View.VISIBLE);
									ImageView smsDeliv = (ImageView) findViewById(R.id.LapseDeliv);
									smsDeliv.setVisibility(View.INVISIBLE);
									ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.LapsePB);
									pbDeliv.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									return;
								}
							} else {
								Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
				// The picker values are saved at once, whatever the send outcome. Turning the
				// lapse off leaves the last hours, minutes and seconds in place for next time.
				lapseDialog.dismiss();
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String[] args = {phoneNumber};
				ContentValues values = new ContentValues();
				values.put("lapseHH", lapseHours);
				values.put("lapseMM", lapseMinutes);
				values.put("lapseSS", lapseSeconds);
				db.update("phototrap", values, "pphone=?", args);
				db.close();
			}
		});

		btnModeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lapseDialog.dismiss();
			}
		});

		lapseDialog.show();
	}

	/**
	 * Opens the SMS number dialog. smsDialog must already exist. Every call replaces its button
	 * and switch listeners.
	 */
	public void setsms(View view) {
		//Set dialog COMMAND SMS
		final Button btnSendMode = (Button) smsDialog.findViewById(R.id.btnSendMode);
		final Button btnModeCancel = (Button) smsDialog.findViewById(R.id.btnModeCancel);

		if (cloudMode)
			btnSendMode.setText(R.string.btncloud);
		else
			btnSendMode.setText(R.string.sendsms);

		smsSwitch = (Switch) smsDialog.findViewById(R.id.switch1);
		ctrlPhoneField = (EditText) smsDialog.findViewById(R.id.editText55);
		ctrlPhoneField.setText(smsNumber);

		if (sendSms.equals("on")) {
			smsSwitch.setChecked(true);
			ctrlPhoneField.setEnabled(true);
		} else {
			smsSwitch.setChecked(false);
			ctrlPhoneField.setEnabled(false);
		}
		smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked)
					ctrlPhoneField.setEnabled(true);
				else
					ctrlPhoneField.setEnabled(false);
			}
		});
		btnSendMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (smsSwitch.isChecked()) {
					sendSms = "on";
					// The number is taken as typed, so an empty field sends "$*Smsphone*" with
					// nothing after it.
					smsNumber = ctrlPhoneField.getText().toString();
					emailText.setText(smsNumber);
					command = "$*Smsphone*" + smsNumber;
				} else {
					sendSms = "off";
					emailText.setText(R.string.off);
					command = "$*Smsphone*off";
				}

				if (!cloudMode) {
					ImageView smsSent = (ImageView) findViewById(R.id.SmsphoneSent);
					smsSent.setVisibility(View.INVISIBLE);
					ImageView smsDeliv = (ImageView) findViewById(R.id.SmsphoneDeliv);
					smsDeliv.setVisibility(View.INVISIBLE);
					ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.SmsphonePB);
					pbDeliv.setVisibility(View.VISIBLE);

					if (!connected)
						registerSmsReceiver();
					sendSmsCommand(phoneNumber, command, "sendsms", sendSms);
				} else
					CloudSync.database.a(CloudSync.userId).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
						@Override//SMS Phone
						public void onComplete(DatabaseError error, DatabaseReference r) {
							if (error == null) {
								SQLiteDatabase db2 = dbHelper.getWritableDatabase();
								String[] args2 = {phoneNumber};
								ContentValues values2 = new ContentValues();
								values2.put("sendsms", sendSms);
								db2.update("phototrap", values2, "pphone=?", args2);
								db2.close();
								try {
									ImageView smsSent = (ImageView) findViewById(R.id.SmsphoneSent);
									smsSent.setVisibility(View.VISIBLE);
									ImageView smsDeliv = (ImageView) findViewById(R.id.SmsphoneDeliv);
									smsDeliv.setVisibility(View.INVISIBLE);
									ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.SmsphonePB);
									pbDeliv.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									return;
								}
							} else
								Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
						}
					});
				// smsphone is saved whether the switch is on or off. Off keeps the last number so
				// it is prefilled next time.
				smsDialog.dismiss();
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String[] args = {phoneNumber};
				ContentValues values = new ContentValues();
				values.put("smsphone", smsNumber);
				db.update("phototrap", values, "pphone=?", args);
				db.close();
			}
		});
		btnModeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyboard is hidden before dismissing, since the number field may still hold
				// focus.
				hideKeyboard(btnModeCancel);
				smsDialog.dismiss();
			}
		});
		smsDialog.show();
	}

	/**
	 * Opens the MMS number dialog. It follows the same flow as setsms, but uses mmsDialog and the
	 * "sendmms" and "mmsphone" columns.
	 */
	public void setmms(View view) {
		//Set dialog COMMAND MMS
		final Button btnSendMode = (Button) mmsDialog.findViewById(R.id.btnSendMode);
		final Button btnModeCancel = (Button) mmsDialog.findViewById(R.id.btnModeCancel);

		if (cloudMode)
			btnSendMode.setText(R.string.btncloud);
		else
			btnSendMode.setText(R.string.sendsms);

		mmsSwitch = (Switch) mmsDialog.findViewById(R.id.switch1);
		ctrlPhoneField = (EditText) mmsDialog.findViewById(R.id.editText55);
		// This dialog finds its views by the same ids as the SMS dialog, so the hint is what tells
		// the two apart.
		ctrlPhoneField.setHint(R.string.mmshint);

		ctrlPhoneField.setText(mmsNumber);
		if (mmsEnabled.equals("on")) {
			mmsSwitch.setChecked(true);
			ctrlPhoneField.setEnabled(true);
		} else {
			mmsSwitch.setChecked(false);
			ctrlPhoneField.setEnabled(false);
		}
		mmsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked)
					ctrlPhoneField.setEnabled(true);
				else
					ctrlPhoneField.setEnabled(false);
			}
		});
		btnSendMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mmsSwitch.isChecked()) {
					mmsEnabled = "on";
					mmsNumber = ctrlPhoneField.getText().toString();
					cloudText.setText(mmsNumber);
					command = "$*Mmsphone*" + mmsNumber;
				} else {
					mmsEnabled = "off";
					cloudText.setText(R.string.off);
					command = "$*Mmsphone*off";
				}

				if (!cloudMode) {
					ImageView smsSent = (ImageView) findViewById(R.id.MmsphoneSent);
					smsSent.setVisibility(View.INVISIBLE);
					ImageView smsDeliv = (ImageView) findViewById(R.id.MmsphoneDeliv);
					smsDeliv.setVisibility(View.INVISIBLE);
					ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.MmsphonePB);
					pbDeliv.setVisibility(View.VISIBLE);

					if (!connected)
						registerSmsReceiver();
					sendSmsCommand(phoneNumber, command, "sendmms", mmsEnabled);
				} else
					CloudSync.database.a(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
						@Override//MMS Phone
						public void onComplete(DatabaseError error, DatabaseReference r) {
							if (error == null) {
								SQLiteDatabase db2 = dbHelper.getWritableDatabase();
								String[] args2 = {phoneNumber};
								ContentValues values2 = new ContentValues();
								values2.put("sendmms", mmsEnabled);
								db2.update("phototrap", values2, "pphone=?", args2);
								db2.close();
								try {
									ImageView smsSent = (ImageView) findViewById(R.id.MmsphoneSent);
									smsSent.setVisibility(View.VISIBLE);
									ImageView smsDeliv = (ImageView) findViewById(R.id.MmsphoneDeliv);
									smsDeliv.setVisibility(View.INVISIBLE);
									ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.MmsphonePB);
									pbDeliv.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									return;
								}
							} else {
								Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
							}
						}
					});
				mmsDialog.dismiss();
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String[] args = {phoneNumber};
				ContentValues values = new ContentValues();
				// As with SMS, the last number is kept when MMS is switched off.
				values.put("mmsphone", mmsNumber);
				db.update("phototrap", values, "pphone=?", args);
				db.close();
			}
		});
		btnModeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(btnModeCancel);
				mmsDialog.dismiss();
			}
		});
		mmsDialog.show();
	}
}
