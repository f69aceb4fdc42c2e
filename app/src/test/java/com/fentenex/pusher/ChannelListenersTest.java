/*
 * Each test gets a fresh ChannelServer and AuthEndpoint, both stopped afterwards. connect builds
 * plugins against them whose listener writes every event as "name|userId|data" and every error as
 * "error|ExceptionName" into one queue. take drains a given count of entries into a set, so the
 * assertions check which events came, not their order. One test follows a presence channel through
 * subscribing, a second member joining and leaving, and a triggered event. The other subscribes a
 * channel whose authorisation fails.
 */
package com.fentenex.pusher;

import static org.junit.Assert.assertEquals;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pusher.AuthEndpoint;
import pusher.ChannelServer;

/** The plugin's Pusher client, connected to the channel server stand-in, calls the listeners. */
// the SDK is not started: these tests need none of it
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ChannelListenersTest {
  /**
   * Shared by every plugin a test connects, so events from both clients land here.
   */
  private final BlockingQueue<String> handedOn = new LinkedBlockingQueue<>();
  private ChannelServer server;
  private AuthEndpoint endpoint;

  @Before
  public void start() throws Exception {
    server = ChannelServer.open();
    endpoint = new AuthEndpoint();
  }

  @After
  public void stop() throws Exception {
    endpoint.close();
    server.stop();
  }

  @Test
  public void presenceCallbacksComeOutAsEvents() throws Exception {
    PusherPlugin plugin = connect();
    plugin.subscribe("presence-room", "news");
    assertEquals(set("pusher:subscription_succeeded|null|null",
        "pusher:subscription_succeeded|null|[[User id=1234.1, data=null]]"), take(2));

    // a second member comes (its own subscription is handed on too), then leaves
    PusherPlugin other = connect();
    other.subscribe("presence-room");
    // Three entries come from the two clients together: member_added for 1234.2 and two succeeded
    // events, one with null data and one listing both members.
    assertEquals(set("pusher:subscription_succeeded|null|null", "pusher:member_added|1234.2|null",
        "pusher:subscription_succeeded|null|[[User id=1234.1, data=null], [User id=1234.2, data=null]]"), take(3));
    other.disconnect();
    server.trigger("presence-room", "news", "hello");
    assertEquals(set("pusher:member_removed|1234.2|null", "news|null|hello"), take(2));
    plugin.disconnect();
  }

  @Test
  public void refusedChannelHandsOnTheAuthFailure() throws Exception {
    PusherPlugin plugin = connect();
    plugin.subscribe("private-denied");
    // The failure reaches onError, not onEvent, and only the exception's simple class name is
    // compared.
    assertEquals(set("error|AuthorizationFailureException"), take(1));
    plugin.disconnect();
  }

  private PusherPlugin connect() {
    return new PusherPlugin(AuthEndpoint.KEY, "127.0.0.1", server.getPort(), endpoint.url(),
        new SubscriptionEventListener() {
          @Override public void onEvent(PusherEvent event) {
            handedOn.add(event.getEventName() + "|" + event.getUserId() + "|" + event.getData());
          }

          @Override public void onError(String message, Exception e) {
            handedOn.add("error|" + e.getClass().getSimpleName());
          }
        });
  }

  private static Set<String> set(String... events) {
    return new HashSet<>(Arrays.asList(events));
  }

  private Set<String> take(int count) throws InterruptedException {
    Set<String> events = new HashSet<>();
    for (int i = 0; i < count; i++) {
      // Waits up to 10 seconds per entry. A timed-out poll adds nothing, so a missing event shows
      // up as a smaller set, and identical strings collapse into one element.
      String event = handedOn.poll(10, TimeUnit.SECONDS);
      if (event != null) {
        events.add(event);
      }
    }
    return events;
  }
}
