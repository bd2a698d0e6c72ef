/*
 * Shows a paged, two-column staggered grid of wallpapers loaded from an API whose URL is kept in
 * shared preferences, lets the user open or download an item, and shows an interstitial ad on
 * download. onCreate applies the theme and calls initialze, which finds the views, starts an ad
 * load, builds the Google sign-in client, attaches the adapter, fetches page 0 and then installs
 * the scroll listener. The fields dataList, pageNo, isLoading and hasMoreItems are shared by
 * fetchData, loadMore, parseData and the scroll listener. fetchData resets them, the listener
 * calls loadMore near the end of the list, and both requests append through parseData. The upload
 * screen opens only after a sign-in flag is stored in preferences.
 */
package tk.vallatia.wallpaper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tk.vallatia.Constants;
import tk.vallatia.R;
import tk.vallatia.adapters.WallpaperListAdapter;
import tk.vallatia.interfaces.WallpaperInterface;
import tk.vallatia.models.WallpaperItem;
import tk.vallatia.reusablecode;
import tk.vallatia.tempdownload;
import tk.vallatia.utils.ApiResponseListener;
import tk.vallatia.utils.ApiUtils;
import tk.vallatia.utils.SpacesItemDecoration;

public class WallpaperList extends AppCompatActivity implements WallpaperInterface {

    FrameLayout loadingErrorLayout;
    Button retryBtnErrorLayout;
    RecyclerView recyclerView;
    SharedPreferences categorySharedPref;
    SharedPreferences apilist_shared_pref;
    /**
     * Created in initAdapter, which runs before the first fetch, so parseData's
     * notifyDataSetChanged in the response callback has an adapter to call.
     */
    private WallpaperListAdapter recyclerViewAdapter = null;
    /**
     * The same list object is passed to the adapter and is only cleared or appended to, never
     * reassigned, so notifyDataSetChanged reflects changes made here.
     */
    ArrayList<WallpaperItem> dataList = new ArrayList<>();
    /**
     * True while a request is in flight, so the scroll listener cannot start a second page load
     * before the current one answers.
     */
    Boolean isLoading = false;
    private Gson gson = new Gson();
    /**
     * Zero-based page index sent as page_no; fetchData sets it to 0 and loadMore increments it
     * before each request.
     */
    int pageNo = 0;
    /**
     * Cleared on an empty page, an error or a parse failure; only fetchData sets it back to true.
     */
    boolean hasMoreItems = true;
    String TAG = WallpaperList.class.getName();
    SharedPreferences settings;
    FloatingActionButton btnSignInActivity;
    // google sign in
    private int RC_SIGN_IN = 100;
    GoogleSignInOptions gso;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Null until an ad finishes loading, and null again once it shows or after a failed load.
     * showInterstitial skips the ad while it is null.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = getSharedPreferences(Constants.PREFS_SP_NAME, MODE_PRIVATE);
        // A missing darkMode key counts as true, so the dark theme is the default; setTheme must
        // run before setContentView for the theme to apply to the inflated layout.
        if (settings.getBoolean("darkMode", true)) {
            setTheme(R.style.AppTheme_dark);
        }

        setContentView(R.layout.wallpaper_list_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Wallpapers");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initialze();
    }

    /**
     * The order matters: views are found first, the adapter is attached before fetchData so its
     * callback can notify it, and the scroll listener is added after the first request has set
     * isLoading.
     */
    void initialze() {
        apilist_shared_pref = getSharedPreferences(Constants.PREFS_API_NAME, MODE_PRIVATE);
        loadingErrorLayout = findViewById(R.id.loadingErrorLayout);
        retryBtnErrorLayout = loadingErrorLayout.findViewById(R.id.retryBtnErrorLayout);
        recyclerView = findViewById(R.id.recyclerViewPendingOrder);
        // Starts loading an interstitial in the background, so one may be ready by the time the
        // first download is tapped.
        loadad(this);
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // fetch data on retry
        retryBtnErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    fetchData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Asks for storage permission only when it is not already granted; the fetch below goes
        // ahead whatever the answer.
        if (!reusablecode.isReadStorageAllowed(this)) {
            reusablecode.requestStoragePermission(this);
        }

        // Passes true with an empty message before the first fetch, the same call fetchData makes
        // when it starts.
        reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, true, "");
        initAdapter();
        try {
            fetchData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initScrollListener();
        checkIfUserIsSignedIn();
    }

    /**
     * Only attaches a click listener; the sign-in flag is read from preferences on every click, so
     * a sign-in saved by handleSignInResult takes effect on the next tap without restarting.
     */
    private void checkIfUserIsSignedIn() {
        btnSignInActivity = findViewById(R.id.btn_sign_in);
        btnSignInActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSignedIn = getSharedPreferences(Constants.PREFS_GOOGLE_SP_NAME, MODE_PRIVATE).getBoolean(Constants.GOOGLE_PREFS_IS_SIGN_IN, false);
                if (isSignedIn) {
                    Intent intent = new Intent(WallpaperList.this, WallpaperUpload.class);
                    startActivity(intent);
                } else {
                    showSignInAlert();
                }
            }
        });
    }

    /**
     * The chosen account comes back through onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void initAdapter() {
        int largePadding = 30;
        recyclerView.addItemDecoration(new SpacesItemDecoration(largePadding));
        // Two vertical spans; the scroll listener relies on this count when it reads indices 0 and
        // 1 of the visible-position array.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout manager move items between spans to close gaps left by items of
        // different heights.
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerViewAdapter = new WallpaperListAdapter(getApplicationContext(), dataList, this);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    if (dy > 0) { //check for scroll down
                        int totalItemCount = layoutManager.getItemCount();
                        int[] lastVisibleItemPositions = layoutManager.findLastCompletelyVisibleItemPositions(new int[ layoutManager.getSpanCount() ]);
                        int lastItem = Math.max(lastVisibleItemPositions[ 0 ], lastVisibleItemPositions[ 1 ]);
                        if (hasMoreItems && (!isLoading)) {
                            if ((lastItem + 4) >= totalItemCount) {
                                try {
                                    loadMore();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Throws JSONException only from building the request body; callers catch it. The URL comes
     * from preferences and falls back to an empty string when the key is missing.
     */
    private void fetchData() throws JSONException {
        // Clearing the list and setting pageNo to 0 before the request means a retry replaces
        // earlier results instead of adding a second copy of page 0.
        dataList.clear();
        isLoading = true;
        pageNo = 0;
        hasMoreItems = true;

        reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, true, "");
        JSONObject jsonObject = new JSONObject();
        // The page number is sent as a string, so page 0 goes out as "0".
        jsonObject.put("page_no", String.valueOf(pageNo));
        Log.d("TAG", "fetchData");
        ApiUtils.makeApiCall(getApplicationContext(), jsonObject, apilist_shared_pref.getString(Constants.PREFS_SP_KEY_GET_ALL_WALLPAPER_DETAILS, ""), new ApiResponseListener() {
            @Override
            public void getSuccessResponse(JSONObject response) {
                try {
                    isLoading = false;
                    // count arrives as a string and is parsed as an int; any value below 1 shows
                    // the no_data state and stops paging. A missing key or a non-numeric value
                    // throws and lands in the catch below, which shows the generic error.
                    if (Integer.parseInt(response.getString("count")) < 1) {
                        reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, "no_data");
                        hasMoreItems = false;
                    } else {
                        String data = response.getString("list");
                        parseData(data);
                    }
                } catch (Exception e) {
                    reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false,
                            getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void getErrorResponse(int error_code, String error_msg) {
                Log.d("TAG", "error code------.${errorCode}-----error msg------.${errorMsg}");
                Log.d("TAG", error_msg);
                // Stops paging so later scrolling cannot trigger loadMore after a failed first
                // page; the retry button resets this through fetchData.
                hasMoreItems = false;
                isLoading = false;
                reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, error_msg);
            }
        });

    }

    /**
     * pageNo is advanced before the request, so after page 0 the next call asks for page 1. A
     * failed page does not roll it back, but hasMoreItems becomes false, so no further pages are
     * asked for until fetchData resets both.
     */
    private void loadMore() throws JSONException {
        isLoading = true;
        pageNo++;
        // A loading row is added here and removed in both the success and error callbacks, so it
        // does not stay at the end of the list.
        recyclerViewAdapter.addLoadingView();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page_no", String.valueOf(pageNo));
        Log.d("TAG", "loadmore--------" + jsonObject.toString());


        ApiUtils.makeApiCall(getApplicationContext(), jsonObject, apilist_shared_pref.getString(Constants.PREFS_SP_KEY_GET_ALL_WALLPAPER_DETAILS, ""), new ApiResponseListener() {
            @Override
            public void getSuccessResponse(JSONObject response) {
                try {
                    isLoading = false;
                    recyclerViewAdapter.removeLoadingView();
                    // Stops paging on an empty page only while the list is still attached to a
                    // window.
                    if (recyclerView.isAttachedToWindow()) {
                        if (Integer.parseInt(response.getString("count")) < 1) {
                            hasMoreItems = false;
                        }
                    }

                    // A count of 0 leaves the list unchanged. A negative count such as "-1" stops
                    // paging above but still falls through to parseData here.
                    if (Integer.parseInt(response.getString("count")) == 0) {
                    } else {
                        String data = response.getString("list");
                        parseData(data);
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing the page also ends paging, and the
                    // error state is shown only if the list is attached.
                    hasMoreItems = false;
                    if (recyclerView.isAttachedToWindow()) {
                        reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, getString(R.string.something_went_wrong));
                    }
                }
            }

            @Override
            public void getErrorResponse(int error_code, String error_msg) {
                hasMoreItems = false;
                isLoading = false;
                recyclerViewAdapter.removeLoadingView();
                if (recyclerView.isAttachedToWindow()) {
                    reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, error_msg);
                }
            }
        });

    }

    /**
     * Gson reads the list string as a JSON array of WallpaperItem and appends it to dataList, so
     * pages accumulate; only fetchData clears the list. A Gson parse exception is not caught here
     * and goes to the caller's catch block, which shows the generic error.
     */
    private void parseData(String data) {
        isLoading = false;
        if (!"".equals(data)) {
            WallpaperItem[] wallpaperItems = gson.fromJson(data, WallpaperItem[].class);
            dataList.addAll(Arrays.asList(wallpaperItems));
            Log.d("TAG", "size-----_>>>>>>>>>>." + dataList.size());
            // The list can be empty here only when it was cleared by fetchData and the page held
            // an empty array; after a loadMore, earlier items keep the size above zero.
            if ((recyclerView.isAttachedToWindow()) && (dataList.size() < 1)) {
                reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, "no_data");
                hasMoreItems = false;
            } else if (recyclerView.isAttachedToWindow()) {
                reusablecode.showRecyclerView(recyclerView, loadingErrorLayout);
            }
            // Notifies the adapter even when the list is detached, so its item count stays in line
            // with dataList.
            recyclerViewAdapter.notifyDataSetChanged();
        } else {
            // An empty list string shows the error message in place of the grid but leaves
            // hasMoreItems as it was.
            reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, getString(R.string.something_went_wrong_msg));
        }

    }

    @Override
    public void downloadWallpaperBtn(WallpaperItem wallpaperItem, int Position) {
        // The ad is shown only when one is loaded and allowed; the download below starts at once
        // and does not wait for the ad to close.
        showInterstitial();
        reusablecode.downloadImage(getApplicationContext(), wallpaperItem, this, false);
    }

    @Override
    public void onLongClickImage(WallpaperItem wallpaperItem, int Position) {
    }

    @Override
    public void openWallpaper(WallpaperItem wallpaperItem, int Position) {
        // WallpaperFullscreen receives the whole item under wallpaper_item_key.
        Intent intent = new Intent(getApplicationContext(), WallpaperFullscreen.class);
        intent.putExtra("wallpaper_item_key", wallpaperItem);
        startActivity(intent);
    }

    /**
     * Loads asynchronously using a randomly chosen ad unit. On success the ad is stored for
     * showInterstitial, and on failure the reference is cleared so no stale ad is shown.
     */
    public void loadad(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, fetchAdId(), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("TAG", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Needs a loaded ad and permission from reusablecode.isShowAdOnWallpaper. The callback is set
     * on each call before show. The thank-you screen opens only after the ad is dismissed, so a
     * download with no ad shown does not open it.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            if (reusablecode.isShowAdOnWallpaper(this)) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        InterstitialAd.load(getApplicationContext(), fetchAdId(), new AdRequest.Builder().build(),
                                new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        // The mInterstitialAd reference will be null until
                                        // an ad is loaded.
                                        mInterstitialAd = interstitialAd;
                                        Log.i("TAG", "onAdLoaded");
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // Handle the error
                                        Log.i("TAG", loadAdError.getMessage());
                                        mInterstitialAd = null;
                                    }
                                });
                        Intent intent = new Intent(WallpaperList.this, tempdownload.class);
                        intent.putExtra("customMsg", "Thank You! \n" + " Wallpaper Download Completed.");
                        startActivity(intent);
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown. An ad shows only once.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
                mInterstitialAd.show(this);
            }
        } else {
            Log.i("TAG", "elseeeeeeeeeeeeeeeeeeeeeeee");
        }
    }

    /**
     * nextInt(4) returns 0 to 3, so adding 1 gives 1 to 4, and each of the four ad unit strings is
     * equally likely; for example, a draw of 2 gives 3 and picks fullscreen_ad_3. The default
     * branch cannot be reached but keeps adId assigned.
     */
    private String fetchAdId() {
        String adId = "";
        int number = new Random().nextInt(4) + 1;
        switch (number) {
            case 1:
                adId = getString(R.string.interstitial_full_screen);
                break;
            case 2:
                adId = getString(R.string.fullscreen_ad_2);
                break;
            case 3:
                adId = getString(R.string.fullscreen_ad_3);
                break;
            case 4:
                adId = getString(R.string.fullscreen_ad_videp_1);
                break;
            default:
                adId = getString(R.string.interstitial_full_screen);
        }
        return adId;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request code is handled; every other result goes to super alone.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    public void showSignInAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sign_in_txt);
        builder.setMessage(R.string.sign_in_desc_txt);

        // add the buttons
        builder.setPositiveButton(R.string.sign_in_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                signIn();
            }
        });
        builder.setNegativeButton(R.string.cancel_txt, null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * getResult throws ApiException when sign-in failed, so the flag, email and name are written
     * only on success. apply updates the in-memory preferences at once, so the sign-in button sees
     * the flag on its next click. On success the upload screen opens directly. On failure only a
     * toast is shown and the stored flag stays as it was.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            SharedPreferences.Editor googlesp = reusablecode.getSpecificSharedPrefs(this, Constants.PREFS_GOOGLE_SP_NAME).edit();
            googlesp.putBoolean(Constants.GOOGLE_PREFS_IS_SIGN_IN, true);
            googlesp.putString(Constants.GOOGLE_PREFS_EMAIL, account.getEmail());
            googlesp.putString(Constants.GOOGLE_PREFS_NAME, account.getDisplayName());
            googlesp.apply();
            Log.d("TAG", "login success");
            Log.v(TAG, account.toString());
            Intent intent = new Intent(WallpaperList.this, WallpaperUpload.class);
            startActivity(intent);
        } catch (ApiException e) {
            // Sign in was unsuccessful
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

        }
    }
}
