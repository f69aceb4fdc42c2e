package com.fentenex.pusher;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Auth request with a JSON body holding the channel name and socket id.
 */
class PusherAuthRequest extends com.pusher.client.util.ConnectionFactory {


  @Override public String getBody() {
    // Builds a JSON object with channel_name from b() and socket_id from e(), matching the
    // declared JSON content type and UTF-8 charset.
    JsonObject payValue = new JsonObject();
    payValue.add("channel_name", new JsonPrimitive(getChannelName()));
    payValue.add("socket_id", new JsonPrimitive(getSocketId()));

    return payValue.toString();
  }


  @Override public String getCharset() {
    return "UTF-8";
  }


  @Override public String getContentType() {
    return "application/json";
  }
}
