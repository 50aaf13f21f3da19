/*
 * Reads fields from org.json objects and turns JSON record arrays into RecordItemInfo lists. The
 * single-field getters turn failures into fallback values: null for strings and arrays, -1 for
 * ints. Callers must therefore check for these instead of catching exceptions.
 */
package com.quatefen.memo.utilities;

import android.util.Log;

import com.quatefen.memo.customerinfo.RecordItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtility {
    private static final String TAG = "JsonUtility";

    public static String getStringTag(final JSONObject jsonObject, final String tag) {
        String msg = null;
        try {
            msg = jsonObject.getString(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static int getIntTag(final JSONObject jsonObject, final String tag) {
        // A stored value of -1 cannot be told apart from a missing or non-numeric field.
        int msg = -1;
        try {
            msg = jsonObject.getInt(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static JSONArray getObjectArrayTag(final JSONObject jsonObject,
            final String tag) {
        JSONArray array = null;
        try {
            array = jsonObject.getJSONArray(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure yields null as well
        }

        return array;
    }

    /**
     * Maps the key nail to smallphoto and label to lable. Any missing or mistyped key is logged
     * and rethrown, so a half-filled item is never returned.
     */
    private static RecordItemInfo parseRecordItem(JSONObject jsonObject) throws JSONException {
        RecordItemInfo itemInfo = new RecordItemInfo();
        try {
            itemInfo.setDate(jsonObject.getString("date"));
            itemInfo.setId(jsonObject.getInt("id"));
            itemInfo.setLook(jsonObject.getString("look"));
            itemInfo.setUsername(jsonObject.getString("username"));
            itemInfo.setSmallphoto(jsonObject.getString("nail"));
            itemInfo.setVoice(jsonObject.getString("voice"));
            itemInfo.setWord(jsonObject.getString("word"));
            itemInfo.setLable(jsonObject.getString("label"));
            itemInfo.setPhoto(jsonObject.getString("photo"));

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        return itemInfo;
    }

    public static List<RecordItemInfo> parseRecordList(JSONArray jsonArray) {
        List<RecordItemInfo> recordItemInfoList = new ArrayList<RecordItemInfo>();
        // Elements that fail to parse are skipped, so the list can be shorter than the array; an
        // empty array gives an empty list.
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                RecordItemInfo itemInfo = parseRecordItem(jsonArray
                        .getJSONObject(i));
                recordItemInfoList.add(itemInfo);
                Log.v(TAG, "parseRecordList-->" + itemInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recordItemInfoList;
    }
}
