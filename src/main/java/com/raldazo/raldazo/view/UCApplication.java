/*
 * Sets up the app at launch and keeps the signed-in user in a Sugar ORM table. At start it sets up
 * the ORM and listens for a local "logout" broadcast that deletes the table's rows. It restores
 * the session from the first stored row when that row has both a user id and a key. getNextView
 * applies the same check to choose between the login and main screens.
 */
package com.raldazo.raldazo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.orm.SugarContext;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSUser;
import com.gartefen.view.RSApplication;
import com.raldazo.raldazo.model.RaldaZoUser;

import java.util.List;

/**
 * Main Application class
 */
public class UCApplication extends RSApplication {

    /**
     * On "logout" every stored RaldaZoUser row is deleted, so the next getNextView call returns
     * LoginActivity.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("logout")){
                try {
                    RaldaZoUser.deleteAll(RaldaZoUser.class);
                }catch(Exception e){

                }
            }
        }
    };

    /**
     * Saves the logged-in user with latitude and longitude set to "0" and the application's API
     * key; only the first row listed is read back later.
     */
    public static void authorizeUser(RSUser user){
        RaldaZoUser connectionUser = new RaldaZoUser();
        connectionUser.id = user.userId;
        connectionUser.lastUse = user.lastLoginDate;
        connectionUser.latitude = "0";
        connectionUser.longitude = "0";
        connectionUser.userId = user.userId;
        connectionUser.userKey = user.userAPIKey;
        connectionUser.apiKey = RSApplication.getInstance().getApikey();
        connectionUser.save();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        super.setHeaderColor(2301728);

        GarteFenAPI.getInstance().setHighlightEnabled(false);

        // Must run before any RaldaZoUser access, including listAll just below.
        SugarContext.init(this);

        // Registered on the application object, so the receiver lasts as long as the application
        // does.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter("logout"));

        List<RaldaZoUser> users = RaldaZoUser.listAll(RaldaZoUser.class);

        if(users != null) {
            if(users.size() > 0){
                RaldaZoUser connectionUser = users.get(0);
                if(connectionUser.userId != null && !connectionUser.userId.isEmpty() && connectionUser.userKey != null && !connectionUser.userKey.isEmpty()){
                    RSApplication.getInstance().setupUser(connectionUser.userId, connectionUser.userKey);
                }
            }
        }

        RSApplication.getInstance().setLoginClass(LoginActivity.class);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SugarContext.terminate();
    }

    /**
     * Defaults to LoginActivity. If the first stored row has a non-empty userId and userKey, it
     * sets up that user and returns UCMainActivity; otherwise it deletes every row and keeps the
     * login screen. With no rows it returns LoginActivity and deletes nothing.
     */
    public static Class getNextView(){
        Class nextView = LoginActivity.class;

        List<RaldaZoUser> users = RaldaZoUser.listAll(RaldaZoUser.class);

        if(users != null) {
            if (users.size() > 0) {
                RaldaZoUser connectionUser = users.get(0);
                if (connectionUser.userId != null && !connectionUser.userId.isEmpty() && connectionUser.userKey != null && !connectionUser.userKey.isEmpty()){
                    RSApplication.getInstance().setupUser(connectionUser.userId, connectionUser.userKey);
                    nextView = UCMainActivity.class;
                }else{
                    RaldaZoUser.deleteAll(RaldaZoUser.class);
                }
            }
        }

        return nextView;
    }
}
