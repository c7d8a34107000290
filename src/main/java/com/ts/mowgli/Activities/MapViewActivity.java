/*
 * Shows one location on a Google Map. The LocationModel passed as the locationDetails extra
 * supplies the address line at the top and the marker, which is centred at zoom 13 once the map is
 * ready. The back button finishes the activity.
 */
package com.ts.mowgli.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ts.mowgli.Models.LocationModel;
import com.ts.mowgli.R;

public class MapViewActivity extends FragmentActivity implements OnMapReadyCallback {
    private ImageView mBackButton;
    private TextView mAddressInfoTxtView;
    private LocationModel mLocationModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        mBackButton = (ImageView) findViewById(R.id.back_btn);
        mAddressInfoTxtView = (TextView) findViewById(R.id.address_info_txt);
        // Starts as an empty model so onMapReady still has an object to read when the extra is
        // absent.
        mLocationModel = new LocationModel();
        if (getIntent().hasExtra("locationDetails")) {
            mLocationModel = (LocationModel) getIntent().getSerializableExtra("locationDetails");
            mAddressInfoTxtView.setText(mLocationModel.getLocation_address() + ", " + mLocationModel.getLocation_city() + ", " + mLocationModel.getLocation_country());
        }


        // Requested after mLocationModel is filled, since onMapReady reads it to place the camera
        // and marker.
        mapFragment.getMapAsync(this);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        LatLng currentLocation = new LatLng(mLocationModel.getLocation_lat(), mLocationModel.getLocation_long());
        // Centres the camera on the location at zoom level 13, then adds a marker titled Address
        // whose snippet repeats the address, city and country.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 13));
        googleMap.addMarker(new MarkerOptions().title("Address").snippet(mLocationModel.getLocation_address() + ", " + mLocationModel.getLocation_city() + "," + mLocationModel.getLocation_country()).position(currentLocation));
    }


}
