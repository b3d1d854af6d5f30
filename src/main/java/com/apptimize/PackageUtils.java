/*
 * Returns the package's first install time, in milliseconds since the epoch.
 */
package com.apptimize;

import android.content.pm.PackageInfo;

class PackageUtils {
    public static long getFirstInstallTime(PackageInfo pkg) {
        return pkg.firstInstallTime;
    }
}
