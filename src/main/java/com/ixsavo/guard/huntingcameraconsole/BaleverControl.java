package com.ixsavo.guard.huntingcameraconsole;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the camera and 4G/MMS setup fragments under a tab bar, with the contact name and phone
 * from the intent shown above them.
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
                    // Tab 0 is camera setup and every other tab is MMS setup. Each switch replaces
                    // the current fragment with a new instance.
                    getFragmentManager().beginTransaction().replace(R.id.fragment,(android.app.Fragment)(Object)new BaleverCameraSetup(),"BaleverCameraSetup").commit();

                }else
                    getFragmentManager().beginTransaction().replace(R.id.fragment,(android.app.Fragment)(Object)new BaleverMmsSetup(),"BaleverMmsSetup").commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Camera setup is added once at start so the first tab has content before any tab is
        // selected. Later tab switches replace it.
        getFragmentManager().beginTransaction().add(R.id.fragment,(android.app.Fragment)(Object)new BaleverCameraSetup(),"BaleverCameraSetup").commit();

    }
    /**
     * These take a View so they can serve as click handlers. They forward to the fragment
     * registered under the "BaleverCameraSetup" tag, so that tag must match the one used when it
     * was added.
     */
    public void setParameter(View v){
        ((BaleverCameraSetup)(Object) getFragmentManager().findFragmentByTag("BaleverCameraSetup")).setParameter(v);
    }
    public void smsinfo(View v){
        ((BaleverCameraSetup)(Object) getFragmentManager().findFragmentByTag("BaleverCameraSetup")).smsinfo(v);
    }
}
