/*
 * Robolectric tests of FirebaseHelper, whose results come back through the static listener as
 * "name=status" strings gathered in events. Each helper() call replaces that listener, so a test
 * sees only what its own helper reports. Sign-in and database callbacks are posted, so the main
 * looper must idle before events are read.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The cloud path as the program joins it: sign-in, then the messages of the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {

    private final List<String> events = new ArrayList<>();

    private FirebaseHelper helper() {
        FirebaseHelper helper = new FirebaseHelper(RuntimeEnvironment.getApplication());
        // The listener is static, so it is set again for every helper and points at this test's
        // list.
        FirebaseHelper.listener = (name, status) -> events.add(name + "=" + status);
        return helper;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInReportsTheUidAndMessagesReachTheListener() {
        // The account is created first, so the sign-in below succeeds and its uid can be compared.
        String uid = FirebaseAuth.getInstance()
                .createUserWithEmailAndPassword("hunter@example.org", "secret1").getResult().getUser().getUid();
        FirebaseHelper helper = helper();
        helper.signIn("hunter@example.org", "secret1");
        idle();
        assertEquals("isAuthenticated=" + uid, events.get(0));
        assertEquals(uid, FirebaseHelper.userId);

        helper.listenToMessages(uid);
        idle();
        // Drops whatever listening itself reported, so only the write below is checked.
        events.clear();
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/messages").setValue("Received:Take*photo");
        idle();
        // The write at the user's messages path arrives as exactly one dataChanged event carrying
        // the stored string.
        assertEquals(List.of("dataChanged=Received:Take*photo"), events);
    }

    @Test
    public void wrongPasswordOrUnknownAccountReportsAnEmptyUid() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("owner@example.org", "secret2");
        FirebaseHelper helper = helper();
        helper.signIn("owner@example.org", "wrong-password");
        helper.signIn("nobody@example.org", "secret2");
        idle();
        // Both failures report an empty uid, in the order the calls were made.
        assertEquals(List.of("isAuthenticated=", "isAuthenticated="), events);
    }

    @Test
    public void listeningReportsTheDatabaseConnection() {
        FirebaseHelper helper = helper();
        // Cleared so a connection reference left in the static field by an earlier test does not
        // carry over.
        FirebaseHelper.connectedRef = null;
        helper.listenToMessages("someone");
        idle();
        assertFalse(events.isEmpty());
        // The last event is the connection report, reading true.
        assertEquals("isConnectedToDatabase=true", events.get(events.size() - 1));
    }
}
