package gq.influencers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The form encoding that every call of the API rests on, and its null for a reply with no JSON. */
public class HttpJsonParserTest extends AppTestCase {

    JSONObject post(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        return new HttpJsonParser().makeHttpRequest("http://127.0.0.1:" + stubs.ApiServer.PORT + "/api", "POST", params);
    }

    @Test
    public void spacesAccentsAndSignsReachTheServerAsTyped() throws JSONException {
        JSONObject reply = post("action", "categoria", "cat", "PELICULAS Y SERIES", "num", "0", "maxnum", "10");
        assertEquals("Reacción al tráiler más esperado", reply.getJSONArray("videos").getJSONObject(0).getString("titol"));
        reply = post("action", "buscar", "terme", "TRÁILER", "num", "0", "maxnum", "10");
        assertEquals(1, reply.getJSONArray("videos").length());
        post("action", "crear_cuenta", "usuari", "año&b=c", "email", "x+y@example.com", "c", "100% sure?",
                "url_canal", "https://www.youtube.com/c/ab", "data_naix", "2000-01-01", "autoload", "0");
        reply = post("action", "login", "e", MainActivity.md5("x+y@example.com"), "c", MainActivity.md5("100% sure?"));
        assertEquals("año&b=c", reply.getJSONArray("resposta").getJSONObject(0).getString("nick"));
    }

    @Test
    public void aReplyThatIsNoJsonGivesNull() {
        assertNull(post("action", "no_such_action"));
    }
}
