package np.com.softwel.rcms_csm;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * These fields are static, so every instance and every call share one stream, one text and one
 * result.
 */
public class JSONParser {
    static InputStream inputStream  = null;
    static JSONObject jsonObject = null;
    static String jsonText = "";

    // constructor
    public JSONParser() {
    }

    /**
     * method must be exactly "POST" or "GET" (case-sensitive). Any other value sends no request.
     * Network errors are printed, not thrown; the call then returns null, never an earlier
     * response.
     */
    public JSONObject makeHttpRequest(String url, String method,
                                      List<NameValuePair> params) {
        // Cleared first, so that a failed request leaves no earlier stream or text to be read.
        inputStream = null;
        jsonText = "";
        // Making HTTP request
        try {
            // check for request method
            if ("POST".equals(method)) {
                // request method is POST
                // defaultHttpClient
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            } else if ("GET".equals(method)) {
                // request method is GET
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Parameters are URL-encoded as UTF-8 and appended after "?". The "?" is added
                // even when the list is empty.
                String paramString = URLEncodedUtils.format(params, "utf-8");
                url += "?" + paramString;
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream, "utf-8"), 8);
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            // Anything before the first "{" in the body is dropped. For example, "ok{\"a\":1}"
            // becomes "{\"a\":1}\n". With no "{", indexOf gives -1 and substring throws; jsonText
            // then stays "" because it was cleared at the start.
            jsonText = stringBuilder.toString().substring(stringBuilder.indexOf("{"));
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Cleared first so that a parse failure returns null instead of the previous response.
            jsonObject = null;
            jsonObject = new JSONObject(jsonText);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return jsonObject;
    }
}
