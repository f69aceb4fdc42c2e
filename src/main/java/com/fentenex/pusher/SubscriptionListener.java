package com.fentenex.pusher;

import g.d.a.f.g_2;

/**
 * Listener for channel subscription events; reports a successful subscription
 * and forwards failures.
 */
class SubscriptionListener extends BaseChannelListener implements g_2 {

  @Override public void a(String channelName) {
    a(BaseChannelListener.toEvent(channelName, "pusher:subscription_succeeded", null, null));
  }


  /**
   * Only the exception is forwarded; the channel name is dropped.
   */
  @Override public void a(String channelName, Exception e) {
    a(e);
  }
}
