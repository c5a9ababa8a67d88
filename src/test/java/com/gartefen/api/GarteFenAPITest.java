package com.gartefen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gartefen.api.model.RSAffiliate;
import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSKeyValuePair;
import com.gartefen.api.model.RSLocation;
import com.gartefen.api.model.RSMessageCount;
import com.gartefen.api.model.RSReferral;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.model.RSUser;
import com.gartefen.api.model.RSUserPreference;
import com.gartefen.api.model.RSUserProfile;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.api.response.*;
import com.gartefen.testsupport.TestEnv;
import com.gartefen.view.RSApplication;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each endpoint's job through GarteFenAPI as the app calls it, against the REST server stand-in.
 * Every test signs up a fresh user, so the server's state starts empty for it.
 */
@RunWith(RobolectricTestRunner.class)
public class GarteFenAPITest {

    private final GarteFenAPI api = GarteFenAPI.getInstance();
    private String email;

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Before
    public void signUp() {
        email = "api" + System.nanoTime() + "@example.com";
        RSUser user = call(RSResponseUserI.class, "onRegisterAccountCallback",
                cb -> api.registerAccount(email, "secret", "", "", new RSResponseUser(cb)));
        assertTrue(user.userId.matches("\\d+"));
        assertEquals(user.userId, RSApplication.getInstance().getUserId_2());
    }

    /** Runs one API call with a recording callback; the answering callback method must be the expected one. */
    @SuppressWarnings("unchecked")
    private static <I, T> T call(Class<I> type, String expected, Consumer<I> request) {
        Object[][] got = new Object[1][];
        String[] method = new String[1];
        I cb = (I) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            method[0] = m.getName();
            got[0] = args == null ? new Object[]{null} : args;
            return null;
        });
        request.accept(cb);
        TestEnv.waitFor(() -> method[0] != null);
        assertEquals(Arrays.toString(got[0]), expected, method[0]);
        return (T) got[0][0];
    }

    private static <I> String err(Class<I> type, Consumer<I> request) {
        return call(type, "onAPIErrorCallback", request);
    }

    @Test
    public void signUpRejectsATakenEmail() {
        assertEquals("An account with this email already exists.", err(RSResponseUserI.class,
                cb -> api.registerAccount(email, "secret", "", "", new RSResponseUser(cb))));
    }

    @Test
    public void signInChecksThePassword() {
        String userId = RSApplication.getInstance().getUserId_2();
        assertEquals("Incorrect email or password.", err(RSResponseUserI.class, cb -> api.authorizeUser(email, "wrong", new RSResponseUser(cb))));

        RSUser user = call(RSResponseUserI.class, "onAuthorizationCallback", cb -> api.authorizeUser(email, "secret", new RSResponseUser(cb)));
        assertEquals(userId, user.userId);
        assertFalse(user.userAPIKey.isEmpty());
    }

    @Test
    public void passwordResetKnowsTheAccount() {
        RSApplication.getInstance().logout();
        assertEquals("true", call(RSResponseUserI.class, "onResetAccountCallback", cb -> api.resetUserEmail(email, new RSResponseUser(cb))));
        assertEquals("We couldn't find an account with that email.",
                err(RSResponseUserI.class, cb -> api.resetUserEmail("nobody@example.com", new RSResponseUser(cb))));
    }

    @Test
    public void applicationStyleCarriesFlagsAndColours() {
        RSAffiliate app = call(RSResponseApplicationI.class, "onApplicationCallback", cb -> api.getApplication(new RSResponseApplication(cb)));
        assertEquals("uc-raldazo-key", app.apiKey);
        assertTrue(app.nationalCouponsEnabled && app.rewardsEnabled && app.eventsEnabled && app.categoriesEnabled);
        assertEquals("#1E88E5", app.primaryColor);
    }

    @Test
    public void studentProfileListsAndUpdate() {
        ArrayList<RSKeyValuePair> classes = call(RSResponseKeyValuePairI.class, "onKeyValuePairList",
                cb -> api.getClassType("class", new RSResponseKeyValuePair(cb)));
        ArrayList<RSKeyValuePair> genders = call(RSResponseKeyValuePairI.class, "onKeyValuePairList",
                cb -> api.getGenderType("gender", new RSResponseKeyValuePair(cb)));
        ArrayList<RSKeyValuePair> majors = call(RSResponseKeyValuePairI.class, "onKeyValuePairList",
                cb -> api.getMajorType("major", new RSResponseKeyValuePair(cb)));
        assertEquals("Freshman", classes.get(0).value);

        assertEquals(true, call(RSResponseVoidI.class, "complete", cb -> api.updateProfileRaldazo(classes.get(1).key, majors.get(0).key,
                genders.get(0).key, "March 05, 2001", new RSResponseVoid(cb))));
        assertEquals("Invalid School Major", err(RSResponseVoidI.class, cb -> api.updateProfileRaldazo("1", "999", "1", "03/05/2001", new RSResponseVoid(cb))));
    }

    @Test
    public void profileAndPreferencesAreKept() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        assertEquals(true, call(RSResponseProfileI.class, "onProfileUpdateCallback", cb -> api.updateProfile("Sunny", photo, new RSResponseProfile(cb))));

        RSUserProfile profile = call(RSResponseProfileI.class, "onProfileCallback", cb -> api.getProfile(new RSResponseProfile(cb)));
        assertEquals("Sunny", profile.nickname);
        try (InputStream in = new URL(profile.imageUrl).openStream()) {
            assertEquals(7, in.readAllBytes().length);
        }

        call(RSResponsePreferenceI.class, "onPreferenceAddCallback", cb -> api.updatePreference("notificationsStore", "false", new RSResponsePreference(cb)));
        ArrayList<RSUserPreference> prefs = call(RSResponsePreferenceI.class, "onPreferenceCallback", cb -> api.getPreferences(new RSResponsePreference(cb)));
        assertEquals(1, prefs.size());
        assertEquals("notificationsStore", prefs.get(0).preferenceName);
        assertEquals("false", prefs.get(0).preferenceValue);
    }

    @Test
    public void couponListsDetailAndPrintPage() throws Exception {
        RSStackedView national = call(RSResponseCouponI.class, "onCouponsCallback", cb -> api.getCoupons(new RSResponseCoupon(cb)));
        assertFalse(national.coupons.isEmpty());
        for (RSCoupon c : national.coupons) assertFalse(c.isStoreLocal);

        RSStackedView local = call(RSResponseCouponI.class, "onCouponsCallback", cb -> api.getLocalCoupons(new RSResponseCoupon(cb)));
        for (RSCoupon c : local.coupons) assertTrue(c.isStoreLocal);

        RSCoupon coupon = call(RSResponseCouponI.class, "onCouponDetailCallback", cb -> api.getCouponDetail("3002", new RSResponseCoupon(cb)));
        assertEquals("PASTRY20", coupon.couponCode);
        RSStackedView ofStore = call(RSResponseCouponI.class, "onCouponForStoreCallback", cb -> api.getStoreCoupons(coupon.storeId, new RSResponseCoupon(cb)));
        assertEquals(2, ofStore.coupons.size());

        try (InputStream in = new URL(api.generateCouponURL("3002")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("PASTRY20"));
        }
        assertEquals("Coupon not found.", err(RSResponseCouponI.class, cb -> api.getCouponDetail("999999", new RSResponseCoupon(cb))));
    }

    @Test
    public void favouriteAppearsInTheListUntilDeleted() {
        assertEquals(true, call(RSResponseFavoriteI.class, "onFavoriteCouponAddCallback", cb -> api.couponFavoriteAdd("3001", new RSResponseFavorite(cb))));
        assertEquals(true, call(RSResponseFavoriteI.class, "onFavoriteStoreAddCallback", cb -> api.storeFavoriteAdd("102", new RSResponseFavorite(cb))));
        RSStackedView favs = call(RSResponseFavoriteI.class, "onFavoriteCallback", cb -> api.getFavorites(new RSResponseFavorite(cb)));
        assertEquals("3001", favs.coupons.get(0).couponId);
        assertTrue(favs.coupons.get(0).isFavorite);
        assertEquals("102", favs.stores.get(0).storeId);
        assertTrue(store("102").storeFavorite);

        call(RSResponseFavoriteI.class, "onFavoriteCouponDeleteCallback", cb -> api.couponFavoriteDelete("3001", new RSResponseFavorite(cb)));
        call(RSResponseFavoriteI.class, "onFavoriteStoreDeleteCallback", cb -> api.storeFavoriteDelete("102", new RSResponseFavorite(cb)));
        favs = call(RSResponseFavoriteI.class, "onFavoriteCallback", cb -> api.getFavorites(new RSResponseFavorite(cb)));
        assertTrue(favs.coupons.isEmpty() && favs.stores.isEmpty());

        assertEquals("Coupon not found.", err(RSResponseFavoriteI.class, cb -> api.couponFavoriteAdd("999999", new RSResponseFavorite(cb))));
    }

    @Test
    public void categoriesCountTheirStores() {
        ArrayList<RSCategory> categories = call(RSResponseCategoryI.class, "onCategoriesCallback", cb -> api.getCategories(new RSResponseCategory(cb)));
        RSCategory food = categories.get(0);
        ArrayList<RSStore> stores = call(RSResponseCategoryI.class, "onCategoryStoresCallback",
                cb -> api.getStoresForCategory(food.categoryId, new RSResponseCategory(cb)));
        assertEquals(food.numberOfStores, String.valueOf(stores.size()));
        for (RSStore s : stores) assertEquals(food.categoryName, s.storeCategoryName);
    }

    @Test
    public void storePageLocationsAndTopStores() {
        RSStoreExpanded store = store("102");
        assertTrue(store.messagesEnabled && store.canCheckin);
        assertEquals(2, store.locations.size());
        assertNotNull(store.todaysHours);
        RSStore base = call(RSResponseStoreI.class, "onStoreDetailCallback", cb -> api.generateStore("102", new RSResponseStore(cb)));
        assertEquals("Slice Pizza", base.storeName);

        ArrayList<RSLocation> locations = call(RSResponseLocationI.class, "onLocationCallback",
                cb -> api.getStoreLocations(new RSResponseLocation(cb), "102"));
        assertEquals("Main Street", locations.get(0).locationName);
        ArrayList<RSStore> top = call(RSResponseStoreI.class, "onStoreCallback", cb -> api.getTopStores(new RSResponseStore(cb)));
        assertEquals(5, top.size());

        assertEquals("Store not found.", err(RSResponseStoreI.class, cb -> api.getStoreExpanded("999999", new RSResponseStore(cb))));
    }

    @Test
    public void searchMatchesNamesTitlesAndKeywords() {
        RSStackedView found = call(RSResponseSearchI.class, "onSearchCallback", cb -> api.searchStoresAndCoupons("PIZZA", new RSResponseSearch(cb)));
        assertEquals("Slice Pizza", found.stores.get(0).storeName);
        found = call(RSResponseSearchI.class, "onSearchCallback", cb -> api.searchStoresAndCoupons("latte", new RSResponseSearch(cb)));
        assertEquals("3001", found.coupons.get(0).couponId);
    }

    @Test
    public void eventsDetailAndCheckin() {
        RSHighlightStackedView events = call(RSResponseEventI.class, "onEventsCallback", cb -> api.getEvents(new RSResponseEvent(cb)));
        assertEquals(3, events.events.size());
        RSEvent full = call(RSResponseEventI.class, "onEventDetailCallback", cb -> api.getFullEvent("401", new RSResponseEvent(cb)));
        assertTrue(full.eventSupportsCheckin);
        RSEvent bySource = call(RSResponseEventI.class, "onEventDetailCallback", cb -> api.getFullEvent("403", "1", new RSResponseEvent(cb)));
        assertEquals("Spring concert", bySource.eventTitle);

        assertEquals("That code doesn't belong to Open mic night.", err(RSResponseStoreI.class, cb -> api.checkinToEvent("401", "nope", new RSResponseStore(cb))));
        RSCheckin first = call(RSResponseStoreI.class, "completeCheckin", cb -> api.checkinToEvent("401", "GF-EVENT-401", new RSResponseStore(cb)));
        assertTrue(first.hasNewReward);
        RSCheckin again = call(RSResponseStoreI.class, "completeCheckin", cb -> api.checkinToEvent("401", "GF-EVENT-401", new RSResponseStore(cb)));
        assertFalse(again.hasNewReward);
        assertEquals(10, (int) store("101").numberOfPoints);
    }

    @Test
    public void checkinRaisesPointsOncePerDay() {
        RSCheckin checkin = call(RSResponseStoreI.class, "completeCheckin", cb -> api.locationCheckin("101", new RSResponseStore(cb)));
        assertTrue(checkin.hasCheckedInToday);
        RSStoreExpanded store = store("101");
        assertEquals(10, (int) store.numberOfPoints);
        assertEquals(10, (int) store.numberOfPointsTillNexReward);
        assertTrue(store.hasCheckedInToday);

        checkin = call(RSResponseStoreI.class, "completeCheckin", cb -> api.locationCheckin("101", new RSResponseStore(cb)));
        assertTrue(checkin.hasCheckedInToday);
        assertEquals(10, (int) store("101").numberOfPoints);
    }

    @Test
    public void qrCheckinWhereLocationCannotBeConfirmed() {
        RSCheckin checkin = call(RSResponseStoreI.class, "completeCheckin", cb -> api.locationCheckin("102", new RSResponseStore(cb)));
        assertFalse(checkin.canRedeem || checkin.hasCheckedInToday);

        assertEquals("That QR code doesn't belong to Slice Pizza.",
                err(RSResponseStoreI.class, cb -> api.locationQRCodeCheckin("102", "GF-STORE-101", new RSResponseStore(cb))));
        checkin = call(RSResponseStoreI.class, "completeCheckin", cb -> api.locationQRCodeCheckin("102", "GF-STORE-102", new RSResponseStore(cb)));
        assertTrue(checkin.hasCheckedInToday);
        assertEquals(15, (int) store("102").numberOfPoints);
    }

    @Test
    public void scanResolvesStoreCodesAndRejectsUnknownOnes() {
        RSStackedView scanned = call(RSResponseSearchI.class, "onSearchCallback", cb -> api.scanToCheckin("GF-STORE-103", new RSResponseSearch(cb)));
        assertEquals("103", scanned.stores.get(0).storeId);
        assertTrue(scanned.checkin.hasCheckedInToday);
        assertEquals("We don't recognise this code.", err(RSResponseSearchI.class, cb -> api.scanToCheckin("garbage", new RSResponseSearch(cb))));
    }

    @Test
    public void rewardEarnedRedeemedAndOptedOut() {
        call(RSResponseStoreI.class, "completeCheckin", cb -> api.locationCheckin("101", new RSResponseStore(cb)));
        assertEquals("You need 10 more points for Free pastry.", err(RSResponseVoidI.class, cb -> api.redeemReward("5011", "101", new RSResponseVoid(cb))));
        RSCheckin event = call(RSResponseStoreI.class, "completeCheckin", cb -> api.checkinToEvent("401", "GF-EVENT-401", new RSResponseStore(cb)));
        assertTrue(event.canRedeem);
        assertEquals(1, (int) call(RSResponseRewardI.class, "onRewardCount", cb -> api.getUserRewardsCount(new RSResponseReward(cb))));

        RSHighlightStackedView merchants = call(RSResponseRewardI.class, "onLocalMerchantsListView", cb -> api.getLocalMerchants(new RSResponseReward(cb)));
        assertEquals(1, merchants.stores.get(0).getNumberOfUserRewards());
        RSUserRewardsView mine = call(RSResponseRewardI.class, "onUserRewards", cb -> api.getUserRewards(new RSResponseReward(cb)));
        assertEquals("101", mine.stores.get(0).storeId);
        RSRewardCode code = call(RSResponseRewardI.class, "onRewardCode", cb -> api.getRedeemCode("5011", "101", new RSResponseReward(cb)));
        assertTrue(code.rewardCanBeRedeemed);

        assertEquals(true, call(RSResponseVoidI.class, "complete", cb -> api.redeemReward("5011", "101", new RSResponseVoid(cb))));
        assertEquals(0, (int) store("101").numberOfPoints);
        assertEquals(0, (int) call(RSResponseRewardI.class, "onRewardCount", cb -> api.getUserRewardsCount(new RSResponseReward(cb))));

        call(RSResponseStoreI.class, "optOutSuccess", cb -> api.optOutRewardProgram("101", new RSResponseStore(cb)));
        mine = call(RSResponseRewardI.class, "onUserRewards", cb -> api.getUserRewards(new RSResponseReward(cb)));
        assertTrue(mine.stores.isEmpty());
    }

    @Test
    public void messageToStoreGetsAReplyInTheThread() {
        assertEquals(true, call(RSResponseVoidI.class, "complete", cb -> api.messageStartStore("101", "Do you have oat milk?", new RSResponseVoid(cb))));
        ArrayList<RSChat> chats = call(RSResponseChatI.class, "onUserChatList", cb -> api.getUserMessages(new RSResponseChat(cb)));
        RSChat chat = chats.get(0);
        assertEquals("101", chat.toId);
        assertTrue(chat.lastMessage.contains("Do you have oat milk?"));
        RSMessageCount count = call(RSResponseChatI.class, "onMessagesCount", cb -> api.getUserMessagesCount(new RSResponseChat(cb)));
        assertEquals(1, count.messagesUnread);

        call(RSResponseVoidI.class, "complete", cb -> api.messageRespond(chat.chatId, "Great, see you soon", new RSResponseVoid(cb)));
        RSChatExpanded thread = call(RSResponseChatI.class, "onUserChatExpanded", cb -> api.getUserMessage(chat.chatId, new RSResponseChat(cb)));
        assertEquals(4, thread.chatMessages.size());
        assertEquals("Do you have oat milk?", thread.chatMessages.get(0).message);
        assertEquals(chat.fromId, thread.chatMessages.get(2).fromId);
        assertEquals("Great, see you soon", thread.chatMessages.get(2).message);
        assertEquals("101", thread.chatMessages.get(3).fromId);
        count = call(RSResponseChatI.class, "onMessagesCount", cb -> api.getUserMessagesCount(new RSResponseChat(cb)));
        assertEquals(0, count.messagesUnread);

        assertEquals("Iron Gym doesn't take messages.", err(RSResponseVoidI.class, cb -> api.messageStartStore("103", "Hello there", new RSResponseVoid(cb))));
        assertEquals("Conversation not found.", err(RSResponseChatI.class, cb -> api.getUserMessage("999999", new RSResponseChat(cb))));
    }

    @Test
    public void moodIsRecordedForTheStore() {
        call(RSResponseVoidI.class, "complete", cb -> api.messageRecordMood("102", "", "3", new RSResponseVoid(cb)));
        RSStoreExpanded store = store("102");
        assertTrue(store.hasRecordedSentimentToday);
        assertTrue(store.chat.initatedByMood);
        assertEquals(3, store.chat.initialMood);
    }

    @Test
    public void referralCodeCreditsBothUsersOnce() {
        RSShare share = call(RSResponseShareI.class, "onShareCallback", cb -> api.shareApp(new RSResponseShare(cb)));
        assertEquals(5, share.shareReferralCode.length());
        assertEquals("You can't use your own referral code.", err(RSResponseReferralI.class, cb -> api.applyReferralCode(share.shareReferralCode, new RSResponseReferral(cb))));

        signUp();
        RSReferral referral = call(RSResponseReferralI.class, "onReferralCallback", cb -> api.applyReferralCode(share.shareReferralCode, new RSResponseReferral(cb)));
        assertEquals("Referral accepted", referral.redeemMessageTitle);
        assertEquals(10, (int) store("101").numberOfPoints);
        call(RSResponseReferralI.class, "onReferralCallback", cb -> api.applyReferralCode(share.shareReferralCode, new RSResponseReferral(cb)));
        assertEquals(10, (int) store("101").numberOfPoints);
    }

    @Test
    public void sharedStoreAndCouponLinksOpenTheirItem() {
        RSShare store = call(RSResponseShareI.class, "onShareCallback", cb -> api.shareStore("101", new RSResponseShare(cb)));
        RSShare coupon = call(RSResponseShareI.class, "onShareCallback", cb -> api.shareCoupon("3005", new RSResponseShare(cb)));
        assertTrue(store.shareMessage.contains("Campus Coffee"));

        RSReferral opened = call(RSResponseReferralI.class, "onReferralCallback", cb -> api.applyLink(store.shareURL, new RSResponseReferral(cb)));
        assertEquals("101", opened.stores.get(0).storeId);
        opened = call(RSResponseReferralI.class, "onReferralCallback", cb -> api.applyLink(coupon.shareURL, new RSResponseReferral(cb)));
        assertEquals("3005", opened.coupons.get(0).couponId);
    }

    @Test
    public void notificationContentPerType() {
        api.registerForNotifications("device-token-1");
        RSStackedView mood = call(RSResponseCouponI.class, "onCouponsCallback", cb -> api.getNotificationContent("700", "102", new RSResponseCoupon(cb)));
        assertEquals("102", mood.stores.get(0).storeId);
        RSStackedView coupon = call(RSResponseCouponI.class, "onCouponsCallback", cb -> api.getNotificationContent("200", "3001", new RSResponseCoupon(cb)));
        assertEquals("3001", coupon.coupons.get(0).couponId);
        RSStackedView ad = call(RSResponseCouponI.class, "onCouponsCallback", cb -> api.getNotificationContent("400", "601", new RSResponseCoupon(cb)));
        assertEquals("https://bank.example/students", ad.advertisements.get(0).adRecordLink);
        assertEquals("Missing notificationType.", err(RSResponseCouponI.class, cb -> api.getNotificationContent(null, null, new RSResponseCoupon(cb))));
    }

    @Test
    public void feedbackSuggestionAndMetricsAreAccepted() {
        assertEquals(true, call(RSResponseVoidI.class, "complete", cb -> api.sendUserFeedback("Love the app", new RSResponseVoid(cb))));
        assertEquals(true, call(RSResponseVoidI.class, "complete", cb -> api.sendMerchantSuggestion("Bagel Barn", new RSResponseVoid(cb))));
        assertEquals(true, call(RSResponseMetricI.class, "onMetricRecordCallback", cb -> api.recordMetric("couponRedeemed", "3004", new RSResponseMetric(cb))));
        RSCoupon coupon = call(RSResponseCouponI.class, "onCouponDetailCallback", cb -> api.getCouponDetail("3004", new RSResponseCoupon(cb)));
        assertTrue(coupon.couponRedemption >= 1);
    }

    @Test
    public void callsWithoutAValidSessionGetTheErrorEnvelope() {
        RSApplication.getInstance().setupUser(RSApplication.getInstance().getUserId_2(), "not-the-key");
        assertEquals("Your session has expired, please sign in again.",
                err(RSResponseFavoriteI.class, cb -> api.getFavorites(new RSResponseFavorite(cb))));
    }

    private RSStoreExpanded store(String id) {
        return call(RSResponseStoreI.class, "onStoreExpandedDetailCallback", cb -> api.getStoreExpanded(id, new RSResponseStore(cb)));
    }

}
