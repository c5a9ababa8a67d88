/*
 * Listener contract for authorization, registration, account-reset results, or an API error
 * message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUser;

public interface RSResponseUserI {
    void onAuthorizationCallback(RSUser user);
    void onRegisterAccountCallback(RSUser rsUser);
    void onResetAccountCallback(String result);

    void onAPIErrorCallback(String errorMessage);
}
