/*
 * Lazily creates one Volley RequestQueue that all network calls share. setmContext must run before
 * the first getInstance, because the queue is built from that context.
 */
package com.quatefen.memo.utilities;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueUtitily {
    private static RequestQueue mRequestQueue = null;
    private static Context mContext;

    public static void setmContext(Context context) {
        mContext = context;
    }

    public static RequestQueue getInstance() {
        if (mRequestQueue == null) {
            synchronized (RequestQueueUtitily.class) {
                // The second check skips creation when another thread built the queue while this
                // one waited for the lock.
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(mContext);
                }
            }
        }
        return mRequestQueue;
    }
}
