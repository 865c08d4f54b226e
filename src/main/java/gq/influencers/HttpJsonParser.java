/*
 * Sends one request to the API with its parameters form-encoded in the body, and turns the whole
 * reply into a JSONObject. Each key and value is URL-encoded as UTF-8, and the pairs are joined
 * with '&' and written to the connection's output stream. The input stream is then drained into a
 * byte buffer and decoded as UTF-8 before parsing. Any I/O or JSON failure comes back as null, so
 * callers must check for it.
 */
package gq.influencers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the API's form-encoded requests and parses the reply.
 */
public class HttpJsonParser {

    /**
     * @return the reply as a JSONObject, or null when the server can't be reached or answers no
     * JSON (the lists then show "Sin conexión")
     */
    public JSONObject makeHttpRequest(String url, String method, Map<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The separator goes before every pair but the first, so {a=1, b=x y} becomes
                // a=1&b=x+y.
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream output = connection.getOutputStream();
            output.write(form.toString().getBytes("UTF-8"));
            output.close();

            InputStream input = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies until read returns -1 at end of stream; a read may fill less than the
            // 4096-byte buffer, so only n bytes are written each time.
            for (int n; (n = input.read(buffer)) != -1; )
                reply.write(buffer, 0, n);
            input.close();
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException e) {
            // A refused connection lands here, and so does an HTTP error status that makes
            // getInputStream throw.
            return null;
        } catch (JSONException e) {
            return null;
        }
    }
}
