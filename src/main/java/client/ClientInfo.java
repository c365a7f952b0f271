/*
 * Captures the package name, version, device model and SDK level into an immutable value built by
 * getClientInfo.
 */
package client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** What this install of the client is: package, version and device, read once at start. */
public class ClientInfo {
    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final String model;
    private final int sdkInt;

    /**
     * Model and SDK level come from Build when the object is constructed, not from the arguments.
     */
    private ClientInfo(String packageName, String versionName, int versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.model = Build.MODEL;
        this.sdkInt = Build.VERSION.SDK_INT;
    }

    public static ClientInfo getClientInfo(Context context) {
        String name = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(name, 0);
            return new ClientInfo(name, info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return new ClientInfo(name, "", 0);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getModel() {
        return model;
    }

    public int getSdkInt() {
        return sdkInt;
    }
}
