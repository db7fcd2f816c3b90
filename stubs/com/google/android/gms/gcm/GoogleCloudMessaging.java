// Stand-in for Play services' cloud messaging (not rebuilt here): only the token scope.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
