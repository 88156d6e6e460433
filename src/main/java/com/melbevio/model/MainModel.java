/*
 * Singleton that sends the main screen's account, logout and staff-presence requests through the
 * shared Volley queue and reports results as events on the default EventBus. POSTs to the api
 * endpoint always carry an action parameter, and plain GETs fetch the staff list and the
 * logout-all page. Staff loading is a two-step chain: queryCSStaffAndImNumber fills the static
 * CSStaff maps and a pipe-joined account string, then calls queryCSStaffs, which sends that string
 * to fetch presence. Only the account lookup posts a failure event.
 */
package com.melbevio.model;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.melbevio.model.events.EventCSStaff;
import com.melbevio.model.events.EventLoginAccount;
import com.melbevio.model.events.EventLoginFail;
import com.melbevio.util.PostRequest;
import com.melbevio.util.SharedPreferencesUtil;
import com.melbevio.util.VolleyUtil;
import com.melbevio.vo.CSStaff;
import com.melbevio.vo.IMUser;

import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 与MainActivity有关的model
 */
public class MainModel {

    /** 请求的网络API */
    static final String URL_REQUEST = "http://cs.support.example/webservice/api.php";
    /**
     * Static JSON object of staff accounts, read by queryCSStaffAndImNumber.
     */
    static final String STAFF_URL = "http://cs.support.example/jkkf/seats_for_viop.json";
    static final String LOGOUT_ALL_URL = "http://cs.support.example/jkkf/logout_all_im_account.php";
    /** 请求的网络API中的action */
    static final String ACTION_USER_ACCOUNT = "getUserAccount";
    static final String ACTION_USER_LOGOUT = "logout";
    static final String ACTION_IM_PRESENCE = "getIMPresence";
    /** 请求API要附带的参数 */
    static final String PARAM_ACTION = "action";
    static final String PARAM_LOGOUT_EXTENSION = "extension";
    static final String PARAM_IM_NUMBER = "im_number";

    private static MainModel instance;

    /**
     * Once the instance is set it is returned without locking. Otherwise it is created inside a
     * lock on the class, so concurrent first calls share one object.
     */
    public static MainModel getInstance() {
        if(instance != null) return instance;
        synchronized (MainModel.class) {
            if(instance == null){
                instance = new MainModel();
            }
            return instance;
        }
    }

    private MainModel() {

    }

    /**
     * Code 200 posts EventLoginAccount with the returned IMUser. Any other code posts
     * EventLoginFail with that code and message.
     */
    public void getCurrentAccount() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARAM_ACTION, ACTION_USER_ACCOUNT);
        // Network errors go to sendRequest's logging-only listener, so they post no event.
        sendRequest(URL_REQUEST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    JsonIMUserBean bean = gson.fromJson(response, JsonIMUserBean.class);
                    if (bean.code == 200) {
                        EventLoginAccount event = new EventLoginAccount();
                        event.userInfo = bean.data;
                        Log.i("MainModel", "action=" + ACTION_USER_ACCOUNT);
                        EventBus.getDefault().post(event);
                    } else {
                        EventLoginFail event = new EventLoginFail();
                        event.code = bean.code;
                        event.message = bean.message;
                        EventBus.getDefault().post(event);
                        Log.i("MainModel", "action=" + ACTION_USER_ACCOUNT + " failed, code=" + bean.code);
                    }
                }catch (Exception e){
                    // Malformed JSON, or an empty body that leaves bean null, ends here. The
                    // failure event then carries the raw response and exception text, and its code
                    // field is not set.
                    String errStr = "action=" + ACTION_USER_ACCOUNT + " failed, result:" + response + ", error:" + e.toString();
                    Log.e("MainModel", errStr);
                    EventLoginFail event = new EventLoginFail();
                    event.message = errStr;
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Does nothing when no login user is stored. Otherwise it sends the user's IM value as the
     * extension parameter.
     */
    public void logout() {
        IMUser user = SharedPreferencesUtil.getLoginUser();
        if (user == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARAM_ACTION, ACTION_USER_LOGOUT);
        params.put(PARAM_LOGOUT_EXTENSION, user.IM);
        Log.i("MainModel", ACTION_USER_LOGOUT + " User=" + user.IM);
        sendRequest(URL_REQUEST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MainModel", ACTION_USER_LOGOUT + " response=" + response);
                // The stored user is deleted whenever any response arrives, whatever its content.
                // After a network error the user stays saved.
                SharedPreferencesUtil.delLoginUser();
            }
        });
    }

    /**
     * GET whose response is only logged; errors are ignored.
     */
    public void logoutAll(){
        sendGetRequest(LOGOUT_ALL_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("123", "queryCSStaffAndImNumber:::s="+s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    /**
     * Expects a flat JSON object that maps account keys to string values. Parse errors and network
     * errors are swallowed without any event.
     */
    public void queryCSStaffAndImNumber(){
        sendGetRequest(STAFF_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("123", "queryCSStaffAndImNumber:::s="+s);
                try{
                    JSONObject json = new JSONObject(s);
                    // The static maps are created only once and then reused, so keys from earlier
                    // calls remain and repeated keys are overwritten.
                    if(CSStaff.accountToName == null){
                        CSStaff.accountToName = new HashMap<String,String>();
                    }
                    if(CSStaff.accountToVoip == null){
                        CSStaff.accountToVoip = new HashMap<String,String>();
                    }
                    // The name map stores this prefix followed by the value, while the voip map
                    // keeps the bare value.
                    String prefixStr = "星海宾馆客服";
                    Iterator iter = json.keys();
                    StringBuffer sb = new StringBuffer ();
                    while (iter.hasNext()){
                        // For {"a":"1","b":"2"} the loop builds "a|b|", maps a to the prefix plus
                        // "1" and to "1", and does the same for b. The key order follows the
                        // JSONObject's iteration.
                        String key = (String)iter.next();
                        sb.append(key);
                        sb.append("|");
                        String value = json.optString(key);
                        CSStaff.accountToName.put(key,prefixStr+value);
                        CSStaff.accountToVoip.put(key, value);
                    }
                    String result = sb.toString();
                    // Drops the trailing separator, so "a|b|" becomes "a|b". An empty object gives
                    // an empty string.
                    if(result.endsWith("|")){
                        result = result.substring(0,result.length()-1);
                    }
                    CSStaff.csStaffs = result;
                    // queryCSStaffs reads CSStaff.csStaffs, so it must run only after that field
                    // is set.
                    queryCSStaffs();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    /**
     * Sends the pipe-joined account list as im_number. Called on its own before the staff list has
     * loaded, it sends whatever CSStaff.csStaffs currently holds.
     */
    public void queryCSStaffs() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARAM_ACTION, ACTION_IM_PRESENCE);
        params.put(PARAM_IM_NUMBER, CSStaff.csStaffs);
        sendRequest(URL_REQUEST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                EventCSStaff event = new EventCSStaff();
                try {
                    JsonCSStaffBean bean = gson.fromJson(response, JsonCSStaffBean.class);
                    // Only code 200 posts EventCSStaff. Other codes and parse errors are just
                    // logged, so subscribers get nothing on failure.
                    if (bean.code == 200) {
                        event.csStaffs = bean.data;
                        Log.i("MainModel", "action=" + ACTION_IM_PRESENCE+",event.csStaffs="+event.csStaffs);
                        EventBus.getDefault().post(event);
                    } else {
                        Log.i("MainModel", "action=" + ACTION_IM_PRESENCE + " failed, code=" + bean.code);
                    }
                }catch (Exception e){
                    String errStr = "action=" + ACTION_IM_PRESENCE + " failed, result:" + response + ", error:" + e.toString();
                    Log.e("MainModel", errStr);
                }
            }
        });
    }

    /**
     * Builds a PostRequest from the params whose error listener only logs, then queues it. The
     * caller's listener sees successful responses only.
     */
    private void sendRequest(String url, HashMap<String, String> params, Response.Listener<String> listener) {

        PostRequest req = new PostRequest(url, params,
                listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
        VolleyUtil.getRequestQueue().add(req);
    }
    /**
     * Unlike sendRequest, the caller supplies both the success and the error listener.
     */
    private void sendGetRequest(String url,Response.Listener<String> listener,Response.ErrorListener errorListener){
        StringRequest request = new StringRequest(Request.Method.GET,url,listener,errorListener);
        VolleyUtil.getRequestQueue().add(request);
    }
}
