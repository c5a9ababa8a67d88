/*
 * Robolectric tests drive the referral, share, messages, settings, help, suggestion and web view
 * screens for a newly registered user. Each test opens an activity through the screens rule, acts
 * on its views or calls its click handlers directly, and polls with TestEnv.waitFor for the
 * asynchronous API result before asserting. The stub server is set up once for the class, and each
 * test signs up before it runs. The helpers fetch a referral code and then register a second user,
 * seed a chat through the API, open settings only after its loading view is gone, and bind list
 * rows by hand so their views can be read.
 */
package com.gartefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.response.RSResponseShare;
import com.gartefen.api.response.RSResponseShareI;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;
import com.gartefen.testsupport.TestEnv;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSBarcodeActivity;
import com.gartefen.view.RSHelpActivity;
import com.gartefen.view.RSMessageDetailActivity;
import com.gartefen.view.RSMessagesActivity;
import com.gartefen.view.RSReferralCodeActivity;
import com.gartefen.view.RSSettingsActivity;
import com.gartefen.view.RSShareToEarnActivity;
import com.gartefen.view.RSSuggestActivity;
import com.gartefen.view.RSWebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Referral code, share to earn, messages, settings, help, merchant suggestion and the web view,
 * for a signed-up user against the stub REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndProfileJobsTest {

    @BeforeClass
    public static void startServer() {
        // @BeforeClass runs before any @Before method, so the sign-up in signUp already goes to
        // this server.
        TestEnv.server();
    }

    /** Each test's screens are closed at its end, as leaving the app would, so none lingers. */
    @Rule
    public final TestEnv.OpenedScreens screens = new TestEnv.OpenedScreens();

    @Before
    public void signUp() {
        // Runs before every test, so each test acts as the user registered with the address
        // TestEnv.newEmail returns.
        TestEnv.register(TestEnv.newEmail("profile"));
    }

    @Test
    public void shareToEarnShowsTheCodeAndShares() {
        RSShareToEarnActivity share = screens.open(RSShareToEarnActivity.class, null).get();
        TextView code = share.findViewById(R.id.share_code);
        // The enabled share button is the signal that the share data has arrived; checking the
        // code text earlier could see it empty.
        TestEnv.waitFor(() -> share.findViewById(R.id.share_btn).isEnabled());
        assertTrue(code.getText().length() > 0);

        share.shareApp(share.findViewById(R.id.share_btn));
        // getNextStartedActivity removes the recorded intent it returns, so the check after
        // showReferralQRCode sees only the QR screen's intent.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        share.showReferralQRCode(null);
        assertEquals(RSBarcodeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareToEarnOfflineIgnoresATapOnTheQrCode() {
        ConnectivityManager connectivity = (ConnectivityManager) RSApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the connectivity service report no connection before
        // the screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RSShareToEarnActivity share = screens.open(RSShareToEarnActivity.class, null).get();

        share.findViewById(R.id.shareQRCode).performClick();

        // Null means the tap started no activity, and the screen is not finishing either.
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(share.isFinishing());
    }

    @Test
    public void referralCodeOfAnotherUserIsRedeemed() {
        // The code is fetched before the referral screen opens because the helper then registers a
        // second user, who redeems the first user's code.
        String code = referralCodeOfNewUser();
        RSReferralCodeActivity referral = screens.open(RSReferralCodeActivity.class, null).get();
        // The loop puts one character in each of the five fields, so it needs a code of at least
        // five characters or substring throws.
        int[] fields = {R.id.referral_code1, R.id.referral_code2, R.id.referral_code3, R.id.referral_code4, R.id.referral_code5};

        // Typing the fifth character submits the code.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) referral.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }

        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Only the ending is compared, since the text before it is not fixed by the test.
        assertTrue(message.getText().toString().endsWith("points at Campus Coffee."));
    }

    @Test
    public void pastedReferralCodeIsRedeemed() {
        String code = referralCodeOfNewUser();
        RSReferralCodeActivity referral = screens.open(RSReferralCodeActivity.class, null).get();
        ClipboardManager clipboard = (ClipboardManager) referral.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", code));

        // The paste handler gets the paste button as its view; the expected 1 is what
        // TestEnv.queued returns for the user/referral path around the paste.
        assertEquals(1, TestEnv.queued("user/referral", () -> referral.pasteCode(referral.findViewById(R.id.paste_btn))));

        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog text doubles as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(message.getText().toString(), message.getText().toString().endsWith("points at Campus Coffee."));
    }

    @Test
    public void referralCodeShorterThanFiveIsRequired() {
        RSReferralCodeActivity referral = screens.open(RSReferralCodeActivity.class, null).get();
        EditText first = referral.findViewById(R.id.referral_code1);
        first.setText("A");
        ((EditText) referral.findViewById(R.id.referral_code2)).setText("B");

        // Only two of the five fields are filled when redeemCode is called with a null view.
        referral.redeemCode(null);

        assertEquals("Referral Code Required", first.getError());
        // No dialog means the short code produced no redemption result.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void messageThreadOpensFromTheListRefusesAnEmptyReplyAndTakesOne() {
        // The chat is seeded first so the messages list has a row to open.
        startChat("Are you open late tonight?");
        RSMessagesActivity messages = screens.open(RSMessagesActivity.class, null).get();
        RecyclerView chats = messages.findViewById(R.id.hotDealsListView);
        TestEnv.waitFor(() -> chats.getAdapter().getItemCount() > 0);
        View row = bind(chats, 0).itemView;
        assertTrue(((TextView) row.findViewById(R.id.chatMessage)).getText().toString().contains("Are you open late tonight?"));
        // The intent from this click is passed to the detail screen, so it opens with the same
        // extras the list sent.
        row.findViewById(R.id.chatView).performClick();
        Intent thread = shadowOf(messages).getNextStartedActivity();

        RSMessageDetailActivity detail = screens.open(RSMessageDetailActivity.class, thread).get();
        RecyclerView list = detail.findViewById(R.id.hotDealsListView);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The row count before sending is the baseline for spotting the new message.
        int before = list.getAdapter().getItemCount();
        // The reply field is still empty here, so this send must produce the refusal dialog, not a
        // request.
        detail.sendMessage(null);
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please include a message", refusal.getText().toString());

        ((EditText) detail.findViewById(R.id.message_send_text)).setText("See you at eight");
        detail.sendMessage(null);

        TestEnv.waitFor(() -> list.getAdapter().getItemCount() > before);
        assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
        boolean shown = false;
        // Every row is bound because rows without message_to_text give null, and the |= keeps true
        // once any row shows the reply.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView mine = bind(list, i).itemView.findViewById(R.id.message_to_text);
            shown |= mine != null && "See you at eight".contentEquals(mine.getText());
        }
        assertTrue(shown);
    }

    @Test
    public void notificationPreferenceToggleIsKept() {
        RSSettingsActivity settings = settings();
        CheckBox stores = settings.findViewById(R.id.favoriteStoreSwitch);
        boolean was = stores.isChecked();

        stores.performClick();

        // Each poll opens a new settings screen, so the value is read back from the reloaded
        // preferences, not from the clicked checkbox.
        TestEnv.waitFor(() -> settings().<CheckBox>findViewById(R.id.favoriteStoreSwitch).isChecked() != was);
    }

    @Test
    public void settingsOpenedOfflineSaveAToggleOnceOnlineAndAFailedToggleLeavesNoSpinner() {
        ConnectivityManager connectivity = (ConnectivityManager) RSApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the screen has loaded offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RSSettingsActivity settings = settings();
        shadowOf(connectivity).setActiveNetworkInfo(online);

        settings.findViewById(R.id.favoriteStoreSwitch).performClick();

        // The wait expects checked rather than just changed, so the test passes only if the new
        // user's switch started unchecked.
        TestEnv.waitFor(() -> settings().<CheckBox>findViewById(R.id.favoriteStoreSwitch).isChecked());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        settings.findViewById(R.id.CouponExpirationSwitch).performClick();
        // The second toggle is made offline, and the loading view must still be hidden afterwards.
        assertEquals(View.GONE, settings.findViewById(R.id.inital_load_settings).getVisibility());
    }

    @Test
    public void profileNicknameIsSaved() {
        RSSettingsActivity settings = settings();
        ((EditText) settings.findViewById(R.id.userNickname)).setText("Sunny");

        settings.saveProfile(settings.findViewById(R.id.saveButton));

        // The screen finishing after the save is taken as the save's completion.
        TestEnv.waitFor(settings::isFinishing);
        // A newly opened settings screen shows the nickname as it was loaded back, not as it was
        // typed.
        assertEquals("Sunny", settings().<EditText>findViewById(R.id.userNickname).getText().toString());
    }

    @Test
    public void feedbackIsSent() {
        RSHelpActivity help = screens.open(RSHelpActivity.class, null).get();
        ((EditText) help.findViewById(R.id.referral_code)).setText("The map does not load");

        help.askForHelp(help.findViewById(R.id.sendButton));

        // The toast is checked only after the screen finishes.
        TestEnv.waitFor(help::isFinishing);
        assertEquals("Feedback sent - thanks!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackOfFourCharactersIsRefused() {
        RSHelpActivity help = screens.open(RSHelpActivity.class, null).get();
        EditText text = help.findViewById(R.id.referral_code);
        // Four characters are refused here, like the four-character merchant name in the
        // suggestion test.
        text.setText("help");

        help.askForHelp(null);

        assertEquals("Please provide feedback", text.getError());
        assertFalse(help.isFinishing());
    }

    @Test
    public void merchantSuggestionIsSent() {
        RSSuggestActivity suggest = screens.open(RSSuggestActivity.class, null).get();
        ((EditText) suggest.findViewById(R.id.merchant_suggestion)).setText("Corner Bakery");

        suggest.suggestMerchant(suggest.findViewById(R.id.sendButton));

        // Finishing the screen is the only sign the suggestion was accepted.
        TestEnv.waitFor(suggest::isFinishing);
    }

    @Test
    public void merchantSuggestionOfFourCharactersIsRefused() {
        RSSuggestActivity suggest = screens.open(RSSuggestActivity.class, null).get();
        EditText text = suggest.findViewById(R.id.merchant_suggestion);
        text.setText("Shop");

        suggest.suggestMerchant(null);

        assertEquals("Please provide a merchant name", text.getError());
        assertFalse(suggest.isFinishing());
    }

    @Test
    public void webViewLoadsItsUrl() {
        Intent intent = new Intent(RSApplication.getInstance(), RSWebViewActivity.class)
                .putExtra("webURL", "https://ads.example/offer").putExtra("pageTitle", "Offer");
        RSWebViewActivity web = screens.open(RSWebViewActivity.class, intent).get();

        WebView view = web.findViewById(R.id.webViewGeneric);
        // The shadow records the URL the web view was last asked to load.
        assertEquals("https://ads.example/offer", shadowOf(view).getLastLoadedUrl());
        assertEquals("Offer", web.getSupportActionBar().getTitle());
    }

    /** The referral code of the signed-up user (as Share with Friends shows it); then another user signs up. */
    private static String referralCodeOfNewUser() {
        // A one-element array lets the anonymous callback hand its result out to the waiting test.
        RSShare[] share = new RSShare[1];
        GarteFenAPI.getInstance().shareApp(new RSResponseShare(new RSResponseShareI() {
            public void onShareCallback(RSShare s) { share[0] = s; }
            // An API error becomes an AssertionError thrown from the callback, not a silent
            // failure.
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> share[0] != null);
        // A second user signs up only after the first user's share data is in hand, so the
        // returned code belongs to the earlier user.
        TestEnv.register(TestEnv.newEmail("profile"));
        return share[0].shareReferralCode;
    }

    /** Starts a chat with the seed's local store through the API, as the new-message screen does. */
    private static void startChat(String text) {
        boolean[] sent = new boolean[1];
        GarteFenAPI.getInstance().messageStartStore("101", text, new RSResponseVoid(new RSResponseVoidI() {
            // The flag is set whatever value of ok is passed, so the wait only shows that the call
            // completed.
            public void complete(Boolean ok) { sent[0] = true; }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> sent[0]);
    }

    /** A settings screen once its preferences and profile have loaded. */
    private RSSettingsActivity settings() {
        RSSettingsActivity settings = screens.open(RSSettingsActivity.class, null).get();
        // The loading view is hidden only once preferences and profile are in, so callers can read
        // the switches and fields at once.
        TestEnv.waitFor(() -> settings.findViewById(R.id.inital_load_settings).getVisibility() == View.GONE);
        return settings;
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created for the row's own view type and is a new one, not the holder the
        // RecyclerView displays.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
