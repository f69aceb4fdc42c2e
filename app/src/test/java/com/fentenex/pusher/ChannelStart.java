package com.fentenex.pusher;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import pusher.AuthEndpoint;
import pusher.ChannelServer;

/**
 * The README's start of the realtime plugin (not part of the test suite): does the Flutter side's
 * part, handing PusherPlugin a listener that prints each event and error, with the channel server
 * and auth endpoint stand-ins running. It subscribes a private, a presence and a refused channel,
 * has the server relay an event on each of the first two and prints what arrives.
 */
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ChannelStart {

  @Test
  public void run() throws Exception {
    ChannelServer server = ChannelServer.open();
    Semaphore arrived = new Semaphore(0);
    try (AuthEndpoint endpoint = new AuthEndpoint()) {
      PusherPlugin plugin = new PusherPlugin(AuthEndpoint.KEY, "127.0.0.1", server.getPort(), endpoint.url(),
          new SubscriptionEventListener() {
            @Override public void onEvent(PusherEvent event) {
              System.out.println("event " + event.getChannelName() + " " + event.getEventName()
                  + " user_id=" + event.getUserId() + " data=" + event.getData());
              arrived.release();
            }

            @Override public void onError(String message, Exception e) {
              System.out.println("error " + e.getClass().getSimpleName() + ": " + message);
              arrived.release();
            }
          });
      plugin.subscribe("private-orders", "order-paid");
      plugin.subscribe("presence-staff", "shift-started");
      plugin.subscribe("private-denied");
      arrived.tryAcquire(4, 10, TimeUnit.SECONDS);
      server.trigger("private-orders", "order-paid", "{\"order\":42}");
      server.trigger("presence-staff", "shift-started", "{\"shift\":\"early\"}");
      arrived.tryAcquire(2, 10, TimeUnit.SECONDS);
      plugin.disconnect();
    } finally {
      server.stop();
    }
  }
}
