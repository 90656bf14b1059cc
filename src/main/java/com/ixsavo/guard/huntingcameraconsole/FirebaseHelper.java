/*
 * Wraps sign-in, realtime database listening and remote config, and reports each result to one
 * shared StatusListener as a string key with a value. The keys are "isAuthenticated" (user id, or
 * an empty string on failure), "dataChanged" (a message string), "isConnectedToDatabase" and
 * "remoteConfigIsFetched" (booleans). All the Firebase handles are static, so every instance
 * shares them. The constructor must run before signIn or signOut because it sets auth. signOut
 * clears the references so that a later listenToMessages or fetchRemoteConfig sets them up again.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseHelper
{
    static FirebaseAuth auth;
    static FirebaseRemoteConfig remoteConfig;
    static DatabaseReference messagesRef, connectedRef;
    static String userId;
    static boolean isConnected;
    Context context;
    /**
     * Shared by all instances. signIn reports only when it is non-null; the other callbacks call
     * it directly.
     */
    static StatusListener listener;

    /**
     * Assigns the static auth and remoteConfig, so constructing a second helper replaces them for
     * every instance.
     */
    FirebaseHelper(Context context){
        this.context = context;
        auth = FirebaseAuth.getInstance();
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public void signIn(String login, String password)
    {
        auth.signInWithEmailAndPassword(login, password).addOnCompleteListener(new OnCompleteListener<AuthResult>(){
            @Override
            public void onComplete(Task<AuthResult> task){
                if (listener!=null) {
                    if (task.isSuccessful()) {
                        // The uid is kept statically and sent as the status. A failure sends an
                        // empty string, so listeners tell the two cases apart by emptiness.
                        userId = task.getResult().getUser().getUid();
                        listener.onStatus("isAuthenticated", userId);
                    } else {
                        task.getException().getMessage();
                        listener.onStatus("isAuthenticated", "");
                    }
                }
            }
        });
    }

    /**
     * Clears the user's messages node before listening, so only messages written afterwards are
     * reported. Returns the "users" root reference, not the user's messages child.
     */
    public DatabaseReference listenToMessages(String userId)
    {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        messagesRef = database.getReference("users");
        messagesRef.child(userId).child("messages").removeValue();
        ValueEventListener messageListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node is read as a single string. It is null when the node is empty, for
                // example right after the removal above, and then nothing is reported.
                String message = dataSnapshot.getValue(String.class);
                if (message!=null) listener.onStatus("dataChanged",message);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        messagesRef.child(userId).child("messages").addValueEventListener(messageListener);
        // The connection watcher is added only once. signOut sets connectedRef to null, so the
        // first call after sign-out adds a new one.
        if (connectedRef==null){
        connectedRef = database.getReference(".info/connected");
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // ".info/connected" is the database client's own boolean connection state. It is
                // forwarded as true or false.
                isConnected = snapshot.getValue(Boolean.class);
                if (isConnected) listener.onStatus("isConnectedToDatabase",true);
                else listener.onStatus("isConnectedToDatabase",false);
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });}
        return messagesRef;
    }
    public void fetchRemoteConfig()
    {
        if (remoteConfig==null) remoteConfig = FirebaseRemoteConfig.getInstance();
        // The defaults from the XML resource apply until fetched values are activated.
        remoteConfig.setDefaults(R.xml.remoteconfig);
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // activateFetched makes the fetched values visible to getters. The listener is
                    // told true after that.
                    if (remoteConfig!=null) remoteConfig.activateFetched();
                    else listener.onStatus("remoteConfigIsFetched",false);
                    listener.onStatus("remoteConfigIsFetched",true);

                } else {
                    listener.onStatus("remoteConfigIsFetched",false);
                }
            }
        });
    }
    /**
     * Only the references are dropped; auth stays set, so the same helper can sign in again.
     */
    public void signOut()
    {
        auth.signOut();
        messagesRef = null;
        connectedRef = null;
        remoteConfig = null;
    }
}
