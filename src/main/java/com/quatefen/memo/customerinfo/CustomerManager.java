/*
 * Holds the app's single shared login state (account info, login flag and session cookie) and
 * sends account requests to the server through Volley. Each async method builds a GET URL with
 * query parameters and wraps it in a MyMemoRequest. The request's listener reads the "msg" field
 * of the JSON reply and turns each recognised value into an empty Handler message, and the request
 * is then added to the shared request queue. A network or parse failure sends message 1, and an
 * unrecognised msg sends nothing. The request classes write the cookie field whenever a reply
 * carries Set-Cookie, and loginFromLocal replays the credentials that a successful loginAsync
 * saved.
 */
package com.quatefen.memo.customerinfo;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quatefen.memo.customerrequest.MyMemoRequest;
import com.quatefen.memo.utilities.JsonUtility;
import com.quatefen.memo.utilities.MD5Utils;
import com.quatefen.memo.utilities.RequestQueueUtitily;
import com.quatefen.memo.utilities.SharedPreferenceUtility;

import org.json.JSONObject;

public class CustomerManager {
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static CustomerManager managerInstance = null;
    private static final String     TAG            = "CustomerManager";

    private CustomerManager() {
    }

    /**
     * Only loginAsync's success branch writes to this, setting the account name.
     */
    private CustomerInfo customerInfo = new CustomerInfo();
    private boolean      isLogin;
    /**
     * Holds only the name=value part of the last Set-Cookie header seen by MyMemoRequest or
     * MyUploadFileRequest. For example, "SID=ab12; Path=/" is stored as "SID=ab12".
     */
    private String       cookie;

    /**
     * 双重检查加锁的单例
     */
    public static CustomerManager getInstance() {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both passed the outer check from each creating an instance.
        if (managerInstance == null) {
            synchronized (CustomerManager.class) {
                if (managerInstance == null) {
                    managerInstance = new CustomerManager();
                }
            }
        }
        return managerInstance;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * The login flag is never changed by loginAsync itself, so callers set it after handling the
     * login message.
     */
    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * 执行注册异步请求
     *
     * @param account
     * @param passwd
     * @param phoneNumber
     * @param handler
     */
    public void registerAsync(final String account, final String passwd, final String phoneNumber,
                               final Handler handler) {
        // Account and phone are URL-escaped, and the password goes out as the MD5Utils.getMD5
        // digest, so the plain password never appears in the URL.
        final String url = "http://memo-server.example/MemoServer/online/register?username=" + Uri.encode(account)
                + "&phone=" + Uri.encode(phoneNumber)
                + "&password=" + MD5Utils.getMD5(passwd);
        MyMemoRequest myMemoRequest = new MyMemoRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The constant is compared first so a null result from getStringTag
                        // matches neither branch. "0011" sends message 2, "0100" sends 3, and any
                        // other value sends nothing, leaving the handler without a reply.
                        if ("0011".equals(JsonUtility.getStringTag(jsonObject, "msg"))) {
                            handler.sendEmptyMessage(2);

                        } else if ("0100".equals(JsonUtility.getStringTag(jsonObject, "msg"))) {
                            handler.sendEmptyMessage(3);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //跟服务器连接失败
                handler.sendEmptyMessage(1);
            }
        });
        // Passing null builds the fixed browser-style header map without a Cookie header, so this
        // request carries no session.
        myMemoRequest.setCookie(null);
        RequestQueueUtitily.getInstance().add(myMemoRequest);
    }

    /**
     * 执行登录异步请求
     *
     * @param account
     * @param passwd
     * @param handler
     */
    public void loginAsync(final String account, final String passwd,
                            final Handler handler) {
        // The password is only URL-escaped here. loginFromLocal passes the stored value through
        // this same path.
        final String url = "http://memo-server.example/MemoServer/online/login?username=" + Uri.encode(account)
                + "&password=" + Uri.encode(passwd);
        // setCookie is not called, so getHeaders falls back to Volley's default headers.
        MyMemoRequest myMemoRequest = new MyMemoRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.v(TAG, jsonObject.toString());
                        // On "0001" the account is recorded and both credentials are persisted
                        // before message 4 is sent, so the handler already sees the saved values.
                        // "0010" sends 5, and anything else sends nothing.
                        if ("0001".equals(JsonUtility.getStringTag(jsonObject, "msg"))) {
                            //登录成功
                            CustomerManager.getInstance().customerInfo.setAccount(account);
                            SharedPreferenceUtility.saveUserName(account);
                            SharedPreferenceUtility.savePasswdMD5(passwd);

                            handler.sendEmptyMessage(4);
                        } else if ("0010".equals(JsonUtility.getStringTag(jsonObject, "msg"))) {
                            //登录失败，无效
                            handler.sendEmptyMessage(5);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //跟服务器连接失败
                handler.sendEmptyMessage(1);
            }
        });
        RequestQueueUtitily.getInstance().add(myMemoRequest);
    }

    /**
     * 验证电话号码是否被注册
     *
     * @param phoneNumber
     * @param handler
     */
    public void checkPhoneNumberAsync(final String phoneNumber, final Handler handler) {
        // The phone number is escaped with Uri.encode. "0111" sends message 65, "1000" sends 72,
        // and a connection failure sends 1.
        String url = "http://memo-server.example/MemoServer/online/registerPhoneCheck?phone=" + Uri.encode(phoneNumber);
        MyMemoRequest myMemoRequest1 = new MyMemoRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.v(TAG, jsonObject.toString());
                if ("0111".equals(JsonUtility.getStringTag(jsonObject, "msg"))) {
                    //未被注册
                    handler.sendEmptyMessage(65);
                } else if ("1000".equals(JsonUtility.getStringTag(jsonObject, "msg"))) {
                    //已被注册
                    handler.sendEmptyMessage(72);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(1);
            }
        });
        RequestQueueUtitily.getInstance().add(myMemoRequest1);
    }

    /**
     * 重新设置密码
     *
     * @param phoneNumber
     * @param passwd
     * @param handler
     */
    public void reSetPassword(String phoneNumber, String passwd, final Handler handler) {
        // Uses the same password hashing as registerAsync and the same message numbers (2, 3, 1).
        // A handler shared by both calls therefore cannot tell the replies apart by message number
        // alone.
        String url = "http://memo-server.example/MemoServer/online/updatePassword?phone=" + Uri.encode(phoneNumber)
                + "&password=" + MD5Utils.getMD5(passwd);
        MyMemoRequest myMemoRequest = new MyMemoRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        //修改成功
                        if ("1001".equals(JsonUtility.getStringTag(jsonObject, "msg"))) {
                            handler.sendEmptyMessage(2);
                            //修改失败
                        } else if ("1010".equals(JsonUtility.getStringTag(jsonObject, "msg"))) {
                            handler.sendEmptyMessage(3);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(1);
            }
        });
        myMemoRequest.setCookie(null);
        RequestQueueUtitily.getInstance().add(myMemoRequest);
    }

    /**
     * 登录
     */
    public void loginFromLocal(Handler handler) {
        //从SharedPreference获取账号密码
        String accountString = SharedPreferenceUtility.getUserName();
        String passwdMDString = SharedPreferenceUtility.getPasswdMD5();
        // Reuses the values the success branch of loginAsync stored, so the result arrives as
        // message 4, 5 or 1 like a manual login.
        loginAsync(accountString, passwdMDString, handler);
    }


}
