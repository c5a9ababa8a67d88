/*
 * Shows a chat thread as one RecyclerView list that mixes RSSection headers with RSMessage
 * entries, choosing row type by the item's class. Section rows are reported as pinned through
 * isPinnedViewType. A message from the current user fills the outgoing view; any other message
 * fills the store view, tinted with the primary color and showing the store image loaded through
 * this adapter's own ImageLoader, which opens a store screen when tapped and a store has been set.
 * clear, addDataItem and addSection change dataList without notifying, so callers must follow them
 * with refresh; addData, clearClean and addDataItemAtIndex notify themselves.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.model.RSMessage;
import com.gartefen.api.model.RSSection;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseBase;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class RSMessagesAdapter extends RecyclerView.Adapter<RSMessagesAdapter.GenericViewHolder> implements
        PinnedSectionDecoration.PinnedHeaderAdapter {

    // Define the view types
    public static final int VIEW_TYPE_SECTION = 0;
    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder; section rows are the ones
     * reported as pinned.
     */
    public static final int VIEW_TYPE_CHAT = 1;

    private String storeImage;
    private RSStore store;
    private Context context;
    private List<Object> dataList;
    private ImageLoader imageLoader;
    TreeMap<String,ArrayList<RSResponseBase>> sectionMap = new TreeMap<String,ArrayList<RSResponseBase>>();

    ArrayList<RSSection> sections = null;
    int lastSectionPosition = 0;

    public String getStoreImage() {
        return storeImage;
    }

    public void setStoreImage(String storeImage) {
        this.storeImage = storeImage;
    }

    public RSStore getStore() {
        return store;
    }

    public void setStore(RSStore store) {
        this.store = store;
    }

    public RSMessagesAdapter(Context context){
        this.context = context;
        this.dataList = new ArrayList<Object>();

        RSBitmapCache bitmapCache = new RSBitmapCache();
        // Each adapter gets its own bitmap cache for the store avatar, on the app-wide Volley queue.
        this.imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), bitmapCache);
    }

    public class GenericViewHolder extends RecyclerView.ViewHolder {

        public GenericViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ChatViewHolder extends GenericViewHolder {

        RSNetworkImageView messageFromImage;
        FrameLayout messageFromView;
        TextView messageFromText;
        LinearLayout messageToView;
        TextView messageToText;

        public ChatViewHolder(View itemView) {
            super(itemView);

            messageFromImage = itemView.findViewById(R.id.message_from_image);
            messageFromView = itemView.findViewById(R.id.message_from_view);
            messageFromText = itemView.findViewById(R.id.message_from_text);

            messageToView = itemView.findViewById(R.id.message_to_view);
            messageToText = itemView.findViewById(R.id.message_to_text);

        }
    }

    public class SectionHolder extends GenericViewHolder {
        public TextView sectionTitle;
        public FrameLayout sectionView;

        public SectionHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
            sectionView = itemView.findViewById(R.id.sectionView);
        }
    }

    //This checks which listViewType it is, section or chat message
    @Override
    public int getItemViewType(int position) {
        // An RSSection gives VIEW_TYPE_SECTION; every other item, message or not, gives
        // VIEW_TYPE_CHAT.
        if (RSSection.class.isInstance(dataList.get(position)))
            return VIEW_TYPE_SECTION;
        else
            return VIEW_TYPE_CHAT;
    }

    //This controls what xml to "inflate" if it is a section or a chat message
    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        switch (viewType) {
            case VIEW_TYPE_SECTION:
                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.rs_adapter_section_message, parent, false);
                return new SectionHolder(itemView);
            case VIEW_TYPE_CHAT:
                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.rs_adapter_message, parent, false);
                return new ChatViewHolder(itemView);
        }
        // Reached only for a view type other than the two above, which getItemViewType never
        // produces.
        return null;
    }

    //This is where we pull the data and RSResponseBase object and put it into the templates
    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        Object item = dataList.get(position);

        // The casts in bindSection and bindToChat rely on getItemViewType having created the
        // matching holder for the same position. An item that is neither class gets a chat holder
        // but is not bound here.
        if (RSSection.class.isInstance(item)) {
            bindSection(holder, (RSSection) item);
        } else if (RSMessage.class.isInstance(item)) {
            bindToChat(holder, (RSMessage) item);
        }

    }

    @Override
    public int getItemCount() {
        // Guards the count even though the constructor always creates dataList.
        if (dataList == null) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    /**
     * Does not notify; call refresh or another notifying method afterwards.
     */
    public void clear() {
        dataList.clear();
    }

    /**
     * Same as clear, but tells the RecyclerView to redraw at once.
     */
    public void clearClean() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying, so a batch of messages and sections can be added before a single
     * refresh.
     */
    public void addDataItem(RSResponseBase data) {
        dataList.add(data);
    }

    /**
     * Index must be within 0..size, or ArrayList.add throws IndexOutOfBoundsException.
     */
    public void addDataItemAtIndex(RSResponseBase data, int index) {
        dataList.add(index, data);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list instead of appending to it, then notifies.
     */
    public void addData(Collection<? extends RSResponseBase> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds a header row at the current end of the list; like addDataItem it does not notify.
     */
    public void addSection(String title){
        RSSection section = new RSSection(title);
        dataList.add(section);
    }

    public void bindSection(GenericViewHolder holder, RSSection section) {
        SectionHolder sectionHolder = (SectionHolder) holder;
        sectionHolder.sectionTitle.setText(section.text);
        sectionHolder.sectionTitle.setTextColor(RSApplication.getPrimaryColorStd());
    }

    public void bindToChat(GenericViewHolder holder, RSMessage message) {
        ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
        // Case-insensitive id match decides the side. The current user id must not be null, since
        // equalsIgnoreCase is called on it.
        if (RSApplication.getInstance().getCurrentUserId().equalsIgnoreCase(message.fromId)) {
            //Message is from the user
            chatViewHolder.messageToView.setVisibility(View.VISIBLE);
            chatViewHolder.messageFromView.setVisibility(View.GONE);
            chatViewHolder.messageToText.setText(message.message);
        } else {
            //Message is from the store
            chatViewHolder.messageToView.setVisibility(View.GONE);
            chatViewHolder.messageFromView.setVisibility(View.VISIBLE);
            chatViewHolder.messageFromText.setText(message.message);
            // Tints the store bubble's background with the primary color and draws its text in
            // white so it reads on that tint.
            chatViewHolder.messageFromText.setBackgroundTintList(RSApplication.generateColorStateList(RSApplication.getPrimaryColorStd()));
            chatViewHolder.messageFromText.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
            chatViewHolder.messageFromText.setTextColor(Color.WHITE);
            // storeImage may be set after binding; rows bound earlier only pick it up on the next
            // bind.
            chatViewHolder.messageFromImage.setImageUrl(storeImage, imageLoader);
            if (store != null) {
                // The listener reads the store from the view's tag at click time rather than
                // capturing a variable.
                chatViewHolder.messageFromImage.setTag(store);
                chatViewHolder.messageFromImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RSStore store = (RSStore) v.getTag();
                        Intent intent;
                        // Local stores open RSStoreExpandedActivity, others RSStoreActivity; the
                        // context given to the constructor must be an Activity for the
                        // startActivity cast.
                        if (store.storeIsLocal) {
                            intent = new Intent(context, RSStoreExpandedActivity.class);
                        } else {
                            intent = new Intent(context, RSStoreActivity.class);
                        }
                        intent.putExtra("store", store);
                        ((Activity) context).startActivity(intent);
                    }
                });
            }
            // Shown while the store image loads and when it fails.
            chatViewHolder.messageFromImage.setDefaultImageResId(R.drawable.no_image);
            chatViewHolder.messageFromImage.setErrorImageResId(R.drawable.no_image);
        }
    }

    /**
     * Capitalizes the first character and each character right after whitespace, leaving the rest
     * unchanged. Example: "hello  world" gives "Hello  World", where the second space is also
     * "uppercased" with no effect. An empty string is returned as is; a null value throws on
     * toCharArray.
     */
    public static String upperCaseAllFirst(String value) {

        char[] array = value.toCharArray();
        if (array.length == 0) {
            return value;
        }
        // Uppercase first letter.
        array[0] = Character.toUpperCase(array[0]);

        // Uppercase all letters that follow a whitespace character.
        for (int i = 1; i < array.length; i++) {
            // Looks at the previous original character, so runs of whitespace are handled one pair
            // at a time.
            if (Character.isWhitespace(array[i - 1])) {
                array[i] = Character.toUpperCase(array[i]);
            }
        }

        // Result.
        return new String(array);
    }



    @Override
    public boolean isPinnedViewType(int viewType) {
        // Only section headers stay pinned at the top while scrolling.
        return viewType == RSMessagesAdapter.VIEW_TYPE_SECTION;
    }
}
