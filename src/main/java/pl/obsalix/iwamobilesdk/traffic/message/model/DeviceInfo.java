/*
 * Captures the device's language, system, maker and model from the caller, and the display density
 * and pixel size from the Context's DisplayMetrics, all fixed at construction. The fields are
 * package-private so that LoadMessage can read them when it builds its Device_Info string.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DeviceInfo extends BaseMessageData {

    final String language;

    final String systemName;

    final String systemVersion;

    final String producer;

    final String deviceModel;

    final float xdpi;

    final float ydpi;

    final int pxWidth;

    final int pxHeight;

    private final String languageKey = "System_Language=";
    private final String nameKey = "System_Name=";
    private final String versionKey = "System_Version=";
    private final String producerKey = "System_Producer=";
    private final String modelKey = "Device_Model=";
    private final String xdpiKey = "Device_Display_Xdpi=";
    private final String ydpiKey = "Device_Display_Ydpi=";
    private final String pxWidthKey = "Device_Display_Px_Width=";
    private final String pxHeightKey = "Device_Display_Px_Height=";

    public DeviceInfo(String language, String systemName, String systemVersion, String producer, String deviceModel, Context ctx) {
        super();
        // ctx must be non-null. xdpi and ydpi are the physical pixels per inch along each axis,
        // and widthPixels and heightPixels are the display size in pixels, read once here and not
        // refreshed.
        final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();

        this.language = language;
        this.systemName = systemName;
        this.systemVersion = systemVersion;
        this.producer = producer;
        this.deviceModel = deviceModel;
        this.xdpi = dm.xdpi;
        this.ydpi = dm.ydpi;
        this.pxWidth = dm.widthPixels;
        this.pxHeight = dm.heightPixels;

    }
}
