package com.fentenex.pusher;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Auth request with a JSON body holding the channel name and socket id.
 */
class PusherAuthRequest extends com.pusher.client.util.ConnectionFactory {


  @Override public String getBody() {
    // Builds a JSON object with channel_name from getChannelName() and socket_id from getSocketId(), matching the
    // declared JSON content type and UTF-8 charset.
    JsonObject body = new JsonObject();
    body.add("channel_name", new JsonPrimitive(getChannelName()));
    body.add("socket_id", new JsonPrimitive(getSocketId()));

    return body.toString();
  }


  @Override public String getCharset() {
    return "UTF-8";
  }


  @Override public String getContentType() {
    return "application/json";
  }
}
