/*
 * Reads the running app's package name, version code, version name and SDK level once, in the
 * constructor, through AppContext.
 */
package unnamed;

import android.content.pm.PackageInfo;

public final class AppInfo {

    public String packageName = "";
    public int sdkVersion, versionCode = 0;
    public String versionName = "", extraInfo = "";
    /**
     * Fields are set in order, so a throw keeps any already filled and leaves the rest at their
     * defaults of empty strings and 0.
     */
    public AppInfo() {
        try {
            packageName = AppContext.getContext().getPackageName();
            PackageInfo packageInfo =
                    AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            sdkVersion = AppContext.getSdkVersion();
            extraInfo = "";
        } catch (Throwable e) {
            // ignored
        }
    }
}
