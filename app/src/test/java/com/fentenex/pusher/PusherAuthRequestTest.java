/*
 * Subscribes a private channel and, once pusher:subscription_succeeded arrives, checks what the
 * AuthEndpoint recorded. It expects a JSON body with channel_name and socket_id, sent as
 * application/json in UTF-8. The server is stopped in finally even when an assertion fails, and
 * try-with-resources closes the endpoint.
 */
package com.fentenex.pusher;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pusher.AuthEndpoint;
import pusher.ChannelServer;

// the SDK is not started: this test needs none of it
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class PusherAuthRequestTest {

  @Test
  public void authorizerPostsChannelAndSocketAsJson() throws Exception {
    ChannelServer server = ChannelServer.open();
    BlockingQueue<String> handedOn = new LinkedBlockingQueue<>();
    try (AuthEndpoint endpoint = new AuthEndpoint()) {
      // The lambda handles events only and records just their names.
      PusherPlugin plugin = new PusherPlugin(AuthEndpoint.KEY, "127.0.0.1", server.getPort(), endpoint.url(),
          event -> handedOn.add(event.getEventName()));
      plugin.subscribe("private-room");

      // the channel server took the auth the endpoint signed for this request
      assertEquals("pusher:subscription_succeeded", handedOn.poll(10, TimeUnit.SECONDS));
      // JsonObject equality compares all members, so an extra or differently typed field in the
      // request fails the match.
      JsonObject expected = new JsonObject();
      expected.addProperty("channel_name", "private-room");
      expected.addProperty("socket_id", "1234.1");
      assertEquals(expected, endpoint.request);
      assertEquals("application/json", endpoint.contentType);
      assertEquals("UTF-8", endpoint.charset);
      plugin.disconnect();
    } finally {
      server.stop();
    }
  }
}
