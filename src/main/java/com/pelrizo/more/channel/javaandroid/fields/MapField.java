/*
 * Shows a list value as Google Maps markers inside a form, with optional overlay polygons, a
 * crosshair, geocoded address suggestions and nearby-place searches. onBeforeCreate sorts the
 * column fields by flag into coordinate, colour, icon, info and action roles and builds the
 * overlay polygons. create picks the body from the Play Services check, createBody builds the
 * MapView, and onInit wires its listeners and controls. buildFieldMarkers queues tasks that clear
 * the map and add markers, polygons and the crosshair. Marker ids key markerFieldsById and
 * poiFieldsById, and poiMode picks which of the two the info windows and lists read.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.R;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.ExpandedView;
import com.pelrizo.more.channel.javaandroid.fields.controls.ExpandedViewListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.markers.ClusterMarker;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.channel.javaandroid.presentation.AbstractFlowView;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.control.MessageDialog;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ActivityCallbacks;
import com.pelrizo.more.channel.javaandroid.presentation.utils.LifecycleRegistrar;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.android.SettingsReader;

import harmony.java.awt.Polygon;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Map field. It shows the list value as markers, with optional overlay polygons, address search
 * and nearby places, and forwards activity lifecycle events to its MapView through the callbacks
 * registered in onBeforeCreate.
 */
@SuppressLint({
        "ClickableViewAccessibility", "RtlHardcoded"
})
public class MapField extends SearchableListField implements
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.InfoWindowAdapter,
        GoogleMap.SnapshotReadyCallback, GoogleMap.OnMarkerDragListener,
        ExpandedViewListener, ActivityCallbacks {
    private static final int FADE_DURATION = 70;
    protected static final Logger log = new Logger();

    // Double.MAX_VALUE in either coordinate means no fixed centre. onBeforeCreate sets both to that
    // value, and createBody and onInit test for it.
    protected    double                                 centerLatitude;
    protected    double                                 centerLongitude;
    // Passed to MarkerClusterRenderer, together with the map, by createClusterRenderer.
    protected    com.google.maps.android.clustering.ClusterManager<PlaceClusterItem> clusterManager;
    // Built by initSearchTimer with a 500 ms duration and tick, and only when createActionButtons
    // adds the search view, so it stays null otherwise.
    CountDownTimer searchTimer;
    // setValue rebuilds the markers only while this is true and refreshSuspended is false.
    boolean mapReady;
    protected    ImageView                              crosshairView;
    // The column field flagged crosshair. buildFieldMarkers turns its uiResourceCode image into
    // crosshairView once, on the first build that finds an image.
    protected    FormField                              crosshairField;
    // Each of these info-layout fields is chosen in onBeforeCreate by a boolean property of the
    // same name. getInfoContents and createMarkerList duplicate them for each marker, and the poi
    // ones take the place of the plain ones while poiMode is set.
    protected    FormField                              overlayInfoField;
    protected    FormField                              markerInfoField;
    protected    FormField                              markerListInfoField;
    protected    FormField                              poiMarkerInfoField;
    protected    FormField                              poiMarkerListInfoField;
    protected    ViewGroup                              panInfoLayout;
    // Created in onBeforeCreate only when the overlayAreas property exists, so both stay null
    // without it. overlayPolygons keeps each ring's PolygonOptions in the order added, and
    // polygonFields maps that same options object to the area's properties plus its bounding box.
    protected    Sequence                               overlayPolygons;
    protected    Hashtable                              polygonFields;
    // Column fields flagged isAction. When there are any, getInfoWindow replaces the info window
    // with a blank view and records activeMarker, and setupPanListener installs its camera
    // listener even without pan settings.
    protected    Sequence                               actionFields;
    protected    LatLng                                 initialCenter;
    // Set to 50 in onBeforeCreate; createBody multiplies it by sizeY to get the minimum map height
    // in dp.
    protected    int                                    fieldHeightUnit;
    protected    Button                                 searchInAreaButton;
    protected    String                                 pendingQuery;
    // While set, getVisibleMarkers, getInfoContents, onInfoWindowClick and createMarkerList read
    // poiMarkers and poiFieldsById instead of the field markers. The poiSearch notification sets
    // it; clearPOI and clearMarkers clear it.
    protected    boolean                                poiMode;
    // The query scheduleSearch stores, with the searchSuffix property appended, for searchRunnable
    // to read once its delay ends.
    protected    String                                 searchText3;
    protected    AddressLookupTask                      locationSource;
    // panTimer is the 300 ms timer setupPanListener creates. handlePanEnd clears panPending and
    // reads panTarget as the centre to resolve.
    protected    CountDownTimer                         panTimer;
    protected    boolean                                panPending;
    protected    boolean                                overlaysNeedRefresh;
    protected    LatLng                                 panTarget;
    // Record keys for the coordinates, taken from flagged column fields. While they are null,
    // every reader falls back to the keys latitude and longitude.
    private      String                                 latitudeCodeField;
    private      String                                 longitudeCodeField;
    protected    String                                 iconCodeField;
    // Codes and fields of the column fields that carry none of the role flags. buildFieldMarkers
    // takes marker titles and snippets only from these codes.
    private      Sequence                               fieldCodes;
    private      Dictionary2                            fieldsByCode;
    // While true, pausing or detaching turns the my-location layer off, and resuming turns it back
    // on unless disposed is set.
    protected    boolean                                keepMapAwake;
    // The user position centerOnLocation records. Once it is non-null, getVisibleMarkers sorts by
    // distance and createMarkerList adds a distance line to each row.
    protected    LatLng                                 userLocation;
    protected    ExpandedView                           infoPanel;
    // Read from the zoom property in onBeforeCreate, with 12 as the default. Used for the default
    // camera and by centerOnLocation.
    protected    int                                    zoomLevel;
    // resolveCurrent looks up a Marker here by its ClusterMarker code to reset that marker's icon.
    protected    Dictionary2                            markerFieldsByOverlay;
    // Maps a map Marker to its ClusterMarker; resolveCurrent walks its keys and onMapClick keeps
    // the single selectable marker in it.
    protected    Dictionary2                            overlayMarkers;
    protected    SearchView                             searchView;
    // Created only when listMarkers is true, so the notifications that show or hide it check it
    // for null first.
    protected    ImageView                              listButton;
    protected    String                                 colorCodeField;
    protected    LinearLayout                           footerLayout;
    protected    LinearLayout                           footerTextLayout;
    // The user fix that handlePanEnd copies into the pan data as userLatitude, userLongitude,
    // userAltitude and accuracy, when it is non-null.
    protected    Location                               userLocationFix;
    // The last nearby-search query. clearSearchQuery puts it back into the search view.
    protected    String                                 searchQuery;
    String provider;
    // Field markers and their records by marker id. buildFieldMarkers replaces each of these
    // collections on every build, so ids from an earlier build no longer resolve.
    protected    Sequence                               markers;
    // Nearby-place markers. addMarker appends each one here and files its record in poiFieldsById.
    protected    Sequence                               poiMarkers;
    protected    Dictionary2                            markerFieldsById;
    protected    Dictionary2                            poiFieldsById;
    protected    ArrayList                              clusterList;
    // The draggable marker onMapClick places while the info panel is open. Each tap removes the
    // previous one, and saveSelectedPosition reads its position.
    protected    Marker                                 selectedMarker;
    protected    Dialog                                 listDialog;
    // Set by getInfoWindow when action fields exist, or by setActiveMarker. showActionButtons
    // looks up its record; clearActionButtons hides its window and nulls it.
    protected    Marker                                 activeMarker;
    // Set only after detach has torn the map down completely. onActivityDestroyed checks it so
    // teardown is not repeated, and onActivityResumed skips setMyLocationEnabled(true) once it is set.
    private boolean disposed = false;
    // True when gotoMyLocation is false, and set by centerOnLocation after its first move, so the
    // camera jumps to the user at most once.
    protected boolean useDefaultPosition2 = false;
    // Cleared by hidePanInfo and set by showPanInfo; centerOnLocation does nothing while it is
    // false.
    protected boolean panInfoVisible = true;
    // One AnimatorSet that every fadeInPanInfo call reuses.
    final        AnimatorSet                            balloonAnimator = new AnimatorSet();
    boolean balloonAnimating = false;
    // Handed to the map options together with the default camera in createBody.
    protected boolean useDefaultPosition = false;
    // Both are set in create from the Play Services check. googleMapsAvailable gates createBody,
    // onInit, setValue and onDataChange, and playServicesResolvable picks the follow-up task in
    // createBody.
    protected boolean googleMapsAvailable = false;
    protected boolean playServicesResolvable = false;
    protected boolean markerClicked = false;
    // Reset by clearSearchQuery.
    protected boolean searchInProgress = false;
    // Set each time getInfoContents builds a window.
    protected boolean infoWindowShown = false;
    protected int mapVersion = 1;
    // While true, setValue stores the value but does not rebuild the markers.
    boolean refreshSuspended = false;
    // Installed in onInit as the map's my-location-change listener.
    private   GoogleMap.OnMyLocationChangeListener cameraListener = new LocationUpdateListener(this);
    protected Sequence selectedFields = new ArrayList();
    // scheduleSearch removes any pending post of this runnable before posting it again, so only
    // the last query typed within 500 ms runs.
    protected Runnable searchRunnable = new GeocodeRunnable(this);
    // Views showActionButtons adds to the MapView. clearActionButtons removes each one from its
    // parent and then replaces the list.
    private   Sequence footerViews = new ArrayList();

    // A 500 ms timer with a 500 ms tick. createActionButtons calls this just before it builds the
    // search view.
    private void initSearchTimer() {
        searchTimer = new SearchDebounceTimer(this, 500L, 500L);
    }

    // The "search in this area" button starts GONE, centred at the top 60 dp down.
    // onConfigChanged, getInfoContents and the clearPOI and clearMarkers notifications hide it again.
    private void addSearchButton() {
        searchInAreaButton = new Button(getContext());
        searchInAreaButton.setText(getStringPropertyOr("searchInThisArea", translateMessage("searchInThisArea")));
        searchInAreaButton.setAllCaps(true);
        searchInAreaButton.setTextSize(16);
        searchInAreaButton.setTextColor(ContextCompat.getColor(getContext(), R.color.actionbar_background_start));
        searchInAreaButton.setBackgroundColor(Color.WHITE);
        searchInAreaButton.setVisibility(View.GONE);
        searchInAreaButton.setOnClickListener(new CloseClickListener(this));
        FrameLayout.LayoutParams buttonLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLP.gravity = Gravity.CENTER | Gravity.TOP;
        buttonLP.topMargin = UiHelper.dpToPxInt(60, getContext());
        ((MapView) context).addView(searchInAreaButton, buttonLP);

        // The map keeps one camera-change listener, so the one set here is replaced when
        // setupPanListener installs its own; onInit calls setupPanListener right after this
        // method.
        GoogleMap map = ((MapView) context).getMap();
        map.setOnCameraChangeListener(new CameraChangeListener(this));
    }

    // Fades panInfoLayout from transparent to opaque over 70 ms through the shared
    // balloonAnimator. balloonAnimating is cleared as soon as the animation starts, not when it
    // ends.
    final void fadeInPanInfo() {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(panInfoLayout, "alpha", 0.0F, 1.0F);
        fadeIn.setDuration(70);
        balloonAnimator.play(fadeIn);
        balloonAnimator.start();
        balloonAnimating = false;
    }

    // Shows the compass when compassButton is true. When both the compass view and the anchor are
    // found, it clears the left, top and bottom alignments, pins the compass to the right edge,
    // centres it vertically with a 15 dp right margin and places it above mylocView, which onInit
    // chose as the my-location button or the zoom controls.
    private void applyCompassLayout(MapView mapView, GoogleMap map, View mylocView) {
        boolean showCompass = ValueUtils.toBoolean(resolveField("compassButton", false));
        map.getUiSettings().setCompassEnabled(showCompass);
        if (showCompass) {
            View compassView = findCompassView(mapView);
            if (compassView != null && mylocView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) compassView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParams.setMargins(0, 0, UiHelper.dpToPxInt(15, getContext()), 0);
                layoutParams.addRule(RelativeLayout.ABOVE, mylocView.getId());
            }
        }
    }

    // Adds one nearby-place marker from a record with latitude, longitude, name and address keys.
    // With no record, getMarkerIcon returns null. The record is stored under the marker id in
    // poiFieldsById, which the POI-mode branches of getInfoContents, onInfoWindowClick and createMarkerList
    // read.
    void addMarker(GoogleMap map, Dictionary2 value) {
        LatLng position = new LatLng(ValueUtils.toDouble(value.get("latitude")), ValueUtils.toDouble(value.get("longitude")));
        position = toDisplayLatLng(position);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.title((String) value.get("name"));
        markerOptions.snippet((String) value.get("address"));
        // With a null record getMarkerIcon returns null, so no custom icon is set.
        markerOptions.icon(getMarkerIcon(null, -1, null));

        Marker mapMarker = map.addMarker(markerOptions);
        poiMarkers.add(mapMarker);
        poiFieldsById.put(mapMarker.getId(), value);
    }

    // Shows or hides each marker in the sequence; callers check the sequence for null first.
    private void setMarkersVisible(Sequence markers, boolean visible) {
        for (int x = 0; x < markers.count(); x++)
            ((Marker) markers.get(x)).setVisible(visible);
    }

    // Great-circle distance in km on a 6371 km sphere, from the arc cosine of sin·sin plus
    // cos·cos·cos of the longitude difference. Two points on the equator one degree of longitude
    // apart give acos(cos 1°) = 0.01745 rad, about 111.2 km.
    private double haversineKm(double startLat, double startLong, double endLat, double endLong) {
        return 6371 * Math.acos(Math.sin(Math.toRadians(startLat)) * Math.sin(Math.toRadians(endLat)) + Math.cos(Math.toRadians(startLat))
                * Math.cos(Math.toRadians(endLat)) * Math.cos(Math.toRadians(endLong - startLong)));
    }

    // The markers this map places by its own properties inside the bounds, by code: none here.
    protected Dictionary2 markersWithinBounds(LatLngBounds bounds) {
        return new Hashtable();
    }

    // Searches for places around the visible region. The cast binds to the distance before the
    // multiplication, so a 3.7 km diagonal from the south-west to the north-east corner becomes 3
    // and then a radius of 30. PlaceSearchTask gets that radius, the region's centre and the
    // query.
    final void searchNearby(String query) {
        searchQuery = query;
        LatLngBounds bounds = ((MapView) context).getMap().getProjection().getVisibleRegion().latLngBounds;
        LatLng center = bounds.getCenter();
        int radius = (int) haversineKm(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude,
                bounds.northeast.longitude) * 10;
        new PlaceSearchTask(this, radius, center.latitude, center.longitude, query).execute();
    }

    @SuppressWarnings("deprecation")
    protected void showAddressSuggestions(List<Address> addresses) {
        // A null list clears the suggestions adapter and listener instead of building rows.
        if (addresses != null) {
            // Cursor adapters require the _id column; the ids run from 0 in list order.
            String[] columns = new String[]{
                    "_id", "address", "moreInfo"
            };
            MatrixCursor cursor = new MatrixCursor(columns);
            // One row buffer is reused for every address, and each addRow call reads its current
            // values.
            String[] temp = new String[3];
            int id = 0;

            for (Address address : addresses) {
                temp[0] = Integer.toString(id++);
                // The first address line fills the address column; moreInfo joins the rest.
                temp[1] = address.getAddressLine(0);
                String addr = "";

                for (int index = 1; index < address.getMaxAddressLineIndex(); ++index) {
                    if (addr.length() > 0)
                        addr = addr + ", ";

                    addr = addr + address.getAddressLine(index);
                }

                // The sub-admin area and the country follow, each added only when non-empty, with
                // a comma only after earlier text.
                if (!StringUtils.isEmpty(address.getSubAdminArea())) {
                    if (addr.length() > 0)
                        addr = addr + ", ";

                    addr = addr + address.getSubAdminArea();
                }

                if (!StringUtils.isEmpty(address.getCountryName())) {
                    if (addr.length() > 0)
                        addr = addr + ", ";

                    addr = addr + address.getCountryName();
                }

                temp[2] = addr;
                cursor.addRow(temp);
            }
            String[] from = new String[]{
                    "address", "moreInfo"
            };
            int[] to = new int[]{
                    R.id.address, R.id.moreInfo
            };

            // Each row shows its address and moreInfo values in the address and moreInfo views of
            // the search row layout, built with context2.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(context2, R.layout.map_search_view_layout, cursor, from, to);
            if (searchView != null) {
                searchView.setSuggestionsAdapter(adapter);
                // The listener receives the same address list, whose order matches the row ids.
                searchView.setOnSuggestionListener(new SearchSuggestionListener(this, addresses));
            }
        } else if (searchView != null) {
            searchView.setSuggestionsAdapter(null);
            searchView.setOnSuggestionListener(null);
        }
    }

    // Moves the selection to the marker after parent. It first deselects the markers in
    // selectedFields and resets their icons through markerFieldsByOverlay, then walks
    // overlayMarkers in the order its keys come back. The first record equal to parent marks the
    // start; the next marker with a record is selected, gets its selected icon, shows its info
    // window, pulls the camera to it and is returned. If parent is absent or last,
    // super.resolveCurrent decides.
    @Override
    public Dictionary2 resolveCurrent(Dictionary2 parent) {
        // A copy of the keys, so the loop walks a fixed list.
        Sequence markers = new ArrayList(overlayMarkers.keys());
        boolean foundParent = false;

        for (int index = 0; index < selectedFields.count(); ++index) {
            ClusterMarker marker = (ClusterMarker) selectedFields.get(index);
            marker.setSelected(false);
            Marker overlayMarker = (Marker) markerFieldsByOverlay.get(marker.getCode());
            if (overlayMarker != null)
                overlayMarker.setIcon(marker.getMarkerIcon());
        }

        selectedFields.clear();

        for (int index = 0; index < markers.count(); ++index) {
            Marker markerKey = (Marker) markers.get(index);
            ClusterMarker marker = (ClusterMarker) overlayMarkers.get(markerKey);
            // Markers without record values (the one placed by a tap) count as disabled and are
            // skipped both as the parent match and as the next candidate.
            if (marker.getData() != null) {
                if (marker.getData().equals(parent)) {
                    foundParent = true;
                } else if (foundParent) {
                    selectedFields.add(marker);
                    marker.setSelected(true);
                    markerKey.setIcon(marker.getMarkerIcon());
                    markerKey.showInfoWindow();
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(marker.getPosition().latitude,
                            marker.getPosition().longitude));
                    ((MapView) context).getMap().animateCamera(cameraUpdate);
                    return marker.getData();
                }
            }
        }

        return super.resolveCurrent(parent);
    }

    // Teardown order: clear the map, pause, optionally setMyLocationEnabled(false), destroy, then unregister the
    // lifecycle callbacks. Any exception leaves disposed false, so a later onActivityDestroyed
    // runs detach again.
    @Override
    public void detach() {
        // super.detach runs first. The map teardown happens only when the body is a MapView, so a
        // TextLabel body is left as it is.
        super.detach();

        if (getBodyView() instanceof MapView) {
            MapView map = (MapView) getBodyView();

            try {
                GoogleMap googleMap = map.getMap();
                // Clearing removes the markers, polygons and other overlays from the map before
                // the view is paused and destroyed.
                googleMap.clear();
                map.onPause();

                if (keepMapAwake) {
                    googleMap.setMyLocationEnabled(false);
                }

                map.onDestroy();
                LifecycleRegistrar.unregisterListener((Application) getContext().getApplicationContext(), this);
                Logger.debug(log, getClass().getName() + " has been disposed");
                disposed = true;
                System.gc();
            } catch (Exception exception) {
                Logger.error(log, exception.getLocalizedMessage());
                disposed = false;
            }
        }
    }

    @Override
    public String getLabel() {
        // The label comes from a fixed resource key, not from a property.
        return resolveKey("0000001028");
    }

    @Override
    protected Object createBody() {
        View view = null;

        // Without Google Maps the body is a TextLabel. Only when this field owns the page does it
        // post PlayServicesDialogTask (Play Services resolvable and Play Store present) or
        // ShowDetailsListener.
        if (googleMapsAvailable) {
            GoogleMapOptions options = new GoogleMapOptions();
            // Only when there is no fixed centre: defaultLatitude and defaultLongitude are read
            // with Double.MAX_VALUE as the fallback, so a missing property keeps the no-centre
            // marker.
            if (centerLatitude == Double.MAX_VALUE || centerLongitude == Double.MAX_VALUE) {
                Object latitude = resolveField("defaultLatitude", centerLatitude);
                centerLatitude = ValueUtils.toDouble(latitude);
                Object longitude = resolveField("defaultLongitude", centerLongitude);
                centerLongitude = ValueUtils.toDouble(longitude);
                // The camera at zoomLevel is set only when both defaults were found. Otherwise the
                // map opens at its own default, and onInit later centres on the user.
                if (centerLatitude != Double.MAX_VALUE && centerLongitude != Double.MAX_VALUE) {
                    CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(centerLatitude, centerLongitude), (float) zoomLevel);
                    options.camera(camera);
                    options.W(useDefaultPosition);
                }
            }

            // satellite and hybrid pick those types, any other name gives the normal type, and no
            // mapType property leaves the option unset.
            final String mapTypeName = (String) resolveField("mapType", null);
            if (mapTypeName != null) {
                if ("satellite".equals(mapTypeName)) {
                    options.mapType(2/*GoogleMap.MAP_TYPE_SATELLITE*/);
                } else if ("hybrid".equals(mapTypeName)) {
                    options.mapType(4/*GoogleMap.MAP_TYPE_HYBRID*/);
                } else { // fallback/default
                    options.mapType(1/*GoogleMap.MAP_TYPE_NORMAL*/);
                }
            }

            // MapTouchView is the map body; its drawing caches are kept for animation and
            // scrolling.
            view = new MapTouchView(this, getContext(), options);
            view.setClickable(true);
            view.setFocusable(true);
            view.setDuplicateParentStateEnabled(false);
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            ((MapView) view).setAlwaysDrawnWithCacheEnabled(true);
            ((MapView) view).setAnimationCacheEnabled(true);
            ((MapView) view).setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE | ViewGroup.PERSISTENT_SCROLLING_CACHE);
            // The minimum height is sizeY times fieldHeightUnit in dp, with sizeY defaulting to 1
            // and 0 treated as 1; sizeY 3 gives 150 dp.
            int sizeY = ValueUtils.toInt(getRawProperty("sizeY"), 1);
            view.setMinimumHeight(UiHelper.dpToPxInt((sizeY == 0 ? 1 : sizeY) * fieldHeightUnit, getContext()));
            // MapsInitializer prepares the maps factory classes, such as BitmapDescriptorFactory,
            // before any marker is built.
            MapsInitializer.initialize(getContext());

            // The balloon layout exists only with an action.pan property or an overlayInfo field.
            // It is at least half the screen width, 540 px on a screen 1080 px wide.
            if (!StringUtils.isEmpty(getProperty("action.pan")) || overlayInfoField != null) {
                panInfoLayout = new FrameLayout(getContext());
                panInfoLayout.setBackgroundResource(R.drawable.balloon_overlay);
                panInfoLayout.setPadding(0, 0, 0, 0);
                Point deviceSize = DeviceUtils.getScreenSizePx(getContext());
                panInfoLayout.setMinimumWidth((int) ((float) deviceSize.x * 0.5F));
            }
        } else if (getPage().findFormControl().equals(this)) {
            if (playServicesResolvable && isPlayStoreInstalled(getContext())) {
                postLater(new PlayServicesDialogTask(this));
            } else {
                postLater(new ShowDetailsListener(this));
            }
        }

        // Every path that built no MapView ends with the googlemaps-error label.
        if (view == null) {
            view = new TextLabel(getContext().getApplicationContext(), translateMessage("googlemaps-error"));
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onInit() {
        super.onInit();
        if (googleMapsAvailable) {
            // context is cast to the MapView throughout this class.
            MapView map = (MapView) context;
            // The create and resume steps are forwarded by hand, with an empty Bundle, before any
            // map call, since a MapView needs both before it shows.
            onActivityCreated((Activity) getContext(), new Bundle());
            onActivityResumed((Activity) getContext());
            GoogleMap googleMap = map.getMap();
            googleMap.setOnMyLocationChangeListener(cameraListener);
            googleMap.setIndoorEnabled(false);
            // Map taps are handled only with a create action or with permission bit 2, which
            // onBeforeCreate sets from permission.create.
            if (!StringUtils.isEmpty(getCreateAction()) || hasPermission(
                    2)) {
                googleMap.setOnMapClickListener(this);
            }

            googleMap.setInfoWindowAdapter(this);
            googleMap.setOnMarkerDragListener(this);
            // Info-window clicks are wired only when they can lead somewhere: a select action or
            // action fields.
            if (!StringUtils.isEmpty(getSelectAction()) || actionFields.count() > 0) {
                googleMap.setOnInfoWindowClickListener(this);
            }

            // addSearchButton must run before setupPanListener, so that the pan listener, when one
            // is installed, is the camera listener that stays.
            addSearchButton();
            setupPanListener();
            // The map toolbar needs mapToolbar, default true, and the maps app package found
            // enabled by isMapsAppEnabled.
            googleMap.getUiSettings().setMapToolbarEnabled(ValueUtils.toBoolean(resolveField("mapToolbar", true)) && isMapsAppEnabled());

            boolean centered = ValueUtils.toBoolean(resolveField("mapButtonLocationCentered", false));
            boolean bottom = ValueUtils.toBoolean(resolveField("mapButtonLocationBottom", false));
            boolean showLocation = ValueUtils.toBoolean(resolveField("myLocationButton", false));

            googleMap.getUiSettings().setMyLocationButtonEnabled(showLocation);
            View zoomView;
            View mylocView = null;
            // With the my-location button and either position option, the button moves to the
            // right edge, centred vertically with a 15 dp margin. Only the centered option records
            // it as the compass anchor.
            if (showLocation && (centered || bottom)) {
                zoomView = findMyLocationView(map);
                if (centered)
                    mylocView = zoomView;

                if (zoomView != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zoomView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    layoutParams.setMargins(0, 0, UiHelper.dpToPxInt(15, getContext()), 0);
                }
            }

            // When zoom controls are shown and there is no anchor yet: with bottom, the
            // my-location button is placed above the zoom controls and becomes the anchor;
            // otherwise the zoom controls become the anchor.
            if (applyZoomControls(map, googleMap, centered, showLocation) && mylocView == null) {
                zoomView = findZoomControls(map);
                if (showLocation && bottom) {
                    mylocView = findMyLocationView(map);
                    if (mylocView != null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mylocView.getLayoutParams();
                        if (zoomView != null) {
                            layoutParams.addRule(RelativeLayout.ABOVE, zoomView.getId());
                        }
                    }
                } else {
                    mylocView = zoomView;
                }
            }

            applyCompassLayout(map, googleMap, mylocView);

            // Bit 4 is the update permission, set from permission.update in onBeforeCreate.
            if (!hasPermission(4)) {
                googleMap.getUiSettings().ah(true);
                googleMap.getUiSettings().ax(true);
            }

            googleMap.getUiSettings().av(false);
            // Without a fixed centre, the camera jumps to the user's location when the map has
            // one.
            if (centerLatitude == Double.MAX_VALUE || centerLongitude == Double.MAX_VALUE) {
                moveCamera("center");
            }

            // Without a header, the action buttons float over the map instead.
            if (!hasHeader()) {
                addOverlayLayout();
            }
        }

    }

    @Override
    public Object getDisplayName() {
        // Returns no display name; hasHeader reads it to decide whether onInit floats the action
        // buttons over the map.
        return null;
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        subtractPadding = false;
        // gotoMyLocation defaults to true; false pre-sets useDefaultPosition2, so centerOnLocation
        // never moves the camera.
        useDefaultPosition2 = !ValueUtils.toBoolean(resolveField("gotoMyLocation", true));
        actionFields = new ArrayList();
        // The create header item stays hidden; creation goes through map taps and
        // fireCreateAction.
        hiddenHeaderItems.add("create");
        fieldHeightUnit = 50;

        for (int x = 0; x < fields.count(); ++x) {
            FormField field = (FormField) fields.get(x);
            field.updateMode();
            field.updateModeAfterEvent(1);
        }

        overlayMarkers = new Hashtable();
        fieldsByCode = new Hashtable();
        fieldCodes = new ArrayList();
        Sequence dataFields = getColumnFields();

        for (int i = 0; i < dataFields.count(); ++i) {
            FormField field = (FormField) dataFields.get(i);
            // codeField defaults to the field id. The flags are tested in a fixed order and the
            // first true one decides the role, so a field flagged both latitude and color only
            // supplies latitude. A field with no flag becomes a title and snippet data code.
            String codeField = field.getStringPropertyOr("codeField", field.getId());
            if (ValueUtils.toBoolean(field.getRawProperty("latitude"))) {
                latitudeCodeField = codeField;
            } else if (ValueUtils.toBoolean(field.getRawProperty("longitude"))) {
                longitudeCodeField = codeField;
            } else if (ValueUtils.toBoolean(field.getRawProperty("color"))) {
                colorCodeField = codeField;
            } else if (ValueUtils.toBoolean(field.getRawProperty("uiResource"))) {
                iconCodeField = codeField;
            } else if (ValueUtils.toBoolean(field.getRawProperty("crosshair"))) {
                crosshairField = field;
            } else if (ValueUtils.toBoolean(field.getRawProperty("isAction"))) {
                actionFields.add(field);
            } else if (ValueUtils.toBoolean(field.getRawProperty("overlayInfo"))) {
                overlayInfoField = field;
            } else if (ValueUtils.toBoolean(field.getRawProperty("markerInfo"))) {
                markerInfoField = field;
            } else if (ValueUtils.toBoolean(field.getRawProperty("markerListInfo"))) {
                markerListInfoField = field;
            } else if (ValueUtils.toBoolean(field.getRawProperty("poiMarkerInfo"))) {
                poiMarkerInfoField = field;
            } else if (ValueUtils.toBoolean(field.getRawProperty("poiMarkerListInfo"))) {
                poiMarkerListInfoField = field;
            } else {
                fieldCodes.add(codeField);
                fieldsByCode.put(codeField, field);
            }
        }

        if (overlayInfoField != null)
            overlayInfoField.setInherited(false);

        // Double.MAX_VALUE marks that there is no fixed centre until createBody reads the default
        // properties.
        centerLatitude = Double.MAX_VALUE;
        centerLongitude = Double.MAX_VALUE;
        Object zoom = getRawProperty("zoom");
        zoomLevel = ValueUtils.toInt(zoom, 12);

        // Permission bits: create 2, update 4, delete 8, each on unless its property is false. All
        // defaults give 14; permission.create false gives 12. batchAdd is then stored as false.
        if (isEditable()) {
            int permission = 0;
            if (ValueUtils.toBoolean(getRawProperty("permission.create"), true))
                permission = 2;
            if (ValueUtils.toBoolean(getRawProperty("permission.update"), true)) {
                permission |= 4;
            }

            if (ValueUtils.toBoolean(getRawProperty("permission.delete"), true)) {
                permission |= 8;
            }

            setPermissions(permission);
            putValue("batchAdd", "false");
        }

        // Each area's points are either one ring of coordinate dictionaries or a list of such
        // rings, and every ring becomes its own polygon with the area's colours and properties.
        // fillColor falls back to color, and an empty points list adds nothing.
        Sequence overlayAreasDef = (Sequence) resolveField("overlayAreas", null);
        if (overlayAreasDef != null) {
            overlayPolygons = new ArrayList();
            polygonFields = new Hashtable();

            for (int i = 0; i < overlayAreasDef.count(); ++i) {
                Dictionary2 areaDef = (Dictionary2) overlayAreasDef.get(i);
                String strokeColorDef = (String) areaDef.get("strokeColor");
                String strkeWidthDef = (String) areaDef.get("strokeWidth");
                String fillColorDef = (String) areaDef.get("fillColor");
                if (StringUtils.isEmpty(fillColorDef))
                    fillColorDef = (String) areaDef.get("color");
                Sequence locationsDef = (Sequence) areaDef.get("points");
                if (locationsDef.count() > 0) {
                    if (locationsDef.get(0) instanceof Dictionary2) {
                        addOverlayPolygon(fillColorDef, strokeColorDef, strkeWidthDef, locationsDef, areaDef);
                    } else if (locationsDef.get(0) instanceof Sequence) {
                        for (int j = 0; j < locationsDef.count(); ++j) {
                            Sequence points = (Sequence) locationsDef.get(j);
                            addOverlayPolygon(fillColorDef, strokeColorDef, strkeWidthDef, points, areaDef);
                        }
                    }
                }
            }
        }

        // The field registers itself with the Application for activity callbacks; detach
        // unregisters it.
        LifecycleRegistrar.registerListener((Application) ((AbstractFlowView) getPage().getContext().getLayout())
                .getActivity().getApplicationContext(), this);
    }

    @Override
    public int getLevel() {
        return -1;
    }

    @Override
    public boolean isSelectionEnabled() {
        // Selection is always on for the map.
        return true;
    }

    @Override
    public void onShow() {
    }

    // Creates the expanded info panel over the window decor, with the form control's fields
    // container and this field's container as origin, and asks the map for a snapshot that
    // onSnapshotReady receives.
    public void createInfoPanel() {
        infoPanel = new ExpandedView(getContext());
        infoPanel.setFieldsContainer(((FieldControl) getPage().findFormControl()).getFieldsContainer());
        infoPanel.attachToDecor();
        infoPanel.setOriginView(getContainer());
        infoPanel.setOnExpandedViewListener(this);
        ((MapView) context).getMap().snapshot(this);
    }

    // Needs selectedMarker and infoPanel to be set. It stores the tapped position as the
    // latitudeValue and longitudeValue page variables, hides the panel, then fires the create
    // action.
    @SuppressWarnings("unchecked")
    protected void saveSelectedPosition() {
        page.setVariable("latitudeValue", Double.valueOf(selectedMarker.getPosition().latitude), -1);
        page.setVariable("longitudeValue", Double.valueOf(selectedMarker.getPosition().longitude), -1);
        infoPanel.hide();
        fireCreateAction();
    }

    // A selectedItems string that starts with ( is evaluated against the request data. When it
    // yields a non-empty sequence, the camera animates to the first record's coordinates. Other
    // strings and non-string values are ignored.
    @Override
    public void onFieldsReady() {
        super.onFieldsReady();
        Object rawValue = getRawProperty("selectedItems");
        if (rawValue != null && rawValue instanceof String) {
            final String expr = (String) rawValue;

            if (expr.startsWith("(")) { // expression
                FormulaEvaluator evaluator = new FormulaEvaluator(getPage().getContext().getRequestData());
                rawValue = evaluator.evaluate(expr);
                if (rawValue instanceof Sequence && ((Sequence) rawValue).count() > 0) {
                    Dictionary2 record = (Dictionary2) ((Sequence) rawValue).get(0);
                    double latitude = ValueUtils.toDouble(record.get(latitudeCodeField != null ? latitudeCodeField : "latitude"), Double.MAX_VALUE);
                    double longitude = ValueUtils.toDouble(record.get(longitudeCodeField != null ? longitudeCodeField : "longitude"), Double.MAX_VALUE);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(latitude,
                            longitude));
                    ((MapView) context).getMap().animateCamera(cameraUpdate);
                }
            }
        }
    }

    // A header needs a visible field and a display name that is not blank after trimming.
    @Override
    public boolean hasHeader() {
        return !isHidden() && !StringUtils.isEmpty((String) getDisplayName())
                && !StringUtils.isEmpty(((String) getDisplayName()).trim());
    }

    // Adds a search view at index 0 with weight 1 when allowSearch is true and a geocoder is
    // present, then a list button when listMarkers is true, creating the layout if super returned
    // none. The result is null when neither applies and super returned null.
    @Override
    protected View createActionButtons() {
        LinearLayout listLayout = (LinearLayout) super.createActionButtons();
        Object allowSearch = resolveField("allowSearch", false);
        if (ValueUtils.toBoolean(allowSearch) && Geocoder.isPresent()) {
            if (listLayout == null) {
                listLayout = new LinearLayout(getContext());
            }

            initSearchTimer();
            searchView = new SearchView(getContext());
            // Query text changes go to SearchQueryListener2.
            searchView.setOnQueryTextListener(new SearchQueryListener2(this));
            listLayout.addView(searchView, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        Object argList = resolveField("listMarkers", false);
        if (ValueUtils.toBoolean(argList)) {
            if (listLayout == null) {
                listLayout = new LinearLayout(getContext());
            }

            int iconSize = getLabelImageSize();
            listButton = new ImageView(getContext());
            listButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            listButton.setImageResource(R.drawable.ic_list);
            listButton.setOnClickListener(new ActionClickListener(this));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.rightMargin = UiHelper.dpToPxInt(4, getContext());
            listLayout.addView(listButton, layoutParams);
        }

        return listLayout;
    }

    // Floats the action layout at the top right of the map, with 10 dp side and top margins, over
    // a translucent white stroked background. Nothing is added when createActionButtons returns
    // null.
    protected void addOverlayLayout() {
        LinearLayout overlayLayout = (LinearLayout) createActionButtons();
        if (overlayLayout != null) {
            int padding = UiHelper.dpToPxInt(10, getContext());
            overlayLayout.setPadding(0, 0, 0, 0);
            overlayLayout.setBackgroundDrawable(UiHelper.createStrokedDrawable(2, Color.parseColor("#BBFFFFFF"), Color.parseColor(
                    "#BBFFFFFF"), getContext()));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
            layoutParams.setMargins(padding, padding, padding, 0);
            ((MapView) context).addView(overlayLayout, layoutParams);
        }
    }

    protected com.google.maps.android.clustering.view.ClusterRenderer<PlaceClusterItem> createClusterRenderer() {
        return new MarkerClusterRenderer(this, getContext(), ((MapView) context).getMap(), clusterManager);
    }

    // Queues the rebuild through postLater instead of running it inline.
    protected void refreshMarkers() {
        postLater(new GuardedRunnable(this));
    }

    // Rebuilds everything the map shows. The marker lists and id tables are replaced before any
    // task is queued, and the map changes are queued through postLater in order: clear, markers,
    // polygons, camera fit. With no value, a single marker can come from the markerLatitude and
    // markerLongitude properties.
    protected void buildFieldMarkers() {
        boolean useClusters = ValueUtils.toBoolean(getRawProperty("useClusters"));
        MapView map = (MapView) context;
        Sequence data = (Sequence) getValue();
        markers = new ArrayList();
        markerFieldsById = new Hashtable();
        poiFieldsById = new Hashtable();
        clusterList = new ArrayList();
        // Custom icons are decoded at 48 dp, and cache holds each decoded image by code, so
        // records that share an icon decode it once.
        int iconPx = UiHelper.dpToPxInt(48, getContext());
        Hashtable cache = new Hashtable();
        postLater(new ClearMapTask(this, map));
        if (data == null) {
            if (getRawProperty("markerLatitude") != null && getRawProperty("markerLongitude") != null) {
                double lat = ValueUtils.toDouble(getRawProperty("markerLatitude"));
                double lng = ValueUtils.toDouble(getRawProperty("markerLongitude"));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(lat, lng));
                markerOptions.icon((BitmapDescriptor) null);
                postLater(new AddMarkerOptionsTask(this, map, markerOptions));
            }

        } else {
            int dataCount = data.count();
            Sequence fields = getColumnFields();
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();

            // update markers
            for (int index = 0; index < data.count(); ++index) {
                Dictionary2 record = (Dictionary2) data.get(index);
                // A record without a coordinate gets Double.MAX_VALUE for it.
                double latitudeValue = ValueUtils.toDouble(record.get(latitudeCodeField != null ? latitudeCodeField : "latitude"), Double.MAX_VALUE);
                double longitudeValue = ValueUtils.toDouble(record.get(longitudeCodeField != null ? longitudeCodeField : "longitude"), Double.MAX_VALUE);
                int i = 0;
                String title = "";
                StringBuffer snippet = new StringBuffer("");

                // the first non-empty field value is the title, the second one the snippet
                for (int fieldIndex = 0; fieldIndex < fields.count(); ++fieldIndex) {
                    FormField field = (FormField) fields.get(fieldIndex);
                    String codeField = field.getStringPropertyOr("codeField", field.getId());
                    // Only plain data codes count, and each value is set on its field first so the
                    // field's text is used. With field texts empty, Cafe, Main St and Open, the
                    // title is Cafe, the snippet is Main St, and the loop stops there.
                    if (fieldCodes.contains(codeField)) {
                        field.setValue(record.get(codeField));
                        String fieldText = field.getStringValue();
                        if (!StringUtils.isEmpty(fieldText)) {
                            ++i;
                            if (i == 1) {
                                title = fieldText;
                            } else {
                                if (snippet.length() > 0) {
                                    snippet.append(" - ");
                                }

                                snippet.append(fieldText);
                            }
                            if (i == 2) {
                                break;
                            }
                        }
                    }
                }

                LatLng location = new LatLng(latitudeValue, longitudeValue);
                location = toDisplayLatLng(location);
                // Every marker position widens the bounds used for the camera fit.
                bounds.include(location);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(location);
                markerOptions.title(title);
                markerOptions.snippet(snippet.toString());
                markerOptions.icon(getMarkerIcon(record, iconPx, cache));
                // AddMarkerTask receives useClusters and the record count along with the options
                // and the record.
                postLater(new AddMarkerTask(this, useClusters, dataCount, location, markerOptions, record, map));
            }

            // update overlays
            if (overlayPolygons != null)
                postLater(new AddPolygonsTask(this, map));

            // update crosshair icon
            if (crosshairField != null && crosshairView == null) {
                // The crosshair is built once: only while crosshairView is null and the field has
                // an image, sized by crosshairSize in dp, default 24.
                byte[] image = getBytes(crosshairField.getProperty("uiResourceCode"));
                if (image != null) {
                    final int imageSize = UiHelper.dpToPxInt(ValueUtils.toInt(resolveField("crosshairSize",
                            24)), getContext());
                    final Bitmap bitmap = UiHelper.decodeScaled(image, imageSize, imageSize);
                    crosshairView = new ImageView(getContext());
                    crosshairView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    crosshairView.setImageBitmap(bitmap);
                    // The crosshair is added through runLater, not through postLater like the
                    // other map changes.
                    runLater(new AddOverlayViewTask(this, imageSize, map));
                }
            }

            // The camera is fitted to all markers only when filter values exist and the list is
            // not empty.
            if (hasFilterValues() && data.count() > 0) {
                LatLngBounds latLngBounds = bounds.build();
                postLater(new MoveCameraTask(this, map, dataCount, latLngBounds));
            }
        }
        // the markers the map places by its own properties, once the view's visible region is known
        map.post(new AddMarkersInViewTask(this, map));
    }

    // Hides the overlay polygons whose bounding box lies fully outside the visible region and
    // shows the rest, by comparing box edges. With the view spanning latitude 10 to 11 and a
    // polygon spanning 12 to 13, 11 < 12, so that polygon is hidden. Entries without a mapPolygon
    // are skipped, and overlaysNeedRefresh is cleared first.
    protected void updateOverlayVisibility() {
        overlaysNeedRefresh = false;
        if (overlayPolygons != null) {
            MapView map = (MapView) context;
            LatLng visibleNE = map.getMap().getProjection().getVisibleRegion().latLngBounds.northeast;
            LatLng visibleSW = map.getMap().getProjection().getVisibleRegion().latLngBounds.southwest;

            for (int i = 0; i < overlayPolygons.count(); ++i) {
                Dictionary2 polygonField = (Dictionary2) polygonFields.get(overlayPolygons.get(i));
                com.google.android.gms.maps.model.Polygon polygon = (com.google.android.gms.maps.model.Polygon) polygonField.get("mapPolygon");
                if (polygon != null) {
                    double southwestLatitude = ValueUtils.toDouble(polygonField.get("minimumLatitude"));
                    double southwestLongitude = ValueUtils.toDouble(polygonField.get("minimumLongitude"));
                    double northeastLatitude = ValueUtils.toDouble(polygonField.get("maximumLatitude"));
                    double northeastLongitude = ValueUtils.toDouble(polygonField.get("maximumLongitude"));

                    if (visibleNE.latitude < southwestLatitude || visibleSW.latitude > northeastLatitude
                            || visibleNE.longitude < southwestLongitude || visibleSW.longitude > northeastLongitude) {
                        polygon.setVisible(false);
                    } else {
                        polygon.setVisible(true);
                    }
                }
            }
        }
    }

    // Returns a position dictionary, never null. Sources in order: the page's latitude and
    // longitude values; the gps connector, stopped again unless the gps setting is on; the
    // defaultLatitude and defaultLongitude properties; the map's own location with altitude and
    // accuracy; otherwise an empty table.
    protected Dictionary2 getCurrentPosition() {
        Object latitude = null;
        Object longitude = null;
        if (page != null) {
            latitude = page.getRawValue("latitude");
            longitude = page.getRawValue("longitude");
        }

        Dictionary2 position;
        if (latitude != null && longitude != null) {
            position = new Hashtable();
            position.put("latitude", latitude);
            position.put("longitude", longitude);
        } else {
            Dictionary2 params = new Hashtable();
            params.put("context", getContext());
            Logger.debug(log, "MOREGPSConnector: " + getClass().getName() + " is requesting position");
            position = (Dictionary2) ConnectorRegistry.execute("gps", "getPosition", params);
            if (!SettingsReader.getBoolean("gps", false)) {
                Logger.debug(log, "MOREGPSConnector: " + getClass().getName() + " is requesting connector to stop");
                ConnectorRegistry.execute("gps", "stop", null);
            }

            if (position == null) {
                position = new Hashtable();
                Object defaultLatitude = resolveField("defaultLatitude", null);
                Object defaultLongitude = resolveField("defaultLongitude", null);
                if (defaultLatitude != null && defaultLongitude != null) {
                    position.put("latitude", defaultLatitude);
                    position.put("longitude", defaultLongitude);
                } else if (context != null && ((MapView) context).getMap().isMyLocationEnabled()) {
                    Location location = ((MapView) context).getMap().getMyLocation();
                    if (location != null) {
                        position.put("latitude", location.getLatitude());
                        position.put("longitude", location.getLongitude());
                        position.put("altitude", location.getAltitude());
                        position.put("accuracy", location.getAccuracy());
                    }
                }
            }
        }

        return position;
    }

    // Shows the visible markers in a dialog, or the noMarkersVisibleMessage alert when none are in
    // view.
    protected void showMarkerList() {
        Sequence visibleMarkers = getVisibleMarkers();
        if (visibleMarkers.count() > 0) {
            View listLayout = createMarkerList(visibleMarkers);
            listDialog = MessageDialog.show(getContext(), listLayout, new Hashtable(), "ContainerMapMarkers").getDialog();
        } else {
            getPage().getContext().getChannel().alertMessage(getStringPropertyOr("noMarkersVisibleMessage",
                    translateMessage("noMarkersVisibleMessage")), "");
        }
    }

    // Collects the markers of the current set, POI or field, whose positions fall inside the
    // visible bounds, sorted by MarkerDistanceComparator once a user location is known.
    protected Sequence getVisibleMarkers() {
        Sequence result = new ArrayList();
        MapView mapView = (MapView) context;
        LatLngBounds bounds = new LatLngBounds(mapView.getMap()
                .getProjection().getVisibleRegion().latLngBounds.southwest, mapView.getMap()
                .getProjection().getVisibleRegion().latLngBounds.northeast);
        Sequence fieldMarkers = markers;
        if (poiMode) {
            fieldMarkers = poiMarkers;
        }

        for (int i = 0; i < fieldMarkers.count(); ++i) {
            Marker marker = (Marker) fieldMarkers.get(i);
            if (bounds.contains(marker.getPosition())) {
                result.add(marker);
            }
        }

        if (userLocation != null) {
            Collections.sort((ArrayList) result, new MarkerDistanceComparator(this));
        }

        return result;
    }

    // Arrow image for the marker list rows; createMarkerList asks for it on every row.
    protected int getListArrowResource() {
        return R.drawable.arrow_gray_right;
    }

    @Override
    public ExpandedView getExpandedView() {
        return infoPanel;
    }

    public Marker getActiveMarker() {
        return activeMarker;
    }

    // Builds one weighted cell per action field for activeMarker's record and shows them over the
    // map. Each body view is removed from its old parent first, since a view can have only one
    // parent. With an icon, the first of several cells puts it after the text and aligns right,
    // the last of several puts it first and aligns left, and any other or a single cell stacks it
    // above, centred. Every icon cell then gets the same final padding, a third of 10 dp
    // vertically.
    protected void showActionButtons() {
        Dictionary2 data = (Dictionary2) markerFieldsById.get(activeMarker.getId());
        int paddingPx = UiHelper.dpToPxInt(10, getContext());
        int sizePx = UiHelper.dpToPxInt(32, getContext());
        LinearLayout buttonBar = new LinearLayout(getContext());

        for (int index = 0; index < actionFields.count(); ++index) {
            FieldControl fieldControl = (FieldControl) actionFields.get(index);
            LinearLayout fieldLayout = new LinearLayout(getContext());
            fieldLayout.setPadding(paddingPx, 0, paddingPx, 0);
            fieldLayout.setOnClickListener(new ItemClickListener2(this, data, fieldControl));
            View innerLayout = (View) fieldControl.getBodyView();
            if (innerLayout.getParent() != null) {
                ((ViewGroup) innerLayout.getParent()).removeView(innerLayout);
            }

            innerLayout.setBackgroundDrawable(UiHelper.createStrokedDrawable(4, Color.parseColor("#44000000"), 0, getContext()));
            fieldLayout.addView(innerLayout);
            if (!StringUtils.isEmpty(fieldControl.getProperty("uiResourceCode"))) {
                LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(sizePx, sizePx);
                if (index == 0 && actionFields.count() > 1) {
                    fieldLayout.addView((View) fieldControl.computeValue(), imageLP);
                    fieldLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    innerLayout.setPadding(innerLayout.getPaddingLeft(), innerLayout.getPaddingTop(), paddingPx, innerLayout
                            .getPaddingBottom());
                } else if (actionFields.count() > 1 && index == actionFields.count() - 1) {
                    fieldLayout.addView((View) fieldControl.computeValue(), 0, imageLP);
                    fieldLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    innerLayout.setPadding(paddingPx, innerLayout.getPaddingTop(), innerLayout.getPaddingRight(), innerLayout
                            .getPaddingBottom());
                } else {
                    fieldLayout.addView((View) fieldControl.computeValue(), 0, imageLP);
                    fieldLayout.setGravity(Gravity.CENTER);
                    fieldLayout.setOrientation(LinearLayout.VERTICAL);
                    innerLayout.setPadding(innerLayout.getPaddingLeft(), paddingPx, innerLayout.getPaddingRight(), innerLayout
                            .getPaddingBottom());
                }

                innerLayout.setPadding(paddingPx, paddingPx / 3, paddingPx, paddingPx / 3);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            buttonBar.addView(fieldLayout, layoutParams);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.bottomMargin = UiHelper.dpToPxInt(70, getContext());
        // A full-size frame with MapTouchListener holds the bar, centred with a 70 dp bottom
        // margin. It is recorded in footerViews so clearActionButtons can remove it.
        FrameLayout touchGuard = new FrameLayout(getContext());
        touchGuard.setOnTouchListener(new MapTouchListener(this));
        touchGuard.addView(buttonBar, layoutParams);
        ((MapView) context).addView(touchGuard, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        footerViews.add(touchGuard);
    }

    // Hides the active info window, forgets the marker and removes every view showActionButtons
    // added; each of those views must still have a parent.
    protected void clearActionButtons() {
        if (activeMarker != null) {
            activeMarker.hideInfoWindow();
        }

        activeMarker = null;

        for (int x = 0; x < footerViews.count(); ++x) {
            ((ViewGroup) ((View) footerViews.get(x)).getParent()).removeView((View) footerViews.get(x));
        }

        footerViews = new ArrayList();

    }

    // Builds the footer hidden: a column with the main and sub text taking the free width, then
    // accept and cancel buttons. The ids let showFooter find the parts. It is not added to any
    // parent here.
    protected void createFooterView() {
        int paddingSize = UiHelper.dpToPxInt(15, getContext());
        footerLayout = new LinearLayout(getContext());
        footerLayout.setPadding(paddingSize, 0, paddingSize, 0);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);
        footerTextLayout = new LinearLayout(getContext());
        footerTextLayout.setId(R.id.textLayoutMap);
        footerTextLayout.setOrientation(LinearLayout.VERTICAL);
        TextView mainTextView = new TextView(getContext());
        mainTextView.setId(R.id.mainTextFooterMap);
        mainTextView.setTextSize(TextSizes.getSmallMediumFontSize());
        mainTextView.setMaxLines(2);
        mainTextView.setEllipsize(TextUtils.TruncateAt.END);
        TextView subTextView = new TextView(getContext());
        subTextView.setId(R.id.subTextFooterMap);
        subTextView.setTextSize(TextSizes.getSmallFontSize());
        subTextView.setMaxLines(2);
        subTextView.setEllipsize(TextUtils.TruncateAt.END);
        footerTextLayout.addView(mainTextView);
        footerTextLayout.addView(subTextView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        footerLayout.addView(footerTextLayout, layoutParams);
        ImageButton positiveButton = new ImageButton(getContext());
        positiveButton.setId(R.id.okButtonFooterMap);
        positiveButton.setImageResource(R.drawable.btn_accept);
        positiveButton.setBackgroundColor(Color.TRANSPARENT);
        ImageButton negativeButton = new ImageButton(getContext());
        negativeButton.setId(R.id.cancelButtonFooterMap);
        negativeButton.setImageResource(R.drawable.btn_cancel);
        negativeButton.setBackgroundColor(Color.TRANSPARENT);
        footerLayout.addView(positiveButton);
        footerLayout.addView(negativeButton);
        footerLayout.setVisibility(View.GONE);
        positiveButton.setOnClickListener(new FooterOkClickListener(this));
        negativeButton.setOnClickListener(new ClearMarkerListener(this));
    }

    // Pan handling is on with action.pan, broadcast.pan or an overlayInfo field. The camera
    // listener is installed then, or when action fields exist, with a 300 ms timer, and it
    // replaces the one addSearchButton set.
    protected void setupPanListener() {
        MapView map = (MapView) context;
        boolean pan = !StringUtils.isEmpty(getProperty("action.pan")) || ValueUtils.toBoolean(getRawProperty("broadcast.pan"))
                || overlayInfoField != null;
        if (pan || actionFields.count() > 0) {
            panTimer = new SearchDelayTimer(this, 300L, 300L);
            map.getMap().setOnCameraChangeListener(new CameraChangeListener2(this, map, pan));
        }
    }

    // Resolves a finished pan at panTarget. findPolygonFields returns the containing polygon's own
    // entry in polygonFields, or a new empty table, so panData is never null, and values written
    // into a polygon's entry stay on it for later pans.
    protected void handlePanEnd() {
        panPending = false;
        final LatLng mapCenter = panTarget;
        Location userLocation = userLocationFix;
        Dictionary2 panData = findPolygonFields(mapCenter.latitude, mapCenter.longitude);
        if (panData != null) {
            if (userLocation != null) {
                panData.put("userLatitude", userLocation.getLatitude());
                panData.put("userLongitude", userLocation.getLongitude());
                panData.put("userAltitude", userLocation.getAltitude());
                panData.put("accuracy", userLocation.getAccuracy());
            }

            panData.put("latitude", mapCenter.latitude);
            panData.put("longitude", mapCenter.longitude);
            // pan.waitForGeocode false, the default, runs the address lookup on a thread named
            // ContainerMap; true runs it here before the action fires. pan.geocodeUserAddress
            // defaults to true.
            boolean waitForGeocode = ValueUtils.toBoolean(resolveField("pan.waitForGeocode", null));
            boolean geocodeUserAddress = ValueUtils.toBoolean(resolveField("pan.geocodeUserAddress", null), true);
            final AddressResolveRunnable resolveRunnable = new AddressResolveRunnable(this, panData, mapCenter, geocodeUserAddress,
                    userLocation);
            if (!waitForGeocode) {
                (new Thread(resolveRunnable, "ContainerMap")).start();
            } else {
                resolveRunnable.run();
            }

            if (getPage() != null) {
                // With action.pan, the pan data is selected and the action fired, then the zoom is
                // restored unless pan.restoreZoom is false. Otherwise an overlayInfo field gets
                // the data shown on a later post.
                if (!StringUtils.isEmpty(getProperty("action.pan"))) {
                    selectItem(panData);
                    fireNamedAction(getProperty("action.pan"));
                    Object restoreZoom = resolveField("pan.restoreZoom", null);
                    if (ValueUtils.toBoolean(restoreZoom, true)) {
                        restoreZoom();
                    }
                } else if (overlayInfoField != null) {
                    postLater(new ShowContainerRunnable(this, panData));
                }
            }

        }
    }

    // Puts the last nearby query back into the box without submitting it and drops focus; needs
    // the search view.
    protected void clearSearchQuery() {
        searchView.setQuery(searchQuery, false);
        searchView.clearFocus();
        searchInProgress = false;
    }

    protected void restoreZoom() {
        runLater(new CenterCameraRunnable(this));
    }

    public SearchView getSearchView() {
        return searchView;
    }

    // Any exception, including a package that is not installed, leaves the result false.
    protected boolean isMapsAppEnabled() {
        boolean enabled = false;

        try {
            enabled = getContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0).enabled;
        } catch (Exception exception) {
            // an uninstalled maps app counts as disabled
        }

        return enabled;
    }

    // the built-in map controls are found through the ids the map view gives them
    protected View findMyLocationView(MapView mapView) {
        View innerView = mapView.findViewById(Integer.parseInt("1"));
        View view = null;
        if (innerView != null) {
            View controlsView = (View) innerView.getParent();
            if (controlsView != null) {
                view = controlsView.findViewById(Integer.parseInt("2"));
            }
        }
        return view;
    }

    // A blank view replaces the whole info window while action fields exist, and the tapped marker
    // becomes activeMarker; returning null lets the map call getInfoContents instead.
    @Override
    public View getInfoWindow(Marker marker) {
        View rootView = null;
        if (actionFields.count() > 0) {
            activeMarker = marker;
            rootView = new View(getContext());
        }

        return rootView;
    }

    // Picks a marker icon. With an icon field, a dictionary value is decoded once per code at the
    // given size into icons; a string is loaded as an attachment, stored back into the record and
    // resolved again. Without an icon field, a non-empty colour value gives the default marker
    // tinted by the first HSV component. Anything else returns null.
    protected BitmapDescriptor getMarkerIcon(Dictionary2 record, int dimension, Dictionary2 icons) {
        if (record == null) {
            return null;
        }

        if (!StringUtils.isEmpty(iconCodeField)) {
            Object imageCode = record.get(iconCodeField);
            if (imageCode instanceof Dictionary2) {
                String imageCodeField = (String) ((Dictionary2) imageCode).get("code");
                BitmapDrawable bitmap;
                if (!icons.contains(imageCodeField)) {
                    byte[] imageData = (byte[]) ((Dictionary2) imageCode).get("data");
                    bitmap = UiHelper.decodeDrawable(getContext(), imageData, dimension, 0);
                    icons.put(imageCodeField, bitmap);
                } else {
                    bitmap = (BitmapDrawable) icons.get(imageCodeField);
                }

                return BitmapDescriptorFactory.fromBitmap(bitmap.getBitmap());
            }

            if (imageCode instanceof String) {
                record.put(iconCodeField, getPage().loadAttachment(this, (String) imageCode, true));
                return getMarkerIcon(record, dimension, icons);
            }
        } else if (!StringUtils.isEmpty(colorCodeField)) {
            String colorString = StringUtils.asString(record.get(colorCodeField));
            if (!StringUtils.isEmpty(colorString)) {
                return BitmapDescriptorFactory.defaultMarker(ColorUtils.toHsvFromString(colorString)[0]);
            }
        }

        return null;
    }

    @Override
    public void onFragmentAttached(Activity activity, Fragment fragment) {
    }

    // A configuration change hides the search-in-area button.
    @Override
    protected void onConfigChanged(Configuration config) {
        super.onConfigChanged(config);
        if (searchInAreaButton != null) {
            searchInAreaButton.setVisibility(View.GONE);
        }

    }

    // The snippet becomes the geocoded address, or empty when the lookup fails.
    protected void fillFieldFromLatLng(LatLng position, ClusterMarker clusterMarker) {
        clusterMarker.setSnippet("");
        clusterMarker.setSnippet(getAddressFromLatLng(position));
    }

    // Adds one ring. Fill and stroke colours are set only when given; the stroke width is parsed
    // from text. The bounds start at Double.MAX_VALUE and its negative, so the first point sets
    // both ends; points at latitude 1, longitude 2 and latitude 3, longitude 0 give latitude 1 to
    // 3 and longitude 0 to 2. The area's properties, without points and with those bounds, are
    // filed under the options object.
    protected void addOverlayPolygon(String fillColorValue, String strokeColorValue, String strokeWidthValue,
                                     Sequence locations, Dictionary2 fieldValues) {
        PolygonOptions options = new PolygonOptions();
        if (!StringUtils.isEmpty(fillColorValue)) {
            options.fillColor(ColorUtils.parseColor(fillColorValue));
        }

        if (!StringUtils.isEmpty(strokeColorValue)) {
            options.strokeColor(ColorUtils.parseColor(strokeColorValue));
        }

        options.strokeWidth(ValueUtils.toFloat(strokeWidthValue));
        double lowestLatitude = Double.MAX_VALUE;
        double highestLatitude = -1.7976931348623157E308D;
        double lowestLongitude = Double.MAX_VALUE;
        double highestLongitude = -1.7976931348623157E308D;

        for (int i = 0; i < locations.count(); ++i) {
            Dictionary2 locationValues = (Dictionary2) locations.get(i);
            double latitude = ValueUtils.toDouble(locationValues.get("latitude"));
            double longitude = ValueUtils.toDouble(locationValues.get("longitude"));
            lowestLatitude = (double) Math.min(lowestLatitude, latitude);
            highestLatitude = (double) Math.max(highestLatitude, latitude);
            lowestLongitude = (double) Math.min(lowestLongitude, longitude);
            highestLongitude = (double) Math.max(highestLongitude, longitude);
            options.add(new LatLng(latitude, longitude));
        }

        overlayPolygons.add(options);
        Dictionary2 overlayFieldValues = new Hashtable(fieldValues);
        overlayFieldValues.remove("points");
        overlayFieldValues.put("minimumLatitude", lowestLatitude);
        overlayFieldValues.put("maximumLatitude", highestLatitude);
        overlayFieldValues.put("minimumLongitude", lowestLongitude);
        overlayFieldValues.put("maximumLongitude", highestLongitude);
        polygonFields.put(options, overlayFieldValues);
    }

    // The key and menu callbacks all leave events unhandled.
    @Override
    public boolean onKeyEvent(Activity activity, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPrepareMenu(Activity activity, Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        return false;
    }

    // Shows zoom controls when zoomButton is true, with 15 dp right and bottom margins. With
    // centered they move to the right edge, centred vertically, below the my-location button when
    // that button is shown. Returns whether they are shown.
    protected boolean applyZoomControls(MapView mapView, GoogleMap map, boolean centered, boolean centeredOnMyLocation) {
        boolean showZoomControls = ValueUtils.toBoolean(resolveField("zoomButton", false));
        map.getUiSettings().setZoomControlsEnabled(showZoomControls);
        if (showZoomControls) {
            View zoomControls = findZoomControls(mapView);
            if (zoomControls != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
                layoutParams.setMargins(0, 0, UiHelper.dpToPxInt(15, getContext()), UiHelper.dpToPxInt(15, getContext()));
                if (centered) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    View myLocationView = findMyLocationView(mapView);
                    if (myLocationView != null && centeredOnMyLocation) {
                        layoutParams.addRule(RelativeLayout.BELOW, myLocationView.getId());
                    }
                }
            }
        }

        return showZoomControls;
    }

    // Looks up the store package with context2's package manager; NameNotFoundException means it
    // is not installed.
    protected boolean isPlayStoreInstalled(Context context) {
        PackageManager manager = context2.getPackageManager();

        boolean playStoreInstalled;
        try {
            manager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            playStoreInstalled = true;
        } catch (PackageManager.NameNotFoundException ex) {
            playStoreInstalled = false;
        }

        return playStoreInstalled;
    }

    // Finds the zoom controls through the same view lookup findMyLocationView uses.
    protected View findZoomControls(MapView mapView) {
        View innerView = mapView.findViewById(Integer.parseInt("1"));
        View view = null;
        if (innerView != null) {
            View controlsView = (View) innerView.getParent();
            if (controlsView != null) {
                view = controlsView.findViewById(Integer.parseInt("1"));
            }
        }
        return view;
    }

    // Builds the window contents. With an info field and a record for the marker, the field is
    // duplicated with the record as fieldsValue in the request data and shown at least 60% of the
    // screen width. Otherwise a marker with no title and no snippet selects its record and returns
    // null; one with text gets a centred bold title over the snippet, plus an info icon when a
    // select action exists.
    @Override
    public View getInfoContents(Marker marker) {
        infoWindowShown = true;
        // An open info window hides the search-in-area button.
        if (searchInAreaButton != null) {
            searchInAreaButton.setVisibility(View.GONE);
        }

        FormField infoField = markerInfoField;
        Dictionary2 fieldValues = markerFieldsById;
        if (poiMode) {
            fieldValues = poiFieldsById;
            if (poiMarkerInfoField != null) {
                infoField = poiMarkerInfoField;
            }
        }

        if (infoField != null) {
            // A marker without a record falls through to the title and snippet window.
            Dictionary2 markerData = (Dictionary2) fieldValues.get(marker.getId());
            if (markerData != null) {
                Dictionary2 params = getPage().getContext().getRequestData();
                params.put("fieldsValue", markerData);

                FieldControl mapInfoComponent = (FieldControl) infoField.duplicate(2, params);
                mapInfoComponent.setValue(markerData);
                ViewGroup mapInfoView = mapInfoComponent.getContainer();
                getContainer().addView(mapInfoView);
                getContainer().removeView(mapInfoView);
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(mapInfoView);
                linearLayout.setPadding(0, UiHelper.dpToPxInt(10, getContext()), 0, 0);
                Point deviceSize = DeviceUtils.getScreenSizePx(getContext());
                linearLayout.setMinimumWidth((int) (deviceSize.x * 0.6));
                return linearLayout;
            }
        }


        if (StringUtils.isEmpty(marker.getTitle()) && StringUtils.isEmpty(marker.getSnippet())) {
            Dictionary2 markerData = (Dictionary2) fieldValues.get(marker.getId());

            if (markerData != null)
                onSelect(markerData);
        } else {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout textLayout = new LinearLayout(getContext());
            textLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(textLayout);

            if (!StringUtils.isEmpty(getSelectAction())) {
                ImageView iconButton = new ImageView(getContext());
                iconButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconButton.setPadding(UiHelper.dpToPxInt(5, getContext()), 0, 0, 0);
                iconButton.setImageResource(R.drawable.ico_info);
                linearLayout.addView(iconButton, UiHelper.dpToPxInt(30, getContext()), ViewGroup.LayoutParams.MATCH_PARENT);
            }

            TextView titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setText(marker.getTitle());
            textLayout.addView(titleView);
            TextView subtitleView = new TextView(getContext());
            subtitleView.setGravity(Gravity.CENTER);
            subtitleView.setText(marker.getSnippet());
            textLayout.addView(subtitleView);
            return linearLayout;
        }

        return null;
    }

    @Override
    public void onSnapshotReady(Bitmap snapshot) {
    }

    // Finds the compass by its view tag, next to the same inner map view.
    protected View findCompassView(MapView mapView) {
        View innerView = mapView.findViewById(Integer.parseInt("1"));
        View view = null;
        if (innerView != null) {
            View controlsView = (View) innerView.getParent();
            if (controlsView != null) {
                view = controlsView.findViewWithTag("GoogleMapCompass");
            }
        }

        return view;
    }

    // A tap while the info panel is open drops a draggable, selected marker with the geocoded
    // address, replaces the previous tap marker and shows the close-only footer. Otherwise, with a
    // create action, the tap position becomes the latitudeValue and longitudeValue page variables
    // and the selected item before the create action fires.
    @Override
    public void onMapClick(final LatLng latLng) {
        if (infoPanel != null && infoPanel.isVisible()) {
            ClusterMarker clusterMarker = new ClusterMarker(latLng, "", "", "", null, false);
            clusterMarker.setResources(getContext().getResources());
            clusterMarker.setSelected(true);
            fillFieldFromLatLng(latLng, clusterMarker);
            showFooter(null, clusterMarker.getSnippet(), true);
            if (selectedMarker != null) {
                // The old tap marker leaves both the map and overlayMarkers, so resolveCurrent
                // never meets it.
                selectedMarker.remove();
                overlayMarkers.remove(selectedMarker);
            }

            selectedMarker = ((MapView) context).getMap().addMarker(clusterMarker.toMarkerOptions());
            overlayMarkers.put(selectedMarker, clusterMarker);
            selectedMarker.setDraggable(true);
        } else if (!StringUtils.isEmpty(getCreateAction())) {
            page.setVariable("latitudeValue", Double.valueOf(latLng.latitude), -1);
            page.setVariable("longitudeValue", Double.valueOf(latLng.longitude), -1);
            Dictionary2 fieldValues = new Hashtable();
            fieldValues.put("latitude", latLng.latitude);
            fieldValues.put("longitude", latLng.longitude);
            selectItem(fieldValues);
            fireCreateAction();
        } else if (hasPermission(2)) {
        }

    }

    // Looks up the record in the table poiMode selects and selects it when found; the search box
    // loses focus either way.
    @Override
    public void onInfoWindowClick(Marker marker) {
        Dictionary2 data;
        if (!poiMode) {
            data = (Dictionary2) markerFieldsById.get(marker.getId());
        } else {
            data = (Dictionary2) poiFieldsById.get(marker.getId());
        }

        if (data != null) {
            onSelect(data);
        }

        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void create() {
        // Result 0 makes maps available; 1, 2 and 3 mark the problem as resolvable and fall
        // through; every result other than 0 leaves maps unavailable. The flags are set before
        // super.create, and the map view is then added to fill the container.
        switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(((AbstractFlowView) getPage().getContext().getLayout())
                .getActivity())) {
            case 0:
                googleMapsAvailable = true;
                break;
            case 1:
            case 2:
            case 3:
                playServicesResolvable = true;
                // falls through
            default:
                googleMapsAvailable = false;
                break;
        }

        super.create();
        getContainer().addView((View) context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // Haversine distance on a 3958.75 mile sphere, multiplied by 1609 and returned;
    // createMarkerList shows the result as metres. A 0.01° latitude gap gives c ≈ 0.0001745, d ≈
    // 0.691 and a return of about 1111.7, shown as 1 km.
    protected double distanceMiles(LatLng location, LatLng userLocation) {
        double radlat1 = Math.toRadians(Math.abs(location.latitude - userLocation.latitude));
        double radlon1 = Math.toRadians(Math.abs(location.longitude - userLocation.longitude));
        double a = Math.sin(radlat1 / 2.0D) * Math.sin(radlat1 / 2.0D) + Math.sin(radlon1 / 2.0D)
                * (Math.cos(Math.toRadians(location.latitude)) * Math.cos(Math.toRadians(userLocation.latitude))
                * Math.sin(radlon1 / 2.0D));
        double c = 2.0D * Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a));
        double d = 3958.75D * c;
        double meters = d * 1609.0D;
        return meters;
    }

    // Moves the camera to the user at most once: only while useDefaultPosition2 is false, the list
    // is empty, the pan info is visible and the map is shown. It also records userLocation.
    protected void centerOnLocation(Location location) {
        if (!useDefaultPosition2 && getItems().count() == 0 && panInfoVisible) {
            GoogleMap googleMap = ((MapView) context).getMap();
            if (((MapView) context).getVisibility() == View.VISIBLE && googleMap != null) {
                this.userLocation = new LatLng(location.getLatitude(), location.getLongitude());
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.userLocation, this.zoomLevel));
                useDefaultPosition2 = true;
            }
        }

    }

    @Override
    public void onDataChange(String notifier, Dictionary2 obj) {
        super.onDataChange(notifier, obj);
        if (googleMapsAvailable) {
            String event = (String) obj.get("operation");
            // An address value from the notify.address notifier is geocoded on this thread to one
            // result, which SetAddressLocationRunnable applies on a later post; failures are
            // ignored.
            if (notifier.equals(getProperty("notify.address")) && "valueChange".equals(event) && obj.get("value") != null) {
                Geocoder decoder = new Geocoder(getContext(), Locale.getDefault());

                try {
                    List<Address> addresses = decoder.getFromLocationName("" + obj.get("value"), 1);
                    if (addresses != null && addresses.size() > 0) {
                        postLater(new SetAddressLocationRunnable(this, addresses));
                    }
                } catch (Exception exception) {
                    // an address that cannot be geocoded is ignored
                }
            }

            // A selectItem event from notify.selectedItem moves the camera to the item's
            // coordinates through MarkerCameraRunnable.
            if (notifier.equals(getProperty("notify.selectedItem")) && "selectItem".equals(event)) {
                Dictionary2 selectedItem = (Dictionary2) obj.get("value");
                double latitude = ValueUtils.toDouble(selectedItem.get(latitudeCodeField != null ? latitudeCodeField : "latitude"), Double.MAX_VALUE);
                double longitude = ValueUtils.toDouble(selectedItem.get(longitudeCodeField != null ? longitudeCodeField : "longitude"), Double.MAX_VALUE);

                LatLng position = new LatLng(latitude, longitude);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(position);
                postLater(new MarkerCameraRunnable(this, cameraUpdate, position));
            }

            String gotoLocationNotifier = "gotoLocation";
            // The remaining notifications are matched by name through notifyIfMatch, each in its
            // own check.
            if (notifyIfMatch(gotoLocationNotifier, obj, notifier)) {
                moveCamera("center");
            }

            String blockPanNotifier = "blockPan";
            // blockPan and unblockPan hide or show the zoom and my-location controls on a later
            // post.
            if (notifyIfMatch(blockPanNotifier, obj, notifier)) {
                View mlocView = findMyLocationView((MapView) context);
                View zoomView = findZoomControls((MapView) context);
                postLater(new HideViewsRunnable(this, zoomView, mlocView));
            }

            String unblockPanNotifier = "unblockPan";
            if (notifyIfMatch(unblockPanNotifier, obj, notifier)) {
                View mlocView = findMyLocationView((MapView) context);
                View zoomView = findZoomControls((MapView) context);
                postLater(new ShowViewsRunnable(this, zoomView, mlocView));
            }

            String hideCrosshairNotifier = "hideCrosshair";
            if (notifyIfMatch(hideCrosshairNotifier, obj, notifier) && crosshairView != null) {
                crosshairView.setVisibility(View.GONE);
            }

            String showCrosshairNotifier = "showCrosshair";
            if (notifyIfMatch(showCrosshairNotifier, obj, notifier) && crosshairView != null) {
                crosshairView.setVisibility(View.VISIBLE);
            }

            String hidePanInfo = "hidePanInfo";
            // Toggling the pan info also updates panInfoVisible, which centerOnLocation checks,
            // and showing it fades it in.
            if (notifyIfMatch(hidePanInfo, obj, notifier) && panInfoLayout != null) {
                panInfoVisible = false;
                panInfoLayout.setVisibility(View.GONE);
            }

            String showPanInfo = "showPanInfo";
            if (notifyIfMatch(showPanInfo, obj, notifier) && panInfoLayout != null) {
                panInfoVisible = true;
                panInfoLayout.setVisibility(View.VISIBLE);
                fadeInPanInfo();
            }

            String restoreZoomNotifier = "restoreZoom";
            if (notifyIfMatch(restoreZoomNotifier, obj, notifier)) {
                restoreZoom();
            }

            String clearPOI = "clearPOI";
            // Requires searchInAreaButton; listButton exists only with listMarkers. Field markers
            // come back and POI markers hide.
            if (notifyIfMatch(clearPOI, obj, notifier)) {
                poiMode = false;
                searchInAreaButton.setVisibility(View.GONE);
                if (markers != null)
                    setMarkersVisible(markers, true);
                if (poiMarkers != null)
                    setMarkersVisible(poiMarkers, false);
                if (listButton != null)
                    listButton.setVisibility(View.VISIBLE);
            }

            String poiNotifier = "poiSearch";
            // poiSearch hides both marker sets and starts a nearby search with the event value;
            // the POI markers come from that search.
            if (notifyIfMatch(poiNotifier, obj, notifier)) {
                poiMode = true;
                if (markers != null)
                    setMarkersVisible(markers, false);
                if (poiMarkers != null)
                    setMarkersVisible(poiMarkers, false);

                searchNearby((String) obj.get("value"));
                if (listButton != null)
                    listButton.setVisibility(View.VISIBLE);
            }

            String clearMarkersNotifier = "clearMarkers";
            // clearMarkers hides everything, the list button included, and needs
            // searchInAreaButton.
            if (notifyIfMatch(clearMarkersNotifier, obj, notifier)) {
                poiMode = false;
                searchInAreaButton.setVisibility(View.GONE);
                if (markers != null)
                    setMarkersVisible(markers, false);
                if (poiMarkers != null)
                    setMarkersVisible(poiMarkers, false);
                if (listButton != null)
                    listButton.setVisibility(View.GONE);
            }
        }
    }


    // Shows the footer, building it on first use; the subtitle is always set. Close-only mode
    // shows the Set Location title with accept and a visible cancel button. The other mode shows
    // the translated title and an info icon whose click goes to ClearMarkerListener2, and hides
    // cancel.
    protected void showFooter(String title, String subtitle, boolean showCloseOnly) {
        if (footerLayout == null || footerTextLayout == null)
            createFooterView();

        TextView mainTextView = (TextView) footerTextLayout.findViewById(R.id.mainTextFooterMap);
        ImageButton positiveButton = (ImageButton) footerLayout.findViewById(R.id.okButtonFooterMap);
        ImageButton negativeButton = (ImageButton) footerLayout.findViewById(R.id.cancelButtonFooterMap);
        TextView subTextView = (TextView) footerTextLayout.findViewById(R.id.subTextFooterMap);
        subTextView.setText(subtitle);

        if (showCloseOnly) {
            mainTextView.setText(ResourceManager.resolveKey("Set Location"));
            positiveButton.setImageResource(R.drawable.btn_accept);
            negativeButton.setImageResource(R.drawable.btn_cancel);
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            mainTextView.setText(translateMessage(title));
            positiveButton.setImageResource(R.drawable.ico_info);
            positiveButton.setOnClickListener(new ClearMarkerListener2(this));
            negativeButton.setVisibility(View.GONE);
        }

        footerLayout.setVisibility(View.VISIBLE);
    }

    // Returns the entry of the first overlay ring that contains the point, or a new empty table,
    // never null. Coordinates are scaled by 1,000,000 and truncated to fit the integer polygon,
    // latitude as x and longitude as y; 45.1234567 becomes 45123456.
    protected Dictionary2 findPolygonFields(double latitude, double longitude) {
        Hashtable fields = new Hashtable();
        if (overlayPolygons != null) {
            for (int i = 0; i < overlayPolygons.count(); ++i) {
                Polygon awtPolygon = new Polygon();
                PolygonOptions polygonOptions = (PolygonOptions) overlayPolygons.get(i);
                List latLngs = polygonOptions.getPoints();

                // coordinates are scaled to integers for the point-in-polygon test
                for (int x = 0; x < latLngs.size(); ++x) {
                    LatLng point = (LatLng) latLngs.get(x);
                    awtPolygon.addPoint((int) (point.latitude * 1000000), (int) (point.longitude * 1000000));
                }

                if (awtPolygon.contains(1000000 * latitude, 1000000 * longitude))
                    return (Dictionary2) polygonFields.get(polygonOptions);
            }
        }

        return fields;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    // Writes the dropped position into the marker's record under the coordinate keys and passes
    // the record to updateItem.
    @Override
    public void onMarkerDragEnd(Marker marker) {
        Dictionary2 fieldValues = (Dictionary2) markerFieldsById.get(marker.getId());
        fieldValues.put(latitudeCodeField != null ? latitudeCodeField : "latitude", marker.getPosition().latitude);
        fieldValues.put(longitudeCodeField != null ? longitudeCodeField : "longitude", marker.getPosition().longitude);
        updateItem(fieldValues);
    }

    // Any name that contains center moves the camera, without animation, to the user's location
    // when the location layer is on and has a fix. Every other name is fired as a named action.
    public void moveCamera(String camera) {
        if (camera.contains("center")) {
            if (((MapView) context).getMap().isMyLocationEnabled()) {
                Location location = ((MapView) context).getMap().getMyLocation();
                if (location != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(location
                            .getLatitude(), location.getLongitude()));
                    ((MapView) context).getMap().moveCamera(cameraUpdate);
                }
            }
        } else {
            super.fireNamedAction(camera);
        }

    }

    // Appends the searchSuffix property after a comma, so Main St with the suffix Springfield
    // becomes Main St, Springfield, then restarts the 500 ms delay before searchRunnable runs.
    protected void scheduleSearch(String query) {
        searchText3 = query;
        String searchSuffix = (String) resolveField("searchSuffix", "");
        if (!StringUtils.isEmpty(searchSuffix)) {
            searchText3 += ", " + resolveField("searchSuffix", "");
        }

        ((MapView) context).removeCallbacks(searchRunnable);
        ((MapView) context).postDelayed(searchRunnable, 500L);
    }

    @Override
    public boolean onActivityBackPressed(Activity activity) {
        return false;
    }

    @Override
    public void onActivityCreated(Activity container, Bundle savedInstanceState) {
        // Lifecycle calls are forwarded only from a MOREActivity, and only while the body is a
        // MapView.
        if (((container instanceof MOREActivity)) && getBodyView() instanceof MapView) {
            ((MapView) getBodyView()).onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity container) {
        // Destroying the activity tears the map down only if detach has not already done so.
        if (((container instanceof MOREActivity)) && getBodyView() instanceof MapView && !disposed) {
            detach();
        }
    }

    @Override
    public void onActivityPaused(Activity container) {
        if (((container instanceof MOREActivity)) && getBodyView() instanceof MapView) {
            MapView map = (MapView) getBodyView();
            map.onPause();
            if (keepMapAwake) {
                map.getMap().setMyLocationEnabled(false);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity container) {
        if (((container instanceof MOREActivity)) && this.getBodyView() instanceof MapView) {
            MapView map = (MapView) getBodyView();
            map.onResume();
            // The location layer comes back only while keepMapAwake is set and the map was not
            // disposed.
            if (!disposed && keepMapAwake) {
                map.getMap().setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity container, Bundle outState) {
        if (((container instanceof MOREActivity)) && getBodyView() instanceof MapView) {
            ((MapView) getBodyView()).onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    // Puts the MapView back at index 0 of the container, taking it from any other parent and
    // replacing whatever was there. infoPanel must exist, so createInfoPanel has to run before
    // this.
    @Override
    public void onHide() {
        MapView map = (MapView) context;
        if (map.getParent() != null) {
            ((ViewGroup) map.getParent()).removeView(map);
        }

        ((ViewGroup) container).removeViewAt(0);
        ((ViewGroup) container).addView(map, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        infoPanel.detachFromDecor();
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    public void setActiveMarker(Marker marker) {
        this.activeMarker = marker;
    }

    // Does nothing without a page. Otherwise makes the marker active and animates to it, and
    // CameraAnimationCallback runs when the move ends.
    protected void focusMarker(Marker marker) {
        if (getPage() != null) {
            setActiveMarker(marker);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
            ((MapView) context).getMap().animateCamera(cameraUpdate, new CameraAnimationCallback(this, marker));
        }
    }

    // Builds a scrolling list of at most 20 markers, so 35 visible markers give 20 rows. Row
    // layouts come from markerListInfoField, else markerInfoField; in POI mode from
    // poiMarkerListInfoField, else poiMarkerInfoField, else the plain choice. Without any of them,
    // rows show the title and snippet. Each row gets an arrow, a click listener with its marker
    // and record, and a 1 dp separator.
    protected View createMarkerList(Sequence markers) {
        int paddingPx = UiHelper.dpToPxInt(10, getContext());
        LinearLayout listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(paddingPx, 0, paddingPx, paddingPx);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(listLayout);
        FormField itemField = markerListInfoField;
        if (itemField == null) {
            itemField = markerInfoField;
        }

        Dictionary2 fieldValues = markerFieldsById;
        if (poiMode) {
            fieldValues = poiFieldsById;
            if (poiMarkerListInfoField != null) {
                itemField = poiMarkerListInfoField;
            } else if (poiMarkerInfoField != null) {
                itemField = poiMarkerInfoField;
            }
        }

        int maxMarkers = 20;
        int size = Math.min(maxMarkers, markers.count());

        for (int i = 0; i < size; ++i) {
            Marker marker = (Marker) markers.get(i);
            Dictionary2 data = (Dictionary2) fieldValues.get(marker.getId());
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setOnClickListener(new MarkerListItemClickListener(this, marker, data));
            listLayout.addView(itemView);
            LinearLayout textLayout = new LinearLayout(getContext());
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setPadding(0, 0, paddingPx, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            itemView.addView(textLayout, layoutParams);
            ImageView iconView = new ImageView(getContext());
            iconView.setImageResource(getListArrowResource());
            itemView.addView(iconView);

            if (itemField != null) {
                Dictionary2 params = getPage().getContext().getRequestData();
                params.put("fieldsValue", data);

                FieldControl component = (FieldControl) itemField.duplicate(2, params);
                component.setValue(data);
                textLayout.addView(component.getContainer());
            } else {
                TextView titleView = new TextView(getContext());
                titleView.setTypeface(null, Typeface.BOLD);
                titleView.setText(marker.getTitle());
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                textLayout.addView(titleView);
                if (!StringUtils.isEmpty(marker.getSnippet())) {
                    TextView snippetView = new TextView(getContext());
                    snippetView.setTextColor(Color.GRAY);
                    snippetView.setText(marker.getSnippet());
                    textLayout.addView(snippetView);
                }
            }

            if (userLocation != null) {
                String unit = " m";
                // Above 1000 the value is shown in km, truncated: 1500 shows 1 km, and 850 shows
                // 850 m.
                double distance = distanceMiles(userLocation, marker.getPosition());
                if (distance > 1000.0D) {
                    unit = " km";
                    distance /= 1000.0D;
                }

                TextView distanceView = new TextView(getContext());
                distanceView.setTextColor(Color.GRAY);
                distanceView.setText((int) distance + unit);
                textLayout.addView(distanceView);
            }

            View separator = new View(getContext());
            separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.actionbar_background_end));
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(1, getContext()));
            layoutParams.setMargins(0, paddingPx, 0, paddingPx);
            listLayout.addView(separator, layoutParams);
        }

        return scrollView;
    }

    // Returns the position unchanged; every field and nearby-place marker position goes through
    // it.
    protected LatLng toDisplayLatLng(final LatLng position) {
        return position;
    }

    // Hides the action buttons, keeps the previous value and stores the new one. With
    // validateRefresh, the markers are rebuilt only when there was no previous value, the count
    // differs, or some record's code differs at the same index: codes A,B to A,C or to B,A
    // rebuild, while A,B to A,B returns early.
    @Override
    public void setValue(Object value) {
        boolean changed = false;
        clearActionButtons();
        Sequence previous = (Sequence) getValue();
        super.setValue(value);
        if (googleMapsAvailable) {
            // with validateRefresh the markers are only rebuilt when the record codes changed
            if (ValueUtils.toBoolean(resolveField("validateRefresh", false))) {
                Sequence current;
                if (previous != null && value instanceof Sequence
                        && (current = (Sequence) value).count() == previous.count()) {
                    for (int i = 0; i < previous.count(); i++) {
                        if (!((Dictionary2) previous.get(i)).get("code")
                                .equals(((Dictionary2) current.get(i)).get("code"))) {
                            changed = true;
                            break;
                        }
                    }
                } else {
                    changed = true;
                }

                if (!changed) {
                    return;
                }
            }

            MapView map = (MapView) context;
            if (map != null && map.getMap() != null && mapReady && !refreshSuspended) {
                refreshMarkers();
            }
        }
    }

    // Moves the camera to the position without animation.
    protected void moveCameraTo(LatLng position) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(position);
        ((MapView) context).getMap().moveCamera(cameraUpdate);
    }

    protected String getAddressFromLatLng(LatLng position) {
        try {
            List<Address> addresses = new Geocoder(((MapView) context).getContext(),
                    Locale.getDefault()).getFromLocation(position.latitude, position.longitude, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuffer buffer = new StringBuffer("");
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i != 0) {
                        buffer.append(", ");
                    }
                    buffer.append(address.getAddressLine(i));
                }
                return buffer.toString();
            }
        } catch (Exception exception) {
            // geocoding failures yield an empty address
        }

        return "";
    }
}
