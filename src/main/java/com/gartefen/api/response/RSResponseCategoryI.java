/*
 * Callback for category calls: it receives the category list, the stores of a category, or an
 * error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSStore;

import java.util.ArrayList;

public interface RSResponseCategoryI {
    void onCategoriesCallback(ArrayList<RSCategory> arrCategories);
    void onCategoryStoresCallback(ArrayList<RSStore> stores);
    void onAPIErrorCallback(String message);
}
