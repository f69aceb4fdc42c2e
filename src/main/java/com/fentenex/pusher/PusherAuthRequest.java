package com.fentenex.pusher;

import g.c.d.o_2;
import g.c.d.r;

/**
 * Auth request with a JSON body holding the channel name and socket id.
 */
class PusherAuthRequest extends g.d.a.i.a {


  @Override public String a() {
    // Builds a JSON object with channel_name from b() and socket_id from e(), matching the
    // declared JSON content type and UTF-8 charset.
    o_2 payValue = new o_2();
    payValue.a("channel_name", new r(b()));
    payValue.a("socket_id", new r(e()));

    return payValue.toString();
  }


  @Override public String c() {
    return "UTF-8";
  }


  @Override public String d() {
    return "application/json";
  }
}
