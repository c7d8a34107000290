/*
 * Stand-in for the Estimote SDK's configuration entry, which no registry serves here. The real SDK
 * hands the app id and token to its cloud; this stand-in has no cloud, so there is nothing to set up.
 */
package com.estimote.coresdk.common.config;

import android.content.Context;

public class EstimoteSDK {

    public static void initialize(Context context, String appId, String appToken) {
    }
}
