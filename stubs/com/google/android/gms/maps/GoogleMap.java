/*
 * Stand-in for the Maps SDK's GoogleMap (see SupportMapFragment). No map is rendered: the view
 * shows as text where the camera points, at what zoom, and each marker's title and snippet.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final TextView mapView;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap(TextView mapView) {
        this.mapView = mapView;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        show();
        return new Marker();
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        if (camera != null) {
            text.append("Camera: ").append(camera.target.latitude).append(", ")
                    .append(camera.target.longitude).append(" zoom ").append(camera.zoom).append('\n');
        }
        for (MarkerOptions marker : markers) {
            text.append("Marker: ").append(marker.getTitle()).append(" - ").append(marker.getSnippet()).append('\n');
        }
        mapView.setText(text);
    }
}
