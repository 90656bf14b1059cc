package com.ixsavo.guard.huntingcameraconsole;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Activity that edits camera settings through one dialog per setting. Each setting is held twice.
 * A readable string (mode, sense, cycle, and so on) preselects the dialog and fills the label. A
 * code string (modeCode, controlOptionN, controlParam, camSwitchFlag, flashPowerCode) is updated
 * in the same places.
 */
public class Sifar4Gcontrol extends Activity {

	TextView labelOne, labelNine, labelThree, camSwitchValue, delayValue, labelTen, labelFive, labelSeven;
	WindowManager.LayoutParams layoutParams;
	SQLiteDatabase database;
	Dialog dialogOne, dialogTwo, dialogThree, dialogFour, dialogFive, dialogSeven, dialogEight, delayDialog, dialogEleven, dialogTen, dialogTwelve, dialogThirteen, camSwitchDialog;
 	String camSwitchFlag = "1";
 	String smsControl, lapseOption, nightMode, fotoNumber, sense, lapseHours, lapseMinutes, lapseSeconds ;
	String delay, delayHours, delayMinutes, delaySeconds;
	String controlOption ;
	String modeCode = "0", mode, photoSize, videoSize;
	String controlOption1 = "1", controlOption2 = "2", controlOption3 = "0", controlOption4 = "OFF", controlOption5 = "OFF", controlOption6 = "OFF", controlOption7 = "OFF";
	NumberPicker pickerFive, multiShotPicker, delayHourPicker, delayMinutePicker, delaySecondPicker, pickerTwelve, pickerThirteen, pickerFourteen, pickerFifteen, lapseHourPicker, lapseMinutePicker, lapseSecondPicker;
 	RadioGroup pirGroup;
 	Switch delaySwitch, switchFour, lapseSwitch;
 	String cycle, controlParam = "0", videoLength, camSwitch, photoState, sendVideo, lapse;
 	String controlOption8 = "1", timer, timerOnHour, timerOnMinute, timerOffHour, timerOffMinute, timer2Enabled, timer2OnHour, timer2OnMinute, timer2OffHour, timer2OffMinute;
	private String flashPower, flashPowerCode, sendPictures;

	/**
	 * Wires every settings row of the activity to its dialog. The activity layout must already be
	 * set, because the row views are found with the activity's findViewById. Every setting string
	 * read below must be non-null. The numeric ones (fotoNumber, sendPictures, videoLength, and
	 * the delay, lapse and timer parts) must parse as integers, or Integer.valueOf throws
	 * NumberFormatException.
	 */
	public void setupDialogs() {
				
		// One LayoutParams instance is shared by every dialog. Each block first copies the
		// dialog's own attributes into it, so only the size differs from that dialog's defaults.
		layoutParams = new WindowManager.LayoutParams();		
		
				
		dialogOne = new Dialog(this, R.style.DialogWithTitle);
		dialogOne.setContentView(R.layout.sif4g_setmode);
		// The attributes are read after setContentView, and the width and height below replace
		// only the size.
		layoutParams.copyFrom(dialogOne.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogOne.getWindow().setAttributes(layoutParams);
		dialogOne.setTitle(R.string.mode);
		
		final TextView modeText = (TextView) findViewById(R.id.tv4mode);
		labelSeven = (TextView) findViewById(R.id.tv4modevalue);
		
		final CheckBox photoCheck = (CheckBox) dialogOne.findViewById(R.id.chPhoto);
		final CheckBox videoCheck = (CheckBox) dialogOne.findViewById(R.id.chVideo);
		final RadioGroup modeGroup = (RadioGroup) dialogOne.findViewById(R.id.sif_radiogroup);
		
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rGp, int id) {	

			
		    	// The checkbox listeners are removed before the boxes are set. Otherwise the guard
		    	// that keeps one box checked would re-check photo when it is cleared while video
		    	// is still clear.
		    	switch (id) {
		    	    case R.id.rbmodecamera:
		    	    	photoCheck.setOnCheckedChangeListener(null);
		    	    	videoCheck.setOnCheckedChangeListener(null);
		    	    	
		    	    	photoCheck.setChecked(true);
		    	    	photoCheck.setEnabled(false);
		    	    	videoCheck.setChecked(false);
		    	    	videoCheck.setEnabled(false);
		    	    	break;

		    	    case R.id.rbtnvideo:
		    	    	photoCheck.setOnCheckedChangeListener(null);
		    	    	videoCheck.setOnCheckedChangeListener(null);
		    	    	
		    	    	photoCheck.setChecked(false);
		    	    	photoCheck.setEnabled(false);
		    	    	videoCheck.setChecked(true);
		    	    	videoCheck.setEnabled(false);
		    	    	break;

		    	    case R.id.rbtncamvideo:		    	    	
		    	    	photoCheck.setEnabled(true);
		    	    	videoCheck.setEnabled(true);	
		    	    	if (photoState.equals("on")){
		    	    		photoCheck.setChecked(true);
		    				videoCheck.setChecked(false);
		    	    		} 
		    			else {
		    				photoCheck.setChecked(false);
		    			    videoCheck.setChecked(true);
		    	    		}		    	    				    			
		    			
		    			// In photo plus video mode at least one box must stay checked: clearing a
		    			// box while the other is clear checks it again.
		    			photoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton cb, boolean flag) {
								if (flag==false && videoCheck.isChecked()==false) {										
									photoCheck.setChecked(true);									
					        	}								
							}
		    			});
		    			videoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton cb, boolean flag) {
								if (flag==false && photoCheck.isChecked()==false) {
									videoCheck.setChecked(true);									
				        		}								
							}
		    			});
		    			break;	    	    
		    	}
			}
			
		});
		// The radio children are ordered Camera, Cam+Video, Video, and their modeCode values are
		// "1", "3", "2". Both "Camera" and "camera" mean photo mode. Any other mode leaves
		// modeCode at "0" and leaves lapseOption and controlOption as they were.
		if (mode.equals("Camera") || mode.equals("camera")){
    		modeGroup.check(modeGroup.getChildAt(0).getId());
    		labelSeven.setText(R.string.photomode);
    		modeCode = "1";
    		lapseOption = "1";
    		controlOption =  "0";    		     		        		    	
    	}
		
		else if (mode.equals("Cam+Video")){
    		modeGroup.check(modeGroup.getChildAt(1).getId());
    		labelSeven.setText(R.string.photovideo);
    		modeCode = "3";
    		// In Cam+Video, lapseOption mirrors photoState and controlOption mirrors sendVideo;
    		// "on" gives "1" in both cases.
    		if (photoState.equals("on")) lapseOption = "1";
    		else lapseOption = "0";
    		if(sendVideo.equals("on"))  controlOption = "1";
    		else controlOption = "0";    		
    	}
		else if (mode.equals("Video")) {
    		modeGroup.check(modeGroup.getChildAt(2).getId());
    		labelSeven.setText(R.string.videomode);
    		modeCode = "2";
    		lapseOption = "0";
    		controlOption = "1";      		    	
    	}
		
		modeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// modeGroup.check calls the group listener only when the selection changes. Each
				// case therefore sets the boxes itself, and for Cam+Video it re-attaches the
				// guards itself. A null mode throws here. A value outside the four cases only
				// shows the dialog as it was.
				switch(mode) {      
			    case "Camera":
			    	modeGroup.check(modeGroup.getChildAt(0).getId());
		    		modeCode = "1";
		    		photoCheck.setChecked(true);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(false);
	    	    	videoCheck.setEnabled(false);
			        break;
			    case "Video":
			    	modeGroup.check(modeGroup.getChildAt(2).getId());
			    	modeCode = "2";
			    	photoCheck.setChecked(false);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(true);
	    	    	videoCheck.setEnabled(false);
			        break;	
			    case "camera":
			    	modeGroup.check(modeGroup.getChildAt(0).getId());
		    		modeCode = "1";
		    		photoCheck.setChecked(true);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(false);
	    	    	videoCheck.setEnabled(false);
			        break;    	    
			    case "Cam+Video":
			    	modeGroup.check(modeGroup.getChildAt(1).getId());
		    		modeCode = "3";    		
			        photoCheck.setEnabled(true);
	    	    	videoCheck.setEnabled(true);	    	    	
	    			// The boxes are preselected from the stored photoState and sendVideo.
	    			// lapseOption follows photoState and controlOption ends up following
	    			// sendVideo.
	    			if (photoState.equals("on")){
	    				lapseOption = "1";
	    				photoCheck.setChecked(true);
	    				if(sendVideo.equals("on")) {
	    					controlOption = "1";
	    					videoCheck.setChecked(true);
	    				} else {
	    					controlOption = "0";
	    					videoCheck.setChecked(false);
	    				}
	    	    		} 
	    			else {
	    				lapseOption = "0";
	    				controlOption =  "1";
	    				photoCheck.setChecked(false);
	    				if(sendVideo.equals("on")) {
	    					controlOption = "1";
	    					videoCheck.setChecked(true);
	    				} else {
	    					controlOption = "0";
	    					videoCheck.setChecked(false);
	    				}
	    		     }
	    			// The guards are attached here as well because the group listener does not run
	    			// when Cam+Video is already the checked child.
	    			photoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton cb, boolean flag) {
							if (flag==false && videoCheck.isChecked()==false) {										
								photoCheck.setChecked(true);									
				        	}								
						}
	    			});
	    			videoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton cb, boolean flag) {
							if (flag==false && photoCheck.isChecked()==false) {
								videoCheck.setChecked(true);									
			        		}								
						}
	    			}); 		        	    	    
			        break;
			    default: break;
			    }
				dialogOne.show();
			}		
		});
		
		labelSeven.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				switch(mode) {      
			    case "Camera":
			    	modeGroup.check(modeGroup.getChildAt(0).getId());
		    		modeCode = "1";
		    		photoCheck.setChecked(true);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(false);
	    	    	videoCheck.setEnabled(false);
			        break;
			    case "Video":
			    	modeGroup.check(modeGroup.getChildAt(2).getId());
			    	modeCode = "2";
			    	photoCheck.setChecked(false);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(true);
	    	    	videoCheck.setEnabled(false);
			        break;	
			    case "camera":
			    	modeGroup.check(modeGroup.getChildAt(0).getId());
		    		modeCode = "1";
		    		photoCheck.setChecked(true);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(false);
	    	    	videoCheck.setEnabled(false);
			        break;    	    
			    case "Cam+Video":
			    	modeGroup.check(modeGroup.getChildAt(1).getId());
		    		modeCode = "3";    		
			        photoCheck.setEnabled(true);
	    	    	videoCheck.setEnabled(true);	    	    	
	    			if (photoState.equals("on")){
	    				lapseOption = "1";
	    				controlOption =  "0";
	    				photoCheck.setChecked(true);
	    				if(sendVideo.equals("on")) {
	    					controlOption = "1";
	    					videoCheck.setChecked(true);
	    				} else {
	    					controlOption = "0";
	    					videoCheck.setChecked(false);
	    				}	    	    		
	    		     }
	    			else {
	    				lapseOption = "0";
	    				controlOption =  "1";
	    				photoCheck.setChecked(false);
	    				if(sendVideo.equals("on")) {
	    					controlOption = "1";
	    					videoCheck.setChecked(true);
	    				} else {
	    					controlOption = "0";
	    					videoCheck.setChecked(false);
	    				}
	    		    }
	    			photoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton cb, boolean flag) {
							if (flag==false && videoCheck.isChecked()==false) {										
								photoCheck.setChecked(true);									
				        	}								
						}
	    			});
	    			videoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton cb, boolean flag) {
							if (flag==false && photoCheck.isChecked()==false) {
								videoCheck.setChecked(true);									
			        		}								
						}
	    			});
			        break;
			    default: break;
			    }
				dialogOne.show();
			}
			
		});
		
		// Every dialog layout uses the same button ids, so buttons are always looked up on their
		// own dialog, never on the activity.
		Button btnSend = (Button) dialogOne.findViewById(R.id.btnSendMode);
		Button btnCancel = (Button) dialogOne.findViewById(R.id.btnModeCancel);		
		btnSend.setText("OK");
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// With no button checked the id is -1, the lookup yields null and indexOfChild
				// returns -1. The default case then leaves every field unchanged and the dialog
				// just closes.
				RadioButton rb = (RadioButton) modeGroup.findViewById(modeGroup.getCheckedRadioButtonId());
				switch (modeGroup.indexOfChild(rb)) {
				    case 0: mode = "Camera";
				    		labelSeven.setText(R.string.photomode);		
				    		modeCode = "1";
				    		lapseOption = "1";
				    		controlOption =  "0";
				         	break;
				    case 1: mode = "Cam+Video";
				    		labelSeven.setText(R.string.photovideo);		
				    		modeCode = "3";
				    		// photoState and sendVideo are saved from the boxes. lapseOption is
				    		// "1" exactly when photo is checked, and controlOption is "1" exactly
				    		// when video is checked.
				    		if (photoCheck.isChecked()) {
				    			lapseOption = "1";
				    			photoState = "on";
				    			if (videoCheck.isChecked()) {
				    				controlOption = "1";
				    				sendVideo = "on";
				    			} else {
				    				controlOption = "0";
				    				sendVideo = "off";
				    			}
				    		} else	 {
				    			lapseOption = "0";
				    			photoState = "off";
				    			if (videoCheck.isChecked()) {
				    				controlOption = "1";
				    				sendVideo = "on";
				    			} else {
				    				controlOption = "0";
				    				sendVideo = "off";
				    			}
				    		}			    		
				         	break;	
				    case 2: mode = "Video";
	    					labelSeven.setText(R.string.videomode);		
	    					modeCode = "2";
	    					lapseOption = "0";
	    					controlOption =  "1";
				    		break;
				    default: break;
					}			
				dialogOne.dismiss();			
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogOne.dismiss();				
			}
		}); 		
		
		dialogTwo = new Dialog(this, R.style.DialogWithTitle);
		dialogTwo.setContentView(R.layout.sif_photosize);
		layoutParams.copyFrom(dialogTwo.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogTwo.getWindow().setAttributes(layoutParams);
		dialogTwo.setTitle(R.string.fotosize);
		
		final TextView labelTwo = (TextView) findViewById(R.id.tv4fotosize);
		final TextView labelFour = (TextView) findViewById(R.id.tv4fotosizevalue);
		
		final RadioGroup fs = (RadioGroup) dialogTwo.findViewById(R.id.radiogroup);
		labelFour.setText(photoSize);

		labelTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Children 0, 1 and 2 are 12MP, 8MP and 5MP, with codes "1", "2" and "3". An
				// unknown photoSize keeps the previous selection and code, and a null photoSize
				// throws here.
				switch (photoSize) {
			    case "12MP":
			    	fs.check(fs.getChildAt(0).getId());
					controlOption1 = "1";
					break;
				case "8MP":
					fs.check(fs.getChildAt(1).getId());
					controlOption1 = "2";
					break;
				case "5MP":
					fs.check(fs.getChildAt(2).getId());
					controlOption1 = "3";
					break;
				 default: break;
				}					
				dialogTwo.show();
			}
		});
		labelFour.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (photoSize) {
			    case "12MP":
			    	fs.check(fs.getChildAt(0).getId());
					controlOption1 = "1";
					break;
				case "8MP":
					fs.check(fs.getChildAt(1).getId());
					controlOption1 = "2";
					break;
				case "5MP":
					fs.check(fs.getChildAt(2).getId());
					controlOption1 = "3";
					break;
				 default: break;
				}					
				dialogTwo.show();
			}
		});
		
		Button btnSend2 = (Button) dialogTwo.findViewById(R.id.btnSendMode);
		Button btnCancel2 = (Button) dialogTwo.findViewById(R.id.btnModeCancel);
		btnSend2.setText("OK");
		btnSend2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Uses the same index-to-size mapping as when opening. With nothing checked, the
				// default case keeps photoSize, and the label is redrawn either way.
				RadioButton rb2 = (RadioButton) fs.findViewById(fs.getCheckedRadioButtonId());
				switch (fs.indexOfChild(rb2)) {
				    case 0: photoSize = "12MP";
				    		controlOption1 = "1";
				         	break;
				    case 1: photoSize = "8MP";
				    		controlOption1 = "2";				    		
				         	break;							
				    case 2: photoSize = "5MP";
				    		controlOption1 = "3";				    		
				         	break;
				    default: break;
				}
				labelFour.setText(photoSize);
				dialogTwo.dismiss();			
			}
		});
		
		btnCancel2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogTwo.dismiss();				
			}
		}); 
		
		dialogThree = new Dialog(this, R.style.DialogWithTitle);
		dialogThree.setContentView(R.layout.setvideosize_sifar);
	    layoutParams.copyFrom(dialogThree.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogThree.getWindow().setAttributes(layoutParams);
	    dialogThree.setTitle(R.string.videosize);
	    
	    final TextView labelTwo2 = (TextView) findViewById(R.id.tv4videosize);
		final TextView labelFour2 = (TextView) findViewById(R.id.tv4videosizevalue);		
		
	    final RadioGroup fs2 = (RadioGroup) dialogThree.findViewById(R.id.radiogroup);
	    labelFour2.setText(videoSize);
		
		 labelTwo2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Children 0, 1 and 2 are HD1080p, HD720p and VGA, with codes "1", "2" and
					// "3". An unknown videoSize keeps the previous selection and code.
					switch (videoSize) {
				    case "HD1080p":
				    	fs2.check(fs2.getChildAt(0).getId());
						controlOption2 = "1";
						break;
					case "HD720p":
						fs2.check(fs2.getChildAt(1).getId());
						controlOption2 = "2";
						break;
					case "VGA":
						fs2.check(fs2.getChildAt(2).getId());
						controlOption2 = "3";
						break;
					 default: break;
					}					
					dialogThree.show();
				}
			});
			labelFour2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					switch (videoSize) {
					 case "HD1080p":
					    	fs2.check(fs2.getChildAt(0).getId());
							controlOption2 = "1";
							break;
						case "HD720p":
							fs2.check(fs2.getChildAt(1).getId());
							controlOption2 = "2";
							break;
						case "VGA":
							fs2.check(fs2.getChildAt(2).getId());
							controlOption2 = "3";
							break;
						 default: break;
					}					
					dialogThree.show();
				}
			});
			
			Button btnSend22 = (Button) dialogThree.findViewById(R.id.btnSendMode);
			Button btnCancel22 = (Button) dialogThree.findViewById(R.id.btnModeCancel);
			btnSend22.setText("OK");
			btnSend22.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					RadioButton rb22 = (RadioButton) fs2.findViewById(fs2.getCheckedRadioButtonId());
					switch (fs2.indexOfChild(rb22)) {
					    case 0: videoSize = "HD1080p";
					    		controlOption2 = "1";
					         	break;
					    case 1: videoSize = "HD720p";
					    		controlOption2 = "2";
					         	break;							
					    case 2: videoSize = "VGA";
					    		controlOption2 = "3";
					         	break;
					    default: break;
					    }
					labelFour2.setText(videoSize);
					dialogThree.dismiss();			
				}
			});
			
			btnCancel22.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogThree.dismiss();				
				}
			});
			
			dialogFour = new Dialog(this, R.style.DialogWithTitle);
			dialogFour.setContentView(R.layout.sif4g_setphotonumber);
			
			 // The shot count runs from 1 to 5. Wrapping is off, so the wheel stops at both ends.
			 multiShotPicker = (NumberPicker) dialogFour.findViewById(R.id.numberPicker2);			
				multiShotPicker.setMaxValue(5);
				multiShotPicker.setMinValue(1); 
				multiShotPicker.setValue(Integer.valueOf(fotoNumber));
				multiShotPicker.setWrapSelectorWheel(false);
			
			final CheckBox box16 = (CheckBox) dialogFour.findViewById(R.id.checkBox33);
			final CheckBox box8 = (CheckBox) dialogFour.findViewById(R.id.checkBox32);
			final CheckBox box4 = (CheckBox) dialogFour.findViewById(R.id.checkBox31);
			final CheckBox box2 = (CheckBox) dialogFour.findViewById(R.id.checkBox30);
			final CheckBox box1 = (CheckBox) dialogFour.findViewById(R.id.checkBox29);
			
			// Each checkbox stands for one bit of the send-pictures mask
			int sp = Integer.valueOf(sendPictures);
			if ((sp & 0x01) > 0) box1.setChecked(true);
			else box1.setChecked(false);
			if ((sp & 0x02) > 0) box2.setChecked(true);
			else box2.setChecked(false);
			if ((sp & 0x04) > 0) box4.setChecked(true);
			else box4.setChecked(false);
			if ((sp & 0x08) > 0) box8.setChecked(true);
			else box8.setChecked(false);
			if ((sp & 0x10) > 0) box16.setChecked(true);
			else box16.setChecked(false);
						
			int pc = Integer.valueOf(fotoNumber);
			// A shot count of N enables only the first N boxes and clears the rest, so no bit
			// beyond the shot count can be set. With one shot only box1 is allowed, and it is
			// forced on. Counts 2 to 5 keep the stored checks of the boxes they enable. A count
			// outside 1..5 matches no case and changes nothing.
			switch (pc) {
			case 1: box16.setChecked(false);
				    box16.setEnabled(false);
				    box8.setChecked(false);
				    box8.setEnabled(false);
				    box4.setChecked(false);
				    box4.setEnabled(false);
				    box2.setChecked(false);
				    box2.setEnabled(false);
				    box1.setChecked(true);
				    box1.setEnabled(false);
				    break;
			case 2: box16.setChecked(false);
				    box16.setEnabled(false);
				    box8.setChecked(false);
				    box8.setEnabled(false);
				    box4.setChecked(false);
				    box4.setEnabled(false);
				    box2.setEnabled(true);
				    box1.setEnabled(true);
				    break;
			case 3: box16.setChecked(false);
				    box16.setEnabled(false);
				    box8.setChecked(false);
				    box8.setEnabled(false);
				    box4.setEnabled(true);
				    box2.setEnabled(true);
				    box1.setEnabled(true);
				    break;
			case 4: box16.setChecked(false);
			        box16.setEnabled(false);
				    box8.setEnabled(true);
				    box4.setEnabled(true);
				    box2.setEnabled(true);
				    box1.setEnabled(true);
				    break;
			case 5: box16.setEnabled(true);
				    box8.setEnabled(true);
				    box4.setEnabled(true);
				    box2.setEnabled(true);
				    box1.setEnabled(true);
				    break;
			}
			// Changing the count resets the selection to box1 alone rather than keeping earlier
			// checks. After a change the mask therefore always starts from bit 0.
			multiShotPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		        @Override
		        public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		        	int pc = newVal;
		    		switch (pc) {
		    		case 1: box16.setChecked(false);
		    			    box16.setEnabled(false);
		    			    box8.setChecked(false);
		    			    box8.setEnabled(false);
		    			    box4.setChecked(false);
		    			    box4.setEnabled(false);
		    			    box2.setChecked(false);
		    			    box2.setEnabled(false);
		    			    box1.setChecked(true);
		    			    box1.setEnabled(false);
		    			    break;
		    		case 2: box16.setChecked(false);
		    			    box16.setEnabled(false);
		    			    box8.setChecked(false);
		    			    box8.setEnabled(false);
		    			    box4.setChecked(false);
		    			    box4.setEnabled(false);
		    			    box2.setChecked(false);
		    			    box2.setEnabled(true);
		    			    box1.setChecked(true);
		    			    box1.setEnabled(true);
		    			    break;
		    		case 3: box16.setChecked(false);
		    			    box16.setEnabled(false);
		    			    box8.setChecked(false);
		    			    box8.setEnabled(false);
		    			    box4.setChecked(false);
		    			    box4.setEnabled(true);
		    			    box2.setChecked(false);
		    			    box2.setEnabled(true);
		    			    box1.setChecked(true);
		    			    box1.setEnabled(true);
		    			    break;
		    		case 4: box16.setChecked(false);
		    		        box16.setEnabled(false);
		    			    box8.setChecked(false);
		    			    box8.setEnabled(true);
		    			    box4.setChecked(false);
		    			    box4.setEnabled(true);
		    			    box2.setChecked(false);
		    			    box2.setEnabled(true);
		    			    box1.setChecked(true);
		    			    box1.setEnabled(true);
		    			    break;
		    		case 5: box16.setChecked(false);
		    		        box16.setEnabled(true);
		    			    box8.setChecked(false);
		    			    box8.setEnabled(true);
		    			    box4.setChecked(false);
		    			    box4.setEnabled(true);
		    			    box2.setChecked(false);
		    			    box2.setEnabled(true);
		    			    box1.setChecked(true);
		    			    box1.setEnabled(true);
		    			    break;
		    		}		    		
		        }
		    });
			
		
		layoutParams.copyFrom(dialogFour.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogFour.getWindow().setAttributes(layoutParams);
		dialogFour.setTitle(R.string.photonumber);
		
		final TextView labelSix = (TextView) findViewById(R.id.tv4multishot);
		final TextView multiShotValue = (TextView) findViewById(R.id.tv4multishotvalue);		
		multiShotValue.setText(fotoNumber);
		
		labelSix.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFour.show();				
			}
		});
		multiShotValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFour.show();			
			}
		});
		
		Button btnSend3 = (Button) dialogFour.findViewById(R.id.btnSendMode);
		Button btnCancel3 = (Button) dialogFour.findViewById(R.id.btnModeCancel);		
		btnSend3.setText("OK");
		btnSend3.setOnClickListener(new View.OnClickListener() {
						
			public void onClick(View v) {
				// The shot count and the mask are stored together; the mask comes from the boxes,
				// which the count has already limited.
				fotoNumber = String.valueOf(multiShotPicker.getValue());
				multiShotValue.setText(fotoNumber);	
				
				// The mask is the sum of the checked bits, since spp starts at zero. Example:
				// box1, box2 and box16 checked give 1 + 2 + 16 = 19, stored as "19".
				int spp = 0;
				if (box1.isChecked()) spp = spp | 0x0001;
				else if (!box1.isChecked()) spp = spp & 0xFFFE;
				if (box2.isChecked()) spp = spp | 0x0002;
				else if (!box2.isChecked()) spp = spp & 0xFFFD;
				if (box4.isChecked()) spp = spp | 0x0004;
				else if (!box4.isChecked()) spp = spp & 0xFFFB;
				if (box8.isChecked()) spp = spp | 0x0008;
				else if (!box8.isChecked()) spp = spp & 0xFFF7;
				if (box16.isChecked()) spp = spp | 0x0010;
				else if (!box16.isChecked()) spp = spp & 0xFFEF;
				sendPictures = String.valueOf(spp);
								
				dialogFour.dismiss();			
			}
		});
		
		// Cancel only hides the dialog. The picker and boxes keep the user's edits, and nothing
		// resets them from fotoNumber or sendPictures before the next show.
		btnCancel3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogFour.dismiss();				
			}
		}); 
		
		dialogFive = new Dialog(this, R.style.DialogWithTitle);
		dialogFive.setContentView(R.layout.sif_setsense);
		layoutParams.copyFrom(dialogFive.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogFive.getWindow().setAttributes(layoutParams);
		dialogFive.setTitle(R.string.pirsens);
		
		final TextView labelSix1 = (TextView) findViewById(R.id.tv4pir);
		final TextView labelSeven1 = (TextView) findViewById(R.id.tv4pirvalue);		
		
		pirGroup = (RadioGroup) dialogFive.findViewById(R.id.rgroup_sense);	
		
		// Sense maps high, mid and low to children 0, 1 and 2 and to codes "0", "1" and "2". An
		// unknown value leaves the label as the layout set it and controlOption3 at its field
		// default of "0".
		switch (sense) {
		case "high": labelSeven1.setText(R.string.high);
					 controlOption3 = "0";
					break;
		case "mid":  labelSeven1.setText(R.string.middle);
					 controlOption3 = "1";
					break;
		case "low":  labelSeven1.setText(R.string.low);
		             controlOption3 = "2";
					break;
		
		}
		
		labelSix1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch(sense) {
				case "high": pirGroup.check(pirGroup.getChildAt(0).getId());
							 controlOption3 = "0";
							break;
				case "mid":  pirGroup.check(pirGroup.getChildAt(1).getId());
							 controlOption3 = "1";
							break;
				case "low":  pirGroup.check(pirGroup.getChildAt(2).getId());
		                     controlOption3 = "2";
							break;
				
				}
				dialogFive.show();				
			}
		});
		
		labelSeven1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch(sense) {
				case "high": pirGroup.check(pirGroup.getChildAt(0).getId());
				             controlOption3 = "0";
							break;
				case "mid":  pirGroup.check(pirGroup.getChildAt(1).getId());
				             controlOption3 = "1";
							break;
				case "low":  pirGroup.check(pirGroup.getChildAt(2).getId());
				             controlOption3 = "2";
							break;
				
				}
				dialogFive.show();				
			}
		});
		
		Button btnSend4 = (Button) dialogFive.findViewById(R.id.btnSendMode);
		Button btnCancel4 = (Button) dialogFive.findViewById(R.id.btnModeCancel);		
		btnSend4.setText("OK");
		btnSend4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				RadioButton rb4 = (RadioButton) pirGroup.findViewById(pirGroup.getCheckedRadioButtonId());
				// Index 0 is high, 1 is mid and 2 is low. With nothing checked, sense and its
				// label are kept.
				switch (pirGroup.indexOfChild(rb4)) {
				    case 0: sense = "high";
				    	    labelSeven1.setText(R.string.high);
				    		controlOption3 = "0";
				         	break;
				    case 1: sense = "mid";
					        labelSeven1.setText(R.string.middle);
					        controlOption3 = "1";
					     	break;
				    case 2: sense = "low";
		    			    labelSeven1.setText(R.string.low);
		    			    controlOption3 = "2";
		    				break;
				    default: break;
				    }
				 dialogFive.dismiss();			
			}
		});
		
		btnCancel4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogFive.dismiss();				
			}
		});
		
		labelOne = (TextView) findViewById(R.id.tv4videolengthvalue);			
		labelOne.setText(videoLength);		
		
		dialogEight = new Dialog(this, R.style.DialogWithTitle);
		dialogEight.setContentView(R.layout.setvideolength);
		layoutParams.copyFrom(dialogEight.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogEight.getWindow().setAttributes(layoutParams);
		dialogEight.setTitle(R.string.videolength);
		
		labelOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialogEight.show();	
			}
		});
		
		TextView labelTwoo = (TextView) findViewById(R.id.tv4videolength);
		labelTwoo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialogEight.show();	
			}
		});
		
		 // The video length runs from 5 to 60 and does not wrap.
		 pickerFive = (NumberPicker) dialogEight.findViewById(R.id.numberPicker2);
			pickerFive.setMaxValue(60);
			pickerFive.setMinValue(5); 
			pickerFive.setValue(Integer.valueOf(videoLength));
			pickerFive.setWrapSelectorWheel(false);
		
		Button btnSend20 = (Button) dialogEight.findViewById(R.id.btnSendMode);
		Button btnCancel20 = (Button) dialogEight.findViewById(R.id.btnModeCancel);
		btnSend20.setText("OK");
		btnSend20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				videoLength = String.valueOf(pickerFive.getValue());
				labelOne.setText(videoLength);
				dialogEight.dismiss();			
			}
		});
		
		btnCancel20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogEight.dismiss();				
			}
		});
		
		delayValue = (TextView) findViewById(R.id.tv4delayvalue);
				
		// Any value other than "off" counts as on here. controlOption4 is HH:MM:SS with each part
		// padded to two digits; for example, 1 h 5 min 30 s gives "01:05:30". The label shows the
		// parts unpadded.
		if (!delay.equals("off")) {
			// The eight branches cover every mix of one- and two-digit parts. A part longer than
			// two digits matches none of them and leaves controlOption4 unchanged.
			if(delayHours.length() == 1 && delayMinutes.length() == 1 && delaySeconds.length() == 1){
				controlOption4 = "0" + delayHours + ":0" + delayMinutes + ":0" + delaySeconds ;
			}
			if(delayHours.length() == 1 && delayMinutes.length() == 2 && delaySeconds.length() == 1){
				controlOption4 = "0" + delayHours + ":" + delayMinutes + ":0" + delaySeconds ;
			}
			if(delayHours.length() == 1 && delayMinutes.length() == 2 && delaySeconds.length() == 2){
				controlOption4 = "0" + delayHours + ":" + delayMinutes + ":" + delaySeconds ;
			}
			if(delayHours.length() == 1 && delayMinutes.length() == 1 && delaySeconds.length() == 2){
				controlOption4 = "0" + delayHours + ":0" + delayMinutes + ":" + delaySeconds ;
			}
			if(delayHours.length() == 2 && delayMinutes.length() == 1 && delaySeconds.length() == 1){
				controlOption4 = delayHours + ":0" + delayMinutes + ":0" + delaySeconds ;
			}
			if(delayHours.length() == 2 && delayMinutes.length() == 2 && delaySeconds.length() == 1){
				controlOption4 = delayHours + ":" + delayMinutes + ":0" + delaySeconds ;
			}
			if(delayHours.length() == 2 && delayMinutes.length() == 1 && delaySeconds.length() == 2){
				controlOption4 = delayHours + ":0" + delayMinutes + ":" + delaySeconds ;
			}
			if(delayHours.length() == 2 && delayMinutes.length() == 2 && delaySeconds.length() == 2){
				controlOption4 = delayHours + ":" + delayMinutes + ":" + delaySeconds ;
			}
			delayValue.setText(delayHours + "h: " + delayMinutes + "m:" + delaySeconds + "s");
		}
		else {
			delayValue.setText(R.string.off);
			controlOption4 = "OFF";
					
		}	
		
		delayDialog = new Dialog(this, R.style.DialogWithTitle);
		delayDialog.setContentView(R.layout.sif_setdelay);
		
		layoutParams.copyFrom(delayDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		delayDialog.getWindow().setAttributes(layoutParams);
		delayDialog.setTitle(R.string.delay);
		
		 // Hours run 0..23 and minutes and seconds 0..59, so every picked part has at most two
		 // digits and the padding always yields a full HH:MM:SS.
		 delayHourPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker1);
		 delayHourPicker.setMaxValue(23);
		 delayHourPicker.setMinValue(0); 
		 delayHourPicker.setWrapSelectorWheel(false);
		 delayHourPicker.setValue(Integer.valueOf(delayHours));
		 delayMinutePicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker2);
		 delayMinutePicker.setMaxValue(59);
		 delayMinutePicker.setMinValue(0); 
		 delayMinutePicker.setWrapSelectorWheel(false);
		 delayMinutePicker.setValue(Integer.valueOf(delayMinutes));
		 delaySecondPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker3);
		 delaySecondPicker.setMaxValue(59);
		 delaySecondPicker.setMinValue(0); 
		 delaySecondPicker.setWrapSelectorWheel(false);
		 delaySecondPicker.setValue(Integer.valueOf(delaySeconds));
		 
		 delaySwitch = (Switch) delayDialog.findViewById(R.id.switch2);
	    	delaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton cb, boolean isSwitch) {
					if (isSwitch) {
						delayHourPicker.setEnabled(true);
						delayMinutePicker.setEnabled(true);
						delaySecondPicker.setEnabled(true);
					}
					else  {
						delayHourPicker.setEnabled(false);
						delayMinutePicker.setEnabled(false);
						delaySecondPicker.setEnabled(false);
					}					
				}				
			});	
	    	if (delay.equals("on")) {
			    delaySwitch.setChecked(true);		    	
			    delayHourPicker.setEnabled(true);
			    delayMinutePicker.setEnabled(true);
			}
			else {
				delaySwitch.setChecked(false);
				delayHourPicker.setEnabled(false);
				delayMinutePicker.setEnabled(false);
			}
		
		delayValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The pickers are refilled from the stored values only when the delay is on; when
				// it is off they keep what they last showed.
				if (delay.equals("off")) {
					delaySwitch.setChecked(false);
					delayHourPicker.setEnabled(false);
					delayMinutePicker.setEnabled(false);
					delaySecondPicker.setEnabled(false);
				}
				else {
					delaySwitch.setChecked(true);
					delayHourPicker.setEnabled(true);
					delayHourPicker.setValue(Integer.valueOf(delayHours));
					delayMinutePicker.setEnabled(true);
					delayMinutePicker.setValue(Integer.valueOf(delayMinutes));
					delaySecondPicker.setEnabled(true);
					delaySecondPicker.setValue(Integer.valueOf(delaySeconds));					
				}
				delayDialog.show();	
			}
		});
		
		TextView labelTwor = (TextView) findViewById(R.id.tv4delay);
		labelTwor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delay.equals("off")) {
					delaySwitch.setChecked(false);
					delayHourPicker.setEnabled(false);
					delayMinutePicker.setEnabled(false);
					delaySecondPicker.setEnabled(false);
				}
				else {
					delaySwitch.setChecked(true);
					delayHourPicker.setEnabled(true);
					delayHourPicker.setValue(Integer.valueOf(delayHours));
					delayMinutePicker.setEnabled(true);
					delayMinutePicker.setValue(Integer.valueOf(delayMinutes));
					delaySecondPicker.setEnabled(true);
					delaySecondPicker.setValue(Integer.valueOf(delaySeconds));					
				}
				delayDialog.show();						
			}		
		});	
		
		Button btnSend5 = (Button) delayDialog.findViewById(R.id.btnSendMode);
		Button btnCancel5 = (Button) delayDialog.findViewById(R.id.btnModeCancel);
		btnSend5.setText("OK");
		
		btnSend5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Turning the switch off stores "OFF" but leaves delayHours, delayMinutes and
				// delaySeconds unchanged.
				if(delaySwitch.isChecked()){
					delay = "on";
					delayHours = String.valueOf(delayHourPicker.getValue());
					delayMinutes = String.valueOf(delayMinutePicker.getValue());
					delaySeconds = String.valueOf(delaySecondPicker.getValue());
					if(delayHours.length() == 1 && delayMinutes.length() == 1 && delaySeconds.length() == 1){
						controlOption4 = "0" + delayHours + ":0" + delayMinutes + ":0" + delaySeconds ;
					}
					if(delayHours.length() == 1 && delayMinutes.length() == 2 && delaySeconds.length() == 1){
						controlOption4 = "0" + delayHours + ":" + delayMinutes + ":0" + delaySeconds ;
					}
					if(delayHours.length() == 1 && delayMinutes.length() == 2 && delaySeconds.length() == 2){
						controlOption4 = "0" + delayHours + ":" + delayMinutes + ":" + delaySeconds ;
					}
					if(delayHours.length() == 1 && delayMinutes.length() == 1 && delaySeconds.length() == 2){
						controlOption4 = "0" + delayHours + ":0" + delayMinutes + ":" + delaySeconds ;
					}
					if(delayHours.length() == 2 && delayMinutes.length() == 1 && delaySeconds.length() == 1){
						controlOption4 = delayHours + ":0" + delayMinutes + ":0" + delaySeconds ;
					}
					if(delayHours.length() == 2 && delayMinutes.length() == 2 && delaySeconds.length() == 1){
						controlOption4 = delayHours + ":" + delayMinutes + ":0" + delaySeconds ;
					}
					if(delayHours.length() == 2 && delayMinutes.length() == 1 && delaySeconds.length() == 2){
						controlOption4 = delayHours + ":0" + delayMinutes + ":" + delaySeconds ;
					}
					if(delayHours.length() == 2 && delayMinutes.length() == 2 && delaySeconds.length() == 2){
						controlOption4 = delayHours + ":" + delayMinutes + ":" + delaySeconds ;
					}
					
					delayValue.setText(delayHours + "h: " + delayMinutes + "m: " + delaySeconds + "s");
				}
				else {
					delay = "off";
					controlOption4 = "OFF";
					delayValue.setText(R.string.off);
				}
				delayDialog.dismiss();			
			}
		});
		
		btnCancel5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delayDialog.dismiss();				
			}
		});
		
		
		dialogTen = new Dialog(this, R.style.DialogWithTitle); 
		dialogTen.setContentView(R.layout.sif3g_setcycle);
		
		labelNine = (TextView) findViewById(R.id.tv4sdcyclevalue);   

		TextView labelEight = (TextView) findViewById(R.id.tv4sdcycle);
		final RadioGroup cycleGroup = (RadioGroup) dialogTen.findViewById(R.id.rgroup_cycle);
		
		labelEight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// cycle "on" selects child 0 with code "1", and "off" selects child 1 with code
				// "0", so the code is the inverse of the index. Other values only show the dialog.
				switch (cycle) {
			    case "on":
			    	RadioButton fsbl2 = (RadioButton) cycleGroup.getChildAt(0);
					fsbl2.setChecked(true);	
					controlParam = "1";
					break;
				case "off":
					RadioButton fsbl3 = (RadioButton) cycleGroup.getChildAt(1);
					fsbl3.setChecked(true);
					controlParam = "0";
					break;
				}
				
				dialogTen.show();				
			}
		});
		labelNine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (cycle) {
			    case "on":
			    	RadioButton fsbl2 = (RadioButton) cycleGroup.getChildAt(0);
					fsbl2.setChecked(true);
					controlParam = "1";
					break;
				case "off":
					RadioButton fsbl3 = (RadioButton) cycleGroup.getChildAt(1);
					fsbl3.setChecked(true);
					controlParam = "0";
					break;
				}
				
				dialogTen.show();				
			}
		});
		
		if (cycle.equals("on")) {
    		labelNine.setText(R.string.on);
    	}
    	else {
    		labelNine.setText(R.string.off);
    	}		
		
		layoutParams.copyFrom(dialogTen.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogTen.getWindow().setAttributes(layoutParams);
		dialogTen.setTitle(R.string.sdcycle);		
				
		Button btnSend6 = (Button) dialogTen.findViewById(R.id.btnSendMode);
		Button btnCancel6 = (Button) dialogTen.findViewById(R.id.btnModeCancel);
		
		// This OK button keeps the text from the layout. With nothing checked, cycle stays as it
		// was.
		btnSend6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioButton rb6 = (RadioButton) cycleGroup.findViewById(cycleGroup.getCheckedRadioButtonId());
				switch (cycleGroup.indexOfChild(rb6)) {
				    case 0: cycle = "on";
				    		controlParam = "1";
				         	break;
				    case 1: cycle = "off";
				    		controlParam = "0";
				    	    break;						    
				    }	
				
				if (cycle.equals("on")) {
		    		labelNine.setText(R.string.on);
		    	}
		    	else {
		    		labelNine.setText(R.string.off);
		    	}				
			    dialogTen.dismiss();
			}
		});
		
		btnCancel6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogTen.dismiss();				
			}
		});
		
		
		dialogEleven = new Dialog(this, R.style.DialogWithTitle); 
		dialogEleven.setContentView(R.layout.sif3g_setnightmode);
		
		labelTen = (TextView) findViewById(R.id.tv4nightmodevalue);   

		TextView labelElev = (TextView) findViewById(R.id.tv4nightmode);
		final RadioGroup nightGroup = (RadioGroup) dialogEleven.findViewById(R.id.rgroup_nightmode);
		
		switch (nightMode) {  
		case "max-dist": labelTen.setText(R.string.maxdist);
						controlOption8 = "1";
						break;
		case "balanced": labelTen.setText(R.string.balanced);
						controlOption8 = "2";
						break;
		case "blur":  labelTen.setText(R.string.minblur);
					  controlOption8 = "3";
					break;
		}
		
		labelTen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (nightMode) {
			    case "max-dist":
			    	RadioButton rb7 = (RadioButton) nightGroup.getChildAt(0);
			    	rb7.setChecked(true);
					controlOption8 = "1";
					break;
			    case "blur": 
			    	// The night mode children are ordered max-dist, blur, balanced, but their
			    	// codes are "1", "3", "2". The code follows the mode name, not the child
			    	// index. Keep this mapping in step with the OK handler and the initial switch
			    	// above.
			    	RadioButton rb8 = (RadioButton) nightGroup.getChildAt(1);
			    	rb8.setChecked(true);
					controlOption8 = "3";
					break;
			    case "balanced":
			    	RadioButton rb9 = (RadioButton) nightGroup.getChildAt(2);
			    	rb9.setChecked(true);
					controlOption8 = "2";
					break;
				}				
				dialogEleven.show();				
			}
		});
		labelElev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (nightMode) {
			    case "max-dist":
			    	RadioButton rb7 = (RadioButton) nightGroup.getChildAt(0);
			    	rb7.setChecked(true);
					controlOption8 = "1";
					break;
			    case "blur": 
			    	RadioButton rb8 = (RadioButton) nightGroup.getChildAt(1);
			    	rb8.setChecked(true);
					controlOption8 = "3";
					break;
			    case "balanced":
			    	RadioButton rb9 = (RadioButton) nightGroup.getChildAt(2);
			    	rb9.setChecked(true);
					controlOption8 = "2";
					break;
				}				
				dialogEleven.show();				
			}
		});
			
		layoutParams.copyFrom(dialogEleven.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogEleven.getWindow().setAttributes(layoutParams);
		dialogEleven.setTitle(R.string.nightmode);		
				
		Button btnSend7 = (Button) dialogEleven.findViewById(R.id.btnSendMode);
		Button btnCancel7 = (Button) dialogEleven.findViewById(R.id.btnModeCancel);
		
		btnSend7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioButton rb6 = (RadioButton) nightGroup.findViewById(nightGroup.getCheckedRadioButtonId());
				switch (nightGroup.indexOfChild(rb6)) {
				    // Index 1 is blur with code "3" and index 2 is balanced with code "2", as in
				    // the opening handlers. If nothing is checked, nightMode and the label stay as
				    // they were.
				    case 0: nightMode = "max-dist";
				    	    controlOption8 = "1";
				            labelTen.setText(R.string.maxdist);
				         	break;
				    case 1: nightMode = "blur";
	    	                controlOption8 = "3";
				            labelTen.setText(R.string.minblur);
		                    break;
				    case 2: nightMode = "balanced";
				    	    controlOption8 = "2";
				            labelTen.setText(R.string.balanced);
				    	    break;
				    }				
				dialogEleven.dismiss();			
			}
		});
		
		btnCancel7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogEleven.dismiss();				
			}
		});
		
		dialogTwelve = new Dialog(this, R.style.DialogWithTitle); 
		dialogTwelve.setContentView(R.layout.setinterval);
		
		layoutParams.copyFrom(dialogTwelve.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogTwelve.getWindow().setAttributes(layoutParams);
		dialogTwelve.setTitle(R.string.timelapse);	
		
		lapseSwitch = (Switch) dialogTwelve.findViewById(R.id.switch2);
		lapseHourPicker = (NumberPicker) dialogTwelve.findViewById(R.id.numberPicker1);
		 lapseHourPicker.setMaxValue(23);
		 lapseHourPicker.setMinValue(0); 
		 lapseHourPicker.setWrapSelectorWheel(false);
		 lapseMinutePicker = (NumberPicker) dialogTwelve.findViewById(R.id.numberPicker2);
		 lapseMinutePicker.setMaxValue(59);
		 lapseMinutePicker.setMinValue(0); 
		 lapseMinutePicker.setWrapSelectorWheel(false);
		 lapseSecondPicker = (NumberPicker) dialogTwelve.findViewById(R.id.numberPicker3);
		 lapseSecondPicker.setMaxValue(59);
		 lapseSecondPicker.setMinValue(0); 
		 lapseSecondPicker.setWrapSelectorWheel(false);
		 
		 lapseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton cb, boolean isSwitch) {
					if (isSwitch) {						
						lapseHourPicker.setEnabled(true);
						lapseMinutePicker.setEnabled(true);
						lapseSecondPicker.setEnabled(true);
					}
					else  {						
						lapseHourPicker.setEnabled(false);
						lapseMinutePicker.setEnabled(false);
						lapseSecondPicker.setEnabled(false);
					}					
				}			
			});
		
		labelThree = (TextView) findViewById(R.id.tv4lapsevalue);
		
		// Lapse uses the same HH:MM:SS format as the delay; for example, 0 h 10 min 0 s gives
		// "00:10:00". It is "OFF" when lapse is "off", and any other value counts as on.
		if (lapse.equals("off")) {
			labelThree.setText(R.string.off);
			controlOption5 = "OFF";			
		} else {				
				if(lapseHours.length() == 1 && lapseMinutes.length() == 1 && lapseSeconds.length() == 1){
					controlOption5 = "0" + lapseHours + ":0" + lapseMinutes + ":0" + lapseSeconds ;
				}
				if(lapseHours.length() == 1 && lapseMinutes.length() == 1 && lapseSeconds.length() == 2){
					controlOption5 = "0" + lapseHours + ":0" + lapseMinutes + ":" + lapseSeconds ;
			    }
				if(lapseHours.length() == 1 && lapseMinutes.length() == 2 && lapseSeconds.length() == 1){
					controlOption5 = "0" + lapseHours + ":" + lapseMinutes + ":0" + lapseSeconds ;
				}
				if(lapseHours.length() == 1 && lapseMinutes.length() == 2 && lapseSeconds.length() == 2){
					controlOption5 = "0" + lapseHours + ":" + lapseMinutes + ":" + lapseSeconds ;
				}
				if(lapseHours.length() == 2 && lapseMinutes.length() == 1 && lapseSeconds.length() == 1){
					controlOption5 = lapseHours + ":0" + lapseMinutes + ":0" + lapseSeconds ;
				}
				if(lapseHours.length() == 2 && lapseMinutes.length() == 1 && lapseSeconds.length() == 2){
					controlOption5 = lapseHours + ":0" + lapseMinutes + ":" + lapseSeconds ;
				}
				if(lapseHours.length() == 2 && lapseMinutes.length() == 2 && lapseSeconds.length() == 1){
					controlOption5 = lapseHours + ":" + lapseMinutes + ":0" + lapseSeconds ;
				}
				if(lapseHours.length() == 2 && lapseMinutes.length() == 2 && lapseSeconds.length() == 2){
					controlOption5 = lapseHours + ":" + lapseMinutes + ":" + lapseSeconds ;
				}
				labelThree.setText((lapseHours) + "h: " + (lapseMinutes) + "m: " + (lapseSeconds)  + "s: ");				
			}		
		
		labelThree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The pickers are filled even when lapse is off, so lapseHours, lapseMinutes and
				// lapseSeconds must parse as integers in both states.
				if (lapse.equals("off")) {
					lapseSwitch.setChecked(false);
					lapseHourPicker.setEnabled(false);
					lapseHourPicker.setValue(Integer.valueOf(lapseHours));
					lapseMinutePicker.setEnabled(false);
					lapseMinutePicker.setValue(Integer.valueOf(lapseMinutes));
					lapseSecondPicker.setEnabled(false);
					lapseSecondPicker.setValue(Integer.valueOf(lapseSeconds));
				}
				else {
					lapseSwitch.setChecked(true);
					lapseHourPicker.setEnabled(true);
					lapseHourPicker.setValue(Integer.valueOf(lapseHours));
					lapseMinutePicker.setEnabled(true);
					lapseMinutePicker.setValue(Integer.valueOf(lapseMinutes));
					lapseSecondPicker.setEnabled(true);
					lapseSecondPicker.setValue(Integer.valueOf(lapseSeconds));					
				}
				dialogTwelve.show();	
			}
		});
		TextView labelFoure = (TextView) findViewById(R.id.tv4lapse);
		labelFoure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (lapse.equals("off")) {
					lapseSwitch.setChecked(false);
					lapseHourPicker.setEnabled(false);
					lapseHourPicker.setValue(Integer.valueOf(lapseHours));
					lapseMinutePicker.setEnabled(false);
					lapseMinutePicker.setValue(Integer.valueOf(lapseMinutes));
					lapseSecondPicker.setEnabled(false);
					lapseSecondPicker.setValue(Integer.valueOf(lapseSeconds));
				}
				else {
					lapseSwitch.setChecked(true);
					lapseHourPicker.setEnabled(true);
					lapseHourPicker.setValue(Integer.valueOf(lapseHours));
					lapseMinutePicker.setEnabled(true);
					lapseMinutePicker.setValue(Integer.valueOf(lapseMinutes));
					lapseSecondPicker.setEnabled(true);
					lapseSecondPicker.setValue(Integer.valueOf(lapseSeconds));					
				}
				dialogTwelve.show();
			}
		});
		
		Button btnSend8 = (Button) dialogTwelve.findViewById(R.id.btnSendMode);
		Button btnCancel8 = (Button) dialogTwelve.findViewById(R.id.btnModeCancel);
		btnSend8.setText("OK");
		
		
		
		btnSend8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Turning the switch off stores "OFF" and keeps the previous lapse parts, which
				// refill the pickers on the next open.
				if(lapseSwitch.isChecked()){
					lapse = "on";
					lapseHours = String.valueOf(lapseHourPicker.getValue());
					lapseMinutes = String.valueOf(lapseMinutePicker.getValue());
					lapseSeconds = String.valueOf(lapseSecondPicker.getValue());
					
					if(lapseHours.length() == 1 && lapseMinutes.length() == 1 && lapseSeconds.length() == 1){
						controlOption5 = "0" + lapseHours + ":0" + lapseMinutes + ":0" + lapseSeconds ;
					}
					if(lapseHours.length() == 1 && lapseMinutes.length() == 1 && lapseSeconds.length() == 2){
						controlOption5 = "0" + lapseHours + ":0" + lapseMinutes + ":" + lapseSeconds ;
				    }
					if(lapseHours.length() == 1 && lapseMinutes.length() == 2 && lapseSeconds.length() == 1){
						controlOption5 = "0" + lapseHours + ":" + lapseMinutes + ":0" + lapseSeconds ;
					}
					if(lapseHours.length() == 1 && lapseMinutes.length() == 2 && lapseSeconds.length() == 2){
						controlOption5 = "0" + lapseHours + ":" + lapseMinutes + ":" + lapseSeconds ;
					}
					if(lapseHours.length() == 2 && lapseMinutes.length() == 1 && lapseSeconds.length() == 1){
						controlOption5 = lapseHours + ":0" + lapseMinutes + ":0" + lapseSeconds ;
					}
					if(lapseHours.length() == 2 && lapseMinutes.length() == 1 && lapseSeconds.length() == 2){
						controlOption5 = lapseHours + ":0" + lapseMinutes + ":" + lapseSeconds ;
					}
					if(lapseHours.length() == 2 && lapseMinutes.length() == 2 && lapseSeconds.length() == 1){
						controlOption5 = lapseHours + ":" + lapseMinutes + ":0" + lapseSeconds ;
					}
					if(lapseHours.length() == 2 && lapseMinutes.length() == 2 && lapseSeconds.length() == 2){
						controlOption5 = lapseHours + ":" + lapseMinutes + ":" + lapseSeconds ;
					}
					labelThree.setText((lapseHours) + "h:" + (lapseMinutes) + "m:" + (lapseSeconds)  + "s");									
				}
				else {
					lapse = "off";
					controlOption5 = "OFF";
					labelThree.setText(R.string.off);					
				}				
				dialogTwelve.dismiss();			
			}
		});
		
		btnCancel8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogTwelve.dismiss();				
			}
		});
		
		final TableRow timerRow = (TableRow) findViewById(R.id.tb4rowtimer);
		timerRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// labelFive is reassigned on every tap, so the OK handler writes to whichever
				// timer row was tapped last.
				labelFive = (TextView) findViewById(R.id.tv4timervalue);
				
				// controlOption6 is rebuilt from the stored strings on every tap, as HH:MM-HH:MM.
				// For example, on at 6:0 and off at 18:30 give "06:00-18:30". The timer 2 row does
				// not rebuild controlOption7 on tap; only its OK button sets it.
				if (timer.equals("on")){
					String fromHour, fromMin, toHour, toMin;
					if(timerOnHour.length() == 1) fromHour = "0" + timerOnHour;
					else  fromHour = timerOnHour;
					if(timerOnMinute.length() == 1) fromMin = "0" + timerOnMinute;
					else  fromMin = timerOnMinute;
					if(timerOffHour.length() == 1) toHour = "0" + timerOffHour;
					else  toHour = timerOffHour;
					if(timerOffMinute.length() == 1) toMin = "0" + timerOffMinute;
					else  toMin = timerOffMinute;
					
					controlOption6 = fromHour + ":" + fromMin + "-" + toHour + ":" + toMin;
					
					labelFive.setText(getString(R.string.on) + ": " + timerOnHour + "h:" + timerOnMinute +"m" + "\n" + getString(R.string.off) +": " + timerOffHour + "h:" + timerOffMinute + "m" );
				}
				else {
					labelFive.setText(R.string.off);
					controlOption6 = "OFF";
				}
				// Timer 1 and timer 2 share dialogThirteen, switchFour, the four pickers and
				// labelFive. Each row tap builds a fresh dialog and points these fields at it, so
				// the OK handler below always reads the widgets of the dialog that is showing.
				// Because the dialog is new on every tap, the pickers always start from the stored
				// strings and never from an earlier cancelled edit.
				dialogThirteen = new Dialog(Sifar4Gcontrol.this, R.style.DialogWithTitle);
	      		dialogThirteen.setContentView(R.layout.settimer);
	      		
	      		layoutParams.copyFrom(dialogThirteen.getWindow().getAttributes());
	      		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	      		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	      		dialogThirteen.getWindow().setAttributes(layoutParams);
	      		dialogThirteen.setTitle(R.string.timer);
	      		
	      		switchFour = (Switch) dialogThirteen.findViewById(R.id.switch2);   
	      		pickerTwelve = (NumberPicker) dialogThirteen.findViewById(R.id.numberPicker11);
	      	    pickerTwelve.setMaxValue(23);
	      	    pickerTwelve.setMinValue(0); 
	      	    pickerTwelve.setWrapSelectorWheel(false);
	      	    pickerThirteen = (NumberPicker) dialogThirteen.findViewById(R.id.numberPicker12);
	      	    pickerThirteen.setMaxValue(59);
	      	    pickerThirteen.setMinValue(0); 
	      	    pickerThirteen.setWrapSelectorWheel(false);
	      	    pickerFourteen = (NumberPicker) dialogThirteen.findViewById(R.id.numberPicker13);
	      	    pickerFourteen.setMaxValue(23);
	      	    pickerFourteen.setMinValue(0); 
	      	    pickerFourteen.setWrapSelectorWheel(false);
	      	    pickerFifteen = (NumberPicker) dialogThirteen.findViewById(R.id.numberPicker14);
	      	    pickerFifteen.setMaxValue(59);
	      	    pickerFifteen.setMinValue(0); 
	      	    pickerFifteen.setWrapSelectorWheel(false);
	      	    
	      	    switchFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton cb, boolean isSwitch) {
						if (isSwitch) {						
							pickerTwelve.setEnabled(true);
							pickerThirteen.setEnabled(true);
							pickerFourteen.setEnabled(true);
							pickerFifteen.setEnabled(true);
						}
						else  {						
							pickerTwelve.setEnabled(false);
							pickerThirteen.setEnabled(false);
							pickerFourteen.setEnabled(false);
							pickerFifteen.setEnabled(false);
						}					
					}			
				});
	      	    
	      	    // setChecked fires the switch listener only when the state changes. A fresh switch
	      	    // set to false may not fire it, so the off branch also disables the pickers
	      	    // directly. The pickers are filled even when the timer is off, so the hour and
	      	    // minute strings must parse as integers in both states.
	      	    if (timer.equals("on")) {
  		    		switchFour.setChecked(true);
  		    		
  		    	    pickerTwelve.setValue(Integer.valueOf(timerOnHour));
  		    	    pickerThirteen.setValue(Integer.valueOf(timerOnMinute));
  		    	    pickerFourteen.setValue(Integer.valueOf(timerOffHour));
  		    	    pickerFifteen.setValue(Integer.valueOf(timerOffMinute));
  		    		    		
	      	    }
	  	    	else {
	  	    		
	  	    		switchFour.setChecked(false);
	  	    		
	  	    		pickerTwelve.setEnabled(false);
	      	    	pickerTwelve.setValue(Integer.valueOf(timerOnHour));
	      	    	pickerThirteen.setEnabled(false);
	      	    	pickerThirteen.setValue(Integer.valueOf(timerOnMinute));
	      	    	pickerFourteen.setEnabled(false);
	      	    	pickerFourteen.setValue(Integer.valueOf(timerOffHour));
	      	    	pickerFifteen.setEnabled(false);
	      	    	pickerFifteen.setValue(Integer.valueOf(timerOffMinute));	  	    		
	  	    	}	    
	      	     	    		    
	  	    	// The dialog is shown before its buttons are wired. Clicks are handled on the same
	  	    	// UI thread only after this handler returns.
	  	    	dialogThirteen.show();
	  	    	
				Button btnSend20 = (Button) dialogThirteen.findViewById(R.id.btnSendMode);
				Button btnCancel20 = (Button) dialogThirteen.findViewById(R.id.btnModeCancel);
				btnSend20.setText("OK");
				btnSend20.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(switchFour.isChecked()){
							
							timer = "on";
							timerOnHour = String.valueOf(pickerTwelve.getValue());
							String fromHour, fromMin, toHour, toMin;
							if(timerOnHour.length() == 1) fromHour = "0" + timerOnHour;
							else  fromHour = timerOnHour;
							timerOnMinute = String.valueOf(pickerThirteen.getValue());
							if(timerOnMinute.length() == 1) fromMin = "0" + timerOnMinute;
							else  fromMin = timerOnMinute;
							timerOffHour = String.valueOf(pickerFourteen.getValue());
							if(timerOffHour.length() == 1) toHour = "0" + timerOffHour;
							else  toHour = timerOffHour;
							timerOffMinute = String.valueOf(pickerFifteen.getValue());
							if(timerOffMinute.length() == 1) toMin = "0" + timerOffMinute;
							else  toMin = timerOffMinute;
							
							controlOption6 = fromHour + ":" + fromMin + "-" + toHour + ":" + toMin;
							
							labelFive.setText(getString(R.string.on) + ": " + timerOnHour + "h:" + timerOnMinute +"m" + "\n" + getString(R.string.off) +": " + timerOffHour + "h:" + timerOffMinute + "m" );
												
						}
						else {
							timer = "off";
							controlOption6 = "OFF";
							labelFive.setText(R.string.off);
						}
						dialogThirteen.dismiss();			
					}
				});
				
				btnCancel20.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogThirteen.dismiss();				
					}
				});				
			}
		});
		
		final TableRow timerRow2 = (TableRow) findViewById(R.id.tb4rowtimer2);
		timerRow2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				labelFive = (TextView) findViewById(R.id.tv4timer2value);					
				
				dialogThirteen = new Dialog(Sifar4Gcontrol.this, R.style.DialogWithTitle);
	      		dialogThirteen.setContentView(R.layout.settimer);
	      		
	      		layoutParams.copyFrom(dialogThirteen.getWindow().getAttributes());
	      		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	      		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	      		dialogThirteen.getWindow().setAttributes(layoutParams);
	      		dialogThirteen.setTitle(R.string.timer2);
	      		
	      		switchFour = (Switch) dialogThirteen.findViewById(R.id.switch2);   
	      		pickerTwelve = (NumberPicker) dialogThirteen.findViewById(R.id.numberPicker11);
	      	    pickerTwelve.setMaxValue(23);
	      	    pickerTwelve.setMinValue(0); 
	      	    pickerTwelve.setWrapSelectorWheel(false);
	      	    pickerThirteen = (NumberPicker) dialogThirteen.findViewById(R.id.numberPicker12);
	      	    pickerThirteen.setMaxValue(59);
	      	    pickerThirteen.setMinValue(0); 
	      	    pickerThirteen.setWrapSelectorWheel(false);
	      	    pickerFourteen = (NumberPicker) dialogThirteen.findViewById(R.id.numberPicker13);
	      	    pickerFourteen.setMaxValue(23);
	      	    pickerFourteen.setMinValue(0); 
	      	    pickerFourteen.setWrapSelectorWheel(false);
	      	    pickerFifteen = (NumberPicker) dialogThirteen.findViewById(R.id.numberPicker14);
	      	    pickerFifteen.setMaxValue(59);
	      	    pickerFifteen.setMinValue(0); 
	      	    pickerFifteen.setWrapSelectorWheel(false);
	      	    
	      	    switchFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton cb, boolean isSwitch) {
						if (isSwitch) {						
							pickerTwelve.setEnabled(true);
							pickerThirteen.setEnabled(true);
							pickerFourteen.setEnabled(true);
							pickerFifteen.setEnabled(true);
						}
						else  {						
							pickerTwelve.setEnabled(false);
							pickerThirteen.setEnabled(false);
							pickerFourteen.setEnabled(false);
							pickerFifteen.setEnabled(false);
						}					
					}			
				});
	      	    
	      	    // Same rule as timer 1: the timer2 hour and minute strings must parse as integers
	      	    // even when timer2Enabled is "off". The pickers are disabled directly because
	      	    // setChecked(false) may not reach the listener.
	      	    if (timer2Enabled.equals("on")) {
  		    		switchFour.setChecked(true);
  		    		
  		    	    pickerTwelve.setValue(Integer.valueOf(timer2OnHour));
  		    	    pickerThirteen.setValue(Integer.valueOf(timer2OnMinute));
  		    	    pickerFourteen.setValue(Integer.valueOf(timer2OffHour));
  		    	    pickerFifteen.setValue(Integer.valueOf(timer2OffMinute));
  		    		    		
	      	    }
	  	    	else {
	  	    		
	  	    		switchFour.setChecked(false);
	  	    		
	  	    		pickerTwelve.setEnabled(false);
	      	    	pickerTwelve.setValue(Integer.valueOf(timer2OnHour));
	      	    	pickerThirteen.setEnabled(false);
	      	    	pickerThirteen.setValue(Integer.valueOf(timer2OnMinute));
	      	    	pickerFourteen.setEnabled(false);
	      	    	pickerFourteen.setValue(Integer.valueOf(timer2OffHour));
	      	    	pickerFifteen.setEnabled(false);
	      	    	pickerFifteen.setValue(Integer.valueOf(timer2OffMinute));	  	    		
	  	    	}	    
	      	     	    		    
	  	    	dialogThirteen.show();
	  	    	
				Button btnSend20 = (Button) dialogThirteen.findViewById(R.id.btnSendMode);
				Button btnCancel20 = (Button) dialogThirteen.findViewById(R.id.btnModeCancel);
				btnSend20.setText("OK");
				btnSend20.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(switchFour.isChecked()){
							
							timer2Enabled = "on";
							timer2OnHour = String.valueOf(pickerTwelve.getValue());
							String fromHour, fromMin, toHour, toMin;
							if(timer2OnHour.length() == 1) fromHour = "0" + timer2OnHour;
							else  fromHour = timer2OnHour;
							timer2OnMinute = String.valueOf(pickerThirteen.getValue());
							if(timer2OnMinute.length() == 1) fromMin = "0" + timer2OnMinute;
							else  fromMin = timer2OnMinute;
							timer2OffHour = String.valueOf(pickerFourteen.getValue());
							if(timer2OffHour.length() == 1) toHour = "0" + timer2OffHour;
							else  toHour = timer2OffHour;
							timer2OffMinute = String.valueOf(pickerFifteen.getValue());
							if(timer2OffMinute.length() == 1) toMin = "0" + timer2OffMinute;
							else  toMin = timer2OffMinute;
							
							// Uses the same HH:MM-HH:MM format as timer 1, stored in
							// controlOption7, and "OFF" when the switch is off.
							controlOption7 = fromHour + ":" + fromMin + "-" + toHour + ":" + toMin;
							
							labelFive.setText(getString(R.string.on) + ": " + timer2OnHour + "h:" + timer2OnMinute +"m" + "\n" + getString(R.string.off) +": " + timer2OffHour + "h:" + timer2OffMinute + "m" );
												
						}
						else {
							timer2Enabled = "off";
							controlOption7 = "OFF";
							labelFive.setText(R.string.off);
						}
						dialogThirteen.dismiss();			
					}
				});
				
				btnCancel20.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogThirteen.dismiss();				
					}
				});				
			}
		});	

		camSwitchDialog = new Dialog(this, R.style.DialogWithTitle); 
		// This dialog reuses the cycle layout, so its radio group is looked up with the cycle
		// group's id.
		camSwitchDialog.setContentView(R.layout.sif3g_setcycle);
		
		camSwitchValue = (TextView) findViewById(R.id.tv4camswitchvalue);   

		TextView camSwitchText = (TextView) findViewById(R.id.tv4camswitch);
		final RadioGroup camSwitchGroup = (RadioGroup) camSwitchDialog.findViewById(R.id.rgroup_cycle);
		
		camSwitchValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (camSwitch) {
			    case "on":
			    	RadioButton fsbl5 = (RadioButton) camSwitchGroup.getChildAt(0);
			    	fsbl5.setChecked(true);	
			    	// The flag is the inverse of the state: "on" stores "0" and "off" stores "1".
			    	// Any other value is treated as on and preselects the first child.
			    	camSwitchFlag = "0";
					break;
				case "off":
					RadioButton fsbl6 = (RadioButton) camSwitchGroup.getChildAt(1);
					fsbl6.setChecked(true);
					camSwitchFlag = "1";
					break;				
				default: 
						RadioButton fsbl7 = (RadioButton) camSwitchGroup.getChildAt(0);
				    	fsbl7.setChecked(true);	
				    	camSwitchFlag = "0";
						break;						
				}					
				camSwitchDialog.show();				
			}
		});
		camSwitchText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (camSwitch) {
			    case "on":
			    	RadioButton fsbl5 = (RadioButton) camSwitchGroup.getChildAt(0);
			    	fsbl5.setChecked(true);	
			    	camSwitchFlag = "0";
					break;
				case "off":
					RadioButton fsbl6 = (RadioButton) camSwitchGroup.getChildAt(1);
					fsbl6.setChecked(true);
					camSwitchFlag = "1";
					break;				
				default: 
						RadioButton fsbl7 = (RadioButton) camSwitchGroup.getChildAt(0);
				    	fsbl7.setChecked(true);	
				    	camSwitchFlag = "0";
						break;						
				}					
				camSwitchDialog.show();							
			}
		});
		
		// If camSwitch is null, the equals call throws. The catch then leaves the label untouched
		// and camSwitchFlag at its field default of "1".
		try{
		if (camSwitch.equals("off")) {
    		camSwitchValue.setText(R.string.off);
    		camSwitchFlag = "1";
    	}
    	else {
    		camSwitchValue.setText(R.string.on);
    		camSwitchFlag = "0";
    	}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		layoutParams.copyFrom(camSwitchDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		camSwitchDialog.getWindow().setAttributes(layoutParams);
		camSwitchDialog.setTitle(R.string.pirswitch);		
				
		Button camSwitchSend = (Button) camSwitchDialog.findViewById(R.id.btnSendMode);
		Button camSwitchCancel = (Button) camSwitchDialog.findViewById(R.id.btnModeCancel);
		
		camSwitchSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioButton rb6 = (RadioButton) camSwitchGroup.findViewById(camSwitchGroup.getCheckedRadioButtonId());
				switch (camSwitchGroup.indexOfChild(rb6)) {
				    case 0: camSwitch = "on";
				    		camSwitchFlag = "0";
				         	break;
				    case 1:
				    	// Turning the switch off is accepted only when smsControl is "alltime".
				    	// Otherwise a toast is shown and camSwitch keeps its old value, so the
				    	// label below just redraws the unchanged state.
				    	if (smsControl.equals("alltime")){
				    		camSwitch = "off";
				    		camSwitchFlag = "1";
				    	} else {
				    		Toast.makeText(Sifar4Gcontrol.this, getString(R.string.camswitchsmscontrol), Toast.LENGTH_LONG).show();				    		
				    	}
				    	break;	    
				    }	
				
				if (camSwitch.equals("on")) {
		    		camSwitchValue.setText(R.string.on);
		    	}
		    	else {
		    		camSwitchValue.setText(R.string.off);
		    	}				
			    camSwitchDialog.dismiss();
			}
		});
		
		camSwitchCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				camSwitchDialog.dismiss();				
			}
		});
		
		// Any flashPower other than "full" is shown as half. This method sets flashPowerCode only
		// from the OK button below: "full" gives "0" and "half" gives "1".
		if(flashPower.equals("full")){
			((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.full);
 		}  else {
 			((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.half);
 		}
		
		TableRow flashRow = (TableRow) findViewById(R.id.tb4rowflashpower);
		flashRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The flash dialog is built anew on every tap, so its radio state always comes
				// from flashPower and never from a cancelled edit.
				final Dialog dialog = new Dialog(Sifar4Gcontrol.this, R.style.DialogWithTitle);
		 		dialog.setContentView(R.layout.sif4g_power);
		 		dialog.setTitle(R.string.flashpower);
		 		
		 		if(flashPower.equals("full")){
		 			RadioButton rbn =(RadioButton) dialog.findViewById(R.id.rbfull);
		 			rbn.setChecked(true);
		 		}else{
		 			RadioButton rbn =(RadioButton) dialog.findViewById(R.id.rbhalf);
		 			rbn.setChecked(true);
		 		}
		 		
		 		Button btnSend = (Button)dialog.findViewById(R.id.btnSendMode);
		 		btnSend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						int radioId = ((RadioGroup) dialog.findViewById(R.id.rgpower)).getCheckedRadioButtonId();
						
						// With no button checked, the id matches neither case and flashPower is
						// unchanged.
						switch(radioId){
						case R.id.rbfull:
							flashPower = "full";
							flashPowerCode = "0";
							((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.full);
							break;
						case R.id.rbhalf:
							flashPower = "half";
							flashPowerCode = "1";
							((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.half);
							break;
						}						
						dialog.dismiss();
					}
				});
		 		Button btnCancel = (Button) dialog.findViewById(R.id.btnModeCancel);
		 		btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();						
					}
				});		 		
		 		dialog.show();
				
			}
		});
		
		TextView btnCtrl = (TextView) findViewById(R.id.btnsend);
		btnCtrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				showConfirmDialog("control");
					
			}
		});
		
		btnCtrl.setOnTouchListener(new View.OnTouchListener() {
	   		 
		public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the click listener still receive the tap. This handler only swaps
		// the background between the pressed colour and the normal drawable.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
		((TextView) findViewById(R.id.btnsend)).setBackgroundColor(0xFFFF8B00);
		break;
		}
		case MotionEvent.ACTION_UP: {
			((TextView) findViewById(R.id.btnsend)).setBackgroundResource(R.drawable.haki5);
		break;
		}
		}
		return false;
		}
		 });
		
		TextView btnStop = (TextView) findViewById(R.id.btncancel);
		btnStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Leaving uses the same path as the system back key.
				onBackPressed();					
			}
		});
		
		btnStop.setOnTouchListener(new View.OnTouchListener() {
	   		 
		public boolean onTouch(View view, MotionEvent event) {
		// Returns false for the same reason as the send button, so the back action still runs on
		// click.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
		((TextView) findViewById(R.id.btncancel)).setBackgroundColor(0xFFFF8B00);
		break;
		}
		case MotionEvent.ACTION_UP: {
			((TextView) findViewById(R.id.btncancel)).setBackgroundResource(R.drawable.haki5);
		break;
		}
		}
		return false;
		}
		 });
		
	}	
	
}
