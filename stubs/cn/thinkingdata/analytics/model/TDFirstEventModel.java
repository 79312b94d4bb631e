/*
 * A first event for the analytics replacement in cn.thinkingdata.analytics (a small working
 * replacement written for this project, not the vendor SDK): a "track" record carrying
 * #first_check_id, which is the device id unless setFirstCheckId gives one.
 */
package cn.thinkingdata.analytics.model;

import org.json.JSONObject;

public class TDFirstEventModel {
    public final String eventName;
    public final JSONObject properties;
    public String firstCheckId;

    public TDFirstEventModel(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public void setFirstCheckId(String firstCheckId) {
        this.firstCheckId = firstCheckId;
    }
}
