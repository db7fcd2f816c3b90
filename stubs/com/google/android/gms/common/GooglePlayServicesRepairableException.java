// Stand-in for Play services' exception when Play services needs repair (not rebuilt here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
