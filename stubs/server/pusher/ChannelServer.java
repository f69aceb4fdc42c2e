/*
 * Stand-in for the Pusher channel server (the hosted service the realtime plugin's client
 * connects to), which can't be had here. A small WebSocket server on 127.0.0.1 speaking the
 * Pusher protocol with real state: it gives each connection a socket id, checks the auth of a
 * private or presence subscription against the app secret AuthEndpoint signs with, keeps each
 * channel's subscribers and presence members (from the auth's channel_data), tells the other
 * members when a presence member comes or goes, and relays the events an operator triggers.
 */
package pusher;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChannelServer extends WebSocketServer {
  /** Each channel's subscribers, with their presence member data ({} off presence channels). */
  private final Map<String, Map<WebSocket, JsonObject>> channels = new HashMap<>();
  private final AtomicInteger connections = new AtomicInteger();
  private final CountDownLatch started = new CountDownLatch(1);

  private ChannelServer() {
    super(new InetSocketAddress("127.0.0.1", 0));
  }

  /** Starts a server on a free port (getPort()) and returns once it listens. */
  public static ChannelServer open() throws InterruptedException {
    ChannelServer server = new ChannelServer();
    server.start();
    server.started.await(10, TimeUnit.SECONDS);
    return server;
  }

  /** Sends an event to every subscriber of the channel, as the server's HTTP API would. */
  public void trigger(String channel, String event, String data) {
    synchronized (channels) {
      for (WebSocket socket : channels.getOrDefault(channel, new HashMap<>()).keySet()) {
        socket.send(message(event, channel, data));
      }
    }
  }

  @Override public void onStart() {
    started.countDown();
  }

  @Override public void onOpen(WebSocket socket, ClientHandshake handshake) {
    socket.setAttachment("1234." + connections.incrementAndGet());
    socket.send(message("pusher:connection_established", null,
        "{\"socket_id\":\"" + socket.getAttachment() + "\",\"activity_timeout\":120}"));
  }

  @Override public void onMessage(WebSocket socket, String text) {
    JsonObject message = JsonParser.parseString(text).getAsJsonObject();
    String event = message.get("event").getAsString();
    synchronized (channels) {
      if ("pusher:subscribe".equals(event)) {
        subscribe(socket, message.getAsJsonObject("data"));
      } else if ("pusher:unsubscribe".equals(event)) {
        leave(socket, message.getAsJsonObject("data").get("channel").getAsString());
      }
    }
  }

  @Override public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    synchronized (channels) {
      for (String channel : new ArrayList<>(channels.keySet())) {
        leave(socket, channel);
      }
    }
  }

  @Override public void onError(WebSocket socket, Exception e) {
  }

  private void subscribe(WebSocket socket, JsonObject data) {
    String channel = data.get("channel").getAsString();
    String channelData = data.has("channel_data") ? data.get("channel_data").getAsString() : null;
    boolean presence = channel.startsWith("presence-");
    if (presence || channel.startsWith("private-")) {
      String auth = AuthEndpoint.KEY + ":"
          + AuthEndpoint.sign(socket.getAttachment() + ":" + channel + (channelData != null ? ":" + channelData : ""));
      if (presence && channelData == null || !data.has("auth") || !auth.equals(data.get("auth").getAsString())) {
        socket.send(message("pusher:error", null, "{\"code\":4009,\"message\":\"Invalid auth for " + channel + "\"}"));
        return;
      }
    }
    Map<WebSocket, JsonObject> subscribers =
        channels.computeIfAbsent(channel, name -> new LinkedHashMap<>());
    JsonObject member = presence ? JsonParser.parseString(channelData).getAsJsonObject() : new JsonObject();
    if (!presence) {
      subscribers.put(socket, member);
      socket.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
      return;
    }
    for (WebSocket other : subscribers.keySet()) {
      other.send(message("pusher_internal:member_added", channel, member.toString()));
    }
    subscribers.put(socket, member);
    JsonArray ids = new JsonArray();
    JsonObject hash = new JsonObject();
    for (JsonObject each : subscribers.values()) {
      ids.add(each.get("user_id"));
      hash.add(each.get("user_id").getAsString(), each.get("user_info"));
    }
    JsonObject members = new JsonObject();
    members.addProperty("count", ids.size());
    members.add("ids", ids);
    members.add("hash", hash);
    JsonObject succeeded = new JsonObject();
    succeeded.add("presence", members);
    socket.send(message("pusher_internal:subscription_succeeded", channel, succeeded.toString()));
  }

  private void leave(WebSocket socket, String channel) {
    Map<WebSocket, JsonObject> subscribers = channels.get(channel);
    JsonObject member = subscribers == null ? null : subscribers.remove(socket);
    if (member != null && channel.startsWith("presence-")) {
      for (WebSocket other : subscribers.keySet()) {
        other.send(message("pusher_internal:member_removed", channel,
            "{\"user_id\":" + member.get("user_id") + "}"));
      }
    }
  }

  private static String message(String event, String channel, String data) {
    JsonObject message = new JsonObject();
    message.addProperty("event", event);
    if (channel != null) {
      message.addProperty("channel", channel);
    }
    message.addProperty("data", data);
    return message.toString();
  }
}
