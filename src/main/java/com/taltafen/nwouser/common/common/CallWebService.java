/*
 * Sends the app's HTTP calls to its backend through two stacks: Volley JSON and multipart requests
 * added to the ApplicationGlobal queue, and Retrofit calls built by ApiClient against
 * ApplicationGlobal.BASE_URL. A single shared instance from getInstance holds the latest Context,
 * and a static flag decides whether a blocking CustomDialog is shown, so every call uses whatever
 * the most recent getInstance set. The Volley methods read a status, success or error key from the
 * reply and route the outcome to a CallBackInterface. The Retrofit methods for blocking, group
 * management and chat uploads send the stored token and email and report to feature-specific
 * listeners. Chat uploads register each Call and its MessageModel in ApplicationGlobal under the
 * message's temp id, get progress through this class's UploadCallbacks, and broadcast progress,
 * completion and failure on EventBus.
 */
package com.taltafen.nwouser.common.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.Add_new_participants_interface;
import com.taltafen.nwouser.chat.interfaces.ApiInterface;
import com.taltafen.nwouser.chat.interfaces.Block_Unblock_interface;
import com.taltafen.nwouser.chat.interfaces.Change_group_image_or_name;
import com.taltafen.nwouser.chat.interfaces.ExitGroupInterface;
import com.taltafen.nwouser.chat.interfaces.MakeorRemoveAsAdmin;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.chat.utils.ApiClient;
import com.taltafen.nwouser.chat.utils.FilePath;
import com.taltafen.nwouser.chat.utils.OnFileFailure;
import com.taltafen.nwouser.chat.utils.ProgressRequestBody;
import com.taltafen.nwouser.chat.utils.ProgressUpdation;
import com.taltafen.nwouser.common.views.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements UploadCallbacks so the ProgressRequestBody objects built in the upload methods can
 * report progress back here. Because the instance is shared, every upload in the process reports
 * through this same object, which tells them apart only by the MessageModel each report carries.
 */
public class CallWebService implements ProgressRequestBody.UploadCallbacks {
    /**
     * Static and rewritten by both getInstance overloads, so the last caller decides whether the
     * next request shows the blocking dialog. This holds even for code that got the instance
     * earlier and is only now starting a request.
     */
    private static boolean isProgressbarRequired;
    /**
     * Set only by the three-argument getInstance; the two-argument overload leaves whatever value
     * an earlier caller stored.
     */
    private static boolean isShowNetworkDialog;
    private CustomDialog busyDialogue; // the latest request's; each request keeps and dismisses its own in a local copy
    /**
     * Replaced on every getInstance call. Dialogs, Toasts, resource strings and file path lookups
     * all read this field when they run, so a callback arriving later uses the Context of
     * whichever caller came last, not the one that started the request.
     */
    private Context context = null;
    /**
     * Created on the first getInstance call and then reused for every later caller; the two
     * overloads differ only in which static flags they set.
     */
    private static CallWebService instance = null;
    private ApplicationGlobal globalInstance;
    /**
     * Refreshed from ApplicationGlobal by the header-using methods just before their request is
     * built. getHeaders runs later, when Volley sends the request, and reads the token and email
     * from this object at that point.
     */
    private UserPreference userPreference;

    /**
     * Returns the shared instance after pointing it at the caller's Context and setting the static
     * progress flag. The network-dialog flag keeps its earlier value.
     */
    public static CallWebService getInstance(Context context, boolean isProgressbarRequired) {
        if (instance == null)
            instance = new CallWebService();
        instance.context = context;
        CallWebService.isProgressbarRequired = isProgressbarRequired;

        return instance;
    }

    /**
     * Same as the two-argument overload, but it also sets the static network-dialog flag for every
     * later request.
     */
    public static CallWebService getInstance(Context context, boolean isProgressbarRequired, boolean showNetworkdialog) {
        if (instance == null)
            instance = new CallWebService();
        instance.context = context;
        CallWebService.isProgressbarRequired = isProgressbarRequired;
        isShowNetworkDialog = showNetworkdialog;

        return instance;
    }

    /**
     * Sends the string map as a flat JSON body with a token header and treats a true STATUS value
     * as success. As an example, a reply whose STATUS is false and whose error array's first entry
     * has MESSAGE "Bad" ends in onFailure("Bad"). A null map sends no body.
     */
    public void hitJSONObjectVolleyWebServiceForGet(int methodType, String url, final HashMap<String, String> json, final CallBackInterface callBackinerface) {

        JSONObject jbj = null;
        JSONObject userObject=new JSONObject();
        // A JSON conversion failure is ignored here. That leaves jbj null, so the request goes out
        // with no body rather than failing.
        try {
            if (json != null) {
                userObject.put("user",new JSONObject(json));
                jbj = new JSONObject(json);
            }
        } catch (JSONException e) {

        }
        busyDialogue = new CustomDialog(context);
        final CustomDialog busyDialogue = this.busyDialogue;
        // The dialog is always created, but it is shown only when the static flag is set. Every
        // outcome below still calls dismiss on it.
        if (isProgressbarRequired) {
            busyDialogue.displayUiBlockingDialog();
        }
        // The conditional only matters for a null map; for a non-null map, jbj already holds the
        // converted object.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(methodType, url, (json == null) ? null : jbj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers this listener on the main thread, so dismissing the
                        // dialog and calling back into UI code is done directly. An
                        // IllegalArgumentException thrown in this block is caught and ends
                        // handling without any callback.
                        try {
                            busyDialogue.dismiss();
                            // getBoolean throws JSONException when STATUS is missing or not a
                            // boolean. The catch below turns that into onFailure with the parser's
                            // own message.
                            if (response.getBoolean(Constants.STATUS)) {
                                callBackinerface.onJsonObjectSuccess(response);

                            } else {
                                // Takes MESSAGE from the first entry of the error array. If the
                                // array is absent or empty, JSONException is thrown and handled by
                                // the catch below.
                                String error = response.getJSONArray("error").getJSONObject(0).optString(Constants.MESSAGE);
                                callBackinerface.onFailure(error);
                            }

                        } catch (JSONException e) {
                            busyDialogue.dismiss();
                            callBackinerface.onFailure(e.getMessage());
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        busyDialogue.dismiss();
                        // Volley treats non-2xx statuses, timeouts and connection failures all as
                        // errors, and each of them reaches the caller with this same fixed text.
                        callBackinerface.onFailure("Network not available. Please try again !");
                    }
                }) {
            // Volley calls this when it sends the request, so the access token is read at send
            // time, not when the method was called. When the preference returns null, no token
            // header is added.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String token = ApplicationGlobal.getInstance().getPreference().getStringData("accesstoken");
                if (token != null)
                    params.put("token", token);
                params.put("ContentType", "Application/json");
                return params;
            }
        };
        // Queued with Volley's default retry policy. The other request methods in this class set
        // their own.
        ApplicationGlobal.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Fetches a bitmap with Volley and sets it on the view. On any error it sets the placeholder
     * resource instead. Passing 0 for both width and height leaves the decoded image unscaled.
     */
    public void loadImageVolleyApi(String url, final ImageView imageView, final int placeHolder) {
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap resposne) {
                imageView.setImageBitmap(resposne);
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(placeHolder); // set default image
            }
        });
        // Uses a 5000 ms timeout, one retry and a backoff multiplier of 1.0. Volley adds timeout
        // times multiplier on each retry, so the retry waits up to 10000 ms.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        ApplicationGlobal.getInstance().addToRequestQueue(imageRequest);
    }

    /**
     * Hit Volley Service
     */
    public void hitJSONObjectVolleyWebServiceforPost(int methodType, String url, final HashMap<String, String> json, final CallBackInterface callBackinerface) {
        // The map must not be null, since it is serialised here before any null check is reached.
        // Gson turns the map into JSON text: for the map name→a, json_ becomes the text
        // {"name":"a"}.
        Gson gson = new Gson();
        gson.toJson(json.toString());
        JsonObject jsonObject = new JsonParser().parse(gson.toJson(json)).getAsJsonObject();
        String json_= jsonObject.toString();

        JSONObject jobj=null;
        try {
            jobj=new JSONObject();
            // The user value is stored as a JSON string, not as a nested object. For the map
            // above, the body sent is {"user":"{\"name\":\"a\"}"}.
            jobj.put("user",json_);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new dialog is made for each request, even when it will not be shown, so each callback
        // has its own dialog to dismiss.
        busyDialogue = new CustomDialog(context);
        final CustomDialog busyDialogue = this.busyDialogue;
        if (isProgressbarRequired) {
            busyDialogue.displayUiBlockingDialog();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(methodType, url, (json == null) ? null : jobj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            busyDialogue.dismiss();
                            // Here success means an ERROR value equal to "1". Any other value
                            // sends MESSAGE to onFailure. A missing ERROR key throws
                            // JSONException, which reports the network_error string.
                            if (response.getString(Constants.ERROR).equals("1")) {
                                callBackinerface.onJsonObjectSuccess(response);

                            } else {
                                String error = response.optString(Constants.MESSAGE);
                                callBackinerface.onFailure(error);
                            }

                        } catch (JSONException e) {
                            busyDialogue.dismiss();
                            // Malformed replies are reported with the same localized network_error
                            // text as transport failures, so the caller cannot tell them apart.
                            callBackinerface.onFailure(context.getResources().getString(R.string.network_error));
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        busyDialogue.dismiss();
                        callBackinerface.onFailure(context.getResources().getString(R.string.network_error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the same token header as the GET variant, read from the accesstoken
                // preference when Volley sends the request.
                Map<String, String> params = new HashMap<String, String>();
                String token = ApplicationGlobal.getInstance().getPreference().getStringData("accesstoken");
                if (token != null)
                    params.put("token", token);
                params.put("ContentType", "Application/json");
                return params;
            }
        };
        // Uses an 8000 ms first attempt and one retry. Volley's backoff adds 8000 × 1.0 to the
        // timeout, so the retry waits up to 16000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        ApplicationGlobal.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Sends the given JSONObject unchanged, with only a Content-Type header. It accepts either of
     * two reply shapes: a STATUS boolean with MESSAGE, or a SUCCESS boolean with MSG.
     */
    public void hitJSONObjectVolleyWebServiceforPost(int methodType, String url, final JSONObject json, final CallBackInterface callBackinerface) {
        busyDialogue = new CustomDialog(context);
        final CustomDialog busyDialogue = this.busyDialogue;
        if (isProgressbarRequired) {
            busyDialogue.displayUiBlockingDialog();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(methodType, url, (json == null) ? null : json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            busyDialogue.dismiss();
                            // The two key checks are independent. A reply carrying both keys
                            // reaches the callback once for each key, and a reply carrying neither
                            // key reaches it not at all.
                            if (response.has(Constants.STATUS)) {
                                if (response.getBoolean(Constants.STATUS)) {

                                    callBackinerface.onJsonObjectSuccess(response);
                                } else {
                                    String error = response.optString(Constants.MESSAGE);
                                    callBackinerface.onFailure(error);
                                }
                            }
                            if (response.has(Constants.SUCCESS)) {
                                if (response.getBoolean(Constants.SUCCESS)) {

                                    callBackinerface.onJsonObjectSuccess(response);
                                } else {
                                    // Failure text for the SUCCESS shape comes from MSG, while the
                                    // STATUS shape uses MESSAGE.
                                    String error = response.optString(Constants.MSG);

                                    callBackinerface.onFailure(error);
                                }
                            }

                        } catch (JSONException e) {
                            busyDialogue.dismiss();
                            // A malformed reply passes the parser's message to the caller, not a
                            // localized string.
                            callBackinerface.onFailure(e.getMessage());
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        busyDialogue.dismiss();
                        // The caller receives Volley's own error message first. An Alert dialog is
                        // then built on the Context held when the error arrives and is shown in
                        // addition to the callback.
                        callBackinerface.onFailure(error.getMessage());
                        new MaterialDialog.Builder(context).title("Alert").content(R.string.network_error).neutralText(R.string.ok_text)
                                .show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // No authentication headers are sent by this overload, only the content type.
                params.put("Content-Type", "Application/json");
                return params;
            }
        };
        // Uses 8000 ms, then one retry of up to 16000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        ApplicationGlobal.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Hit Action Volley Service
     */
    public void hitJSONObjectVolleyWebServiceforPost(int methodType, String url, final JSONObject json, final Boolean isHeaderRequired, final CallBackInterface callBackinerface) {
        // Loaded before the request is built, so getHeaders, which runs when Volley sends the
        // request, reads the stored token and email from a current preference object.
        userPreference = ApplicationGlobal.getInstance().getPreference();
        busyDialogue = new CustomDialog(context);
        final CustomDialog busyDialogue = this.busyDialogue;
        if (isProgressbarRequired) {
            busyDialogue.displayUiBlockingDialog();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(methodType, url, (json == null) ? null : json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            busyDialogue.dismiss();
                            // Uses the same dual-key handling as the previous overload, including
                            // the case where a reply with both keys calls back twice. A
                            // JSONException here yields the network_error string instead of the
                            // parser message.
                            if (response.has(Constants.STATUS)) {
                                if (response.getBoolean(Constants.STATUS)) {
                                    callBackinerface.onJsonObjectSuccess(response);
                                } else {
                                    String error = response.optString(Constants.MESSAGE);
                                    callBackinerface.onFailure(error);
                                }
                            }
                            if (response.has(Constants.SUCCESS)) {
                                if (response.getBoolean(Constants.SUCCESS)) {

                                    callBackinerface.onJsonObjectSuccess(response);
                                } else {
                                    String error = response.optString(Constants.MSG);

                                    callBackinerface.onFailure(error);
                                }
                            }

                        } catch (JSONException e) {
                            busyDialogue.dismiss();
                            callBackinerface.onFailure(context.getResources().getString(R.string.network_error));
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        busyDialogue.dismiss();
                        callBackinerface.onFailure(context.getResources().getString(R.string.network_error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // isHeaderRequired is unboxed here. When it is true, the request carries the
                // stored authentication_token and email values, read at send time.
                if (isHeaderRequired) {
                    params.put("X-User-Token", userPreference.getStringData("authentication_token"));
                    params.put("X-User-Email", userPreference.getStringData("email"));
                }
                params.put("Content-Type", "Application/json");
                return params;
            }
        };
        // Uses a 5000 ms timeout, then one retry of up to 10000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        ApplicationGlobal.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Works like the header-aware post overload, with three differences. A false SUCCESS reports
     * MESSAGE rather than MSG, no Content-Type header is sent, and both a malformed reply and a
     * network error also pop an Alert dialog on the current Context after the callback.
     */
    public void hitJSONObjectVolleyWebServiceforGet(int methodType, String url, final JSONObject json, final Boolean isHeaderRequired, final CallBackInterface callBackinerface) {

        userPreference = ApplicationGlobal.getInstance().getPreference();
        busyDialogue = new CustomDialog(context);
        final CustomDialog busyDialogue = this.busyDialogue;
        if (isProgressbarRequired) {
            busyDialogue.displayUiBlockingDialog();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(methodType, url, (json == null) ? null : json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            busyDialogue.dismiss();
                            if (response.has(Constants.STATUS)) {
                                if (response.getBoolean(Constants.STATUS)) {
                                    callBackinerface.onJsonObjectSuccess(response);
                                } else {
                                    callBackinerface.onFailure(response.optString(Constants.MESSAGE));
                                }
                            }
                            if (response.has(Constants.SUCCESS)) {
                                if (response.getBoolean(Constants.SUCCESS)) {

                                    callBackinerface.onJsonObjectSuccess(response);
                                } else {
                                    callBackinerface.onFailure(response.optString(Constants.MESSAGE));
                                }
                            }

                        } catch (JSONException e) {
                            busyDialogue.dismiss();
                            callBackinerface.onFailure(context.getResources().getString(R.string.network_error));
                            // The alert is shown after onFailure has already run, so a caller that
                            // opens its own dialog on failure will see both.
                            new MaterialDialog.Builder(context).title("Alert").content(R.string.network_error).neutralText(R.string.ok_text)
                                    .show();
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            // Unlike the other variants, an IllegalArgumentException still closes
                            // the dialog here, though no callback follows.
                            busyDialogue.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        busyDialogue.dismiss();
                        callBackinerface.onFailure(context.getResources().getString(R.string.network_error));
                        new MaterialDialog.Builder(context).title("Alert").content(R.string.network_error).neutralText(R.string.ok_text)
                                .show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (isHeaderRequired) {
                    params.put("X-User-Token", userPreference.getStringData("authentication_token"));
                    params.put("X-User-Email", userPreference.getStringData("email"));
                }
                return params;
            }
        };
        // Uses a 5000 ms timeout, then one retry of up to 10000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        ApplicationGlobal.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Sends the map as a flat JSON object with no custom headers and applies the rule that ERROR
     * equal to "1" means success. For the map a→1 the body is {"a":"1"}, unlike the HashMap post
     * overload, which wraps the data under user.
     */
    public void hitJSONObjectVolleyWebService2(int methodType, String url, final HashMap<String, String> json, final CallBackInterface callBackinerface) {
        busyDialogue = new CustomDialog(context);
        final CustomDialog busyDialogue = this.busyDialogue;
        if (isProgressbarRequired) {
            busyDialogue.displayUiBlockingDialog();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(methodType, url, (json == null) ? null : new JSONObject(json),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            busyDialogue.dismiss();
                            if (response.getString(Constants.ERROR).equals("1")) {
                                callBackinerface.onJsonObjectSuccess(response);

                            } else {
                                String error = response.optString(Constants.MESSAGE);
                                callBackinerface.onFailure(error);
                            }

                        } catch (JSONException e) {
                            busyDialogue.dismiss();
                            callBackinerface.onFailure(e.getMessage());
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        busyDialogue.dismiss();
                        // Passes Volley's own error message through rather than a fixed or
                        // localized text.
                        callBackinerface.onFailure(error.getMessage());
                    }
                });
        // Uses a 5000 ms timeout, then one retry of up to 10000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        ApplicationGlobal.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Sends the same request as BlockUser: the body {"block_user":{"block_user_id":<id>}} goes to
     * the blockuser endpoint. The only difference is that the reply goes to the listener's
     * ReportSpam method.
     */
    public void ReportSpam(String user_id, Block_Unblock_interface block_unblock_interface) {
        JsonObject innerjsonObject = new JsonObject();
        JsonObject jsonObject=new JsonObject();
        innerjsonObject.addProperty("block_user_id",user_id);
        jsonObject.add("block_user",innerjsonObject);
        // A Retrofit service is created from ApiClient on each call. The stored token and email
        // are passed as arguments to the endpoint method rather than through an interceptor.
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        Call<JsonElement> call = apiService.blockuser(jsonObject,usertoken,userEmail);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                // Retrofit leaves body() null for non-2xx replies, so those reach the failure
                // method with the same fixed text as a transport failure.
                if(response.body()!=null) {
                    // The parsed JsonElement is converted to a JsonObject before it is handed to
                    // the listener.
                    JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                    block_unblock_interface.ReportSpam(jobj);
                }
                else
                    block_unblock_interface.Block_Unblock_Failure("Something went wrong");
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                block_unblock_interface.Block_Unblock_Failure("Something went wrong");

            }
        });
    }

    /**
     * Blocks a user and delivers the parsed reply to the listener's Block method. The id is sent
     * as a JSON string because it is added as a String.
     */
    public void BlockUser(String user_id, Block_Unblock_interface block_unblock_interface) {
        JsonObject innerjsonObject = new JsonObject();
        JsonObject jsonObject=new JsonObject();
        innerjsonObject.addProperty("block_user_id",user_id);
        jsonObject.add("block_user",innerjsonObject);
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        Call<JsonElement> call = apiService.blockuser(jsonObject,usertoken,userEmail);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                if(response.body()!=null) {
                    JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                    block_unblock_interface.Block(jobj);
                }
                else
                    block_unblock_interface.Block_Unblock_Failure("Something went wrong");
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                block_unblock_interface.Block_Unblock_Failure("Something went wrong");

            }
        });
    }

    /**
     * Takes the id as an int, so it is sent as a JSON number rather than the string used by the
     * block calls. The request goes to the unblockuser endpoint.
     */
    public void UnbockUser(int user_id, Block_Unblock_interface block_unblock_interface) {
        JsonObject innerjsonObject = new JsonObject();
        JsonObject jsonObject=new JsonObject();
        innerjsonObject.addProperty("block_user_id",user_id);
        jsonObject.add("block_user",innerjsonObject);
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        Call<JsonElement> call = apiService.unblockuser(jsonObject,usertoken,userEmail);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                if(response.body()!=null) {
                    JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                    block_unblock_interface.Unblock(jobj);
                }
                else
                    block_unblock_interface.Block_Unblock_Failure("Something went wrong");
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                block_unblock_interface.Block_Unblock_Failure("Something went wrong");

            }
        });
    }

    /**
     * Uploads a chat attachment or text message as multipart form data to the conversation's or
     * group's endpoint, and reports the result on EventBus instead of through a callback.
     * parameters must hold temp_id, receiver_id, message_type and body. temp_id must parse as an
     * integer, because it keys both the Call and the message model in ApplicationGlobal.
     */
    public void makeMultiPartRequestWithRetrofit(Uri filePath, HashMap<String, String> parameters, String conversationID, int position_to_update, MessageModel message_to_check_bottom, int isgroup) {
        String temp_id = parameters.get("temp_id");
        String receiver_id = parameters.get("receiver_id");
        String message_type = parameters.get("message_type");
        String body_info = parameters.get("body");
        ApiInterface apiService;

        // isgroup equal to 1 selects the groups path; any other value is treated as a one-to-one
        // conversation. The base URL ends with a slash because Retrofit resolves the endpoint's
        // relative path against it, for example BASE_URL + "conversations/42/".
        if (isgroup == 1) {
            apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL +"groups/"+ conversationID + "/").create(ApiInterface.class);
        } else {
            apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL +"conversations/"+ conversationID + "/").create(ApiInterface.class);

        }
        // Stays empty for messages without a file and is still sent as the filename text part.
        String file_name="";
        MultipartBody.Part body = null;
        ProgressRequestBody data = null;
        if (filePath != null) {
            // FilePath turns the content Uri into a filesystem path so the upload can stream from
            // a File.
            File file = new File(FilePath.getPath(context, filePath));
            file_name=file.getName();
            if (message_type.equals("image")||message_type.equals("gif")) {
                data = new ProgressRequestBody(file, this, MediaType.parse("image/*"), message_to_check_bottom);
            }
            else if(message_type.equals("video")){
                data = new ProgressRequestBody(file, this, MediaType.parse("video/*"), message_to_check_bottom);
            }
            else if(message_type.equals("doc")){
                data = new ProgressRequestBody(file, this, MediaType.parse("application/*"), message_to_check_bottom);
            }
            else if(message_type.equals("audio")){
                data = new ProgressRequestBody(file, this, MediaType.parse("audio/*"), message_to_check_bottom);
            }
            // The file travels in the doc_file form field under its own file name.
            body = MultipartBody.Part.createFormData("doc_file", file.getName(), data);
        }
        // Every text field is sent as a text/plain part alongside the optional file part.
        RequestBody temp_id1 = RequestBody.create(MediaType.parse("text/plain"), temp_id);
        RequestBody receiver_id1 = RequestBody.create(MediaType.parse("text/plain"), receiver_id);
        RequestBody message_type1 = RequestBody.create(MediaType.parse("text/plain"), message_type);
        RequestBody body_info1 = RequestBody.create(MediaType.parse("text/plain"), body_info);
        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), file_name);
        Call<JsonElement> call;
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        // Both endpoints take the same parts and credentials; only the method, and with it the
        // relative path, differs.
        if (isgroup == 1) {
           call = apiService.uploadGroupMessages(body, temp_id1, receiver_id1, message_type1, body_info1, filename,usertoken,userEmail);
        } else {
           call = apiService.uploadData(body, temp_id1, receiver_id1, message_type1, body_info1, filename,usertoken,userEmail);

        }
        // Only file uploads have a progress body. It keeps the Call, so its progress reports can
        // register that Call again with the message.
        if (data != null) {
            data.setCallObject(call);
        }

        // Registered before enqueue so the failure path can map the Call back to its temp id, and
        // so progress events and the success handler find the same MessageModel.
        ApplicationGlobal.getInstance().setGetretrofitObject(Integer.valueOf(temp_id), call);
        ApplicationGlobal.getInstance().setMessageModelLinkedHashMap(Integer.valueOf(temp_id), message_to_check_bottom);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                // Gson returns null for a null body, as with a non-2xx reply, and that case is
                // handled as a refusal below.
                JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                if (jobj != null && jobj.has("message") && jobj.get("message").isJsonObject()) {
                    try {
                        // storeSentMessage runs first, so the model and its row carry the server
                        // id and conversation before the upload status and the 100 percent event
                        // are published.
                        storeSentMessage(jobj.getAsJsonObject("message"));
                        // A group_id in the reply marks a group message. Its row is updated
                        // through the group-specific status method, keyed by temp id and the group
                        // id as a string.
                        if (jobj.getAsJsonObject("message").has("group_id")) {
                            int messageid = jobj.getAsJsonObject("message").get("temp_id").getAsInt();
                            int group_id = jobj.getAsJsonObject("message").get("group_id").getAsInt();
                            ApplicationGlobal.getInstance().getmDbHelperInstance().updateuploadGroupFileStatus(messageid, 2, String.valueOf(group_id));
                            EventBus.getDefault().post(new ProgressUpdation(100, ApplicationGlobal.getInstance().getMessageModelLinkedHashMap(messageid)));

                        } else {

                            int messageid = jobj.getAsJsonObject("message").get("temp_id").getAsInt();
                            // Status 2 marks the stored row's upload as finished. The row is found
                            // by the temp id the server echoes back.
                            ApplicationGlobal.getInstance().getmDbHelperInstance().updateuploadFileStatus(messageid, 2);
                            EventBus.getDefault().post(new ProgressUpdation(100, ApplicationGlobal.getInstance().getMessageModelLinkedHashMap(messageid)));
                        }
                    } catch (Exception e) {
                        // Any exception in this block is swallowed and no event is posted. This
                        // includes a reply lacking temp_id or a temp id with no registered model.
                        e.getMessage();
                    }
                } else {
                    // refused: the message stays unsent and offers its retry
                    EventBus.getDefault().post(new OnFileFailure(ApplicationGlobal.getInstance().getMessageidFrom_CallObject(call)));
                }
                response.body();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // The failed Call is mapped back to its message id through the registration made
                // before enqueue, and the failure is broadcast so the message can be shown as
                // unsent.
                int message_id=ApplicationGlobal.getInstance().getMessageidFrom_CallObject(call);
                EventBus.getDefault().post(new OnFileFailure(message_id));
            }
        });

    }

    /**
     * The server's answer to a sent message: the message and its stored row (by temp id) take the
     * server's id and conversation with status 2; the update posts ProgressUpdation(100).
     */
    private static void storeSentMessage(JsonObject message) {
        // temp_id links the reply to the MessageModel registered when the upload began. A temp id
        // with no registered model throws NullPointerException, which the callers' catch blocks
        // absorb.
        int temp_id = message.get("temp_id").getAsInt();
        MessageModel sent = ApplicationGlobal.getInstance().getMessageModelLinkedHashMap(temp_id);
        sent.setMessageTemp_id(temp_id);
        sent.setMessageId(message.get("id").getAsInt());
        sent.setMessageStatus(2);
        // Group replies are stored under the group id as a string and leave the model's
        // conversation id as it was. One-to-one replies first take the server's conversation_id
        // and are then written by updateMessage.
        if (message.has("group_id")) {
            ApplicationGlobal.getInstance().getmDbHelperInstance().updateGroupMessage(sent, message.get("group_id").getAsString());
        } else {
            sent.setConversationId(message.get("conversation_id").getAsInt());
            ApplicationGlobal.getInstance().getmDbHelperInstance().updateMessage(sent);
        }
    }

    /**
     * Changes a group's name and, when a Uri is given, its image, in one multipart call. With a
     * null Uri the image part stays null, and Retrofit leaves a null part out of the request.
     */
    public void change_group_image_or_group_name(Uri filepath, String groupname, int group_id,Change_group_image_or_name imageOrName){
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        MultipartBody.Part body = null;
        if (filepath != null) {
            File file = new File(FilePath.getPath(context, filepath));
            // Unlike chat uploads, this image body reports no progress and is not registered with
            // ApplicationGlobal.
            RequestBody data = RequestBody.create(MediaType.parse("image/*"),file);
            body = MultipartBody.Part.createFormData("image", file.getName(), data);
        }
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), groupname);
        // The group id travels as a text part next to the name, not in the URL.
        RequestBody _id = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(group_id));
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        Call<JsonElement> call = apiService.change_group_info(body,name, _id,usertoken,userEmail);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                // A missing body shows a Toast on the current Context in addition to calling the
                // listener's failure method.
                if (response.body() == null){
                    Toast.makeText(context,"Something went wrong",Toast.LENGTH_SHORT).show();
                    imageOrName.onFailure("Something went wrong");
                }
                else {
                    JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                    imageOrName.onSuccess(jobj);
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                imageOrName.onFailure("Something went wrong");

            }
        });

    }


    /**
     * Creates a group from a name, an optional image and a member list. The members are sent as
     * one comma-separated text part, and the parsed reply goes to onJsonObjectSuccess.
     */
    public void createGroup(Uri filepath, String groupname, List<Contact>members, CallBackInterface callBackInterface){
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        String group_members = null;
        // Joins the member ids with commas; for example, members with ids 4, 9 and 12 give
        // "4,9,12".
        for (int i = 0;i < members.size();i++){
            if (group_members == null){
                group_members = String.valueOf(members.get(i).getUserId());
            }
            else {
                group_members = group_members+","+String.valueOf(members.get(i).getUserId());
            }
        }
        MultipartBody.Part body = null;
        if (filepath != null) {
            File file = new File(FilePath.getPath(context, filepath));
            RequestBody data = RequestBody.create(MediaType.parse("image/*"),file);
            body = MultipartBody.Part.createFormData("image", file.getName(), data);
        }
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), groupname);
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        RequestBody member_group = RequestBody.create(MediaType.parse("text/plain"), group_members);
        Call<JsonElement> call = apiService.create_group(body,name, member_group,usertoken,userEmail);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                // Only a null body counts as failure here. Any non-null reply reaches
                // onJsonObjectSuccess without its content being checked.
                if (response.body() == null){
                    Toast.makeText(context,"Something went wrong",Toast.LENGTH_SHORT).show();
                    callBackInterface.onFailure("Something went wrong");
                }
                else {
                    JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                    callBackInterface.onJsonObjectSuccess(jobj);

                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                callBackInterface.onFailure("Something went wrong");

            }
        });


    }

    /**
     * Asks the server to make the user an admin of the group. The group and user ids are handed
     * back to the listener with the reply so it can update the matching member.
     */
    public void make_group_admin(String group_id,String user_id,MakeorRemoveAsAdmin makeorRemoveAsAdmin){
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        Call<JsonElement> call = apiService.make_group_admin(group_id,user_id,usertoken,userEmail);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                if (response.body()!=null) {
                    JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                    makeorRemoveAsAdmin.madeAsGroupAdmin(jobj,group_id,user_id);
                }
                else
                    makeorRemoveAsAdmin.makeorRemoveAsAdminFailure("Something went wrong");

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                makeorRemoveAsAdmin.makeorRemoveAsAdminFailure("Something went wrong");

            }
        });


    }

    /**
     * Asks the server to remove the current user from the group. The listener gets the parsed
     * reply together with the group id it was called with.
     */
    public void exit_group(String group_id, ExitGroupInterface exitGroupInterface){
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        Call<JsonElement> call = apiService.exit_group(group_id,usertoken,userEmail);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                if (response.body()!=null) {
                    JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                    exitGroupInterface.onExitGroupSuccess(jobj,group_id);
                }
                else
                    exitGroupInterface.onExitFailure("Something went wrong");

            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                exitGroupInterface.onExitFailure("Something went wrong");

            }
        });



    }


    /**
     * Mirror of make_group_admin on the remove_as_admin endpoint. Success goes to
     * removeAsGroupAdmin with the same ids, and failure goes to the shared failure method.
     */
    public void remove_as_group_admin(String group_id,String user_id,MakeorRemoveAsAdmin makeorRemoveAsAdmin){
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        Call<JsonElement> call = apiService.remove_as_admin(group_id,user_id,usertoken,userEmail);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                if (response.body()!=null) {
                    JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                    makeorRemoveAsAdmin.removeAsGroupAdmin(jobj,group_id,user_id);
                }
                else
                    makeorRemoveAsAdmin.makeorRemoveAsAdminFailure("Something went wrong");

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                makeorRemoveAsAdmin.makeorRemoveAsAdminFailure("Something went wrong");

            }
        });


    }

    /**
     * Reports through the generic CallBackInterface. The reply's content is not inspected, so any
     * non-null body counts as success.
     */
    public void remove_participant_from_group(String group_id,String user_id,CallBackInterface callBackInterface){
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        Call<JsonElement> call = apiService.remove_participant(group_id,user_id,usertoken,userEmail);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                if (response.body()!=null) {
                    JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                    callBackInterface.onJsonObjectSuccess(jobj);
                }
                else
                    callBackInterface.onFailure("Something went wrong");

            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                callBackInterface.onFailure("Something went wrong");

            }
        });


    }

    /**
     * Unlike the other group calls, this one reads the reply's success flag. True passes the
     * reply, the selected contacts and the group id on; false passes the msg text to the failure
     * method.
     */
    public void add_participant_in_group(String group_id, String user_id, Add_new_participants_interface callBackInterface, ArrayList<Contact>selected_usersList){
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");

        Call<JsonElement> call = apiService.add_participants(group_id,user_id,usertoken,userEmail);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                if (response.body()!=null) {
                    JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                    if (jobj.get("success").getAsBoolean())
                        callBackInterface.onNew_participants_interfaceSuccess(jobj,selected_usersList,group_id);
                    else
                        callBackInterface.onNew_participants_interfaceFailure(jobj.get("msg").getAsString());
                }
                else
                    callBackInterface.onNew_participants_interfaceFailure("Something went wrong");

            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                callBackInterface.onNew_participants_interfaceFailure("Something went wrong");

            }
        });



    }

    /**
     * Upload image on server
     */
    public void makeMultiPartRequest(final Context context, String url, Uri file, final HashMap<String, String> parameters, final CallBackInterface callBackinerface) {
        // These headers are read once, when the method is called, unlike the Volley getHeaders
        // overrides, which read them at send time.
        Map<String, String> header = new HashMap<String, String>();
        header.put("X-User-Token", ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token"));
        header.put("X-User-Email", ApplicationGlobal.getInstance().getPreference().getStringData("email"));

        userPreference = ApplicationGlobal.getInstance().getPreference();
        // A dialog is made only when parameters is non-null. Otherwise the dialog copied below is
        // the field's earlier one, from the most recent previous request.
        if (parameters != null)
            busyDialogue = new CustomDialog(context);
        final CustomDialog busyDialogue = this.busyDialogue;

        if (isProgressbarRequired) {
            busyDialogue.displayUiBlockingDialog();
        }
        try {
            MultipartRequest multipartRequest;
            // With a file, MultipartRequest gets the File, its byte length and the message type
            // taken from parameters. Without one, it gets null and a length of 0.
            if (file != null) {

                multipartRequest = new MultipartRequest(url,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    busyDialogue.dismiss();
                                    // Uses the same dual-key handling as the JSON overloads. A
                                    // JSONException here is only logged, so the dialog is already
                                    // dismissed but the caller gets no callback.
                                    if (response.has(Constants.STATUS)) {
                                        if (response.getBoolean(Constants.STATUS)) {
                                            callBackinerface.onJsonObjectSuccess(response);
                                        } else {
                                            String error = response.optString(Constants.MESSAGE);
                                            callBackinerface.onFailure(error);
                                        }
                                    }
                                    if (response.has(Constants.SUCCESS)) {
                                        if (response.getBoolean(Constants.SUCCESS)) {
                                            callBackinerface.onJsonObjectSuccess(response);
                                        } else {
                                            String error = response.optString(Constants.MSG);
                                            callBackinerface.onFailure(error);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {

                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                busyDialogue.dismiss();
                                // error.toString() includes the Volley error's class name, so the
                                // caller receives text such as com.android.volley.TimeoutError
                                // rather than a localized message.
                                callBackinerface.onFailure(error.toString());
                            }
                        },
                        new File(FilePath.getPath(context, file)),
                        parameters, header, parameters.get("message_type"), context, new File(FilePath.getPath(context, file)).length());
            } else {
                multipartRequest = new MultipartRequest(url,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    busyDialogue.dismiss();
                                    if (response.has(Constants.STATUS)) {
                                        if (response.getBoolean(Constants.STATUS)) {
                                            callBackinerface.onJsonObjectSuccess(response);
                                        } else {
                                            String error = response.optString(Constants.MESSAGE);
                                            callBackinerface.onFailure(error);
                                        }
                                    }
                                    if (response.has(Constants.SUCCESS)) {
                                        if (response.getBoolean(Constants.SUCCESS)) {
                                            callBackinerface.onJsonObjectSuccess(response);
                                        } else {
                                            String error = response.optString(Constants.MSG);
                                            callBackinerface.onFailure(error);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {

                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                busyDialogue.dismiss();
                                callBackinerface.onFailure(error.toString());
                            }
                        },
                        null,
                        parameters, header, parameters.get("message_type"), context, 0);
            }
            // Uses an 8000 ms first attempt, then one retry of up to 16000 ms, for both the file
            // and the no-file request.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
            ApplicationGlobal.getInstance().addToRequestQueue(multipartRequest);
        } catch (Exception e) {
            if (busyDialogue != null)
                busyDialogue.dismiss();
            callBackinerface.onFailure(e.toString());
        }
    }

    /**
     * Sends one attachment or message to several receivers through a single call at the base URL,
     * with receiver_id passed through as given. It shares the media-type choice, temp-id
     * registration and EventBus reporting of makeMultiPartRequestWithRetrofit.
     */
    public void share_to_multiple_user_WithRetrofit(Uri filePath, HashMap<String, String> parameters,  MessageModel message_to_check_bottom){
        String temp_id = parameters.get("temp_id");
        String receiver_id = parameters.get("receiver_id");
        String message_type = parameters.get("message_type");
        String body_info = parameters.get("body");
        ApiInterface apiService = ApiClient.getClient(ApplicationGlobal.BASE_URL).create(ApiInterface.class);
        String file_name="";
        MultipartBody.Part body = null;
        ProgressRequestBody data = null;
        if (filePath != null) {
            File file = new File(FilePath.getPath(context, filePath));
            file_name=file.getName();
            if (message_type.equals("image")||message_type.equals("gif")) {
                data = new ProgressRequestBody(file, this, MediaType.parse("image/*"), message_to_check_bottom);
            }
            else if(message_type.equals("video")){
                data = new ProgressRequestBody(file, this, MediaType.parse("video/*"), message_to_check_bottom);
            }
            else if(message_type.equals("doc")){
                data = new ProgressRequestBody(file, this, MediaType.parse("application/*"), message_to_check_bottom);
            }
            else if(message_type.equals("audio")){
                data = new ProgressRequestBody(file, this, MediaType.parse("audio/*"), message_to_check_bottom);
            }
            // The file uses the same doc_file field and file name as the single-conversation
            // upload.
            body = MultipartBody.Part.createFormData("doc_file", file.getName(), data);
        }
        RequestBody temp_id1 = RequestBody.create(MediaType.parse("text/plain"), temp_id);
        RequestBody receiver_id1 = RequestBody.create(MediaType.parse("text/plain"), receiver_id);
        RequestBody message_type1 = RequestBody.create(MediaType.parse("text/plain"), message_type);
        RequestBody body_info1 = RequestBody.create(MediaType.parse("text/plain"), body_info);
        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), file_name);
        String usertoken = ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token");
        String userEmail = ApplicationGlobal.getInstance().getPreference().getStringData("email");
        Call<JsonElement>call = apiService.shate_to_mutiple_user(body, temp_id1, receiver_id1, message_type1, body_info1, filename,usertoken,userEmail);
        if (data != null) {
            data.setCallObject(call);
        }

        // Registered before enqueue so onFailure can turn the Call back into a message id, and so
        // progress reports find the same model.
        ApplicationGlobal.getInstance().setGetretrofitObject(Integer.valueOf(temp_id), call);
        ApplicationGlobal.getInstance().setMessageModelLinkedHashMap(Integer.valueOf(temp_id), message_to_check_bottom);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                JsonObject jobj = new Gson().fromJson(response.body(), JsonObject.class);
                // Here the reply's message is an array, and only its first element updates the
                // local model and row. A reply without message posts no event at all.
                if (jobj != null && jobj.has("message")) {
                    JsonObject mesgobj = (JsonObject) jobj.getAsJsonArray("message").get(0);
                    try {
                        // The same temp-id lookup as the single-conversation upload applies:
                        // storeSentMessage needs the model registered a few lines above.
                        storeSentMessage(mesgobj);
                        if (mesgobj.has("group_id")) {
                            int messageid = mesgobj.get("temp_id").getAsInt();
                            int group_id = mesgobj.get("group_id").getAsInt();
                            ApplicationGlobal.getInstance().getmDbHelperInstance().updateuploadGroupFileStatus(messageid, 2, String.valueOf(group_id));
                            EventBus.getDefault().post(new ProgressUpdation(100, ApplicationGlobal.getInstance().getMessageModelLinkedHashMap(messageid)));

                        } else {

                            int messageid = mesgobj.get("temp_id").getAsInt();
                            ApplicationGlobal.getInstance().getmDbHelperInstance().updateuploadFileStatus(messageid, 2);
                            EventBus.getDefault().post(new ProgressUpdation(100, ApplicationGlobal.getInstance().getMessageModelLinkedHashMap(messageid)));
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                response.body();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // The failure is broadcast for the message registered under this Call, as in the
                // single-conversation upload.
                int message_id=ApplicationGlobal.getInstance().getMessageidFrom_CallObject(call);
                EventBus.getDefault().post(new OnFileFailure(message_id));

            }
        });


    }

    /**
     * ProgressRequestBody calls this while it writes bytes. Each call registers the Call and model
     * again under the model's temp id before posting the percentage, so the failure lookup and the
     * success handler keep finding them.
     */
    @Override
    public void onProgressUpdate(int percentage, MessageModel position_to_update,Call<JsonElement>call) {
        ApplicationGlobal.getInstance().setGetretrofitObject(position_to_update.getMessageTemp_id(),call);
        ApplicationGlobal.getInstance().setMessageModelLinkedHashMap(position_to_update.getMessageTemp_id(),position_to_update);
        EventBus.getDefault().post(new ProgressUpdation(percentage, position_to_update));
    }

    /**
     * Has no body; failures of the upload calls reach the Call's onFailure, which posts
     * OnFileFailure.
     */
    @Override
    public void onError() {
    }

    /**
     * Has no body; completion is published from the Call's onResponse as a ProgressUpdation of
     * 100.
     */
    @Override
    public void onFinish() {
    }

    /**
     * to dismiss dialog
     */
    public void dismissDialog() {
        // Acts on the field, so it closes only the dialog of the most recent request. It needs a
        // request to have been started first, since the field starts as null.
        busyDialogue.dismiss();
    }


}
