/*
 * Stand-in for the Maps SDK's Marker (see SupportMapFragment): a marker added to the map.
 */
package com.google.android.gms.maps.model;

/**
 * Has no members, unlike the SDK's Marker, which can be moved, retitled or removed.
 */
public final class Marker {
}
