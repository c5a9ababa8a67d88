/*
 * Extends a chat with its full message list. Both factories fill the inherited chat fields with
 * RSChat's setters, then read chatMessages as a list of Gson maps. Each map is built into an
 * RSMessage and passed to the application's decryptChatMessage before being added. The resulting
 * list keeps response order and is empty rather than null when the key is missing.
 */
package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.view.RSApplication;

import java.util.ArrayList;
import java.util.TreeMap;

public class RSChatExpanded extends RSChat{
    public ArrayList<RSMessage> chatMessages;

    public static RSChatExpanded instanceFromDictionary(TreeMap<String, Object> dictionary) {
        RSChatExpanded obj = new RSChatExpanded();
        RSChat.setAttributesFromDictionary(dictionary, obj);

        obj.chatMessages = new ArrayList<>();
        // Even when the outer map is a plain TreeMap, each message element is expected to be a
        // LinkedTreeMap.
        ArrayList<LinkedTreeMap<String, Object>> msgList = (ArrayList<LinkedTreeMap<String, Object>>) dictionary.get("chatMessages");
        if (msgList != null) {
            for (int i = 0; i < msgList.size(); i++) {
                RSMessage msg = RSMessage.instanceFromLinkedDictionary(msgList.get(i));
                RSApplication.getInstance().decryptChatMessage(msg);
                obj.chatMessages.add(msg);
            }
        }

        return obj;
    }

    public static RSChatExpanded instanceFromLinkedDictionary(LinkedTreeMap<String, Object> dictionary) {
        RSChatExpanded obj = new RSChatExpanded();
        RSChat.setAttributesFromLinkedDictionary(dictionary, obj);

        obj.chatMessages = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> msgList = (ArrayList<LinkedTreeMap<String, Object>>) dictionary.get("chatMessages");
        if (msgList != null) {
            for (int i = 0; i < msgList.size(); i++) {
                RSMessage msg = RSMessage.instanceFromLinkedDictionary(msgList.get(i));
                RSApplication.getInstance().decryptChatMessage(msg);
                obj.chatMessages.add(msg);
            }
        }

        return obj;
    }
}
