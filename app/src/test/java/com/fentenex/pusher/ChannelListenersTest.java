package com.fentenex.pusher;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.util.HttpChannelAuthorizer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The real Pusher client, connected to a small Pusher protocol server on 127.0.0.1, calls the listeners. */
// the SDK is not started: these tests need none of it
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ChannelListenersTest {
  private final BlockingQueue<String> handedOn = new LinkedBlockingQueue<>();
  private final ChannelServer server = new ChannelServer();
  private AuthEndpoint endpoint;
  private Pusher pusher;

  @Before
  public void connect() throws Exception {
    BaseChannelListener.handler = new SubscriptionEventListener() {
      @Override public void onEvent(PusherEvent event) {
        handedOn.add(event.getEventName() + "|" + event.getUserId() + "|" + event.getData());
      }

      @Override public void onError(String message, Exception e) {
        handedOn.add("error|" + e.getClass().getSimpleName());
      }
    };
    server.start();
    server.started.await(10, TimeUnit.SECONDS);
    endpoint = new AuthEndpoint();
    pusher = new Pusher(AuthEndpoint.KEY, new PusherOptions().setHost("127.0.0.1")
        .setWsPort(server.getPort()).setUseTLS(false)
        .setChannelAuthorizer(new HttpChannelAuthorizer(endpoint.url(), new PusherAuthRequest())));
    pusher.connect();
  }

  @After
  public void disconnect() throws Exception {
    pusher.disconnect();
    endpoint.close();
    server.stop();
  }

  @Test
  public void presenceCallbacksComeOutAsEvents() throws Exception {
    pusher.subscribePresence("presence-room", new PresenceChannelListener());

    Set<String> expected = new HashSet<>();
    expected.add("pusher:subscription_succeeded|null|null");
    expected.add("pusher:subscription_succeeded|null|" + Collections.singleton(new User("1", "{}")));
    expected.add("pusher:member_added|2|null");
    expected.add("pusher:member_removed|2|null");
    assertEquals(expected, take(4));
  }

  @Test
  public void subscriptionSucceedsOrHandsOnTheAuthFailure() throws Exception {
    pusher.subscribePrivate("private-room", new SubscriptionListener());
    pusher.subscribePrivate("private-denied", new SubscriptionListener());

    Set<String> expected = new HashSet<>();
    expected.add("pusher:subscription_succeeded|null|null");
    expected.add("error|AuthorizationFailureException");
    assertEquals(expected, take(2));
  }

  private Set<String> take(int count) throws InterruptedException {
    Set<String> events = new HashSet<>();
    for (int i = 0; i < count; i++) {
      String event = handedOn.poll(10, TimeUnit.SECONDS);
      if (event != null) {
        events.add(event);
      }
    }
    return events;
  }

  /** Connects the client, confirms each subscription, and on a presence channel has member 2 join and leave. */
  private static class ChannelServer extends WebSocketServer {
    final CountDownLatch started = new CountDownLatch(1);

    ChannelServer() {
      super(new InetSocketAddress("127.0.0.1", 0));
    }

    @Override public void onStart() {
      started.countDown();
    }

    @Override public void onOpen(WebSocket socket, ClientHandshake handshake) {
      socket.send(message("pusher:connection_established", null, "{\"socket_id\":\"1234.5678\",\"activity_timeout\":120}"));
    }

    @Override public void onMessage(WebSocket socket, String text) {
      JsonObject message = JsonParser.parseString(text).getAsJsonObject();
      if (!"pusher:subscribe".equals(message.get("event").getAsString())) {
        return;
      }
      String channel = message.getAsJsonObject("data").get("channel").getAsString();
      if (!channel.startsWith("presence-")) {
        socket.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
        return;
      }
      socket.send(message("pusher_internal:subscription_succeeded", channel, "{\"presence\":{\"count\":1,\"ids\":[\"1\"],\"hash\":{\"1\":{}}}}"));
      socket.send(message("pusher_internal:member_added", channel, "{\"user_id\":\"2\",\"user_info\":{}}"));
      socket.send(message("pusher_internal:member_removed", channel, "{\"user_id\":\"2\"}"));
    }

    @Override public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override public void onError(WebSocket socket, Exception e) {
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
}
