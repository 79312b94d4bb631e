/*
 * An updatable event for the analytics replacement in cn.thinkingdata.analytics (a small working
 * replacement written for this project, not the vendor SDK): a "track_update" record with #event_id.
 */
package cn.thinkingdata.analytics.model;

import org.json.JSONObject;

public class TDUpdatableEventModel {
    public final String eventName;
    public final JSONObject properties;
    public final String eventId;

    public TDUpdatableEventModel(String eventName, JSONObject properties, String eventId) {
        this.eventName = eventName;
        this.properties = properties;
        this.eventId = eventId;
    }
}
