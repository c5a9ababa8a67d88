/*
 * Covers three flows that pass through Android services or touch handling. First, a push delivered
 * to RSGcmListenerService posts a notification, and tapping it leads through
 * RSNotificationActivity to the coupon. Second, turning on notifications starts
 * RSGcmRegistrationService, which sends the device token to the server. Third, a pull gesture on
 * the message list fetches a chat that was sent in the meantime. Before each test a new user is
 * signed up and stored as signed in, and server replies are polled with TestEnv.waitFor because
 * they come back through the main looper.
 */
package com.gartefen.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;
import com.gartefen.testsupport.TestEnv;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSCouponDetailActivity;
import com.gartefen.view.RSMessagesActivity;
import com.gartefen.view.RSNotificationActivity;
import com.google.android.gms.iid.InstanceID;
import com.raldazo.raldazo.view.TopStoresActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The jobs that run through the push, instance-id and pull-to-refresh stand-ins in stubs/android:
 * a delivered push, token registration, and a pull on a list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndRefreshTest {

    /**
     * This starts the shared server unless an earlier class in the JVM already did.
     */
    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Before
    public void signUp() {
        // Unlike register alone, signUp also stores the user as signed in, which the screens and
        // services here rely on.
        TestEnv.signUp("push");
    }

    @Test
    public void deliveredPushPostsNotificationThatOpensItsContent() {
        // As the host delivers a push: the message data as extras, plus "from".
        Intent push = new Intent(RSApplication.getInstance(), RSGcmListenerService.class)
                .putExtra("from", "/topics/" + RSApplication.getInstance().getPackageName())
                .putExtra("title", "Latte deal").putExtra("body", "Half price today")
                .putExtra("color", "#2196F3").putExtra("badge", "2")
                .putExtra("notificationType", "200").putExtra("notificationTypeId", "3001");
        // startCommand passes flags 0 and start id 1, as a single delivery from the system would.
        Robolectric.buildService(RSGcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RSApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test waits for exactly one notification, since the listener may post it after work
        // off the main thread.
        TestEnv.waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Latte deal", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", notification.extras.getString(Notification.EXTRA_TEXT));

        // Tapping it opens the notification screen, which fetches the content and opens the coupon.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RSNotificationActivity.class.getName(), tap.getComponent().getClassName());
        // setup takes the notification screen to resumed, so it begins fetching the content named
        // by the tap intent.
        RSNotificationActivity screen = Robolectric.buildActivity(RSNotificationActivity.class, tap).setup().get();
        AtomicReference<Intent> next = new AtomicReference<>();
        TestEnv.waitFor(() -> {
            // Each poll takes the next started intent, and compareAndSet keeps the first one that
            // is not null.
            next.compareAndSet(null, shadowOf(screen).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(RSCouponDetailActivity.class.getName(), next.get().getComponent().getClassName());
        // Coupon 3001 is the one named by the push's notificationTypeId extra.
        assertEquals("3001", ((RSCoupon) next.get().getParcelableExtra("coupon")).couponId);
    }

    @Test
    public void turningOnNotificationsRegistersTheTokenWithTheServer() {
        RequestQueue queue = GarteFenAPI.getInstance().getRequestQueue();
        AtomicReference<Request<?>> registration = new AtomicReference<>();
        // The listener records only the registration request, and only once it has finished.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("/user/register/notifications")) {
                registration.set(request);
            }
        };
        queue.addRequestEventListener(listener);

        TopStoresActivity top = Robolectric.buildActivity(TopStoresActivity.class).setup().get();
        top.turnOnNotifications(null);
        // The notifications button must start the registration service, which the test then runs
        // by hand.
        Intent started = shadowOf(top).getNextStartedService();
        assertEquals(RSGcmRegistrationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RSGcmRegistrationService.class, started).create().startCommand(0, 1);

        // The test waits both for the finished request and for the service to report that it has
        // sent the token.
        TestEnv.waitFor(() -> registration.get() != null && RSGcmRegistrationService.hasSent());
        // The listener is removed so that later requests on the shared queue do not call it.
        queue.removeRequestEventListener(listener);
        assertTrue(registration.get().hasHadResponseDelivered());
        String token = InstanceID.getInstance(RSApplication.getInstance()).getToken("YOUR_GCM_SENDER_ID", "GCM");
        // The token must be the one InstanceID gives for the same sender id and scope, passed as
        // the deviceToken query value.
        assertTrue(registration.get().getUrl().contains("deviceToken=" + token));
    }

    @Test
    public void pullingTheMessageListDownLoadsNewChats() {
        RSMessagesActivity messages = Robolectric.buildActivity(RSMessagesActivity.class).setup().get();
        // The first load is done once its indicator is gone.
        TestEnv.waitFor(() -> messages.findViewById(R.id.inital_load_hot_deals).getVisibility() == View.GONE);
        RecyclerView chats = messages.findViewById(R.id.hotDealsListView);
        // A user who has just signed up has no chats, so the list starts empty.
        assertEquals(0, chats.getAdapter().getItemCount());

        boolean[] sent = new boolean[1];
        // The chat is started through the API and not through the screen, so the open list does
        // not show it until it is refreshed.
        GarteFenAPI.getInstance().messageStartStore("101", "Do you have oat milk?", new RSResponseVoid(new RSResponseVoidI() {
            public void complete(Boolean ok) { sent[0] = true; }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> sent[0]);

        // A finger drags the list down by 400 px and lets go.
        View refresh = messages.findViewById(R.id.swipeRefreshLayout);
        // Every event uses the same time for its down time and event time.
        long t = SystemClock.uptimeMillis();
        // Each step holds an action and a y position, with x fixed at 100: the finger goes down at
        // 20, moves to 60 and then to 420, and lifts at 420, a drag of 400 px.
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 420}, {MotionEvent.ACTION_UP, 420}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) step[0], 100, step[1], 0));
        }

        // Exactly one chat must show after the pull, the one sent above.
        TestEnv.waitFor(() -> chats.getAdapter().getItemCount() == 1);
    }
}
