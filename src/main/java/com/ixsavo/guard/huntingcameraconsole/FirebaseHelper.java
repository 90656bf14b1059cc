package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.p;

/**
 * Most state here is static, so the latest listener, user id and references are shared by every
 * instance and callback.
 */
public class FirebaseHelper
{
    static FirebaseAuth auth;
    static com.google.firebase.e.a_2 remoteConfig;
    static com.google.firebase.database.e messagesRef, connectedRef;
    static String userId;
    static boolean isConnected;
    Context context;
    static StatusListener listener;

    /**
     * Each new instance replaces the shared auth and remote config objects.
     */
    FirebaseHelper(Context context){
        this.context = context;
        auth = FirebaseAuth.getInstance();
        remoteConfig = com.google.firebase.e.a_2.a();
    }

    public void signIn(String login, String password)
    {
        auth.a(login, password).addOnCompleteListener(new OnCompleteListener<com.google.firebase.auth.d>(){
            @Override
            public void onComplete(Task<com.google.firebase.auth.d> task){
                // With no listener set, the sign-in result is dropped. A failed sign-in reports an
                // empty user id.
                if (listener!=null) {
                    if (task.isSuccessful()) {
                        userId = task.getResult().a().a();
                        listener.onStatus("isAuthenticated", userId);
                    } else {
                        task.getException().getMessage();
                        listener.onStatus("isAuthenticated", "");
                    }
                }
            }
        });
    }

    public com.google.firebase.database.e listenToMessages(String userId)
    {
        com.google.firebase.database.g database = com.google.firebase.database.g.a();
        messagesRef = database.a("users");
        messagesRef.a(userId).a("messages").a();
        p messageListener = new p() {
            @Override
            public void onDataChange(com.google.firebase.database.b_2 dataSnapshot) {
                String message = dataSnapshot.a(String.class);
                if (message!=null) listener.onStatus("dataChanged",message);
            }
            @Override
            public void onCancelled(com.google.firebase.database.c_2 databaseError) {
            }
        };
        messagesRef.a(userId).a("messages").a(messageListener);
        // The connection listener is attached once. signOut clears connectedRef so the next
        // session attaches it again.
        if (connectedRef==null){
        connectedRef = database.a(".info/connected");
        connectedRef.a(new p() {
            @Override
            public void onDataChange(com.google.firebase.database.b_2 snapshot) {
                isConnected = snapshot.a(Boolean.class);
                if (isConnected) listener.onStatus("isConnectedToDatabase",true);
                else listener.onStatus("isConnectedToDatabase",false);
            }
            @Override
            public void onCancelled(com.google.firebase.database.c_2 error) {
            }
        });}
        return messagesRef;
    }
    public void fetchRemoteConfig()
    {
        if (remoteConfig==null) remoteConfig = com.google.firebase.e.a_2.a();
        com.google.firebase.e.e configSettings = new com.google.firebase.e.e.a_2()
                .a(false)
                .a();
        remoteConfig.a(configSettings);
        remoteConfig.c().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    if (remoteConfig!=null) remoteConfig.b();
                    else listener.onStatus("remoteConfigIsFetched",false);
                    listener.onStatus("remoteConfigIsFetched",true);

                } else {
                    listener.onStatus("remoteConfigIsFetched",false);
                }
            }
        });
    }
    /**
     * Clearing the references makes the next listen or fetch call create them again.
     */
    public void signOut()
    {
        auth.c();
        messagesRef = null;
        connectedRef = null;
        remoteConfig = null;
    }
}
