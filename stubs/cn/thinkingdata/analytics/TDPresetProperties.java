/*
 * Device properties of the analytics replacement in this package (a small working replacement
 * written for this project, not the vendor SDK), filled by TDAnalytics.getPresetProperties().
 * ram and disk are "available/total" in GB; zoneOffset is in hours; fps is the display refresh rate.
 */
package cn.thinkingdata.analytics;

public class TDPresetProperties {
    public String bundleId, carrier, deviceId, deviceModel, manufacture, networkType, os, osVersion;
    public int screenHeight, screenWidth, fps;
    public String systemLanguage, appVersion, installTime, ram, disk, deviceType;
    public double zoneOffset;
    public boolean isSimulator;
}
