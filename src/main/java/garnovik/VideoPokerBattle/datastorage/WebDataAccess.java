/*
 * Reads, removes and stores string values under a tag in a remote web key-value store, with one
 * blocking HTTP POST per call. Each static method builds its own client, sends the tag (plus the
 * value when storing) as a URL-encoded form, and shuts that client down afterwards, so calls share
 * no connection state. getData and storeValue parse the reply body as a JSON array and return its
 * element at index 2, while deleteData ignores the reply. Caught network and JSON errors are
 * printed, and a fallback string becomes the result.
 */
package garnovik.VideoPokerBattle.datastorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class WebDataAccess {

    private static final String TAG = "FlipNgo - WebDataAccess";
    private static final boolean D = false;

    public static String getData(String Key)
    {
        // Stays empty when the request throws; parsing an empty string then fails, so val keeps
        // its default.
        String temp1="";

        HttpPost httppost = new HttpPost("http://webdb.example/getvalue");
        HttpClient httpclient = new DefaultHttpClient();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("tag", Key));
        httpclient.getParams().setParameter("http.useragent", "TinyWebDB/Android dataget");

    try {
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                temp1=EntityUtils.toString(response.getEntity());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        // Placed after the catch blocks so it runs on success and on a caught failure alike; the
        // body has already been read into temp1 by then.
        httpclient.getConnectionManager().shutdown();

        // a store that cannot be reached reads as a tag never stored
        String val="";

        try {
                // the stored value is the third element of the JSON reply
                JSONArray jArray = new JSONArray(temp1);
                val = jArray.getString(2);
             }
        catch (JSONException e1)
            {
                // Also reached when the reply is a JSON array with fewer than three elements.
                e1.printStackTrace();

            }

        return val;
    }

    /**
     * The reply is never read, and the fixed string "non" is returned whether or not the request
     * reached the store.
     */
    public static String deleteData(String Key)
    {

        HttpPost httppost = new HttpPost("http://webdb.example/deleteentry");
        HttpClient httpclient = new DefaultHttpClient();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("tag", Key));
        httpclient.getParams().setParameter("http.useragent", "TinyWebDB/Android dataget");

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httpclient.execute(httppost);
        }
        catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
        catch (IOException e)
        {
                e.printStackTrace();
        }
        httpclient.getConnectionManager().shutdown();

        String val="non";
        return val;
    }

    /**
     * Returns element 2 of the store's JSON reply; if the request fails or the reply cannot be
     * read that way, the result is "non", not the empty string that getData falls back to.
     */
    public static String storeValue(String Key,String value)
    {
        String temp1="";

        HttpPost httppost = new HttpPost("http://webdb.example/storeavalue");
        HttpClient httpclient = new DefaultHttpClient();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("tag", Key));
        nameValuePairs.add(new BasicNameValuePair("value", value));
        httpclient.getParams().setParameter("http.useragent", "TinyWebDB/Android dataget");

        try
        {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            temp1=EntityUtils.toString(response.getEntity());
        }
        catch (ClientProtocolException e)
        {
         e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        httpclient.getConnectionManager().shutdown();

        String val="non";

        try
        {
                JSONArray jArray = new JSONArray(temp1);
                val = jArray.getString(2);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        return val;
    }
}
