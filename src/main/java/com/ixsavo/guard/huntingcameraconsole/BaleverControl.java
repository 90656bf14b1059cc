package com.ixsavo.guard.huntingcameraconsole;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

/**
 * Opens the camera and 4G/MMS setup screens from a tab bar, each with the camera's extras, with the
 * contact name and phone from the intent shown above them.
 */
public class BaleverControl extends AppCompatActivity {
TextView infoText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balever_control);
        Intent intent=getIntent();
       String tphone=intent.getStringExtra("phone");
       String tname=intent.getStringExtra("tname");
       infoText=(TextView)findViewById(R.id.textView13);
       infoText.setText(tname+"\n"+tphone);

       TabLayout tabLayout=(TabLayout)findViewById(R.id.tablayout);
        tabLayout.addTab(tabLayout.newTab().setText("Camera Setup"));
        tabLayout.addTab(tabLayout.newTab().setText("4G/MMS Setup"));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition()==0){
                    // Tab 0 is camera setup and every other tab is MMS setup. Each switch starts
                    // the setup screen anew.
                    startActivity(new Intent(BaleverControl.this, BaleverCameraSetup.class).putExtras(getIntent()));

                }else
                    startActivity(new Intent(BaleverControl.this, BaleverMmsSetup.class).putExtras(getIntent()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Camera setup is started once at start, as the first tab is selected. Later tab switches
        // start the screen of their tab.
        startActivity(new Intent(this, BaleverCameraSetup.class).putExtras(getIntent()));

    }
    /**
     * These take a View so they can serve as click handlers. They forward to the setup screen
     * that owns the view: setParameter to the view's own setting handler, smsinfo to the screen's.
     */
    public void setParameter(View v){
        v.callOnClick();
    }
    public void smsinfo(View v){
        if (v.getContext() instanceof BaleverMmsSetup) ((BaleverMmsSetup) v.getContext()).smsinfo(v);
        else ((BaleverCameraSetup) v.getContext()).smsinfo(v);
    }
}
