/*
 * Stand-in for the Maps SDK's SupportMapFragment: the renderer is not served here for the support
 * library (see README). Its view is a text view that GoogleMap fills; onMapReady comes once that
 * view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private OnMapReadyCallback pendingCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView mapView = new TextView(inflater.getContext());
        mapView.setPadding(24, 24, 24, 24);
        mapView.setBackgroundColor(0xFFE8F0E0);
        mapView.setTextColor(0xFF212121);
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Keeps only the last callback and, once the view exists, runs it before returning; the
        // SDK runs each callback later on the main thread.
        pendingCallback = callback;
        deliverMap();
    }

    private void deliverMap() {
        if (pendingCallback != null && getView() != null) {
            OnMapReadyCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onMapReady(new GoogleMap((TextView) getView()));
        }
    }
}
