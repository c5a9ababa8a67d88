/*
 * Forwards authorization, registration and account-reset results, or an error message, to the
 * listener given at construction.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUser;

public class RSResponseUser implements RSResponseI {

    private RSResponseUserI responseInterface;

    public RSResponseUser(RSResponseUserI responseInterface) {
        this.responseInterface = responseInterface;
    }

    public void completeUserAuthorization(RSUser user) {
        this.responseInterface.onAuthorizationCallback(user);
    }

    /**
     * Passes the newly registered user on unchanged.
     */
    public void completeRegisterAccount(RSUser rsUser) {
        responseInterface.onRegisterAccountCallback(rsUser);
    }

    /**
     * The reset result arrives as a plain string and is passed on unchanged.
     */
    public void completeAccountReset(String result) {
        responseInterface.onResetAccountCallback(result);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
