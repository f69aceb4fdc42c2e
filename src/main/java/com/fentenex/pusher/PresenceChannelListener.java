package com.fentenex.pusher;

import g.d.a.f.k_2;

import java.util.Set;

/**
 * Listener class for presence channel, Here different channel subscription
 * events can be captured.
 */

class PresenceChannelListener extends BaseChannelListener
    implements g.d.a.f.e_2 {

  @Override public void a(String channelName) {
    a(BaseChannelListener.toEvent(channelName, "pusher:subscription_succeeded", null, null));
  }


  @Override public void b(String channelName, k_2 user) {
    // Member events carry the user's a() value as the event's third argument, so user must not be
    // null.
    a(BaseChannelListener.toEvent(channelName, "pusher:member_added", user.a(), null));
  }


  @Override public void a(String channelName, Exception e) {
    a(e);
  }


  @Override public void a(String channelName, Set<k_2> users) {
    // The member set goes out as its toString() text under the same event name as a plain
    // subscription success.
    a(BaseChannelListener.toEvent(channelName, "pusher:subscription_succeeded", null, users.toString()));
  }


  @Override public void a(String channelName, k_2 user) {
    a(BaseChannelListener.toEvent(channelName, "pusher:member_removed", user.a(), null));
  }
}
