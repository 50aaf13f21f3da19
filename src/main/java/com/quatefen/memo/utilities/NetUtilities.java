/*
 * Talks to the memo server through the shared Volley queue. It can upload one record as a
 * multipart request or download the current user's record list. Results reach the caller's Handler
 * as empty messages: 8 after an accepted upload, 7 after a good download, and 1 for any failure. A
 * downloaded list is kept in a static field and inserted into the database. RequestQueueUtitily
 * and SharedPreferenceUtility must already have their contexts set.
 */
package com.quatefen.memo.utilities;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quatefen.memo.customerinfo.RecordItemInfo;
import com.quatefen.memo.customerrequest.MyMemoRequest;
import com.quatefen.memo.customerrequest.MyUploadFileRequest;
import com.quatefen.memo.databaseutilities.DataBaseManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.json.JSONObject;

public class NetUtilities {
    private static final String TAG = "NetUtilities";
    /**
     * The list from the last good download, replaced each time; null until then unless set.
     */
    private static List<RecordItemInfo> recordItemInfoList;

    public static List<RecordItemInfo> getRecordItemInfoList() {
        return recordItemInfoList;
    }

    public static void setRecordItemInfoList(
            List<RecordItemInfo> recordItemInfoList) {
        NetUtilities.recordItemInfoList = recordItemInfoList;
    }

    /**
     * express is sent as look and address as word. label and word are URL-encoded, while username
     * and look are sent as they are. Both files share the part name uploads, and a null or empty
     * path leaves its file out.
     */
    public static void submitRecordAsync(String imgPath, String audioPath,
            String express, String lable, String address, final Handler handler) {

        MyUploadFileRequest myUploadFileRequest = new MyUploadFileRequest(
                "http://memo.example/MemoServer/online/upload", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.i(TAG, jsonObject.toString());
                        // Only a msg of "0101" counts as success. Any other value, including a
                        // missing msg that comes back as null, reports failure.
                        if ("0101".equals(JsonUtility.getStringTag(jsonObject, "msg"))) {
                            handler.sendEmptyMessage(8);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handler.sendEmptyMessage(1);
                    }
                });
        // A 500000 ms timeout, about 8 minutes 20 seconds, leaves room for slow file uploads;
        // retries and backoff keep Volley's defaults.
        myUploadFileRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (!TextUtils.isEmpty(imgPath)) {
            myUploadFileRequest.getMultipartEntityBuilder().addBinaryBody(
                    "uploads", new File(imgPath));
        }
        if (!TextUtils.isEmpty(audioPath)) {
            myUploadFileRequest.getMultipartEntityBuilder().addBinaryBody(
                    "uploads", new File(audioPath));
        }
        myUploadFileRequest
                .getMultipartEntityBuilder()
                .addTextBody("username", SharedPreferenceUtility.getUserName(),
                        ContentType.create("text/plain; charset=utf-8"));
        myUploadFileRequest
                .getMultipartEntityBuilder()
                .addTextBody("label", URLEncoder.encode(lable),
                        ContentType.create("text/plain; charset=utf-8"));
        myUploadFileRequest
                .getMultipartEntityBuilder()
                .addTextBody("look", express,
                        ContentType.create("text/plain; charset=utf-8"));
        myUploadFileRequest
                .getMultipartEntityBuilder()
                .addTextBody("word", URLEncoder.encode(address),
                        ContentType.create("text/plain; charset=utf-8"));
        myUploadFileRequest.Save();
        myUploadFileRequest.setCookie(null);

        RequestQueueUtitily.getInstance().add(myUploadFileRequest);
    }

    public static void getRecordListAsync(final Handler handler) {
        // Uri.encode keeps characters in the user name from breaking the query string.
        String url = "http://memo.example/MemoServer/online/download?username="
                + Uri.encode(SharedPreferenceUtility.getUserName());
        Log.v(TAG, "url = " + url);
        MyMemoRequest myMemoRequest = new MyMemoRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Success needs both a resultcode of "0111" and a record array; a missing
                        // array falls through to failure.
                        if ("0111".equals(JsonUtility.getStringTag(jsonObject, "resultcode"))
                                && JsonUtility.getObjectArrayTag(jsonObject, "record") != null) {
                            // The list is stored and written to the database before message 7 is
                            // sent, so a handler reacting to 7 can read it through
                            // getRecordItemInfoList.
                            recordItemInfoList = JsonUtility
                                    .parseRecordList(JsonUtility
                                            .getObjectArrayTag(jsonObject,
                                                    "record"));
                            DataBaseManager.getInstance().getRecordDBUtilities().insertRecordList(recordItemInfoList);
                            handler.sendEmptyMessage(7);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handler.sendEmptyMessage(1);
                    }
                });

        RequestQueueUtitily.getInstance().add(myMemoRequest);
    }
}
