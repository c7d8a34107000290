/*
 * Stand-in for the Estimote SDK's BeaconManager, which no registry serves here. It keeps the
 * regions it monitors and ranges; what the Bluetooth radio sees comes from BeaconRadio, the
 * stand-in for the device, and reaches the listeners as the SDK would deliver it.
 */
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeaconManager {
    final Context applicationContext;
    private final Map<String, BeaconRegion> monitoredRegions = new LinkedHashMap<>();
    private final Map<String, BeaconRegion> rangedRegions = new LinkedHashMap<>();
    private final Set<String> regionsEntered = new HashSet<>();
    private BeaconMonitoringListener monitoringListener;
    private BeaconRangingListener rangingListener;

    public BeaconManager(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public void setMonitoringListener(BeaconMonitoringListener listener) {
        monitoringListener = listener;
    }

    public void setRangingListener(BeaconRangingListener listener) {
        rangingListener = listener;
    }

    /**
     * Binds to the radio; like the SDK's service binding, the callback comes later on the main
     * thread.
     */
    public void connect(final ServiceReadyCallback callback) {
        BeaconRadio.connect(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void startMonitoring(BeaconRegion region) {
        monitoredRegions.put(region.getIdentifier(), region);
    }

    public void startRanging(BeaconRegion region) {
        rangedRegions.put(region.getIdentifier(), region);
    }

    public void stopRanging(BeaconRegion region) {
        rangedRegions.remove(region.getIdentifier());
    }

    /**
     * One scan: monitoring first (entered or left), then a ranging result for every ranged region,
     * empty when none of its beacons is in range.
     */
    void onScan(List<Beacon> beaconsInRange) {
        // Listeners run on whichever thread called BeaconRadio.report, whereas the SDK delivers
        // scan results on the main thread.
        for (BeaconRegion region : new ArrayList<>(monitoredRegions.values())) {
            List<Beacon> beacons = beaconsOf(region, beaconsInRange);
            // Entry fires on the first scan that sees a matching beacon and exit on the first scan
            // that sees none; the SDK waits out a stretch without sightings before it reports an
            // exit.
            if (!beacons.isEmpty() && regionsEntered.add(region.getIdentifier()) && monitoringListener != null) {
                monitoringListener.onEnteredRegion(region, beacons);
            } else if (beacons.isEmpty() && regionsEntered.remove(region.getIdentifier()) && monitoringListener != null) {
                monitoringListener.onExitedRegion(region);
            }
        }
        for (BeaconRegion region : new ArrayList<>(rangedRegions.values())) {
            if (rangingListener != null) {
                rangingListener.onBeaconsDiscovered(region, beaconsOf(region, beaconsInRange));
            }
        }
    }

    private static List<Beacon> beaconsOf(BeaconRegion region, List<Beacon> beacons) {
        List<Beacon> inRegion = new ArrayList<>();
        for (Beacon beacon : beacons) {
            // A null proximity UUID in the region throws here, whereas the SDK's BeaconRegion
            // takes null as any UUID.
            if (region.getProximityUUID().equals(beacon.getProximityUUID())
                    && (region.getMajor() == null || region.getMajor() == beacon.getMajor())
                    && (region.getMinor() == null || region.getMinor() == beacon.getMinor())) {
                inRegion.add(beacon);
            }
        }
        return inRegion;
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface BeaconMonitoringListener {
        void onEnteredRegion(BeaconRegion region, List<Beacon> beacons);

        void onExitedRegion(BeaconRegion region);
    }

    public interface BeaconRangingListener {
        void onBeaconsDiscovered(BeaconRegion region, List<Beacon> beacons);
    }
}
