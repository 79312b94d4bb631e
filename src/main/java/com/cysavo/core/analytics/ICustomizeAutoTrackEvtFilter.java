/*
 * Defines a single-method hook that picks which JSON properties an auto-tracked event carries,
 * given the enabled and current event types.
 */
package com.cysavo.core.analytics;

import java.util.Set;

import org.json.JSONObject;

public interface ICustomizeAutoTrackEvtFilter
{
  // 过滤器，返回要过滤出的属性json
  // customProperties为某实例自定义的额外属性
  // customPropertiesByCallback为通过回调生成的实例额外属性
  JSONObject invoke(Set<Integer> enabledEventTypes, Set<Integer> currentEventTypes, JSONObject customProperties, JSONObject customPropertiesByCallback);
}
