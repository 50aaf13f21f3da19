/*
 * A POST request that uploads a multipart body and parses the JSON reply the same way
 * MyMemoRequest does, including saving the cookie. The caller adds parts through
 * getMultipartEntityBuilder, then calls Save to serialise them into sendString and sendData, then
 * calls setCookie. setCookie reads the boundary out of sendString, so it and getBodyContentType
 * throw NullPointerException if Save has not run first. getBody sends the saved bytes, and the
 * Content-Type travels in the header map.
 */
package com.quatefen.memo.customerrequest;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quatefen.memo.customerinfo.CustomerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUploadFileRequest extends Request<JSONObject> {
    private static final String TAG = "MyBijiaRequest";
    private Response.Listener<JSONObject> mListener;
    private Map<String, String> paramMap;
    private Map<String, String> headerMap;
    /**
     * Each request gets its own builder, and the caller fills it with parts before calling Save.
     */
    private MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
    /**
     * Save writes into this stream without resetting it, so each call adds to what is already
     * there.
     */
    private ByteArrayOutputStream bos = new ByteArrayOutputStream();
    /**
     * sendString and sendData are both filled only by Save. sendString is read to find the
     * boundary, and sendData is sent.
     */
    private String sendString;
    private byte[] sendData;

    public MyUploadFileRequest(String url, Map<String, String> paramMap,
                               Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // The method is fixed to POST because the body comes from getBody.
        super(Request.Method.POST, url, errorListener);
        this.paramMap = paramMap;
        this.mListener = successListener;
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {

        mListener.onResponse(jsonObject);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.i(TAG, "parseNetworkResponse-->" + response.headers.keySet().toString());
            Log.i(TAG, "data-->" + new String(response.data));
            //保存cookie
            String cookie = response.headers.get("Set-Cookie");
            if (cookie != null) {
                String[] ss = cookie.split(";");
                CustomerManager.getInstance().setCookie(ss[0]);
                Log.v(TAG, "cookie saved");
            }

            Log.i(TAG, "jsonString-->" + jsonString);

            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }

    }

    /**
     * The multipart body starts with "--" plus the boundary and then CRLF, so substring(2,
     * indexOf('\r')) strips the two dashes and stops before the line break. For example,
     * "--xY7\r\nContent-Disposition…" yields boundary "xY7". Requires Save to have run.
     */
    public void setCookie(String cookie) {
        headerMap = new HashMap<String, String>();
        headerMap.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headerMap.put("Accept-Encoding", "gzip, deflate");
        headerMap.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        // the boundary is taken from the first line of the built multipart body
        headerMap.put("Content-Type",
                "multipart/form-data; boundary=" + sendString.substring(2, sendString.indexOf('\r')));
        // isEmpty skips the Cookie header for both null and "".
        if (!TextUtils.isEmpty(cookie)) {
            Log.v(TAG, "seetCookie");
            headerMap.put("Cookie", cookie);
        }
        headerMap.put("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:37.0) Gecko/20100101 Firefox/37.0");
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headerMap == null) {

            return super.getHeaders();

        } else {
            Log.v(TAG, "getHeaders");
            Log.v(TAG, headerMap.keySet().toString());
            return headerMap;
        }

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Log.v(TAG, "getParams");
        return paramMap;
    }

    /**
     * Returns null; the Content-Type is set in the header map instead.
     */

    @Override
    public String getBodyContentType() {
        // Only logs; reading sendString here again relies on Save having run.
        Log.v(TAG, "getBodyContentType-->" + sendString.substring(2, sendString.indexOf('\n')));
        return null;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return sendData;
    }

    public MultipartEntityBuilder getMultipartEntityBuilder() {
        return multipartEntityBuilder;
    }

    public void Save() {
        try {
            // build() serialises every part added so far. An IOException is only logged, and
            // sendString and sendData then take whatever the stream holds.
            multipartEntityBuilder.build().writeTo(bos);
        } catch (IOException e) {
            Log.e("", "IOException writing to ByteArrayOutputStream");
        }
        Log.v(TAG, "getBody");
        Log.v(TAG, bos.toString());
        // The string and the bytes come from the same buffer, so the boundary placed in the header
        // matches the body that is sent.
        sendString = bos.toString();
        sendData = bos.toByteArray();
    }

}
