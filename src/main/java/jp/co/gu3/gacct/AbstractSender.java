/*
 * Base asynchronous HTTP sender for the gacct API. The constructor builds the whole request up
 * front: a GET when json is null or a JSON POST otherwise, with URL-encoded query parameters,
 * gacct headers, optional User-Agent and optional system proxy. It also posts a log of the request
 * with the Authorization header left out. doInBackground executes the request and parses a JSON
 * body only when the status is 200, and keeps the status in a field. onPostExecute then hops to
 * the main thread and chooses between the onSucceeded and onFailure hooks, which subclasses
 * override.
 */
package jp.co.gu3.gacct;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.gu3.Ggx;
import jp.co.gu3.SendLogKit;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class AbstractSender extends AsyncTask<Object, Integer, JSONObject>{
    /**
     * Set from outside this class. When it is non-null it is sent as the User-Agent header on
     * every request built after that point.
     */
    public static String userAgent = null;
    
    /**
     * Stays 0 if execute throws before a response arrives, so a failure reported through onFailure
     * can carry status 0.
     */
    protected int status = 0;
    
    AbstractHttpMessage request = null;
    DefaultHttpClient client = null;
    
    public AbstractSender(int version, String apiUrl, String app_code, ArrayList<BasicNameValuePair> params, JSONObject json){
        String uri = apiUrl;
        if(params != null){
            // For example, the pairs a=1 and b=x y become "?a=1&b=x+y" appended to apiUrl.
            uri += "?" + URLEncodedUtils.format(params, "UTF-8");
        }
        
        request = json==null ? new HttpGet(uri) : new HttpPost(uri);
        
        if (json != null) {
            try {
                StringEntity e = new StringEntity(json.toString(), "application/json", "UTF-8");
                e.setChunked(false);
                e.setContentType("application/json; charset=utf-8");
                ((HttpPost) request).setEntity(e);
            } catch(UnsupportedEncodingException ex) {
                Log.e("gacct", ex.getMessage());
            }
        }
        
        request.setHeader("X-GACCT-Version", version+"");
        request.setHeader("X-Gumi-Device-Platform", "android");
        request.setHeader("Authorization", "gumi "+app_code);
        if(userAgent != null){
            request.setHeader("User-Agent", userAgent);
        }
        
        // log the outgoing request
        Header[] lastHeaders = request.getAllHeaders();
        Map<String, String> logr = new HashMap<String, String>();
        for(Header h : lastHeaders){
            // The Authorization header holds the app code, so it is left out of the logged map.
            // Every other header is logged under a lowercased "header_" key.
            if ("authorization".equalsIgnoreCase(h.getName())) {
                continue;
            }
            logr.put("header_" + h.getName().toLowerCase(), h.getValue());
        }
        logr.put("url", uri == null ? "" : uri);
        logr.put("json", json == null ? "" : json.toString());
        logr.put("user_agent", userAgent == null ? "" : userAgent);
        SendLogKit.postLog(logr, "paymentkit.gacct.java.AbstractSender", 1);
        
        //-------------------------------------------------------------------
        // Proxy対応
        //-------------------------------------------------------------------
        client = new DefaultHttpClient();
        {
            String strPort = java.lang.System.getProperty("http.proxyPort");
            String strHost = java.lang.System.getProperty("http.proxyHost");
            
            if (strPort != null && strHost != null) {
                // SDK経由のネットワークアクセスにProxy経由のアクセス要求を設定
                HttpHost proxy = new HttpHost(strHost, Integer.valueOf(strPort));
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
    }
    
    protected void onFailure(int status, String msg) {
    }
    
    protected void onSucceeded(JSONObject json) throws JSONException {
    }
    
    @Override
    protected JSONObject doInBackground(Object... params) {
        JSONObject result = null;
        try{
            HttpResponse response = client.execute((HttpUriRequest) request);
            status = response.getStatusLine().getStatusCode();
            // A non-200 response leaves result null, and onPostExecute then reports it as
            // "<status> Unknown Error (Json Not Found)", for example "404 Unknown Error (Json Not
            // Found)".
            if(status == HttpStatus.SC_OK){
                String strJson = EntityUtils.toString(response.getEntity(), "UTF-8");
                result = new JSONObject(strJson);
            }
        }catch(JSONException e){
            Log.e("GacctClient", e.getMessage());
            SendLogKit.postLog("error", "GacctClient(JSONException): " + e.getMessage(),
                               "paymentkit.gacct.java.AbstractSender", 3);
        }catch(IOException e){
            Log.e("GacctClient", e.getMessage());
            SendLogKit.postLog("error", "GacctClient(IOException): " + e.getMessage(),
                               "paymentkit.gacct.java.AbstractSender", 3);
        }catch(IllegalStateException e){
            Log.e("GacctClient", e.getMessage());
            SendLogKit.postLog("error", "GacctClient(IllegalStateException): " + e.getMessage(),
                               "paymentkit.gacct.java.AbstractSender", 3);
        }
        
        return result;
    }
    
    @Override
    protected void onPostExecute(final JSONObject json) {
        Ggx.runOnMainThread(new Runnable() {
            
            @Override
            public void run() {
                if(json != null){
                    try{
                        // A body whose is_error is true goes to onFailure with the HTTP status and
                        // the "reasons" string. Any JSONException, including one thrown inside
                        // onSucceeded, is reported as status 500 with the exception message.
                        if(json.has("is_error") && json.getBoolean("is_error")){
                            onFailure(status, json.getString("reasons"));
                        }
                        else{
                            onSucceeded(json);
                        }
                    }catch(JSONException e){
                        onFailure(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                    }
                }
                else{
                    onFailure(status, status + " Unknown Error (Json Not Found)");
                }
            }
        });
    }
}
