// Stand-in for Play services' instance id (not rebuilt here): a token made from this install's
// instance id (a random UUID kept in the app's preferences), the sender id and the scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms", Context.MODE_PRIVATE);
        String id = prefs.getString("instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("instance_id", id).apply();
        }
        return id + ":" + UUID.nameUUIDFromBytes((authorizedEntity + "/" + scope).getBytes());
    }
}
