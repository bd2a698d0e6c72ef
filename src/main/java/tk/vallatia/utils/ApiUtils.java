/*
 * Sends POST requests and reports each outcome through an ApiResponseListener. JSON bodies go
 * through one shared Volley queue, created on first use from the application context. Multipart
 * uploads go through a new OkHttp client per call, with five-minute timeouts. Both paths first
 * handle an empty URL with a toast and no callback. They then check connectivity; when offline
 * they show a toast and report error code 0 without sending. Volley delivers its listener calls on
 * the main thread, while OkHttp callbacks run on its background threads, so upload listeners are
 * called off the main thread.
 */
package tk.vallatia.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import tk.vallatia.R;
import tk.vallatia.reusablecode;

public class ApiUtils {
    /**
     * One queue, with its worker threads, serves every call.
     */
    private static RequestQueue queue;

    public static void makeApiCall(Context context, JSONObject jsonObject, String url, ApiResponseListener responseListener) {
        apiRequestPost(context, jsonObject, url, responseListener);
    }

    public static void makeApiCallWithImage(Context context, String url, MultipartBody.Builder builder, ApiResponseListener responseListener) {
        apiRequestImageUpload(context, url, builder, responseListener);
    }

    public static void apiRequestPost(Context context, final JSONObject jsonObject, String url, ApiResponseListener responseListener) {
        // Using the application context keeps the static queue from holding on to the first
        // caller's activity.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }


        // An empty URL ends the call with only the offline toast; the listener gets no callback.
        if (url.equals("")) {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            // Connectivity is checked before the request is built, so nothing is queued while
            // offline.
            if (reusablecode.isOnline(context)) {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        com.android.volley.Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("$TAG: ", "success Response : " + response.toString());
                        if (response != null) {
                            responseListener.getSuccessResponse(response);
                        }
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Every error reaches the listener, also one without an HTTP
                                // response, such as a timeout or a lost connection.
                                int statusCode = 0;
                                if (error.networkResponse != null) {
                                    Log.d("$TAG: ", "Error Response code: " + error.networkResponse.toString());
                                    statusCode = error.networkResponse.statusCode;
                                }

                                // Timeout and connection errors map to the offline message,
                                // all other types to the generic one. The code passed on is
                                // the response's status, or 0 when there is none.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    responseListener.getErrorResponse(statusCode, context.getResources().getString(R.string.no_internet_connection));
                                } else if (error instanceof AuthFailureError) {
                                    responseListener.getErrorResponse(statusCode, context.getResources().getString(R.string.something_went_wrong));
                                } else if (error instanceof ServerError) {
                                    responseListener.getErrorResponse(statusCode, context.getResources().getString(R.string.something_went_wrong));
                                } else if (error instanceof NetworkError) {
                                    responseListener.getErrorResponse(statusCode, context.getResources().getString(R.string.no_internet_connection));
                                } else if (error instanceof ParseError) {
                                    responseListener.getErrorResponse(statusCode, context.getResources().getString(R.string.something_went_wrong));
                                } else {
                                    responseListener.getErrorResponse(statusCode, context.getResources().getString(R.string.something_went_wrong));
                                }
                            }
                        });
                // Caching is off so each POST reaches the server instead of being answered from
                // Volley's cache.
                jsonObjectRequest.setShouldCache(false);
                queue.add(jsonObjectRequest);
            } else {
                // The offline path both shows a toast and calls the listener with code 0, unlike
                // the empty-URL path, which only shows a toast.
                Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                responseListener.getErrorResponse(0, context.getResources().getString(R.string.no_internet_connection));
            }
        }
    }

    public static void apiRequestImageUpload(Context context, String url, MultipartBody.Builder builder, ApiResponseListener responseListener) {

        // Same empty-URL handling as apiRequestPost: a toast and no callback.
        if (url.equals("")) {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            if (reusablecode.isOnline(context)) {

                // The caller fills the builder with parts; it is built only once the device is
                // known to be online.
                MultipartBody requestBody = builder.build();

                Request request = new Request.Builder()
                        .url(url)
                        .header("Content-Type", "multipart/form-data; boundary=$boundary")
                        .post(requestBody)
                        .build();

                // A new client is built for each upload. The five-minute connect, read and write
                // limits give large images room, and callTimeout also caps the whole exchange at
                // five minutes.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(5, TimeUnit.MINUTES)
                        .callTimeout(5, TimeUnit.MINUTES)
                        .readTimeout(5, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES)
                        .build();


                // enqueue returns at once, and the callbacks below run on an OkHttp worker thread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        e.printStackTrace();
                        call.cancel();

                        // Network failures report code 0 with the exception's message, which can
                        // be null.
                        responseListener.getErrorResponse(0, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, final okhttp3.Response response) throws IOException {

                        // string() reads the whole body and closes it, so the text is kept here
                        // for the JSON parse below.
                        String responseString = response.body().string();
                        Log.d("$TAG: ", "Response : " + response);
                        // Any non-2xx status gives code 0 with the generic message; the server's
                        // own status and body are not passed on.
                        if (response == null || !response.isSuccessful()) {
                            responseListener.getErrorResponse(0, context.getResources().getString(R.string.something_went_wrong));

                        } else {
                            try {
                                // A 2xx body that isn't a JSON object falls to the catch below and
                                // is reported with code 500.
                                JSONObject jsonObject = new JSONObject(responseString);
                                responseListener.getSuccessResponse(jsonObject);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                //fallback to error response
                                responseListener.getErrorResponse(500, context.getResources().getString(R.string.something_went_wrong));
                            }
                        }

                    }
                });
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                responseListener.getErrorResponse(0, context.getResources().getString(R.string.no_internet_connection));

            }
        }
    }
}
