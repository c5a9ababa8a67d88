/*
 * Callback for chat calls: a user's chat list, a message count, one expanded chat, or an error
 * message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSMessageCount;

import java.util.ArrayList;

public interface RSResponseChatI {
    void onUserChatList(ArrayList<RSChat> chatList);
    void onMessagesCount(RSMessageCount messageCount);
    void onUserChatExpanded(RSChatExpanded userChat);
    void onAPIErrorCallback(String message);
}
