/*
 * Sends a blocking HTTP GET and returns the response body as text, or null when anything fails.
 * The request address is the url and query joined as given. The body is returned only when the
 * status is 2xx and the whole stream reads and closes without error. The static json field is
 * shared by every instance and every call overwrites it, so concurrent calls can see each other's
 * value.
 */
package roadrunner.com.roadrunner.JsonandXml;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class JSONParser {
    static InputStream is = null;
    /**
     * Holds the last result; it is null after any failed call and the body text after a successful
     * one.
     */
    static String json = "";
    JSONObject jObj = null;
    public String getJSONFromUrl(String url,String query) throws URISyntaxException{

        Log.d("Query", query);
            // A new client is built on each call, so no connection or cookie state is carried
            // between requests.
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();
            // The url and query are joined with no separator; a malformed result throws
            // URISyntaxException to the caller before any request is sent.
            httpGet.setURI(new URI(url+query));
            httpGet.addHeader("Content-Type", "Application/json");
            HttpResponse httpResponse = null;
            try {
                httpResponse = httpClient.execute(httpGet);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                json = null;
                return json;
            } catch (IOException e) {
                e.printStackTrace();
                json = null;
                return json;
            }
            // Integer division keeps only the status class: 204 / 100 = 2 continues, while 302 /
            // 100 = 3 and 404 / 100 = 4 both return null.
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // An error or not-found answer carries no data, so its page is not returned as such.
            if (statusCode / 100 != 2) {
                json = null;
                return json;
            }
            BufferedReader rd = null;
            try{
                rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

            }catch (IllegalStateException e){
                e.printStackTrace();
                json = null;
                return json;
            } catch (IOException e) {
                e.printStackTrace();
                json = null;
                return json;
            }
            StringBuffer result = new StringBuffer("");
            String line = "";
            // Each line gets the platform separator appended, so a one-line body such as {} comes
            // back with a trailing newline.
            String NL = System.getProperty("line.separator");
            try {
                while ((line = rd.readLine()) != null) {
                    result.append(line + NL);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The reader is closed before returning null, so a failed read does not leave the
                // stream open.
                try {
                    rd.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                json = null;
                return json;
            }
            try {
                rd.close();
            } catch (IOException e) {
                e.printStackTrace();
                json = null;
                return json;
            }
            json=result.toString();
            Log.e("json data", json);
        return json;
    }

}
