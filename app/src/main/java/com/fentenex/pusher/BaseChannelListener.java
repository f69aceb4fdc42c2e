package com.fentenex.pusher;

import com.google.gson.JsonObject;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

/**
 * Base of the channel listeners: builds the client's events and hands events and errors on to
 * the listener the plugin gives it.
 */
class BaseChannelListener implements SubscriptionEventListener {

  /** Set by the plugin: where channel events and errors go. */
  static SubscriptionEventListener handler;

  static PusherEvent toEvent(String channelName, String eventName, String userId, String data) {
    JsonObject event = new JsonObject();
    event.addProperty("channel", channelName);
    event.addProperty("event", eventName);
    if (userId != null) {
      // the client reads user_id as a string whenever the key is there
      event.addProperty("user_id", userId);
    }
    event.addProperty("data", data);
    return new PusherEvent(event);
  }

  @Override public void onEvent(PusherEvent event) {
    handler.onEvent(event);
  }

  void reportError(Exception e) {
    handler.onError(e.getMessage(), e);
  }
}
