package com.fentenex.pusher;

import com.pusher.client.channel.User;

import java.util.Set;

/**
 * Listener class for presence channel, Here different channel subscription
 * events can be captured.
 */

class PresenceChannelListener extends BaseChannelListener
    implements com.pusher.client.channel.PresenceChannelEventListener {

  @Override public void onSubscriptionSucceeded(String channelName) {
    onEvent(BaseChannelListener.toEvent(channelName, "pusher:subscription_succeeded", null, null));
  }


  @Override public void userSubscribed(String channelName, User user) {
    // Member events carry the user's getId() value as the event's third argument, so user must not be
    // null.
    onEvent(BaseChannelListener.toEvent(channelName, "pusher:member_added", user.getId(), null));
  }


  @Override public void onAuthenticationFailure(String message, Exception e) {
    reportError(e);
  }


  @Override public void onUsersInformationReceived(String channelName, Set<User> users) {
    // The member set goes out as its toString() text under the same event name as a plain
    // subscription success.
    onEvent(BaseChannelListener.toEvent(channelName, "pusher:subscription_succeeded", null, users.toString()));
  }


  @Override public void userUnsubscribed(String channelName, User user) {
    onEvent(BaseChannelListener.toEvent(channelName, "pusher:member_removed", user.getId(), null));
  }
}
