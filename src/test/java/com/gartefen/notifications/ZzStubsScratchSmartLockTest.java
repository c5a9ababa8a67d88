package com.gartefen.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.gartefen.R;
import com.gartefen.testsupport.TestEnv;
import com.raldazo.raldazo.view.LoginActivity;
import com.raldazo.raldazo.view.TopStoresActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZzStubsScratchSmartLockTest {
    @BeforeClass public static void s() { TestEnv.server(); }

    private static void waitStarted(LoginActivity a) {
        try { Thread.sleep(3000); } catch (Exception e) {}
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("SCRATCH toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog()
            + " err=" + ((EditText) a.findViewById(R.id.sign_up_email)).getError());
        boolean[] f = new boolean[1];
        TestEnv.waitFor(() -> {
            for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
                System.out.println("SCRATCH started " + i);
                if (i.getComponent() != null && i.getComponent().getClassName().equals(TopStoresActivity.class.getName())) f[0] = true;
            }
            return f[0];
        });
    }

    @Test public void signUpWithHintPicker() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onSignMeUp(login.findViewById(R.id.welcomeNoAccount));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(2000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("SCRATCH hasShownHint=" + "?");
        ((EditText) login.findViewById(R.id.sign_up_email)).setText("sl" + System.nanoTime() + "@example.com");
        ((EditText) login.findViewById(R.id.sign_up_password)).setText("secret-pw");
        login.attemptSignUp(null);
        waitStarted(login);
    }

    @Test public void signInAfterCredentialRequest() throws Exception {
        String email = "sl" + System.nanoTime() + "@example.com";
        LoginActivity reg = Robolectric.buildActivity(LoginActivity.class).setup().get();
        reg.onSignMeUp(null);
        ((EditText) reg.findViewById(R.id.sign_up_email)).setText(email);
        ((EditText) reg.findViewById(R.id.sign_up_password)).setText("secret-pw");
        reg.attemptSignUp(null);
        waitStarted(reg);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onSignInNow(login.findViewById(R.id.welcomeNoAccount));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(3000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((EditText) login.findViewById(R.id.sign_in_email)).setText(email);
        ((EditText) login.findViewById(R.id.sign_in_password)).setText("secret-pw");
        login.attemptSignIn(null);
        waitStarted(login);
    }
}
