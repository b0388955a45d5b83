/*
 * Checks that JSONParser.getJSONFromUrl gives back the raw body of a reachable route, here the
 * current promotions, and gives null when the host cannot be reached.
 */
package roadrunner.com.roadrunner.JsonandXml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.service.Global;

public class JSONParserTest extends AppTestCase {

    @Test
    public void getReturnsTheBodyOrNullWhenTheHostCannotBeReached() throws Exception {
        String body = new JSONParser().getJSONFromUrl("https://api.promo-backend.example/api/v1/Promotion/Get/CurrentPromotions", "?APIKey=" + Global.apiKey);
        JSONObject answer = new JSONObject(body);
        assertEquals("true", answer.getString("IsSuccess"));
        assertEquals("WELCOME10", answer.getJSONArray("Promotions").getJSONObject(0).getString("PromoCode"));

        // This is the same path on a host that does not answer; it passes only if the connection
        // failure ends in null rather than a thrown exception.
        assertNull(new JSONParser().getJSONFromUrl("https://unreachable.example/api/v1/Promotion/Get/CurrentPromotions", "?APIKey=" + Global.apiKey));
    }
}
