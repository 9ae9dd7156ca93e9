/*
 * Hosts a Google Maps MapView inside a script-driven UI component. createView builds the empty
 * layout, onInitialUpdate reads the component's properties and starts the map, and onMapReady
 * wires up the map, cluster manager and listeners before running the onMapLoad script. Scripts
 * then queue markers with addMarker; they stay off the map until cluster or clusterNoMove hands
 * the list to the ClusterManager, whose IconRenderer draws them and loads image icons over the
 * network. setCenterCircle draws a circle with a distance label, which onCameraIdle keeps centred
 * on the camera. Most map calls assume onMapReady has already set map and mClusterManager.
 */
package com.jalnovex.contact.client.component.CMapView;

import android.app.Activity;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Acts as the map, camera-idle, marker-click and cluster-item-click listener itself, so one
 * instance receives every map callback.
 */
public class CMapViewContainer extends DefaultUIComponent implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, ClusterManager.OnClusterItemClickListener {
    RelativeLayout relativeLayout;
    MapView mapview;
    GoogleMap map;
    private Context context;

    /**
     * Center used by setCenterCircle. It comes from properties in onInitialUpdate and from
     * setCenter/setCenterZoom, so after the user pans it can differ from the camera target.
     */
    private Double mCenterLat;
    private Double mCenterLon;
    private int mZoomLevel;
    /**
     * Script callback names. onInitialUpdate prefixes them with "function.", so "showInfo" becomes
     * "function.showInfo".
     */
    private String mOnLoad = "";
    private String mOnClickMarker = "";

    /**
     * Returns null unless the host object is an Activity. The radius label and IconRenderer call
     * through it without a null check, so they need an Activity host.
     */
    public Activity getActivity() {
        Activity act = null;
        if (userObj instanceof Activity) {
            act = (Activity) userObj;
        }

        return act;
    }

    /**
     * Returns null when the host is not an IMOMLBaseActivityProxy.
     */
    public MOMLView getMomlView() {
        MOMLView momlView = null;
        if (userObj instanceof IMOMLBaseActivityProxy) {
            momlView = ((IMOMLBaseActivityProxy) userObj).getMomlView();
        }

        return momlView;
    }

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo("CMAPVIEW", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
        info.registerProperty("onMapLoad", null, "1.0.0", "1.0.0", "");
        info.registerMethod("setCenter", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("setCenterZoom", null, 3, "1.0.0", "1.0.0", "");
        info.registerMethod("addMarker", null, 6, "1.0.0", "1.0.0", "");
        info.registerMethod("showPath", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("setCenterCircle", null, 3, "1.0.0", "1.0.0", "");
        info.registerMethod("removeAll", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("cluster", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("getCenterLat", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("getCenterLon", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("clusterNoMove", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("getRadius", null, 0, "1.0.0", "1.0.0", "");

        return info;
    }

    /**
     * Must run after createView, which supplies context and relativeLayout. A missing centerLat or
     * centerLon falls back to fixed coordinates, and a non-numeric value makes parseDouble throw.
     */
    public void onInitialUpdate() {
        super.onInitialUpdate();
        String centerLat = (String) uiObj.getProperty("centerLat");
        String centerLon = (String) uiObj.getProperty("centerLon");

        if (centerLat != null) {
            mCenterLat = Double.parseDouble(centerLat);
        } else {
            mCenterLat = 37.543289;
        }

        if (centerLon != null) {
            mCenterLon = Double.parseDouble(centerLon);
        } else {
            mCenterLon = 127.039743;
        }

        mOnLoad = (String) uiObj.getProperty("onMapLoad");
        if (mOnLoad != null) {
            if (!mOnLoad.startsWith("function.")) {
                mOnLoad = "function." + mOnLoad;
            }
        }

        // An empty zoomLevel gives 13, while an absent one leaves mZoomLevel at 0.
        String zoomLevel = (String) uiObj.getProperty("zoomLevel");
        if (zoomLevel != null) {
            if (zoomLevel.equals("")) {
                mZoomLevel = 13;
            } else {
                mZoomLevel = Integer.parseInt(zoomLevel);
            }
        }

        mOnClickMarker = (String) uiObj.getProperty("onClickMarker");
        if (mOnClickMarker != null) {
            if (!mOnClickMarker.startsWith("function.")) {
                mOnClickMarker = "function." + mOnClickMarker;
            }
        }

        GoogleMapOptions opt = new GoogleMapOptions();
        opt.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false)
                .zoomControlsEnabled(false);

        // Only the exact string "true" turns lite mode on. Any other non-null value leaves
        // mLiteMode as it was, which is false by its initializer.
        String liteMode = (String)uiObj.getProperty("liteMode");
        if (liteMode != null) {
            if (liteMode.equals("true")) {
                mLiteMode = true;
            }
        } else {
            mLiteMode = false;
        }
        opt.liteMode(mLiteMode);

        mapview = new MapView(context, opt);
        // The enabled property sets clickability and focus only in lite mode. When enabled is
        // absent, the view keeps its defaults.
        if (mLiteMode) {
            String enabled = (String)uiObj.getProperty("enabled");
            if (enabled != null) {
                if (enabled.equals("false")) {
                    mapview.setClickable(false);
                    mapview.setFocusable(false);
                } else {
                    mapview.setClickable(true);
                    mapview.setFocusable(true);
                }
            }
        }
        // MapView needs its lifecycle forwarded: onCreate before getMapAsync, and onResume so the
        // map starts rendering. onMapReady arrives later, asynchronously.
        mapview.onCreate(new Bundle());
        mapview.getMapAsync(this);
        relativeLayout.addView(mapview);
        mapview.onResume();
    }

    /**
     * Stores the context that onInitialUpdate and the cluster manager reuse. It also creates the
     * markers list, so addMarker works before the map is ready.
     */
    public View createView(Context context) {
        this.context = context;

        relativeLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(rlp);

        markers = new ArrayList<>();
        return relativeLayout;
    }

    /**
     * Markers queued by addMarker, in call order. cluster, clusterNoMove and showPath read it, and
     * removeAll empties it.
     */
    private ArrayList<MarkerItem> markers;
    private ClusterManager<MarkerItem> mClusterManager;

    private LinkedHashMap<String, Marker> visibleMarkers = new LinkedHashMap<>();
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map is assigned first because IconRenderer's constructor reads map and mClusterManager,
        // so the renderer is built only after both exist. The camera starts at a fixed point at
        // zoom 10, not at mCenterLat/mCenterLon.
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // In lite mode all gestures and the toolbar are also turned off, and the empty listener
        // handles map taps with no action.
        if (mLiteMode) {
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                }
            });
        }

        LatLng eastAsia = new LatLng(37.510321, 127.045247);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(eastAsia, 10));

        mClusterManager = new ClusterManager<MarkerItem>(context, map);
        mClusterManager.setRenderer(new IconRenderer());
        NonHierarchicalDistanceBasedAlgorithm<MarkerItem> clusterManagerAlgorithm = new NonHierarchicalDistanceBasedAlgorithm<MarkerItem>();
        mClusterManager.setAlgorithm(clusterManagerAlgorithm);

        // Camera-idle and marker-click events come to this object, which forwards them to the
        // cluster manager in onCameraIdle and onMarkerClick.
        map.setOnCameraIdleListener(this);
        map.setOnMarkerClickListener(this);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        boolean myLoc = false;
        String mylocation = (String)uiObj.getProperty("myLocationEnabled");
        if (mylocation != null) {
            if (mylocation.equals("true")) {
                myLoc = true;
            }
        }
        // Turning this on needs location permission at runtime, otherwise the map throws
        // SecurityException, so without a granted one my location stays off.
        map.setMyLocationEnabled(myLoc && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
        mClusterManager.setOnClusterItemClickListener(this);

        // Scripts run from onMapLoad can use the map methods, since map and mClusterManager are
        // set by this point.
        if (mOnLoad != null && !mOnLoad.isEmpty()) {
            uiObj.runScript(mOnLoad);
        }
    }

    /**
     * Null or empty strings are ignored. The center is stored even before the map is ready, so a
     * later setCenterCircle uses it, but the camera only moves once map exists.
     */
    public void setCenterZoom(String cenLat, String cenLon, float zoom) {
        if (cenLat == null || cenLon == null) { return; }
        if (cenLat.equals("") || cenLon.equals("")) return;

        double lon = Double.parseDouble(cenLon);
        double lat = Double.parseDouble(cenLat);

        mCenterLon = lon;
        mCenterLat = lat;

        if (map != null) {
            LatLng position = new LatLng(lat, lon);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
        }
    }

    /**
     * Works like setCenterZoom but keeps the current zoom level.
     */
    public void setCenter(String cenLat, String cenLon) {
        if (cenLat == null || cenLon == null) { return; }
        if (cenLat.equals("") || cenLon.equals("")) return;


        double lon = Double.parseDouble(cenLon);
        double lat = Double.parseDouble(cenLat);

        mCenterLon = lon;
        mCenterLat = lat;

        if (map != null) {
            LatLng position = new LatLng(lat, lon);
            map.moveCamera(CameraUpdateFactory.newLatLng(position));
        }
    }

    /**
     * Only queues the item; nothing is drawn until cluster or clusterNoMove runs. Null data
     * becomes "" so the click callback always gets a string. img must be non-null because
     * MarkerItem calls replace on it. Returns "" to the script.
     */
    public String addMarker(String lat, String lon, String title, String snippet, String img, String data) {
        double lati = Double.parseDouble(lat);
        double longi = Double.parseDouble(lon);
        String text = data;
        if (data == null) {
            text = "";
        }

        MarkerItem item = new MarkerItem(lati, longi, title, img, text);
        markers.add(item);

        return "";
    }

    /**
     * Reads the live camera target, which can differ from the stored center after panning.
     * Requires a ready map.
     */
    public String getCenterLat() {
        return Double.valueOf(map.getCameraPosition().target.latitude).toString();
    }
    public String getCenterLon() {
        return Double.valueOf(map.getCameraPosition().target.longitude).toString();
    }

    private boolean mLiteMode = false;

    public void setOnMapLoad(String func) {
        mOnLoad = func;
    }

    public String getOnMapLoad() {
        return mOnLoad;
    }

    /**
     * Positions include any offsets that cluster applied to duplicates. Each call adds another red
     * polyline, which stays until removeAll clears the map.
     */
    public void showPath() {
        PolylineOptions polylineOptions = new PolylineOptions();
        // The polyline follows the order in which the markers were added.
        for (MarkerItem m : markers) {
            polylineOptions.add(m.getPosition());
        }
        polylineOptions.color(Color.RED);
        map.addPolyline(polylineOptions);
    }

    /**
     * Nulls the circle and label references so the next setCenterCircle creates new shapes instead
     * of updating removed ones. map.clear also drops polylines. clearItems followed by cluster
     * removes the rendered item markers.
     */
    public void removeAll() {
        if (centerCircle != null) {
            centerCircle.remove();
        }
        if (radiusMarker != null) {
            radiusMarker.remove();
        }
        centerCircle = null;
        radiusMarker = null;
        map.clear();
        if (markers != null) {
            markers.clear();
        }
        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }
        if (mClusterManager != null) {
            mClusterManager.cluster();
        }

    }

    /**
     * Hands the queued markers to the cluster manager, spreads duplicates apart, fits the camera
     * around every marker with padding pixels, then reclusters.
     */
    public void cluster(int padding) {
        mClusterManager.addItems(markers);
        LatLngBounds.Builder builder = LatLngBounds.builder();

        // Identical positions are spread northward so each marker stays clickable. With three
        // markers at one point, i=0 moves the second by about 0.00005 degrees of latitude and the
        // third by about 0.0001; at i=1 and i=2 they no longer match. Each moved item is removed
        // and re-added so the algorithm indexes its new position.
        int size = markers.size();
        for (int i = 0; i < size; i++) {
            MarkerItem m1 = markers.get(i);
            double add = 0.00005f;
            for (int j = i + 1; j < size; j++) {
                MarkerItem m2 = markers.get(j);

                if (m1.getPosition().equals(m2.getPosition())) {
                    mClusterManager.removeItem(m2);
                    m2.setPosition(new LatLng(m2.getPosition().latitude + add, m2.getPosition().longitude));
                    mClusterManager.addItem(m2);
                    add += 0.00005f;
                }
            }
            builder.include(m1.getPosition());
        }
        // Needs at least one marker, because LatLngBounds.Builder.build throws when no point was
        // included.
        LatLngBounds bounds = builder.build();
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        mClusterManager.cluster();
    }

    /**
     * Uses the same duplicate spreading as cluster but leaves the camera alone, except that it
     * centers on the marker when there is exactly one.
     */
    public void clusterNoMove() {
        mClusterManager.addItems(markers);

        int size = markers.size();
        // Stops at size-1 because the last marker has no later marker to compare with.
        for (int i = 0; i < size - 1; i++) {
            MarkerItem m1 = markers.get(i);
            double add = 0.00005f;
            for (int j = i + 1; j < size; j++) {
                MarkerItem m2 = markers.get(j);

                if (m1.getPosition().equals(m2.getPosition())) {
                    mClusterManager.removeItem(m2);
                    m2.setPosition(new LatLng(m2.getPosition().latitude + add, m2.getPosition().longitude));
                    mClusterManager.addItem(m2);
                    add = add + 0.00005f;
                }
            }

        }

        // 한개일때도 처리하기.....
        if (size == 1) {
            MarkerItem m1 = markers.get(0);
            map.moveCamera(CameraUpdateFactory.newLatLng(m1.getPosition()));
        }

        mClusterManager.cluster();
    }

    /**
     * centerCircle and radiusMarker come and go together: setCenterCircle creates both and
     * removeAll clears both. radiusOnMoveCamera means the radius follows the visible area, and
     * radiusUser keeps a fixed radius for the label.
     */
    private Circle centerCircle = null;
    private boolean radiusOnMoveCamera = false;
    private Marker radiusMarker = null;
    private int radiusUser = 0;

    /**
     * Assumes a ready map and an Activity host. Colors go through Color.parseColor, which throws
     * on a bad string; a null or empty string keeps a white stroke and the default fill.
     */
    public void setCenterCircle(int radius, String strokeColorString, String fillColorString) {
        int strokeColor = Color.WHITE;
        if (strokeColorString != null && !strokeColorString.isEmpty()) {
            strokeColor = Color.parseColor(strokeColorString);
        }

        int fillColor = Color.parseColor("#33ffffff");
        if (fillColorString != null && !fillColorString.isEmpty()) {
            fillColor = Color.parseColor(fillColorString);
        }

        double rad;
        // A radius of 0 takes the radius from the visible region, and onCameraIdle recomputes it
        // after each move. Any other value is a fixed distance in meters.
        if (radius == 0) {
            rad = getMapRadius();
            radiusOnMoveCamera = true;
        } else {
            rad = radius;
            radiusUser = radius;
            radiusOnMoveCamera = false;
        }

        // The circle is centered on the stored center, and its label is placed rad meters north of
        // it (heading 0). Later calls change only the radius and stroke color; the fill stays, and
        // the label text waits for the next camera idle.
        if (centerCircle == null) {
            CircleOptions circleOptions = new CircleOptions().center(new LatLng(mCenterLat, mCenterLon))
                    .radius(rad).strokeWidth(2.0f).strokeColor(strokeColor).fillColor(fillColor);
            centerCircle = map.addCircle(circleOptions);

            View textIcon = getActivity().getLayoutInflater().inflate(R.layout.map_text_icon, null);
            IconGenerator textIconGenerator = new IconGenerator(getActivity());
            textIconGenerator.setContentView(textIcon);
            Bitmap icon = textIconGenerator.makeIcon(makeRadiusString((int)rad));
            MarkerOptions markerOptions = new MarkerOptions().position(SphericalUtil.computeOffset(new LatLng(mCenterLat, mCenterLon), rad, 0)).icon(BitmapDescriptorFactory.fromBitmap(icon)).flat(true)
                    .draggable(false);
            radiusMarker = map.addMarker(markerOptions);
        } else {
            centerCircle.setRadius(rad);
            centerCircle.setStrokeColor(strokeColor);
        }
    }

    /**
     * Above 1000 meters the text shows kilometers with one decimal, e.g. 2500 becomes "2.5Km";
     * exactly 1000 stays "1000m".
     */
    private String makeRadiusString(int radius) {
        String ret = "";
        if (radius > 1000) {
            ret = String.format("%.1fKm", radius / 1000.0f);
        } else {
            ret = radius + "m";
        }


        return ret;
    }
    @Override
    public void onCameraIdle() {
        mClusterManager.onCameraIdle();
        int radius = 0;
        if (centerCircle != null) {
            centerCircle.setCenter(map.getCameraPosition().target);
            if (radiusOnMoveCamera) {
                radius = (int) getMapRadius();
                centerCircle.setRadius(radius);
            } else {
                radius = radiusUser;
            }
        }

        if (radiusMarker != null) {
            radiusMarker.setPosition(SphericalUtil.computeOffset(new LatLng(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude), radius, 90));
            View textIcon = getActivity().getLayoutInflater().inflate(R.layout.map_text_icon, null);
            IconGenerator textIconGenerator = new IconGenerator(getActivity());
            textIconGenerator.setContentView(textIcon);
            Bitmap icon = textIconGenerator.makeIcon(makeRadiusString(radius));
            radiusMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        }
    }

    /**
     * Returns a quarter of the visible region's corner-to-corner distance in meters; a diagonal of
     * 8000 m gives 2000. Requires a ready map.
     */
    private double getMapRadius()
    {
        LatLng farRight = map.getProjection().getVisibleRegion().latLngBounds.northeast;
        LatLng farLeft = map.getProjection().getVisibleRegion().latLngBounds.southwest;
        double distance =  SphericalUtil.computeDistanceBetween(farRight, farLeft);
        double radius = distance / 4;
        return radius;
    }


    @Override
    public boolean onMarkerClick(Marker m) {
        if (radiusMarker == null) {
            return mClusterManager.onMarkerClick(m);
        }
        else {
            if (radiusMarker.equals(m)) {
                return true;
            } else {
                return mClusterManager.onMarkerClick(m);
            }
        }
    }

    @Override
    public boolean onClusterItemClick(ClusterItem clusterItem) {
        MarkerItem m = (MarkerItem) clusterItem;
        MOMLHelper.runFunction(uiObj, mOnClickMarker, m.mData);

        return false;

    }

    /**
     * Draws single items either with the default pin or with a downloaded image icon, and draws
     * groups as clusters. It is built in onMapReady because its constructor reads map and
     * mClusterManager.
     */
    private class IconRenderer extends DefaultClusterRenderer<MarkerItem> {
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getActivity());
        private final IconGenerator mImageIconGenerator = new IconGenerator(getActivity());
        private final IconGenerator mTextIconGenerator = new IconGenerator(getActivity());
        private final ImageView mClusterImageView;
        private final ImageView mImageView;

        public IconRenderer() {
            super(getActivity(), map, mClusterManager);

            View clusterIcon = getActivity().getLayoutInflater().inflate(R.layout.map_cluster_icon, null);
            mClusterIconGenerator.setContentView(clusterIcon);
            mClusterImageView = clusterIcon.findViewById(R.id.image);

            View imageIcon = getActivity().getLayoutInflater().inflate(R.layout.map_image_icon, null);
            mImageIconGenerator.setContentView(imageIcon);
            mImageView = imageIcon.findViewById(R.id.image);

            // Custom Text
            View textIcon = getActivity().getLayoutInflater().inflate(R.layout.map_image_icon, null);
            mTextIconGenerator.setContentView(textIcon);
        }

        @Override
        protected void onBeforeClusterItemRendered(final MarkerItem item, MarkerOptions markerOptions) {

            if (!item.getImageUrl().isEmpty()) {

                Log.d("D/MOML", "request icon" + item.getTitle() + ",,," + item.getImageUrl());
                if (item.getImageLoaded()) {
                    mImageView.setImageDrawable(item.getImage());
                    Bitmap icon = mImageIconGenerator.makeIcon();
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(item.getTitle());
                } else {
                    // Load the image, then update the marker at the item's position
                    ImageRequest req = new ImageRequest(item.getImageUrl(), new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            Marker m = null;
                            // The rendered marker is found by position, with the last match
                            // winning, which is why cluster spreads duplicates apart. If no marker
                            // is rendered for the item, for example because it now sits inside a
                            // cluster, the image is not cached and the next render requests it
                            // again.
                            for (Marker t : mClusterManager.getMarkerCollection().getMarkers()) {
                                if (t.getPosition().equals(item.getPosition())) {
                                    m = t;
                                }
                            }

                            if (m == null) {
                                return;
                            }
                            Log.d("D/MOML", "icon loaded" + item.getTitle() + ",,," + item.getImageUrl());
                            item.mImage = new BitmapDrawable(getActivity().getResources(), response);
                            item.imageLoaded = true;

                            View imageIcon = getActivity().getLayoutInflater().inflate(R.layout.map_image_icon, null);
                            IconGenerator iconGenerator = new IconGenerator(getActivity());
                            iconGenerator.setContentView(imageIcon);
                            ImageView imageView = imageIcon.findViewById(R.id.image);
                            imageView.setImageBitmap(response);
                            Bitmap icon = iconGenerator.makeIcon();
                            m.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                            m.setTitle(item.getTitle());

                        }
                    }, 50, 50, null, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
                    // add request queue
                    JalnovexApplication.getRequestQueue().add(req).setTag(item.getTitle() + item.getId());

                }

            } else {
                // With no image URL, the item gets its title and the default cluster item
                // rendering.
                markerOptions.title(item.getTitle());
                super.onBeforeClusterItemRendered(item, markerOptions);
            }
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only above four items.
            return cluster.getSize() > 4;
        }
    }

    /**
     * Returns whole meters as a string for scripts, e.g. 2000.7 becomes "2000".
     */
    public String getRadius() {
        return "" + (int) getMapRadius();
    }
}
