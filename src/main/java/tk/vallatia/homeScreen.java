/*
 * Runs as a startup screen that refreshes the app's server endpoint list, registers a Firebase
 * messaging token once, and downloads the recent themes, popular themes and categories into local
 * storage before handing over to MainActivity. Control starts in onCreate and passes through
 * deleteOldFile to loadapilist, whose reply triggers checkfirstrun. When no token is stored, that
 * path waits for the token upload, whose reply arrives in sendCallBackToClass, before the three
 * downloads begin. The recent and popular downloads share the count field, and startMainActivity
 * runs only after both have finished. State is kept in three SharedPreferences files and two
 * private files, allthemesrecent.txt and allthemespopular.txt.
 */
package tk.vallatia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.vallatia.AsyncCallBackInterface.serverCallBack;
import tk.vallatia.AsyncTasks.sendFirebaseTokenToServer;

/**
 * Implements serverCallBack so the token-upload task can report its reply back to this activity
 * through sendCallBackToClass.
 */
public class homeScreen extends AppCompatActivity implements serverCallBack {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the messaging token; null means no earlier launch stored one, which makes
     * checkfirstrun fetch and upload a new one.
     */
    private String tokenInstance = null;

    SharedPreferences settings, apilist_shared_pref, categorySharedPref;
    String HOME_SCREEN_TAG = "homeScreen.java";
    /**
     * Request body for the token upload; it is filled only inside the token listener in
     * checkfirstrun.
     */
    JSONObject details;
    /**
     * Counts the finished recent and popular list steps during this launch; reaching exactly 2
     * opens MainActivity. A recent reply carrying an error resets it to 0 because deleteOldFile
     * then restarts the whole chain.
     */
    int count = 0;
    /**
     * Endpoint addresses read from the API-list preferences; an empty string means the list has
     * not been fetched yet, and the loaders then show the no-connection toast instead of sending a
     * request.
     */
    String all_themes_json_url = "", popular_themes_json_url = "";
    String get_api_list = "https://themes-server.example/app/themes/getList.php";
    /**
     * True only if token registration succeeded on an earlier launch; it is read once in onCreate,
     * so the launch that registers still sees false. The network error handlers use it to decide
     * between continuing into MainActivity with cached data and staying here with a toast.
     */
    boolean firstrun = false;
    /**
     * One Volley queue is shared by all requests from this screen; it is created in onCreate
     * before deleteOldFile issues the first request.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = reusablecode.getSpecificSharedPrefs(this, Constants.PREFS_SP_NAME);
        // The theme must be applied before setContentView inflates the layout; with no stored
        // value, the default is the dark theme.
        if (settings.getBoolean("darkMode", true)) {
            setTheme(R.style.AppTheme_dark);
        }

        setContentView(R.layout.homescreen);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        details = new JSONObject();

        // Reassigns settings to the same preferences name through the Context API; every later
        // read and write in this class goes through this instance.
        settings = getSharedPreferences(Constants.PREFS_SP_NAME, Context.MODE_PRIVATE);
        firstrun = settings.getBoolean(Constants.PREFS_SP_KEY_FOR_FIRST_RUN, false);
        tokenInstance = settings.getString(Constants.PREFS_SP_KEY_FOR_TOKEN, null);
        apilist_shared_pref = getSharedPreferences(Constants.PREFS_API_NAME, Context.MODE_PRIVATE);
        categorySharedPref = getSharedPreferences(Constants.PREFS_CATEGORY_NAME, Context.MODE_PRIVATE);

        // Subscribes the device to the themes topic on every launch; the completion result is
        // ignored.
        FirebaseMessaging.getInstance().subscribeToTopic("themes")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
        // Endpoints cached from a previous launch; loadapilist overwrites them when the server
        // sends a new list.
        all_themes_json_url = apilist_shared_pref.getString(Constants.PREFS_SP_KEY_GET_RECENT_THMES_LIST, "");
        popular_themes_json_url = apilist_shared_pref.getString(Constants.PREFS_SP_KEY_GET_POPULAR_THMES_LIST, "");
        requestQueue = Volley.newRequestQueue(this);
        // Starts the request chain; every path through deleteOldFile ends in loadapilist.
        deleteOldFile();
    }

    /**
     * Performs its reset only while the delete flag is false: at first, and again after a
     * recent-list reply reports an error and clears the flag. The reset truncates the recent file
     * and marks the recent list as not yet downloaded. It also sets the popular date and the API
     * validity back to fixed past values so both are fetched again, and zeroes the stored theme
     * count, which the recent request then sends to the server.
     */
    public void deleteOldFile(){
        if (settings.getBoolean(Constants.PREFS_SP_KEY_FOR_FILE_DELETE_NEW_API, false)){
            loadapilist();
            return;
        }
        OutputStreamWriter outputStreamWriter;
        FileOutputStream fo;
        try {
            // With MODE_PRIVATE the write replaces the file's contents, leaving a zero-length
            // file; a failure here is only logged, and the flags below are still set.
            fo = openFileOutput("allthemesrecent.txt", MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fo);
            outputStreamWriter.write("");
            outputStreamWriter.close();
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // set flag for delete of the recent themelist
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.PREFS_SP_KEY_FOR_FILE_DELETE_NEW_API, true);
        // With this false, the next recent reply is written as a whole new file instead of being
        // merged with the old one.
        editor.putBoolean(Constants.PREFS_SP_KEY_FOR_FIRST_RUN_FILE_RECENT, false);
        editor.putString(Constants.PREFS_SP_KEY_POPULAR_DATE, "01/01/2017");
        editor.apply();

        SharedPreferences.Editor editorapilist = apilist_shared_pref.edit();
        editorapilist.putString(Constants.PREFS_SP_KEY_VALIDITY, "01/12/2018");
        editorapilist.apply();
        // The next recent request will report 0 themes held locally.
        storeThemeCountInSharedPrefs(0);
        loadapilist();
    }

    /**
     * Chooses between registering a new messaging token and going straight to the downloads. With
     * a token already stored and a network available, it loads categories, recent themes and
     * popular themes. With a stored token but no network, it opens MainActivity at once with
     * whatever was cached earlier.
     */
    private void checkfirstrun() {
        //check if a token is already stored
        if (tokenInstance == null) {
            FirebaseApp.initializeApp(getApplicationContext());
            // fetch a new token after a short delay and send it to the server
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // On failure the screen stays as it is: nothing is uploaded and no
                            // download starts.
                            if (!task.isSuccessful()) {
                                Log.w("token", "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            tokenInstance = task.getResult().getToken();
                            try {
                                // The token is also kept in tokenInstance so sendCallBackToClass
                                // can save it once the server accepts it.
                                details.put(Constants.JSON_SEND_KEY_TOKEN, tokenInstance);
                                System.out.println("Detailssss");
                            } catch (Exception e) {
                                System.out.println("In homescreen.java Inside Catch");
                                e.printStackTrace();
                            }
                            if (reusablecode.isNetworkAvailable(getApplicationContext())) {
                                if (details.length() > 0) {
                                    // The payload is sent together with the user-details value
                                    // from the API preferences, and the task's reply is delivered
                                    // to sendCallBackToClass.
                                    new sendFirebaseTokenToServer(homeScreen.this)
                                            .execute(String.valueOf(details), apilist_shared_pref.getString(Constants.PREFS_SP_KEY_USER_DETAILS, ""));
                                }
                            } else {
                                // Without a network the token is not sent and the screen stays
                                // open.
                                Toast.makeText(homeScreen.this, R.string.no_internet_connection,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }, 3 * 1000);
        } else {
            if (reusablecode.isNetworkAvailable(getApplicationContext())) {
                loadCategories();
                loadjsonrecent();
                loadjsonpopular();
            } else {
                startMainActivity();
            }
        }
    }

    /**
     * Posts the stored theme count, the app version as an integer and the stored token to the
     * recent-themes endpoint, then replaces or merges allthemesrecent.txt with the reply. The
     * token falls back to "abc" when none is stored.
     */
    private void loadjsonrecent() {
        if (!all_themes_json_url.equals("")) {
            JSONObject object = new JSONObject();
            try {
                object.put(Constants.JSON_SEND_KEY_THEME_COUNT, settings.getInt(Constants.PREFS_SP_KEY_THEME_COUNT, 0));
                object.put(Constants.JSON_SEND_KEY_APP_VERSION, reusablecode.convertVersionToInt(getString(R.string.app_version)));
                object.put(Constants.JSON_SEND_KEY_TOKEN, settings.getString(Constants.PREFS_SP_KEY_FOR_TOKEN, "abc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, all_themes_json_url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            OutputStreamWriter outputStreamWriter;
                            FileOutputStream fo;
                            String responseString = response.toString();
                            // A reply containing a message key leaves the file untouched but still
                            // counts toward the two steps below.
                            if (!response.has("message")) {

                                // An error reply clears the delete flag and calls deleteOldFile,
                                // which truncates the file and restarts the chain from
                                // loadapilist.
                                if (response.has("error")) {
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean(Constants.PREFS_SP_KEY_FOR_FILE_DELETE_NEW_API, false);
                                    editor.apply();

                                    deleteOldFile();
                                } else {
                                    // Once a full list has been written, later replies are merged
                                    // into the existing file instead of replacing it.
                                    if (settings.getBoolean(Constants.PREFS_SP_KEY_FOR_FIRST_RUN_FILE_RECENT, false)) {
                                        // Drops the last two characters of the reply; a
                                        // 50-character reply keeps characters 0 to 47.
                                        String responseString1 = responseString.substring(0, responseString.length() - 2);
                                        String oldFile = "";
                                        FileInputStream io = null;
                                        try {
                                            io = openFileInput("allthemesrecent.txt");
                                            InputStreamReader inputStreamReader = new InputStreamReader(io);
                                            // Reads the file in chunks of up to 100000 characters
                                            // and appends each chunk until read stops returning a
                                            // positive count.
                                            char[] inputBuffer = new char[100000];
                                            int charRead = 0;
                                            while ((charRead = inputStreamReader.read(inputBuffer)) > 0) {
                                                // char to string conversion
                                                String readstring = String.copyValueOf(inputBuffer, 0, charRead);
                                                oldFile += readstring;
                                            }
                                            inputStreamReader.close();
                                            io.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The merged text is the trimmed reply, a comma, then the
                                        // old file from its twelfth character onward; the stored
                                        // theme count is then taken from this merged text.
                                        String msg = responseString1 + "," + oldFile.substring(11, oldFile.length());
                                        try {
                                            fo = openFileOutput("allthemesrecent.txt", MODE_PRIVATE);
                                            outputStreamWriter = new OutputStreamWriter(fo);
                                            outputStreamWriter.write(msg);
                                            outputStreamWriter.close();
                                            fo.close();
                                            int noOfThemes = getTotalOfNoOfThemes(msg);
                                            storeThemeCountInSharedPrefs(noOfThemes);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {

                                            // On the first full download the reply replaces the
                                            // file and its theme count is stored. The merge flag
                                            // is then set so later replies are merged.
                                            fo = openFileOutput("allthemesrecent.txt", MODE_PRIVATE);
                                            outputStreamWriter = new OutputStreamWriter(fo);
                                            outputStreamWriter.write(responseString);
                                            outputStreamWriter.close();
                                            fo.close();
                                            int noOfThemes = getTotalOfNoOfThemes(responseString);
                                            storeThemeCountInSharedPrefs(noOfThemes);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putBoolean(Constants.PREFS_SP_KEY_FOR_FIRST_RUN_FILE_RECENT, true);
                                            editor.apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // A recent reply with an error resets count because deleteOldFile
                            // starts a new pass through both list requests.
                            if (response.has("error")) {
                                count = 0;
                            } else {
                                count++;
                                // Reaches 2 only after both the recent and the popular step have
                                // completed, in either order.
                                if (count == 2) {
                                    startMainActivity();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // After an earlier successful registration the app continues with cached
                    // files; otherwise it stays on this screen with a toast.
                    if (firstrun) {
                        startMainActivity();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            requestQueue.add(jsonObjectRequest);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the popular list at most once per calendar day: the request is sent only when
     * today's date, formatted as day/month/year, differs from the stored popular date. When the
     * dates match, the step counts as done without a request.
     */
    private void loadjsonpopular() {
        if (!popular_themes_json_url.equals("")) {
            // A local handle on the same preferences file, declared final so the response listener
            // can use it.
            final SharedPreferences settings = getSharedPreferences(Constants.PREFS_SP_NAME, Context.MODE_PRIVATE);

            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");    // gets today's date
            final Date date = new Date();

            if (!formatter.format(date).equals(settings.getString(Constants.PREFS_SP_KEY_POPULAR_DATE, "01/01/2017"))) {
                JSONObject object = new JSONObject();
                try {
                    object.put(Constants.JSON_SEND_KEY_TOKEN, settings.getString(Constants.PREFS_SP_KEY_FOR_TOKEN, "abc"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, popular_themes_json_url, object,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                OutputStreamWriter outputStreamWriter;
                                FileOutputStream fo;
                                String responseString = response.toString();
                                // The popular file and date are updated only when the reply is
                                // anything other than exactly the updated message. Otherwise the
                                // existing file is kept and the date is not advanced, so the next
                                // launch on the same day asks again.
                                if (!responseString.equals("{\"message\":\"updated\"}")) {
                                    try {

                                        fo = openFileOutput("allthemespopular.txt", MODE_PRIVATE);
                                        outputStreamWriter = new OutputStreamWriter(fo);
                                        outputStreamWriter.write(responseString);
                                        outputStreamWriter.close();
                                        fo.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    SharedPreferences.Editor editor = settings.edit();
                                    // Storing today's date makes later launches on the same day
                                    // skip this request.
                                    editor.putString(Constants.PREFS_SP_KEY_POPULAR_DATE, formatter.format(date));
                                    editor.apply();
                                }
                                count++;
                                if (count == 2) {
                                    startMainActivity();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (firstrun) {
                            startMainActivity();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                requestQueue.add(jsonObjectRequest);
            } else {
                // When the stored date equals today's, no request is sent, and count moves from 1
                // to 2 here if the recent step has already finished.
                count++;
                if (count == 2) {
                    startMainActivity();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the stored category validity date, which defaults to a fixed past value. Unless the
     * reply is the updated message, it stores the returned validity and category list. It does not
     * touch count, so MainActivity may open before this reply arrives.
     */
    private void loadCategories() {
        JSONObject object = new JSONObject();
        try {
            object.put(Constants.JSON_SEND_KEY_API_UPDATED_DATE, categorySharedPref.getString(Constants.PREFS_SP_KEY_VALIDITY_CATEGORY, "01/12/2018"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String categories_json_url = apilist_shared_pref.getString(Constants.PREFS_SP_KEY_GET_CATEGORY_LIST, "");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, categories_json_url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String responseString = response.toString();
                        if (!responseString.equals("{\"message\":\"updated\"}")) {
                            SharedPreferences.Editor editor;
                            try {
                                editor = categorySharedPref.edit();
                                // optString returns an empty string for a missing key, so an
                                // incomplete reply stores empty values rather than throwing.
                                editor.putString(Constants.PREFS_SP_KEY_VALIDITY_CATEGORY, response.optString(Constants.PREFS_SP_KEY_VALIDITY));
                                editor.putString(Constants.PREFS_SP_KEY_CATEGORY_LIST, response.optString(Constants.PREFS_SP_KEY_CATEGORY));
                                editor.apply();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Server under maintainence. Please try again later.",
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (firstrun) {
                    startMainActivity();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Asks the fixed API-list endpoint for the current set of endpoints, sending the stored
     * validity date and the app version string. Whatever the reply, checkfirstrun runs afterwards,
     * so startup continues with either the new or the previously cached endpoints.
     */
    private void loadapilist() {
        JSONObject object = new JSONObject();
        try {
            object.put(Constants.JSON_SEND_KEY_API_UPDATED_DATE, apilist_shared_pref.getString(Constants.PREFS_SP_KEY_VALIDITY, "01/12/2018"));
            object.put(Constants.PREFS_SP_KEY_APP_VERSION, getString(R.string.app_version));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, get_api_list, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String responseString = response.toString();
                        if (!responseString.equals("{\"message\":\"updated\"}")) {
                            SharedPreferences.Editor editor;
                            try {
                                editor = apilist_shared_pref.edit();
                                // Every top-level key in the reply is stored as a string, with
                                // nested values saved as their JSON text; existing keys absent
                                // from the reply are kept.
                                Iterator<String> keys = response.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    editor.putString(key, response.optString(key));
                                }
                                editor.apply();
                                // The endpoint fields are refreshed here because onCreate read
                                // them before this reply arrived.
                                all_themes_json_url = apilist_shared_pref.getString(Constants.PREFS_SP_KEY_GET_RECENT_THMES_LIST, "");
                                popular_themes_json_url = apilist_shared_pref.getString(Constants.PREFS_SP_KEY_GET_POPULAR_THMES_LIST, "");
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Server under maintainence. Please try again later.",
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                        // Also runs after the updated message or a failed parse, so an unchanged
                        // list still continues to the downloads.
                        checkfirstrun();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (firstrun) {
                    startMainActivity();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 1 is matched, but neither a grant nor a refusal changes any state; every
        // call just returns.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }
        }
    }

    /**
     * Receives the token-upload reply, where a reply of "0" counts as accepted. It then creates a
     * notification channel, saves the first-run flag and the token so later launches skip
     * registration, and starts the three downloads.
     */
    @Override
    public void sendCallBackToClass(String serverReply) {
        try {
            // Any other reply, including an empty one, shows a maintenance toast and leaves the
            // screen open; a null reply throws and is only logged.
            if (serverReply.equals("0")) {
                reusablecode.createNotificationChannel1(homeScreen.this);
                //finally change the value to true
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(Constants.PREFS_SP_KEY_FOR_FIRST_RUN, true);
                editor.putString(Constants.PREFS_SP_KEY_FOR_TOKEN, tokenInstance);
                editor.apply();

                loadCategories();
                loadjsonrecent();
                loadjsonpopular();
            } else {
                Toast.makeText(getApplicationContext(), "Server is under maintenance.Please try again later",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(HOME_SCREEN_TAG, "sendCallBackToClass:" + e.toString());
        }
    }

    /**
     * This is method to save current theme list count in SP
     *
     * @param numberOfThemes : No of themes present in current file
     */
    private void storeThemeCountInSharedPrefs(int numberOfThemes) {
        try {
            SharedPreferences.Editor editor = settings.edit();
            // The stored count is sent as the theme count in the next recent-themes request.
            editor.putInt(Constants.PREFS_SP_KEY_THEME_COUNT, numberOfThemes);
            editor.apply();
        } catch (Exception e) {
            Log.e("homescreen", e.toString());
        }
    }

    /**
     * Parses the text as JSON and returns the length of the themes array, so an array of three
     * entries gives 3. Text that is not valid JSON, or that has no such array, yields 0 because
     * the exception is caught.
     */
    private int getTotalOfNoOfThemes(String jsonResponseData) {
        int size = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonResponseData);
            JSONArray jsonArray = jsonObject.optJSONArray(Constants.JSON_RESPONSE_KEY_THEMES);
            size = jsonArray.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private void startMainActivity() {
        // Finish this activity and start the main one
        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        // SINGLE_TOP reuses MainActivity if it is already on top of the task instead of creating a
        // second copy.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainActivity);
        // Finishing removes this screen so Back does not return to it.
        finish();
    }
}
