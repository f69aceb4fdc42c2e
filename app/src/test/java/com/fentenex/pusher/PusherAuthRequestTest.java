package com.fentenex.pusher;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.client.util.HttpChannelAuthorizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PusherAuthRequestTest {

  @Test
  public void authorizerPostsChannelAndSocketAsJson() throws Exception {
    try (AuthEndpoint endpoint = new AuthEndpoint()) {
      String answer = new HttpChannelAuthorizer(endpoint.url(), new PusherAuthRequest())
          .authorize("private-room", "1234.5678");

      JsonObject expected = new JsonObject();
      expected.addProperty("channel_name", "private-room");
      expected.addProperty("socket_id", "1234.5678");
      assertEquals(expected, endpoint.request);
      assertEquals("application/json", endpoint.contentType);
      assertEquals("UTF-8", endpoint.charset);
      assertEquals(AuthEndpoint.KEY + ":" + AuthEndpoint.sign("1234.5678:private-room"),
          JsonParser.parseString(answer).getAsJsonObject().get("auth").getAsString());
    }
  }
}
