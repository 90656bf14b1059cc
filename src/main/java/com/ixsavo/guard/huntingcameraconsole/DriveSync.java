package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

/**
 * Google Drive copy of the galleries. Sign-in goes through Google Sign-In; connect and disconnect
 * only keep the account and the cameras for now.
 */
public class DriveSync {

    static final String DRIVE_FILE_SCOPE = "https://www.googleapis.com/auth/drive.file";

    Context context;
    GoogleSignInClient signInClient;
    GoogleSignInAccount account;
    ArrayList<CameraRepository.CameraEntry> cameras;

    public DriveSync(Context context) {
        this.context = context;
    }

    public GoogleSignInClient buildSignInClient() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DRIVE_FILE_SCOPE))
                .build();
        signInClient = GoogleSignIn.getClient(context, options);
        return signInClient;
    }

    public Intent getSignInIntent() {
        if (signInClient == null) buildSignInClient();
        return signInClient.getSignInIntent();
    }

    public void connect(GoogleSignInAccount account, ArrayList<CameraRepository.CameraEntry> cameras) {
        this.account = account;
        this.cameras = cameras;
    }

    public void disconnect() {
        account = null;
        cameras = null;
    }
}
