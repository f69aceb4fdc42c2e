package com.fentenex.pusher;

import com.pusher.client.channel.PrivateChannelEventListener;

/**
 * Listener for channel subscription events; reports a successful subscription
 * and forwards failures.
 */
class SubscriptionListener extends BaseChannelListener implements PrivateChannelEventListener {

  @Override public void onSubscriptionSucceeded(String channelName) {
    onEvent(BaseChannelListener.toEvent(channelName, "pusher:subscription_succeeded", null, null));
  }


  /**
   * Only the exception is forwarded; the channel name is dropped.
   */
  @Override public void onAuthenticationFailure(String message, Exception e) {
    reportError(e);
  }
}
