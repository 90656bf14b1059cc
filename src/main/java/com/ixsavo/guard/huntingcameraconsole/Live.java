/*
 * Runs a live video call to a camera inside a WebView, where a JavaScript WebRTC page handles the
 * media and Firebase carries the signalling messages. onCreate reads the camera's account from the
 * local phototrap table and either signs in or reuses a Firebase session that is already open.
 * From then on, onStatus reacts to sign-in, to the database connection and to changed messages: it
 * loads the page with the TURN settings, sends out the pending caller offer and passes the callee
 * answer to the page. The page calls back through the JsBridge object registered as "Android" to
 * send its SDP, deliver snapshot or recording data, report progress and close the screen. Buttons
 * and menu items drive the page by loading javascript: URLs, and the static FirebaseHelper
 * references are cleared on destroy unless remote control comes next.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Live extends AppCompatActivity implements StatusListener {
	/**
	 * The only channel to the WebRTC page: every command to it is a loadUrl call with a
	 * javascript: URL.
	 */
	WebView webView;
	/**
	 * Call-state flags read mainly by closeWindow and saveBlob. calleeAnswered is set when an
	 * answer arrives and cleared by hangUp. calleeHungUp is set when the callee ends an answered
	 * call. authFailed is set on a failed sign-in. pendingSdp marks an offer that is waiting for
	 * the database connection. autoRotateEnabled remembers the system auto-rotate setting for
	 * onDestroy.
	 */
	boolean audioOn, videoOn, recording, calleeHungUp, calleeAnswered, stopping,
			authFailed, peerConnected, pendingSdp, autoRotateEnabled;
	/**
	 * cloudLinked marks a reused Firebase session. remoteControlRequested sends closeWindow to the
	 * remote-control screen and keeps onDestroy from signing out. hangupRequested marks a hang-up
	 * the user chose, so no connection-failed dialog appears. warningShown limits the callee
	 * warnings to one showing. interrupted selects the interruption message.
	 */
	private boolean cloudLinked, remoteControlRequested, hangupRequested, warningShown, interrupted;
	TextView statusText, recordTimeView, recordTimeLabel, recordTimeValue, recordTimeUnit;
	Timer recordTimer;
	/**
	 * Elapsed seconds of the current recording; it is reset in record() and incremented only on
	 * the UI thread.
	 */
	int recordSeconds;
	/**
	 * pendingOffer holds the last SDP the page produced before the database connected.
	 * cloudSessionId is the Firebase user id under which messages are written.
	 */
	String camName, pendingOffer, consoleDir, cloudSessionId;
	private String phone;
	/**
	 * Collects decoded recording chunks from saveBlob; record() creates a new buffer for each
	 * recording, and saveRecording writes it out as a whole.
	 */
	ByteArrayOutputStream recordBuffer;
	FirebaseHelper cloud;
	/**
	 * True until the first recording chunk arrives. The first chunk is decoded in full, and later
	 * chunks are decoded from their first comma.
	 */
	boolean firstChunk;
	Menu optionsMenu;
	Toast toast;
	/**
	 * Only dialogs built with create() are stored here for onDestroy to dismiss; the dialogs shown
	 * directly through builder.show() are not.
	 */
	AlertDialog dialog; //Что-бы обеспечить выход если повис диалог
	private SharedPreferences prefs;

	/**
	 * Prepares the screen and the session before any signalling starts. At the end it takes one of
	 * three branches: sign in when the camera row has both username and password and no messages
	 * reference exists; report an empty user id when no credentials exist; or reuse the stored
	 * user id when a messages reference is already open.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		getSupportActionBar().setTitle(R.string.livetitle);
		//Запоминаем, включен ли режим автоповорота, чтобы восстановить его при выходе:
		if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) autoRotateEnabled = true;
		else autoRotateEnabled = false;
		//Фиксируем текущую ориентацию экрана на время видеовызова:
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getSupportActionBar().hide(); //В альбомной ориентации скрываем тулбар, чтобы освободить место.
		}
		// The "pphone" extra is the key into the phototrap table for credentials and TURN
		// settings. Without its first character, it also names the media folder and the per-camera
		// table.
		phone = getIntent().getStringExtra("pphone");
		statusText = findViewById(R.id.textView22);
		// Set before signIn below, so every FirebaseHelper callback reaches onStatus of this
		// instance.
		FirebaseHelper.listener = this;
		peerConnected = false;
		pendingSdp = false;
		stopping = false;
		calleeHungUp = false;
		calleeAnswered = false;
		recording = false;
		warningShown = false;
		interrupted = false;
		remoteControlRequested = false;
		consoleDir = getIntent().getStringExtra("consoleDir");
		camName = getIntent().getStringExtra("camname");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the first matching row is read. If no row matches, username and userpwd stay empty
		// and the code takes the branch that reports a failed sign-in.
		Cursor c = new PhotogalleryView.DatabaseHelper(this).getReadableDatabase().query("phototrap", null, "pphone=?", new String[]{phone}, null, null, null);
		String username = "", userpwd = "";
		if (c.moveToFirst()) {
			username = c.getString(c.getColumnIndex("username"));
			userpwd = c.getString(c.getColumnIndex("userpwd"));
		}
		//По умолчанию видео включено, звук выключен:
		videoOn = true;
		audioOn = false;
		getSupportActionBar().setTitle(camName.replace("_", " "));
		webView = findViewById(R.id.webViewLive);
		webView.getSettings().setJavaScriptEnabled(true);
		// The first load carries only "?C". configureTurn reloads the page with audio, video and
		// TURN values once the database connects.
		webView.loadUrl("file:///android_asset/webrtc/index.html?C");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onPermissionRequest(PermissionRequest request) {
				// Grants every resource the page asks for on API 23 and above; on older levels the
				// request gets no answer.
				if (Build.VERSION.SDK_INT >= 23) request.grant(request.getResources());
			}
		});
		// The page calls the @JavascriptInterface methods on a WebView thread, not the UI thread,
		// which is why they post view changes through runOnUiThread.
		webView.addJavascriptInterface(new JsBridge(this), "Android");
		//Инициализируем Firebase (если он не был инициализирован в текущем сеансе):
		cloudLinked = false;
		if (FirebaseHelper.messagesRef == null && !username.equals("") && !userpwd.equals("")) {
			cloud = new FirebaseHelper(this);
			cloud.signIn(username, userpwd);
			statusText.setText(R.string.connectingtocloud);
		} else if (FirebaseHelper.messagesRef == null) {
			// An empty user id takes the failure path in onStatus: authFailed is set and a dialog
			// offers to enter credentials.
			onStatus("isAuthenticated", "");
		} else {
			// The menu is normally not prepared yet during onCreate; onCreateOptionsMenu sets the
			// same icon later through cloudLinked.
			if (optionsMenu != null) optionsMenu.findItem(R.id.signin).setIcon(R.drawable.baseline_cloud_white_18dp);
			cloudSessionId = FirebaseHelper.userId;
			cloudLinked = true;
		}
	}

	/**
	 * Reloads the page with the call parameters after the database connects. After "?C" comes a
	 * comma-separated list: audio=<bool>,video=<bool>, then either server,username,password or the
	 * single word disabled. The camera row's values are used when its turn column is "on";
	 * otherwise the values come from Remote Config. For example, with audio off, video on and a
	 * successful fetch, the page gets
	 * ?Caudio=false,video=true,<turnserver>,<turnusername>,<turncredential>.
	 */
	public void configureTurn() {
		//Выбираем соответственно настройкам используемый TURN-сервер:
		SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
		Cursor c = db.query("phototrap", null, "pphone=?", new String[]{phone}, null, null, null);
		if (c.moveToFirst()) {
			String turn = c.getString(c.getColumnIndex("turn"));
			String turnserver = c.getString(c.getColumnIndex("turnserver"));
			String turnusername = c.getString(c.getColumnIndex("turnusername"));
			String turnuserpwd = c.getString(c.getColumnIndex("turnuserpwd"));
			if (turn.equals("on")) {
				webView.loadUrl("file:///android_asset/webrtc/index.html?Caudio=" + audioOn + ",video=" + videoOn + "," + turnserver + "," + turnusername + "," + turnuserpwd);
			} else {
				//Получаем данные из Remote Config:
				final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
				remoteConfig.setConfigSettings(new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
				remoteConfig.setDefaults(R.xml.remoteconfig);
				// The listener is tied to this activity, so it is dropped if the activity stops
				// before the fetch completes.
				remoteConfig.fetch().addOnCompleteListener(Live.this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							remoteConfig.activateFetched();
							webView.loadUrl("file:///android_asset/webrtc/index.html?Caudio=" + audioOn + ",video=" + videoOn + "," + remoteConfig.getString("turnserver")
									+ "," + remoteConfig.getString("turnusername") + "," + remoteConfig.getString("turncredential"));
						} else {
							//В случае ошибки передаём признак отключения TURN:
							webView.loadUrl("file:///android_asset/webrtc/index.html?Caudio=" + audioOn + ",video=" + videoOn + ",disabled");
						}
					}
				});
			}
		} else {
			// No row exists for this camera, so the Remote Config path is used, the same as when
			// the row's TURN is off.
			final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
			remoteConfig.setConfigSettings(new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
			remoteConfig.setDefaults(R.xml.remoteconfig);
			remoteConfig.fetch().addOnCompleteListener(Live.this, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					if (task.isSuccessful()) {
						remoteConfig.activateFetched();
						webView.loadUrl("file:///android_asset/webrtc/index.html?Caudio=" + audioOn + ",video=" + videoOn + "," + remoteConfig.getString("turnserver")
								+ "," + remoteConfig.getString("turnusername") + "," + remoteConfig.getString("turncredential"));
					} else {
						//В случае ошибки передаём признак отключения TURN:
						webView.loadUrl("file:///android_asset/webrtc/index.html?Caudio=" + audioOn + ",video=" + videoOn + ",disabled");
					}
				}
			});
		}
		c.close();
		db.close();
	}

	/**
	 * Cancelling the previous toast keeps repeated taps from queuing messages. The picture itself
	 * comes back later through saveBlob with recorded set to false.
	 */
	public void capture(View view) {
		if (toast != null) toast.cancel();
		toast = Toast.makeText(this, R.string.captured, Toast.LENGTH_LONG);
		toast.show();
		webView.loadUrl("javascript:takePicture()");
	}

	/**
	 * Toggles recording. Starting creates a new buffer, resets the counter and firstChunk, shows
	 * the four time views and starts a one-second timer. Stopping cancels the timer and tells the
	 * page to stop. The file is written when the next chunk reaches saveBlob while recording is
	 * false.
	 */
	public void record(View view) {
		if (!recording) {
			recordBuffer = new ByteArrayOutputStream();
			recording = true;
			recordSeconds = 0;
			firstChunk = true;
			((ImageView) findViewById(R.id.recordbtn)).setImageResource(R.drawable.videorec);
			recordTimeView = findViewById(R.id.textView124);
			recordTimeView.setVisibility(View.VISIBLE);
			recordTimeLabel = findViewById(R.id.textView136);
			recordTimeLabel.setVisibility(View.VISIBLE);
			recordTimeValue = findViewById(R.id.textView24);
			recordTimeValue.setVisibility(View.VISIBLE);
			recordTimeUnit = findViewById(R.id.textView36);
			recordTimeUnit.setVisibility(View.VISIBLE);
			recordTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Live.this.runOnUiThread(new Runnable() {
						public void run() {
							recordSeconds++;
							// Example: recordSeconds 3725 gives hours 1, minutes 3725/60 - 60 = 62
							// - 60 = 2, and seconds 3725 % 60 = 5.
							int hours = recordSeconds / 3600;
							int minutes = recordSeconds / 60 - hours * 60;
							int seconds = recordSeconds % 60;
							recordTimeView.setText(getString(R.string.digits, hours, minutes, seconds));
							recordTimeValue.setText(getString(R.string.digits, hours, minutes, seconds));
						}
					});
				}
			};
			// The first tick comes after 1000 ms and then every 1000 ms on the Timer thread. The
			// counter and the views are changed only inside runOnUiThread.
			recordTimer.scheduleAtFixedRate(mTimerTask, 1000, 1000);
			webView.loadUrl("javascript:recordVideo(true)");
		} else {
			recordTimer.cancel();
			recording = false;
			((ImageView) findViewById(R.id.recordbtn)).setImageResource(R.drawable.video);
			recordTimeView.setVisibility(View.INVISIBLE);
			recordTimeLabel.setVisibility(View.INVISIBLE);
			recordTimeValue.setVisibility(View.INVISIBLE);
			recordTimeUnit.setVisibility(View.INVISIBLE);
			webView.loadUrl("javascript:recordVideo(false)");
		}
	}

	/**
	 * Writes the collected recording on an AsyncTask background thread. The file is named by the
	 * current date and time with _record.mp4, in consoleDir plus the phone value without its first
	 * character. For example, phone "71234" gives the folder "1234" and the table "a1234".
	 */
	public void saveRecording(ByteArrayOutputStream buffer) {
		final android.os.AsyncTask saver = new android.os.AsyncTask() {
			@Override
			protected Object doInBackground(Object[] data) {
				//Сохраняем запись на устройство:
				@SuppressLint("SimpleDateFormat") String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
				File outputDir = new File(consoleDir + "/" + phone.substring(1) + "/");
				outputDir.mkdirs();
				File outputFile = new File(outputDir, currentDateTimeString + "_record.mp4");
				try {
					FileOutputStream os = new FileOutputStream(outputFile);
					// doInBackground() expects the ByteArrayOutputStream as data[0], which is what
					// saver.execute(buffer) supplies.
					ByteArrayOutputStream byteStream = (ByteArrayOutputStream) data[0];
					os.write(byteStream.toByteArray());
					os.flush();
					os.close();
				} catch (Exception e) {
					// The failure is only logged, and the database row below is still inserted
					// with the file's path.
					Log.e("save error", e.toString());
				}
				//Добавляем файл в БД:
				SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(Live.this).getWritableDatabase();
				ContentValues values = new ContentValues();
				// Milliseconds divided by 1000 gives whole seconds; for example, 1700000000123
				// becomes 1700000000.
				long unixTime = System.currentTimeMillis() / 1000L; //unixTime в секундах
				values.put("time", String.valueOf(unixTime));
				values.put("path", outputFile.getAbsolutePath());
				values.put("id", "smtp");
				db.insert("a" + phone.substring(1), null, values);
				db.close();
				return(null);
			}
		};
		saver.execute(buffer);
	}

	/**
	 * The choice is stored under "audio" in preferences named after the camera, and audioOn also
	 * goes into the page URL that configureTurn builds.
	 */
	public void mic(View view) {
		//Переключаем микрофон и запоминаем выбор:
		if (audioOn) {
			webView.loadUrl("javascript:toggleControls(false)");
			audioOn = false;
			getSharedPreferences(camName, MODE_PRIVATE).edit().putBoolean("audio", false).apply();
		} else {
			webView.loadUrl("javascript:toggleControls(true)");
			audioOn = true;
			getSharedPreferences(camName, MODE_PRIVATE).edit().putBoolean("audio", true).apply();
		}
	}

	/**
	 * Clearing calleeAnswered sends the page's later closeWindow call to the plain finish path
	 * instead of the callee dialogs, unless authFailed is set.
	 */
	public void hangUp(View view) {
		webView.loadUrl("javascript:hangup()");
		calleeAnswered = false;
	}

	/**
	 * Setting the flag also makes onDestroy keep the Firebase session, so the remote-control
	 * screen can use it.
	 */
	public void remoteControl(View view) {
		hangUp(view);
		remoteControlRequested = true;
		//Перехода к активности удаленного управления выполняются в функции closeWindow()
	}

	/**
	 * Every method works directly on the enclosing activity's fields; the stored context is not
	 * read in the methods shown.
	 */
	public class JsBridge {
		Context context;
		JsBridge(Context context) {
			this.context = context;
		}

		/**
		 * Once the database has connected, the SDP is written as "caller" plus the text into the
		 * session's messages child. Before that, only the latest offer is kept, and onStatus
		 * replays it. The page also sends "hangup" this way, which writes "callerhangup".
		 */
		@JavascriptInterface
		public void sendSDP(final String sdp) {
			//Если соединение с базой установлено, то информация может быть отправлена. В противном случае - ожидаем подключения:
			if (peerConnected) {
				if (FirebaseHelper.messagesRef != null) FirebaseHelper.messagesRef.child(cloudSessionId).child("messages").setValue((Object) ("caller" + sdp));
			} else {
				pendingSdp = true;
				pendingOffer = sdp;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sdp.equals("hangup")) statusText.setText(R.string.disconnected);
					else statusText.setText(R.string.sendingoffer);
				}
			});
		}

		/**
		 * With recorded set, the data is a recording chunk that is appended to recordBuffer.
		 * Otherwise it is a snapshot that is saved as a JPEG. Both kinds of file are registered in
		 * the per-camera table with the same three columns.
		 */
		@JavascriptInterface
		public void saveBlob(String track, boolean recorded) {
			if (recorded) {
				//Запись сохраняем в файл:
				byte[] blob;
				if (firstChunk) {
					blob = Base64.decode(track, Base64.DEFAULT);
					firstChunk = false;
				} else blob = Base64.decode(track.substring(track.indexOf(",")), Base64.DEFAULT);
				//Склеиваем кусочки записи и сохраняем:
				try {
					// A failed write is ignored, so that chunk is simply missing from the saved
					// file.
					recordBuffer.write(blob);
				} catch (Exception e) {
				}
				//После остановки записи сохраняем накопленные данные:
				if (!recording && !stopping) saveRecording(recordBuffer);
			} else {
				//Снимок конвертируем в Bitmap, сохраняем в файл JPEG и добавляем в БД:
				@SuppressLint("SimpleDateFormat") String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
				// Only the text from the first comma onward is decoded. The bitmap is then
				// compressed to JPEG at quality 100.
				byte[] data = Base64.decode(track.substring(track.indexOf(",")), Base64.DEFAULT);
				File outputDir = new File(consoleDir + "/" + phone.substring(1) + "/");
				outputDir.mkdirs();
				File outputFile = new File(outputDir, currentDateTimeString + "_capture.jpg");
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				try {
					FileOutputStream os = new FileOutputStream(outputFile);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.flush();
					os.close();
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
				//Добавляем снимок в БД:
				SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(Live.this).getWritableDatabase();
				ContentValues values = new ContentValues();
				Date date = new Date(System.currentTimeMillis());
				long unixTime = System.currentTimeMillis() / 1000L; //unixTime в секундах
				values.put("time", String.valueOf(unixTime));
				values.put("path", outputFile.getAbsolutePath());
				values.put("id", "smtp");
				db.insert("a" + phone.substring(1), null, values);
				db.close();
			}
		}

		@JavascriptInterface
		public void trace(String text) {
		}

		//Отображаем ход установки соединения, о котором сообщает JS-обертка WebRTC:
		@JavascriptInterface
		public void connLog(final String message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch(message) {
						case "startIceCollection":
							statusText.setText(R.string.findingroutes);
							break;
						case "pcfailed":
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									statusText.setVisibility(View.VISIBLE);
									statusText.setText(R.string.connfailed);
									AlertDialog.Builder builder = new AlertDialog.Builder(Live.this);
									builder.setTitle(R.string.warningtitle);
									builder.setMessage(R.string.pcfailed);
									builder.setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											recreate();
										}
									});
									builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Marking the hang-up as requested keeps closeWindow
											// from showing a second failure dialog after the page
											// closes.
											hangupRequested = true;
											webView.loadUrl("javascript:hangup()");
										}
									});
									dialog = builder.create();
									try {
										dialog.show();
									} catch (Exception e) {
									}
								}
							});
							break;
					}
				}
			});
		}

		/**
		 * The capture and record handlers are attached to their buttons here, after the page
		 * reports the remote stream.
		 */
		@JavascriptInterface
		public void gotStream() {
			//Переходим к обычным кнопкам:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					statusText.setVisibility(View.GONE);
				}
			});
			((ImageButton) findViewById(R.id.capturebtn)).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							capture(view);
						}
					});
			((ImageButton) findViewById(R.id.recordbtn)).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							record(view);
						}
					});
		}

		//По окончании работы закрываем activity:
		@JavascriptInterface
		public void closeWindow() {
			// Checked in order: failed sign-in; callee ended an answered call; answered call
			// closed without a user hang-up; and otherwise a normal exit, opening remote control
			// first if it was requested.
			if (authFailed) finish();
			else if (calleeHungUp && calleeAnswered) {
				//Если абонент завершил вызов после установки связи, выводим уведомлнеие об этом:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(Live.this);
						builder.setTitle(R.string.warningtitle);
						// For an interruption, only the close button is offered; the reconnect
						// button is added only after a normal callee hang-up.
						if (interrupted) builder.setMessage(R.string.videointerrupted);
						else {
							builder.setMessage(R.string.calleehangup);
							builder.setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									recreate();
								}
							});
						}
						builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
						dialog = builder.create();
						try {
							dialog.show();
						} catch (Exception e) {
						}
					}
				});
			} else if (calleeAnswered && !hangupRequested) {
				//Если соединение не установлено из-за проблемы на стороне камеры или принимающей стороны, выводим предупреждение об этом:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(Live.this);
						builder.setTitle(R.string.warningtitle);
						builder.setMessage(R.string.connfailed);
						builder.setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								recreate();
							}
						});
						builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
						dialog = builder.create();
						try {
							dialog.show();
						} catch (Exception e) {
						}
					}
				});
			} else {
				// The camera name, folder and phone go along, so the remote-control screen can
				// find the same camera.
				if (remoteControlRequested) startActivity(new Intent(Live.this, PhotoTrapRemoteControl.class).putExtra("camname", camName).putExtra("consoleDir", consoleDir).putExtra("pphone", phone));
				finish();
			}
		}
	}

	@Override
	public void onStatus(String type, Object object) {
		switch(type) {
			case "isAuthenticated":
				String userId = (String)object;
				if (!userId.equals("")) { //прошли аутентификацию в Firebase и можно подключаться к Firebase Database
					authFailed = false;
					cloudSessionId = userId;
					try {
						// The menu may not be prepared yet; the exception is printed and the icon
						// is set later from onCreateOptionsMenu.
						optionsMenu.findItem(R.id.signin).setIcon(R.drawable.baseline_cloud_white_18dp).setVisible(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					//Подключаемся к базе Firebase:
					statusText.setText(R.string.preparing);
					// The returned reference is stored statically, so sendSDP and later screens
					// share it. Connection events then arrive as "isConnectedToDatabase".
					FirebaseHelper.messagesRef = cloud.listenToMessages(cloudSessionId);
				} else {
					//Аутентификация в Firebase не прошла
					authFailed = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.warningtitle);
					builder.setMessage(R.string.authfailed);
					// Check login edits the stored credentials, saves them to the camera's
					// preferences and its phototrap row, and recreates the activity so onCreate
					// signs in with them.
					builder.setPositiveButton(R.string.checklogin, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface linkDialog, int id) {
							AlertDialog.Builder addBuilder = new AlertDialog.Builder(Live.this);
							addBuilder.setTitle(R.string.cloudtitle);
							final View linkview = getLayoutInflater().inflate(R.layout.adddialog, null);
							addBuilder.setView(linkview);
							EditText linkServerEdit = linkview.findViewById(R.id.editText4);
							linkServerEdit.setText(getSharedPreferences(camName, MODE_PRIVATE).getString("cloudConsolelogin", ""));
							EditText linkPwdEdit = linkview.findViewById(R.id.etPassword);
							linkPwdEdit.setText(getSharedPreferences(camName, MODE_PRIVATE).getString("cloudConsolepwd", ""));
							addBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									getSharedPreferences(camName, MODE_PRIVATE).edit().putString("cloudConsolelogin", ((EditText)linkview.findViewById(R.id.editText4)).getText().toString()).apply();
									getSharedPreferences(camName, MODE_PRIVATE).edit().putString("cloudConsolepwd", ((EditText)linkview.findViewById(R.id.etPassword)).getText().toString()).apply();
									// onCreate signs in with the camera row's account.
									ContentValues account = new ContentValues();
									account.put("username", ((EditText)linkview.findViewById(R.id.editText4)).getText().toString());
									account.put("userpwd", ((EditText)linkview.findViewById(R.id.etPassword)).getText().toString());
									new PhotogalleryView.DatabaseHelper(Live.this).getWritableDatabase().update("phototrap", account, "pphone=?", new String[]{phone});
									recreate();
								}
							});
							addBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Hanging up lets the page call closeWindow, which finishes
									// because authFailed is set.
									webView.loadUrl("javascript:hangup()");
								}
							});
							dialog = addBuilder.create();
							try {
								dialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					builder.setNegativeButton(R.string.exit2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							webView.loadUrl("javascript:hangup()");
						}
					});
					dialog = builder.create();
					try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case "isConnectedToDatabase":
				if ((boolean)object) {
					// peerConnected must be true before the replay below; otherwise sendSDP would
					// only queue the offer again. configureTurn runs first so the page is reloaded
					// with the TURN values.
					peerConnected = true;
					configureTurn();
					//После подготовки TURN-сервера отсылаем отложенный SDP:
					if (pendingSdp) {
						pendingSdp = false;
						new JsBridge(Live.this).sendSDP(pendingOffer);
					}
				} else peerConnected = false;
				break;
			case "dataChanged":
				//Если состояние callee изменилось, то либо абонент принял вызов, либо завершил разговор:
				if (((String)object).startsWith("callee")) {
					if (((String)object).equals("calleehangup")) {
						//абонент завершил разговор после соединения
						if (calleeAnswered) {
							webView.loadUrl("javascript:hangup()");
							calleeHungUp = true;
						}
					} else if (((String)object).equals("calleeinterrupted")) {
						//соединение прервалось на стороне принимающего устройства
						if (calleeAnswered) {
							webView.loadUrl("javascript:hangup()");
							calleeHungUp = true;
							interrupted = true;
						}
					} else if (((String)object).startsWith("calleenotpaid") && !warningShown) {
						//Не было оплаты
						warningShown = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(Live.this);
						builder.setTitle(R.string.warningtitle);
						// The text after the first colon goes into the message; for example,
						// "calleenotpaid:X" shows X.
						builder.setMessage(getString(R.string.calleenotpaid, ((String)object).substring(((String)object).indexOf(":") + 1)));
						builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								webView.loadUrl("javascript:hangup()");
								hangupRequested = true; //Отменяем уведомление об обрыве
							}
						});
						builder.show();
					} else if (((String)object).startsWith("calleenotsupported")) {
						//Вызов не поддерживается принимающей стороной
						if (!warningShown) {
							warningShown = true;
							AlertDialog.Builder builder = new AlertDialog.Builder(Live.this);
							builder.setTitle(R.string.warningtitle);
							builder.setMessage(getString(R.string.calleenotsupported, ((String)object).substring(((String)object).indexOf(":") + 1)));
							builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									webView.loadUrl("javascript:hangup()");
									hangupRequested = true; //Отменяем уведомление об обрыве
								}
							});
							builder.show();
						}
					} else {
						// The first six characters ("callee") are dropped and each CRLF becomes
						// ";". For example, "callee" followed by "v=0\r\no=x" gives "v=0;o=x".
						String remoteAnswer = ((String)object).substring(6).replaceAll("\r\n", ";");
						//Экранируем ответ перед вставкой в JS-строку:
						remoteAnswer = remoteAnswer.replace("\\", "\\\\").replace("\"", "\\\"");
						webView.loadUrl("javascript:gottenAnswer(\"" + remoteAnswer + "\")");
						calleeAnswered = true;
						statusText.setText(R.string.calleeanswergot);
					}
				} else if (((String)object).startsWith("caller") && !((String)object).contains("hangup")) {
					statusText.setText(R.string.waitingcalleeresponse);
				}
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Kept so that onCreate and onStatus can change the sign-in icon later.
		optionsMenu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("InflateParams")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_live, menu);
		if (cloudLinked) menu.findItem(R.id.signin).setIcon(R.drawable.baseline_cloud_white_18dp);
		else {
			menu.findItem(R.id.signin).setIcon(null);
			menu.findItem(R.id.signin).setTitle(R.string.signing);
		}
		//Настройка STUN/TURN-серверов:
		menu.findItem(R.id.settings).setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Live.this);
				builder.setTitle(R.string.turntitle);
				final View turnview = getLayoutInflater().inflate(R.layout.turnsettings, null);
				builder.setView(turnview);
				final Switch stunSwitch = turnview.findViewById(R.id.switch3);
				final SharedPreferences callPrefs = getSharedPreferences(camName, MODE_PRIVATE);
				if (callPrefs.getBoolean("stun", false)) {
					stunSwitch.setChecked(true);
					((EditText)turnview.findViewById(R.id.editText5)).setText(callPrefs.getString("stunserver", ""));
				} else {
					stunSwitch.setChecked(false);
					((EditText)turnview.findViewById(R.id.editText5)).setText("Default server is used");
					((EditText)turnview.findViewById(R.id.editText5)).setEnabled(false);
				}
				stunSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						((EditText)turnview.findViewById(R.id.editText5)).setEnabled(isChecked);
						if (isChecked) ((EditText)turnview.findViewById(R.id.editText5)).setText(callPrefs.getString("stunserver", ""));
						else ((EditText)turnview.findViewById(R.id.editText5)).setText("Default server is used");
					}
				});
				final Switch turnSwitch = turnview.findViewById(R.id.switch4);
				if (callPrefs.getBoolean("turn", false)) {
					turnSwitch.setChecked(true);
					((EditText)turnview.findViewById(R.id.editText6)).setText(callPrefs.getString("turnserver", ""));
					((EditText)turnview.findViewById(R.id.editText7)).setText(callPrefs.getString("turnusername", ""));
					((EditText)turnview.findViewById(R.id.editText8)).setText(callPrefs.getString("turnuserpwd", ""));
				} else {
					turnSwitch.setChecked(false);
					((EditText)turnview.findViewById(R.id.editText6)).setEnabled(false);
					((EditText)turnview.findViewById(R.id.editText6)).setText("Default server is used");
					((EditText)turnview.findViewById(R.id.editText7)).setVisibility(View.GONE);
					((EditText)turnview.findViewById(R.id.editText8)).setVisibility(View.GONE);
					((TextView)turnview.findViewById(R.id.textView33)).setVisibility(View.GONE);
					((TextView)turnview.findViewById(R.id.textView39)).setVisibility(View.GONE);
				}
				turnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						((EditText)turnview.findViewById(R.id.editText6)).setEnabled(isChecked);
						if (isChecked) {
							((EditText)turnview.findViewById(R.id.editText6)).setText(callPrefs.getString("turnserver", ""));
							((EditText)turnview.findViewById(R.id.editText7)).setVisibility(View.VISIBLE);
							((EditText)turnview.findViewById(R.id.editText8)).setVisibility(View.VISIBLE);
							((TextView)turnview.findViewById(R.id.textView33)).setVisibility(View.VISIBLE);
							((TextView)turnview.findViewById(R.id.textView39)).setVisibility(View.VISIBLE);
						} else {
							((EditText)turnview.findViewById(R.id.editText6)).setText("Default server is used");
							((EditText)turnview.findViewById(R.id.editText7)).setVisibility(View.GONE);
							((EditText)turnview.findViewById(R.id.editText8)).setVisibility(View.GONE);
							((TextView)turnview.findViewById(R.id.textView33)).setVisibility(View.GONE);
							((TextView)turnview.findViewById(R.id.textView39)).setVisibility(View.GONE);
						}
					}
				});
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// STUN is saved only when its switch is on and the field is not empty.
						// Spaces are removed from the saved server.
						boolean stun_enabled = stunSwitch.isChecked() & ((EditText)turnview.findViewById(R.id.editText5)).getText().toString().length() > 0;
						if (stun_enabled) {
							callPrefs.edit().putBoolean("stun", true).apply();
							callPrefs.edit().putString("stunserver", ((EditText)turnview.findViewById(R.id.editText5)).
									getText().toString().replace(" ", "")).apply();
						} else callPrefs.edit().putBoolean("stun", false).apply();
						// The TURN values are saved whenever the switch is on, but the turn flag
						// becomes true only when server, username and password are all non-empty.
						if (turnSwitch.isChecked()) {
							//Если TURN включен:
							callPrefs.edit().putString("turnserver", ((EditText)turnview.findViewById(R.id.editText6)).
									getText().toString().replace(" ", "")).apply();
							callPrefs.edit().putString("turnusername", ((EditText)turnview.findViewById(R.id.editText7)).
									getText().toString().replace(" ", "")).apply();
							callPrefs.edit().putString("turnuserpwd", ((EditText)turnview.findViewById(R.id.editText8)).
									getText().toString().replace(" ", "")).apply();
							boolean valid = (((EditText)turnview.findViewById(R.id.editText6)).getText().toString().length() > 0 &
									((EditText)turnview.findViewById(R.id.editText7)).getText().toString().length() > 0 &
									((EditText)turnview.findViewById(R.id.editText8)).getText().toString().length() > 0);
							if (valid) callPrefs.edit().putBoolean("turn", true).apply();
							else callPrefs.edit().putBoolean("turn", false).apply();
						} else callPrefs.edit().putBoolean("turn", false).apply();
						// configureTurn reads the TURN settings from the camera's row.
						ContentValues turnValues = new ContentValues();
						// The row's turn column gets "on" or "off" from the preference flag, which
						// configureTurn compares with "on".
						turnValues.put("turn", callPrefs.getBoolean("turn", false) ? "on" : "off");
						turnValues.put("turnserver", callPrefs.getString("turnserver", ""));
						turnValues.put("turnusername", callPrefs.getString("turnusername", ""));
						turnValues.put("turnuserpwd", callPrefs.getString("turnuserpwd", ""));
						new PhotogalleryView.DatabaseHelper(Live.this).getWritableDatabase().update("phototrap", turnValues, "pphone=?", new String[]{phone});
						//Перезапускаем активность для применения настроек:
						recreate();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.show();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		//Переопределение кнопки "Назад", чтобы выйти из WebView корректно:
		if (webView != null) {
			// Back does not finish the activity directly. The page hangs up and then calls
			// closeWindow, which finishes it.
			webView.loadUrl("javascript:hangup()");
			hangupRequested = true; //Запрос на выход снимает уведомление об обрыве соединения
		} else super.onBackPressed();
	}

	@Override
	protected void onStop() {
		// Telling the page to stop recording makes it deliver the remaining data, which saveBlob
		// saves because recording is now false.
		if (recording) {
			//При остановке активности во время записи завершаем ее:
			recordTimer.cancel();
			recording = false;
			webView.loadUrl("javascript:recordVideo(false)");
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// When remote control follows, the static references and the sign-in are kept for the next
		// screen. Otherwise they are cleared, and a new helper signs out if none was created here.
		if (!remoteControlRequested) {
			FirebaseHelper.connectedRef = null;
			FirebaseHelper.messagesRef = null;
			if (cloud != null) cloud.signOut();
			else { //Если помощник в этой активности не создавался, выходим через новый экземпляр
				new FirebaseHelper(this).signOut();
			}
		}
		//Если включался автоповорот, то его нужно восстановить при возврате в приложение:
		if (autoRotateEnabled) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		// Dismisses the last dialog built with create(), so it does not outlive the activity.
		if (dialog != null) dialog.dismiss();
		super.onDestroy();
	}
}
