package com.fentenex.pusher;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.util.HttpChannelAuthorizer;

/**
 * The plugin's Android side: connects a Pusher client for its caller (the Flutter side),
 * subscribes channels with the channel listeners and hands their events and errors on to the
 * listener the caller gives.
 */
public class PusherPlugin {

  private final Pusher pusher;

  /**
   * Connects to the channel server at host:port (ws, no TLS) with the app key; private and
   * presence subscriptions are authorized by posting a PusherAuthRequest to authUrl. Events and
   * errors of every channel go to handler.
   */
  public PusherPlugin(String key, String host, int port, String authUrl,
      SubscriptionEventListener handler) {
    BaseChannelListener.handler = handler;
    pusher = new Pusher(key, new PusherOptions().setHost(host).setWsPort(port).setUseTLS(false)
        .setChannelAuthorizer(new HttpChannelAuthorizer(authUrl, new PusherAuthRequest())));
    pusher.connect();
  }

  /** Subscribes a channel; the named events on it go to the handler too. */
  public void subscribe(String channelName, String... eventNames) {
    if (channelName.startsWith("presence-")) {
      pusher.subscribePresence(channelName, new PresenceChannelListener(), eventNames);
    } else if (channelName.startsWith("private-")) {
      pusher.subscribePrivate(channelName, new SubscriptionListener(), eventNames);
    } else {
      Channel channel = pusher.subscribe(channelName);
      BaseChannelListener listener = new BaseChannelListener();
      for (String eventName : eventNames) {
        channel.bind(eventName, listener);
      }
    }
  }

  public void disconnect() {
    pusher.disconnect();
  }
}
