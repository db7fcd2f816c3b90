// Stand-in for an ad SDK's entry, which is not rebuilt here: it shows no ad.
package ru.lenovo;

import android.app.Activity;

public class banner_2 {
    public static void lenovo(Activity activity) {
    }
}
