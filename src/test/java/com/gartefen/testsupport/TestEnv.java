package com.gartefen.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSUser;
import com.gartefen.api.response.RSResponseUser;
import com.gartefen.api.response.RSResponseUserI;
import com.raldazo.raldazo.view.UCApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;

public class TestEnv {

    /** The password of every account the tests create. */
    public static final String PASSWORD = "secret-pw";

    /**
     * Starts the server stand-in on the port of gartefen.api.host, once per JVM: Robolectric loads
     * this class anew in each sandbox, so the marker is a system property, not a static field.
     */
    public static synchronized void server() {
        if (System.getProperty("gartefen.stub.port") != null) return;
        String host = System.getProperty("gartefen.api.host");
        int port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
        try {
            ApiStubServer.start(port);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("gartefen.stub.port", String.valueOf(port));
    }

    /** Runs the main looper 20 ms on (Volley's image replies are posted delayed) and sleeps a little, until cond holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 15 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Drops the broadcast manager that a finished test's screens registered with (it outlives the
     * test's Application); the next test's Application makes its own. For classes that leave screens open.
     */
    public static void forgetBroadcasts() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** An address no account has yet: the prefix, the current nano time, "@example.com". */
    public static String newEmail(String emailPrefix) {
        return emailPrefix + System.nanoTime() + "@example.com";
    }

    /** Creates an account through the API as the sign-up screen does; the API sets up the user. */
    public static RSUser register(String email) {
        return register(email, "");
    }

    /** Creates an account as {@link #register(String)} does, with a friend's referral code when given one. */
    public static RSUser register(String email, String referralCode) {
        RSUser[] user = new RSUser[1];
        GarteFenAPI.getInstance().registerAccount(email, PASSWORD, "", referralCode, new RSResponseUser(new RSResponseUserI() {
            public void onAuthorizationCallback(RSUser u) { }
            public void onRegisterAccountCallback(RSUser u) { user[0] = u; }
            public void onResetAccountCallback(String result) { }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        waitFor(() -> user[0] != null);
        return user[0];
    }

    /** Signs up a new user at a fresh address and stores it as the app stores a signed-in user. */
    public static RSUser signUp(String emailPrefix) {
        return signUp(emailPrefix, "");
    }

    /** Signs up as {@link #signUp(String)} does, with a friend's referral code when given one. */
    public static RSUser signUp(String emailPrefix, String referralCode) {
        RSUser user = register(newEmail(emailPrefix), referralCode);
        UCApplication.authorizeUser(user);
        return user;
    }

    /** Waits until the activity starts one of the given class, skipping other starts. */
    public static Intent started(Activity activity, Class<?> screen) {
        return started(activity, i -> opens(i, screen));
    }

    private static boolean opens(Intent intent, Class<?> screen) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName());
    }

    /** Waits until the activity starts an intent with the given action, skipping other starts. */
    public static Intent startedWithAction(Activity activity, String action) {
        return started(activity, i -> action.equals(i.getAction()));
    }

    private static Intent started(Activity activity, Predicate<Intent> wanted) {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadow.getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Fails if a screen of the given class was started after the ones already looked at. */
    public static void noOtherStart(Activity activity, Class<?> screen) {
        ShadowActivity shadow = shadowOf(activity);
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            if (opens(i, screen)) fail(screen.getSimpleName() + " started twice");
        }
    }

    /** How many requests to a URL holding urlPart the action puts on the app-wide Volley queue. */
    public static int queued(String urlPart, Runnable action) {
        RequestQueue queue = GarteFenAPI.getInstance().getRequestQueue();
        int[] count = new int[1];
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains(urlPart)) count[0]++;
        };
        queue.addRequestEventListener(listener);
        try {
            action.run();
        } finally {
            queue.removeRequestEventListener(listener);
        }
        return count[0];
    }

    /** How many of Volley's network threads are running; each started request queue has its own. */
    public static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** Binds the first row of the given type the way the list does, so its own listeners run. */
    public static View row(RecyclerView list, int viewType) {
        RSAdapter adapter = (RSAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == viewType) return rowAt(list, i);
        }
        throw new AssertionError("no row of type " + viewType);
    }

    /** Binds each row of the given type, in list order, as {@link #row} does. */
    public static List<View> rows(RecyclerView list, int viewType) {
        RSAdapter adapter = (RSAdapter) list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == viewType) rows.add(rowAt(list, i));
        }
        return rows;
    }

    /** Binds the row at the position the way the list does, so its own listeners run. */
    public static View rowAt(RecyclerView list, int position) {
        RSAdapter adapter = (RSAdapter) list.getAdapter();
        RSAdapter.GenericViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Opens screens for a test and closes them at its end, as leaving the app would, so none
     * lingers. A {@code @Rule} field of the test class.
     */
    public static class OpenedScreens extends ExternalResource {

        private final List<ActivityController<?>> opened = new ArrayList<>();

        /** Builds the screen with the intent (null: none), takes it to resumed and keeps it for closing. */
        public <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
            ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            opened.add(controller);
            return controller;
        }

        @Override
        protected void after() {
            for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        }
    }
}
