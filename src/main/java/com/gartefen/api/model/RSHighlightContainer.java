/*
 * Groups highlight views under a title and an index, parsing itself directly from a Gson
 * LinkedTreeMap instead of using the inherited helper. The factory walks every map entry and
 * matches keys without regard to case. It builds each element of the highlightObjects list through
 * RSHighlightView.instanceFromLinkedDictionary.
 */
package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class RSHighlightContainer extends RSResponseBase {

    public String containerTitle;
    public int containerIndex;
    public ArrayList<RSHighlightView> highlightObjects;
    public ArrayList<RSStore> favorites;

    public static RSHighlightContainer instanceFromLinkedDictionary(LinkedTreeMap<String, Object> treeMap) {

        RSHighlightContainer container = new RSHighlightContainer();
        // The list is created before parsing, so it is empty rather than null when the map has no
        // highlightObjects entry or that entry is null.
        container.highlightObjects = new ArrayList<RSHighlightView>();

        Set<Map.Entry<String, Object>> entrySet = treeMap.entrySet();
        for(Map.Entry<String, Object> entry : entrySet) {

            Object value = entry.getValue();
            String key = entry.getKey();

            // Gson stores JSON numbers as Double, so an index of 2 arrives as 2.0 and prints as
            // "2.0". Removing ".0" leaves "2" for parseInt, which returns 2. Keys other than the
            // three named here are ignored.
            if (key.equalsIgnoreCase("containerTitle")) container.containerTitle = value.toString();
            else if (key.equalsIgnoreCase("containerIndex")) container.containerIndex = Integer.parseInt(value.toString().replace(".0", ""));
            else if (key.equalsIgnoreCase("highlightObjects")) {

                ArrayList<LinkedTreeMap<String, Object>> list = (ArrayList<LinkedTreeMap<String, Object>>)value;
                if (list != null) {
                    for (int i=0; i<list.size(); i++) {

                        RSHighlightView highlightView = RSHighlightView.instanceFromLinkedDictionary(list.get(i));
                        container.highlightObjects.add(highlightView);

                    }
                }
            }
        }

        return container;
    }
}
