package com.gartefen.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseEvent;
import com.gartefen.api.response.RSResponseEventI;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseStoreI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Event Activity - displays information related to a RSEvent via
 * a RSEvent object via the UI thread
 * * Color Pallet loading used for textviews to generate color palette for text based on background of bitmap
 * * Map loading uses supporMapFragment to load the map and place the marker
 * * * If data resulted from a mobileView, update methods are called using callback functions
 */
public class RSEventActivity extends RSBaseActivity implements OnMapReadyCallback, RSResponseImageI, RSResponseEventI, RSResponseStoreI {

    private RSEvent event;
    private ProgressBar eventLoadingBar;

    /** Views **/
    private FrameLayout map_container;
    private TextView eventTitle, eventDate, eventCheckinTitle;
    private Button buyButton;
    private RSNetworkImageView eventImage;
    private FrameLayout eventCheckinContainer, buyButtonContainer;

    /** Maps **/
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    public float radius = 0.3f;
    public float downSampling = 3f;
    private static final int REQUEST_FINE_LOCATION = 11;
    private Boolean storeLocationEnabled;
    private ImageLoader imageLoader;

    /** View **/
    private ScrollView scroll_view;

    /** Callbacks **/
    private RSResponseEvent callbackEvent;
    private RSResponseImage callbackImage;
    private RSResponseStore callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rs_activity_event);
        Intent intent = getIntent();
        // The intent must carry an RSEvent under "event"; every method below reads this field
        // without a null check.
        event = intent.getParcelableExtra("event");
        callback = new RSResponseStore(this);
        setupToolbar("Local Event");

        callbackImage = new RSResponseImage(this);
        callbackEvent = new RSResponseEvent(this);

        /** Loading bar progressbar **/
        eventLoadingBar = findViewById(R.id.eventLoadingBar);
        // Both drawables are tinted white; any exception, such as a bar with no progress drawable,
        // is ignored and that drawable keeps its default look.
        try {
            eventLoadingBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
            eventLoadingBar.getProgressDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        } catch(Exception e) {
        }
        // The bar stays visible until processEvent finds a location or onEventDetailCallback
        // replaces the event.
        eventLoadingBar.setVisibility(View.VISIBLE);

        /** Show toast for checkins **/
        RSCheckin checkin = intent.getParcelableExtra("checkin");
        // A checkin passed in by the caller is reported once here. A new reward shows a success
        // toast; any other answer shows a warning.
        if (checkin != null) {
            if(checkin.hasNewReward) {
                RSApplication.getInstance().toastSuccess(this, checkin.answerMessage);
            } else {
                RSApplication.getInstance().toastWarning(this, checkin.answerMessage);
            }
        }

        /** Views **/
        eventCheckinContainer = findViewById(R.id.event_checkin_container);
        eventCheckinTitle = findViewById(R.id.event_checkin_title);

        /** Image loader backed by a new bitmap cache **/
        RSBitmapCache cache = new RSBitmapCache();
        // Each activity instance gets its own cache on the app-wide request queue, so cover images
        // are not shared with other screens through this loader.
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), cache);

        /** Update UI with network image **/
        eventImage = findViewById(R.id.eventImage);
        eventImage.setRadius(0);

        // Runs processEvent on the main thread after onCreate returns. The title and date views
        // are bound in processEvent, and completeImageLoad writes to them.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                processEvent();
            }
        }, 50);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Handles all logic for shapes / data parsing
     * If the event has no location data, the full event is requested and the view
     * is updated whenever the callback is retrieved
     */
    private void processEvent() {

        /** Set the Event Image **/
        eventImage.setImageUrl(event.eventImageURL, imageLoader, "cover", callbackImage);

        /** Load the data **/
        eventTitle = findViewById(R.id.eventTitle);
        eventTitle.setText(event.eventTitle);

        eventDate = findViewById(R.id.eventDate);
        eventDate.setText(event.eventTime);

        /** Update the description **/
        TextView eventDescription = findViewById(R.id.eventDescription);
        eventDescription.setText(event.eventDescription);
        // Descriptions over 120 characters become tappable and open the full text in
        // RSMoreTextActivity. Shorter ones get no listener.
        if (event.eventDescription.length() > 120) {
            eventDescription.setClickable(true);
            eventDescription.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), RSMoreTextActivity.class);
                    intent.putExtra("moreTitle", event.eventTitle);
                    intent.putExtra("moreDescription", event.eventDescription);
                    startActivity(intent);
                }
            });
        }

        // The checkin row is bold once the user has checked in and normal before. completeCheckin
        // switches it to bold after a rewarded checkin.
        if (event.eventSupportsCheckin) {
            eventCheckinContainer.setVisibility(View.VISIBLE);
            eventCheckinTitle.setText(event.eventCheckinMessage);
            if (event.eventCheckinByUser) {
                eventCheckinTitle.setTypeface(null, Typeface.BOLD);
            } else
                eventCheckinTitle.setTypeface(null, Typeface.NORMAL);
        } else
            eventCheckinContainer.setVisibility(View.GONE);

        /** External URL Button **/
        FrameLayout externalLinkContainer = findViewById(R.id.external_link_container);
        // Both null and empty links hide the external link row, so openInBrowser is only reachable
        // with a non-empty link.
        if (event.eventExternalLink == null || event.eventExternalLink.isEmpty()) {
            externalLinkContainer.setVisibility(View.GONE);
        } else {
            externalLinkContainer.setVisibility(View.VISIBLE);
        }

        /** Set the buy button **/
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setCornerRadius(4);
        defaultDrawable.setStroke(2, RSApplication.getPrimaryColorStd());
        buyButton = findViewById(R.id.buyButton);
        buyButtonContainer = findViewById(R.id.buyButtonContainer);

        ViewCompat.setElevation(buyButtonContainer, 24);
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            buyButton.setBackgroundDrawable(defaultDrawable);
        } else {
            buyButton.setBackground(defaultDrawable);
        }
        buyButton.setTextColor(RSApplication.getPrimaryColorStd());
        isEventPaid();

        /** Setup map container and map**/
        map_container = findViewById(R.id.map_container);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);

        /** If no location data is available, grab via mobileview **/
        if (event.eventLocation == null || event.eventLocation.isEmpty()) {
            map_container.setVisibility(View.GONE);
            GarteFenAPI.getInstance().getFullEvent(event.eventId, event.eventSource, callbackEvent);
            eventLoadingBar.setVisibility(View.VISIBLE);
        } else {
            map_container.setVisibility(View.VISIBLE);
            // The map is only requested when a location exists, because onMapReady parses the
            // latitude and longitude strings.
            mapFragment.getMapAsync(this);
            eventLoadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the buy button only for events that are not free
     */
    public void isEventPaid() {
        if (event.eventIsFree) {
            buyButtonContainer.setVisibility(View.GONE);
        } else {
           buyButtonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from MobileView callback to update the UI
     * Shows the map if the event now has a location
     */
    public void completeLocationLoad() {
        // Null or empty locations leave the map hidden. The same check as in processEvent keeps
        // onMapReady from running without coordinates.
        if (event.eventLocation != null && !event.eventLocation.isEmpty()) {
            map_container.setVisibility(View.VISIBLE);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * This callback is complete when the cover image is loaded
     * The bitmap is blurred and color palettes determine the text colors
     * if the palette is not available, just set the default text colors to
     * white
     * @param bitmap the bitmap to dynamically set the text color
     */
    @Override
    public void completeImageLoad(Bitmap bitmap, String tag) {

        // Only the "cover" image is blurred and used to color the title and date.
        if (tag.equalsIgnoreCase("cover")) {
            RenderScript rs = RenderScript.create(RSApplication.getInstance().getContext());
            Allocation input = Allocation.createFromBitmap(rs, bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());

            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            script.setRadius(25f);
            script.setInput(input);
            script.forEach(output);
            // The blurred pixels are written back into the same bitmap, so the loaded image is
            // changed in place.
            output.copyTo(bitmap);
            input.destroy();
            output.destroy();
            script.destroy();
            rs.destroy();

            eventImage.setImageBitmap(bitmap);

            try {
                Palette palette = Palette.from(bitmap).generate();
                // getDominantSwatch returns null when the palette finds no swatch. The resulting
                // NullPointerException falls through to white text.
                int color = palette.getDominantSwatch().getTitleTextColor();
                // Forces full opacity and keeps the RGB bits, e.g. 0x80FFFFFF becomes 0xFFFFFFFF,
                // so the text is never translucent over the blurred image.
                color = 0xff << 24 | (color & 0x00ffffff);
                eventTitle.setTextColor(color);
                eventDate.setTextColor(color);
            } catch(NullPointerException npe) {
                eventTitle.setTextColor(Color.WHITE);
                eventDate.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Callback from supportMapView once the map is available.
     * Shows the event marker and enables my location if permitted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.setTrafficEnabled(true);
        // eventLocationLatitude and eventLocationLongitude must parse as doubles, or
        // Double.parseDouble throws here.
        addMark(Double.parseDouble(event.eventLocationLatitude), Double.parseDouble(event.eventLocationLongitude));
        // When permission is missing, the map keeps only the marker. My-location is enabled later
        // in onRequestPermissionsResult if the user grants it.
        if(checkPermissions()) {
            setMyLocationEnabled();
        }
    }

    /**
     * Check / request permission
     */
    private boolean checkPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // The request is asynchronous; the answer arrives in onRequestPermissionsResult with
            // REQUEST_FINE_LOCATION as its code.
            requestPermissions();
            return false;
        }
    }

    /**
     * Request permission
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
    }

    /** Request permission result **/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_FINE_LOCATION) {
            // An empty result array means the request was interrupted, so it is treated as not
            // granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setMyLocationEnabled();
            }
        }
    }

    private void setMyLocationEnabled() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.setMyLocationEnabled(true);
        // getDirections only opens Maps once this flag has been set here.
        storeLocationEnabled = true;
        FrameLayout directions_container = findViewById(R.id.directions_container);
        directions_container.setVisibility(View.VISIBLE);
    }

    /**
     * Helper function to add a mark to the maps UI
     * @param lat latitude of the event
     * @param lng longitude of the event
     */
    public void addMark(Double lat, Double lng) {
        // create marker
        LatLng latLng = new LatLng(lat, lng);
        MarkerOptions marker = new MarkerOptions().position(latLng).title(event.eventLocationTitle);
        googleMap.addMarker(marker);
        // Zoom level 16 frames the marker at street level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    /**
     * This will call the activity to scan a qr code and process the result to checkin
     * If the user is already checked into the event, show a toast saying they are already
     * @param v view for the textview
     */
    public void eventCheckin(View v) {
        // Users already checked in get a toast instead of the scanner.
        if (event.eventCheckinByUser) {
            Toast.makeText(RSApplication.getInstance(), "Already Checked In - Thanks!", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, RSQRCodeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * on resume
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        String qrCode = RSApplication.getInstance().getQRCode();
        // A QR code left on the application, for example after returning from the scanner, is sent
        // as a checkin for this event.
        if (qrCode != null) {
            GarteFenAPI.getInstance().checkinToEvent(event.eventId, qrCode, callback);
        }
        // Cleared after every resume so the same code is never submitted twice.
        RSApplication.getInstance().setQRCode(null);
    }

    /**
     * Open event in browser to go to external URL
     * @param v view for the UI
     */
    public void openInBrowser(View v) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.eventExternalLink));
        startActivity(myIntent);
    }

    /**
     * Add an event to your calendar via an insert intent
     * @param v view for the UI
     */
    public void addToCalendar(View v) {

        // Start and end dates must match this pattern. They are read in the device's default time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, event.eventTitle);

        if (event.eventDescription != null) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, event.eventDescription);
        }

        if (event.eventLocation != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.eventLocation);
        }

        // Both dates share one try block. If the start fails to parse, neither time is added. If
        // only the end fails, only the start is added. The insert screen opens either way.
        try {
            Calendar beginTime = Calendar.getInstance();
            beginTime.setTime(formatter.parse(event.eventStartDate));
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());

            Calendar endTime = Calendar.getInstance();
            endTime.setTime(formatter.parse(event.eventEndDate));
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
        } catch(java.text.ParseException pe) {

        }
        startActivity(intent);
    }

    /**
     * Get directions for the store via googleMaps
     * If the store location is enabled
     * @param v view for the UI
     */
    public void getDirections(View v) {
        if(storeLocationEnabled) {
            // The destination is passed as "lat,lng (title)"; the title in parentheses labels the
            // pin in Maps.
            String uriD = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s (%s)", event.eventLocationLatitude, event.eventLocationLongitude, event.eventLocationTitle);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriD));
            // Targets the Google Maps app directly instead of letting the system choose a handler.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);
        }
    }

    /**
     * Empty callback - Called after RSStore API call
     * @param stackedView the list of stores
     */
    @Override
    public void onStoreCallback(ArrayList<RSStore> stackedView){

    }

    /**
     * Empty Callback - Called after RSEvent API call - show mobile events
     * @param stackedView the highlight stacked view object containing coupons and events
     */
    @Override
    public void onEventsCallback(RSHighlightStackedView stackedView) {

    }

    /**
     * Called from mobileview that get the event API
     * Handle UI update for event
     * @param event RSEvent object load all data and check checked in for checkin events
     */
    @Override
    public void onEventDetailCallback(RSEvent event) {
        // Only the map and buy button are refreshed from the new event. Title, date, description
        // and checkin views keep the values from the intent's event.
        this.event = event;
        completeLocationLoad();
        isEventPaid();
        eventLoadingBar.setVisibility(View.GONE);
    }

    /**
     * This callback is fired from MobileView Checkin to update the UI
     * once the checkin is complete
     * @param checkin RSCheckin object contains answer message and whether the checkin gave a new reward
     */
    @Override
    public void completeCheckin(RSCheckin checkin) {
        // Only a rewarded checkin updates the UI and sends "update_events" to local listeners.
        // Other answers are not shown here.
        if(checkin.hasNewReward) {
            eventCheckinTitle.setTypeface(null, Typeface.BOLD);
            event.eventCheckinByUser = true;
            eventCheckinTitle.setText(checkin.answerMessage);
            Toast.makeText(RSApplication.getInstance(), checkin.answerMessage, Toast.LENGTH_SHORT).show();
            // Local broadcast, delivered only to receivers inside this app.
            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("update_events"));
        }
    }

    /** Shows error messages here from API **/
    @Override public void onAPIErrorCallback(String message) {
        Toast.makeText(RSApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /** Empty callback implementations **/
    @Override public void optInSuccess() {}
    @Override public void optOutSuccess() {}
    @Override public void onStoreExpandedDetailCallback(RSStoreExpanded store){}
    @Override public void onStoreDetailCallback(RSStore store){}
}
