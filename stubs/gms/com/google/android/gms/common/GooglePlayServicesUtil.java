/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: there is no Play services app to
 * repair here, so no error dialog is given and callers show their own fallback alert.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public class GooglePlayServicesUtil {
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // Unlike this stub, the library returns a dialog for errors the user can resolve.
        return null;
    }
}
