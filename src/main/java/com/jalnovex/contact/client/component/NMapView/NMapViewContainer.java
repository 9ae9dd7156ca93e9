/*
 * Hosts a Google MapView inside a RelativeLayout as a MOML UI component, exposes script-callable
 * map operations through the object API, and forwards map events to script handlers. createView
 * builds the layout and the markers list, and setMOMLAttribute reads the center, zoom and handler
 * properties and clears the map. onInitialUpdate creates the MapView and asks for the map, and
 * onMapReady stores it, moves the camera and registers this object for camera idle, camera move
 * start, marker click, click and long click. Marker, path, bounds, circle and center queries all
 * use the map stored by onMapReady. The markers list, centerCircle and radiusMarker mirror what is
 * drawn and are reset together whenever the map is cleared.
 */
package com.jalnovex.contact.client.component.NMapView;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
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
 * One instance serves as its own map-ready callback and as the listener for every map event it
 * implements.
 */
public class NMapViewContainer extends DefaultUIComponent implements OnMapReadyCallback,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraMoveStartedListener {

    /**
     * Saved by createView and used later by onInitialUpdate to construct the MapView.
     */
    private Context context;
    /**
     * Every item added by addMarker, in insertion order; read by the overlap check, showPath and
     * showAllMarkers.
     */
    private ArrayList<MarkerItem> markers;
    /**
     * Returns userObj when it is an Activity and null otherwise; the icon-rendering code and the
     * permission request take the activity from here.
     */
    public Activity getActivity() {
        if (userObj instanceof Activity) {
            return (Activity) userObj;
        }

        return null;
    }


    public MOMLView getMomlView() {
        if (userObj instanceof IMOMLBaseActivityProxy) {
            return ((IMOMLBaseActivityProxy) userObj).getMomlView();
        }

        return null;
    }

    /**
     * Script handler names; once read from properties they carry the "function." prefix, and null
     * or empty means no callback runs.
     */
    private String mOnLoad = "";
    private String mOnClickMarker = "";
    private String mOnMapLong = "";
    private String mOnMapClick = "";
    private String mOnMapMove = "";

    /**
     * Registers the script API under "NMAPVIEW"; each registered method's count equals the Java
     * method's parameter count, e.g. addMarker 6 and setCenterCircle 3.
     */
    @Override
    public ObjectApiInfo createObjectApiInfo() {
        ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo("NMAPVIEW", "1.0.0", "1.0.0", "",
                getBase().getObjectApiInfo());
        info.registerProperty("onMapLoad", null, "1.0.0", "1.0.0", "");
        info.registerMethod("setCenter", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("setCenterZoom", null, 3, "1.0.0", "1.0.0", "");
        info.registerMethod("addMarker", null, 6, "1.0.0", "1.0.0", "");
        info.registerMethod("showPath", null, 0, "1.0.0", "1.0.0", "");

        info.registerMethod("setCenterCircle", null, 3, "1.0.0", "1.0.0", "");
        info.registerMethod("removeAll", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("getCenterLat", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("getCenterLon", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("showAllMarkers", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("getRadius", null, 0, "1.0.0", "1.0.0", "");
        return info;
    }

    /**
     * Not filled: showPath follows the markers list.
     */
    private LinkedHashMap<String, Marker> visibleMarkers = new LinkedHashMap<String, Marker>();

    /**
     * Null until onMapReady delivers the map.
     */
    GoogleMap map;
    RelativeLayout relativeLayout;
    MapView mapview;
    private String mMaxMarkerIndex;

    /**
     * Boxed values set by setMOMLAttribute, setCenter and setCenterZoom; unboxing them in
     * onMapReady or setCenterCircle throws NullPointerException if setMOMLAttribute has not set
     * them.
     */
    private Double mCenterLat;
    private Double mCenterLon;
    /**
     * Stays 0 when no zoomLevel property was ever given.
     */
    private int mZoomLevel;

    private boolean mLiteMode = false;

    /**
     * Needs createView to have run first, because it uses context and relativeLayout.
     */
    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();

        GoogleMapOptions googleMapOptions = new GoogleMapOptions();
        googleMapOptions
                .mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false).zoomControlsEnabled(false);

        // Only the exact string "true" enables lite mode; any other value leaves it off.
        String liteMode = (String)uiObj.getProperty("liteMode");
        if (liteMode != null) {
            if (liteMode.equals("true"))
                mLiteMode = true;
        } else {
            mLiteMode = false;
        }

        mMaxMarkerIndex = (String)uiObj.getProperty("maxMarkerIndex");
        if (mMaxMarkerIndex == null) {
            mMaxMarkerIndex = "1";
        }

        // A handler name such as "onLong" becomes "function.onLong"; a missing property stays
        // null, so the event handler skips it.
        mOnMapLong = (String) uiObj.getProperty("onMapLongClick");
        if (mOnMapLong != null && !mOnMapLong.startsWith("function.")) {
            mOnMapLong = "function." + mOnMapLong;
        }

        mOnMapClick = (String) uiObj.getProperty("onMapClick");
        if (mOnMapClick != null && !mOnMapClick.startsWith("function.")) {
            mOnMapClick = "function." + mOnMapClick;
        }

        mOnMapMove = (String) uiObj.getProperty("onMapMove");
        if (mOnMapMove != null && !mOnMapMove.startsWith("function.")) {
            mOnMapMove = "function." + mOnMapMove;
        }

        // Lite mode can only be chosen through the options, so it is set before the MapView is
        // constructed.
        googleMapOptions.liteMode(mLiteMode);
        mapview = new MapView(context, googleMapOptions);
        // A MapView created in code needs its lifecycle calls forwarded by hand: onCreate before
        // getMapAsync, and onResume after it is attached so it starts drawing. getMapAsync calls
        // onMapReady later.
        mapview.onCreate(new Bundle());
        mapview.getMapAsync(this);

        relativeLayout.addView(mapview);
        mapview.onResume();
    }

    /**
     * Creates the list that setMOMLAttribute clears, so this must run before setMOMLAttribute.
     */
    @Override
    public View createView(Context context) {

        this.context= context;
        relativeLayout = new RelativeLayout(context);



        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(params);
        markers  = new ArrayList<MarkerItem>();



        return relativeLayout;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;


        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);


        // Lite mode shows a static image, so every gesture, the compass, the location button and
        // the map toolbar are turned off.
        if (mLiteMode) {
            this.map.getUiSettings().setCompassEnabled(false);
            this.map.getUiSettings().setMyLocationButtonEnabled(false);
            this.map.getUiSettings().setMapToolbarEnabled(false);
            this.map.getUiSettings().setAllGesturesEnabled(false);

            this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                }
            });
        }


        // Applies the center and zoom stored by setMOMLAttribute; with no zoomLevel property the
        // zoom is 0.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCenterLat,mCenterLon),mZoomLevel));

        this.map.setOnCameraIdleListener(this);
        this.map.setOnMarkerClickListener(this);
        this.map.setOnMapLongClickListener(this);
        this.map.setOnMapClickListener(this);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.setOnCameraMoveStartedListener(this)   ;

        // My location is wanted only when the property is exactly "true".
        String mylocation = (String)uiObj.getProperty("myLocationEnabled");
        boolean myLoc = false;
        if (mylocation != null && mylocation.equals("true")) {
            myLoc = true;
        }

        // If either location permission is missing, both are requested under request code 10000.
        if(ActivityCompat.checkSelfPermission(JalnovexApplication.getJalnovexApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(JalnovexApplication.getJalnovexApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION}, 10000);
        }

        // The request above is answered later: until a location permission is granted, my
        // location stays off, since turning it on without one throws SecurityException.
        this.map.setMyLocationEnabled(myLoc && (ActivityCompat.checkSelfPermission(JalnovexApplication.getJalnovexApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(JalnovexApplication.getJalnovexApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));

        // Runs the load handler only after the camera and listeners are set, so scripts that add
        // markers find a usable map.
        if (mOnLoad != null && !mOnLoad.isEmpty()) {
            uiObj.runScript(mOnLoad);
        }

    }

    /**
     * Can run again after the map exists, so it resets markers and overlays and moves the camera
     * directly.
     */
    @Override
    public void setMOMLAttribute() {

        String centerLat = (String)uiObj.getProperty("centerLat");
        String centerLon = (String)uiObj.getProperty("centerLon");

        // A value starting with "{" is passed to runScript and the returned string is parsed; a
        // non-numeric result makes parseDouble throw NumberFormatException.
        if(centerLat != null){
            if (centerLat.startsWith("{")) {
                centerLat = uiObj.runScript(centerLat);
            }
            mCenterLat = Double.parseDouble(centerLat);
        }
        else{
            mCenterLat = 37.543289;
        }

        if(centerLon != null) {
            if (centerLon.startsWith("{")) {
                centerLon = uiObj.runScript(centerLon);
            }

            mCenterLon = Double.parseDouble(centerLon);
        }
        else{
            mCenterLon = 127.039743;
        }


        // Clearing the list and dropping the overlay references together with map.clear keeps them
        // matched to the drawn map, and makes the next setCenterCircle create a new circle.
        markers.clear();
        centerCircle = null;
        radiusMarker = null;
        if(map != null){
            map.clear();
        }
        // Overwrites any value given through setOnMapLoad; the property may be null, and then no
        // load handler runs.
        mOnLoad = (String)uiObj.getProperty("onMapLoad");

        if (mOnLoad != null) {

            if (!mOnLoad.startsWith("function.")) {
                mOnLoad = "function." + mOnLoad;
            }
            // onMapLoad runs here once the map exists (before that, onMapReady runs it), since
            // it may add markers.
            if (map != null) {
                uiObj.runScript(mOnLoad);
            }

        }

        String zoomLevel = (String)uiObj.getProperty("zoomLevel");

        // An absent property keeps the previous zoom, an empty one means 13, and anything else
        // goes through parseInt, so "13.5" throws NumberFormatException.
        if(zoomLevel != null){
            if(zoomLevel.equals("")) {
                mZoomLevel = 13;
            }else {
                if (zoomLevel.startsWith("{")) {
                    zoomLevel = uiObj.runScript(zoomLevel);
                }
                mZoomLevel = Integer.parseInt(zoomLevel);
            }
        }

        mOnClickMarker = (String)uiObj.getProperty("onClickMarker");
        if (mOnClickMarker != null && !mOnClickMarker.startsWith("function.")) {
            mOnClickMarker = "function." + mOnClickMarker;
        }

        // Without a map, onMapReady applies the same center and zoom later.
        if (map != null) {

            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCenterLat,mCenterLon),mZoomLevel));
        }
    }
    /**
     * Null or empty coordinates are ignored. The zoom is not stored in mZoomLevel, so it applies
     * only to this camera move.
     */
    public void setCenterZoom(String lat, String lon, float zoom){
        if(lat != null && lon != null){
            if(!lat.equals("") && !lon.equals("")){
                mCenterLon = Double.parseDouble(lon);
                mCenterLat = Double.parseDouble(lat);
                if(map!=null) {
                    this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCenterLat, mCenterLon), zoom));
                }

            }
        }
    }

    /**
     * newLatLng keeps the current zoom and only pans.
     */
    public void setCenter(String lat, String lon){
        if(lat != null && lon != null){
            if(!lat.equals("") && !lon.equals("")) {
                mCenterLon = Double.parseDouble(lon);
                mCenterLat = Double.parseDouble(lat);
                if(map!=null){
                    this.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mCenterLat, mCenterLon)));
                }
            }
        }
    }

    /**
     * Coordinates are parsed with parseDouble, so a non-numeric string throws. The method always
     * returns an empty string.
     */
    public String addMarker(String slat, String slon, String title, String snippet, String img, String data) {
        double lat =  Double.parseDouble(slat);
        double lon = Double.parseDouble(slon);
        if (data == null)
            data = "";
        // An empty snippet becomes null, so the marker gets no snippet line.
        if(snippet.equals("") )
            snippet = null;
        final MarkerItem item = new MarkerItem(lat, lon, title, snippet, img, data);
        // The float literal widened to double is about 0.00005 degrees. Each earlier marker whose
        // position exactly equals the new item's current position moves it north by moveLat, and
        // the step grows each time. With one marker at (37.5, 127.0), a new one there lands at
        // about (37.50005, 127.0). Longitude never changes.
        double moveLat = 0.00005f;
        double moveLon = 0;

        //동일한 좌표 일경우 위치 변경
        int length = markers.size();
        for(int i = 0; i < length; i++){
            MarkerItem markerItem = markers.get(i);
            if(item.getPosition().equals(markerItem.getPosition())){
                item.setPosition(new LatLng(item.getPosition().latitude+moveLat, item.getPosition().longitude+moveLon));
                moveLat+=0.00005f;
            }
        }


        // The item joins the list before the map marker is created, so showPath and showAllMarkers
        // include it right away.
        markers.add(item);
        final Marker marker = map.addMarker(new MarkerOptions()
                .title(item.getTitle())
                .snippet(item.getSnippet())
                .position(item.getPosition()));

        // The tag links the drawn marker back to its item, so onMarkerClick can read mData.
        marker.setTag(item);

        // Images are decoded at most 50 by 50 pixels. Until the response arrives, the marker shows
        // the default pin.
        if(item.getImageUrl()!=null &&!item.getImageUrl().isEmpty() ){
            ImageRequest request = new ImageRequest(item.getImageUrl(),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {

                            // Volley delivers responses on the main thread, so the views and the
                            // marker are updated directly here.
                            item.mImage = new BitmapDrawable(getActivity().getResources(),bitmap);
                            item.imageLoaded = true;

                                // The bitmap is placed in the map_image_icon layout and rendered
                                // through IconGenerator into a custom marker icon.
                                View root =  getActivity().getLayoutInflater().inflate(R.layout.map_image_icon, null);

                                IconGenerator iconFactory = new IconGenerator(getActivity());
                                iconFactory.setContentView(root);
                                ImageView imageview = root.findViewById(R.id.image);
                                imageview.setImageBitmap(bitmap);
                                Bitmap icon = iconFactory.makeIcon();
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                                marker.setTitle(item.getTitle());

                        }
                    }, 50, 50, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                           // On failure the marker keeps its default pin and imageLoaded stays
                           // false.
                           error.printStackTrace();
                        }
                    });

            JalnovexApplication.getRequestQueue().add(request).setTag(item.getImage());
        }

        return "";
    }

    /**
     * Reads the live camera target rather than mCenterLat, so the value follows user panning; it
     * is formatted with Double.toString.
     */
    public String getCenterLat(){
        return Double.valueOf(map.getCameraPosition().target.latitude).toString();

    }
    public String getCenterLon(){
        return Double.valueOf(map.getCameraPosition().target.longitude).toString();


    }


    /**
     * Stores the name as given, without the "function." prefix that setMOMLAttribute adds.
     */
    public void setOnMapLoad(String func) {

        mOnLoad = func;
    }

    public String getOnMapLoad() {

        return mOnLoad;
    }

    /**
     * Each call adds another red polyline through the markers in the order they were added.
     */
    public void showPath() {

        // With no markers the polyline has no points; each point is a marker's possibly shifted
        // position.
        PolylineOptions polylineOptions = new PolylineOptions();
        for (MarkerItem item : markers) {
            polylineOptions.add(item.getPosition());
        }
        polylineOptions.color(Color.RED);

        this.map.addPolyline(polylineOptions);
    }

    /**
     * The circle and label are removed and forgotten before map.clear, so a later setCenterCircle
     * creates them again.
     */
    public void removeAll() {
        if(centerCircle != null){
            centerCircle.remove();
        }
        if(radiusMarker != null){
            radiusMarker.remove();
        }
        centerCircle=null;
        radiusMarker = null;
        if(markers != null){
            markers.clear();
        }
        if(map != null){
            map.clear();
        }
    }

    /**
     * Needs at least one marker, because LatLngBounds.Builder.build throws IllegalStateException
     * when no point was included. The camera fits the bounds with 10 pixels of padding.
     */
    public void showAllMarkers () {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        int length = markers.size();
        for(int i = 0; i < length; i++){
            MarkerItem markerItem = markers.get(i);


            builder.include(markerItem.getPosition());

        }

        LatLngBounds bounds =  builder.build();
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
    }

    private Circle centerCircle = null;
    private boolean radiusOnMoveCamera = false; //카메라 이벤트 발생 시에 반경 사용여부
    private Marker radiusMarker = null;
    /**
     * The fixed radius in metres from the last non-zero setCenterCircle call.
     */
    private int radiusUser = 0;
    private LatLng minLatlng = null;
    private LatLng maxLatlng = null;
    /**
     * radius is in metres, and 0 selects the automatic radius, which onCameraIdle recomputes after
     * every move. Colors go through Color.parseColor, which accepts forms such as "#RRGGBB" or
     * "#AARRGGBB" and throws IllegalArgumentException otherwise. The default fill is white with
     * alpha 0x33.
     */
    public void setCenterCircle(int radius, String strokeColor, String fillColor) {

        int lineColor = Color.WHITE;
        if (strokeColor != null && !strokeColor.isEmpty())
            lineColor = Color.parseColor(strokeColor);

        int fill = Color.parseColor("#33ffffff");
        if (fillColor != null && !fillColor.isEmpty())
            fill = Color.parseColor(fillColor);

        double rad = radius;
        if (radius == 0) {
            rad = getMapRadius();
            radiusOnMoveCamera = true;
        } else {
            radiusUser = radius;
            radiusOnMoveCamera = false;
        }

        // The first call centers the circle on the stored center and puts a label marker rad
        // metres due north (heading 0). Later calls change only the radius and stroke color; the
        // label is redrawn at the next camera idle.
        if (centerCircle == null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(mCenterLat, mCenterLon))
                    .radius(rad)
                    .strokeWidth(2)
                    .strokeColor(lineColor)
                    .fillColor(fill);
            centerCircle = map.addCircle(circleOptions);

            View root =  getActivity().getLayoutInflater().inflate(R.layout.map_text_icon, null);
            IconGenerator iconFactory = new IconGenerator(getActivity());
            iconFactory.setContentView(root);
            Bitmap icon = iconFactory.makeIcon(makeRadiusString((int)rad));

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(SphericalUtil.computeOffset(new LatLng(mCenterLat, mCenterLon), rad, 0))
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                    .flat(true)
                    .draggable(false);
            radiusMarker = map.addMarker(markerOptions);
        } else {
            centerCircle.setRadius(rad);
            centerCircle.setStrokeColor(lineColor);
        }
    }

    /**
     * Values over 1000 become kilometres with one decimal, so 1500 gives "1.5Km" and 1000 gives
     * "1000m". String.format uses the default locale, so the decimal mark may be a comma.
     */
    private String makeRadiusString(int num) {
        if (num > 1000)
            return String.format("%.1fKm", (float) num/1000);
        return "" + num + "m";
    }

    /**
     * Sends "end" to the move handler, then moves the circle to the camera target. With the
     * automatic radius it is recomputed, and the label is moved to the circle's north edge with
     * its text rendered again.
     */
    @Override
    public void onCameraIdle() {

        if (mOnMapMove != null && !mOnMapMove.isEmpty()) {
            uiObj.runScript(mOnMapMove + "('end')");
        }

        // Stays 0 when there is no circle; the label is only ever created together with the
        // circle.
        int radius = 0;
        if(centerCircle != null) {
            centerCircle.setCenter(this.map.getCameraPosition().target);
            if (radiusOnMoveCamera) {
                radius = (int) getMapRadius();
                centerCircle.setRadius(radius);
            } else {
                radius = radiusUser;
            }
        }

        if(radiusMarker != null){
            radiusMarker.setPosition(SphericalUtil.computeOffset(map.getCameraPosition().target, radius, 0));
            View root =  getActivity().getLayoutInflater().inflate(R.layout.map_text_icon, null);
            IconGenerator iconFactory = new IconGenerator(getActivity());
            iconFactory.setContentView(root);
            Bitmap icon = iconFactory.makeIcon(makeRadiusString(radius));
            radiusMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        }
    }

    /**
     * Returns a quarter of the visible region's diagonal: an 8000 m diagonal gives 2000 m, half
     * the distance from the center to a corner.
     */
    private double getMapRadius() {
        double size = SphericalUtil.computeDistanceBetween(this.map.getProjection().getVisibleRegion().latLngBounds.northeast, this.map.getProjection().getVisibleRegion().latLngBounds.southwest);
        return size / 4.0;
    }

    /**
     * Calls the handler with both coordinates as quoted strings, e.g.
     * function.name('37.5','127.0').
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        if (mOnMapLong != null && !mOnMapLong.isEmpty()) {
            uiObj.runScript( mOnMapLong
                    + "('" + latLng.latitude + "'" + ","
                    + "'" + latLng.longitude + "')" );
        }
    }


    /**
     * A click on the radius label is consumed. Other markers run the click handler with their data,
     * and returning false keeps the map's default marker behavior.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // The radius label is the only marker without an item tag, so it is caught before the tag
        // is cast.
        if (radiusMarker != null && radiusMarker.equals(marker)) {
            return true;
        } else {
            MarkerItem item = (MarkerItem) marker.getTag();

            MOMLHelper.runFunction(uiObj, mOnClickMarker, item.mData);
        }

        return false;
    }

    /**
     * Always reports the automatic radius for the current view, truncated to whole metres, even
     * when a fixed radius is set.
     */
    public String getRadius(){
        return ""+(int)(getMapRadius());
    }

    /**
     * Passes the clicked coordinates in the same quoted form as onMapLongClick.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mOnMapClick != null && !mOnMapClick.isEmpty()) {
            uiObj.runScript( mOnMapClick
                    + "('" + latLng.latitude + "'" + ","
                    + "'" + latLng.longitude + "')" );
        }
    }

    /**
     * Pairs with the "end" call in onCameraIdle; reason is not checked, so camera moves made in
     * code also send "start".
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (mOnMapMove != null && !mOnMapMove.isEmpty()) {
            uiObj.runScript(mOnMapMove + "('start')");
        }
    }
}
