/*
 * Forwards chat results to the RSResponseChatI callback given at construction. Each method calls
 * the interface method of the same name, except completeError, which goes to onAPIErrorCallback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSMessageCount;

import java.util.ArrayList;

public class RSResponseChat implements RSResponseI {
    private RSResponseChatI responseInterface;

    public RSResponseChat(RSResponseChatI interfaceCallback) {
        this.responseInterface = interfaceCallback;
    }

    public void onUserChatList(ArrayList<RSChat> chatList) {
        responseInterface.onUserChatList( chatList);
    }
    /**
     * Message counts arrive as one RSMessageCount object rather than a list.
     */
    public void onMessagesCount(RSMessageCount messageCount) {
        responseInterface.onMessagesCount(messageCount);
    }
    public void onUserChatExpanded(RSChatExpanded userChat) {
        responseInterface.onUserChatExpanded( userChat);
    }
    public void completeError (String message){
        responseInterface.onAPIErrorCallback(message);
    }
}
