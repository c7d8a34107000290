/*
 * Stand-in for the device's Bluetooth radio, which a run here does not have. A run or a test
 * reports the beacons now in range (none, once they are gone); every connected BeaconManager of
 * the running app passes that scan on to its listeners. Nothing is reported unless a run reports it.
 */
package com.estimote.coresdk.service;

import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BeaconRadio {
    private static final List<BeaconManager> connectedManagers = new ArrayList<>();

    private BeaconRadio() {
    }

    static void connect(BeaconManager manager) {
        // A manager of another application belongs to an app process that has ended.
        for (int i = connectedManagers.size() - 1; i >= 0; i--) {
            if (connectedManagers.get(i).applicationContext != manager.applicationContext) {
                connectedManagers.remove(i);
            }
        }
        if (!connectedManagers.contains(manager)) {
            connectedManagers.add(manager);
        }
    }

    public static void report(Beacon... beaconsInRange) {
        for (BeaconManager manager : new ArrayList<>(connectedManagers)) {
            manager.onScan(Arrays.asList(beaconsInRange));
        }
    }
}
