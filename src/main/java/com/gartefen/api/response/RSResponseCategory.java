/*
 * Passes category lists, a category's stores, or an error message to the RSResponseCategoryI
 * callback set at construction, which must be non-null.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSStore;

import java.util.ArrayList;

public class RSResponseCategory implements RSResponseI {
    private RSResponseCategoryI responseInterface;

    public RSResponseCategory(RSResponseCategoryI interfaceCallback) {
        this.responseInterface = interfaceCallback;
    }

    public void completeCategories(ArrayList<RSCategory> arrCategories) {

        responseInterface.onCategoriesCallback(arrCategories);
    }
    /**
     * Store results use a separate callback from the category list, so one listener can tell them
     * apart.
     */
    public void completeCategoryStores(ArrayList<RSStore> stores) {

        responseInterface.onCategoryStoresCallback(stores);
    }
    public void completeError (String message){
        responseInterface.onAPIErrorCallback(message);
    }
}
