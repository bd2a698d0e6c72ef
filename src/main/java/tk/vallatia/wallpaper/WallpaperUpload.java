/*
 * Lets the signed-in user pick and crop an image, give it a title and tags, and upload it as a
 * multipart form; a second tab on the same screen shows that user's own uploads in a paged
 * two-column grid where items can be downloaded, opened or deleted. The picked image flows from
 * openImageCropper through onActivityResult, getImage and getRealPathFromURI, which fill
 * imageFile, imageName, imageExt and the title field that uploadWallpaper then reads. The list
 * side shares dataList, pageNo, isLoading and hasMoreItems: fetchData resets them and loads page
 * 0, the scroll listener calls loadMore for later pages, and parseData appends each page and
 * refreshes the adapter. A successful upload or delete calls fetchData again so the grid reloads
 * from page 0. Downloads may first show an interstitial ad, loaded ahead of time by loadad.
 */
package tk.vallatia.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.tylersuehr.chips.ChipsInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import tk.vallatia.R;
import tk.vallatia.adapters.WallpaperListAdapter;
import tk.vallatia.interfaces.WallpaperInterface;
import tk.vallatia.models.WallpaperItem;
import tk.vallatia.reusablecode;
import tk.vallatia.tempdownload;
import tk.vallatia.utils.ApiResponseListener;
import tk.vallatia.utils.ApiUtils;
import tk.vallatia.utils.CustomChipValidator;
import tk.vallatia.utils.LoadingDialogClass;
import tk.vallatia.utils.PermissionUtils;
import tk.vallatia.utils.SpacesItemDecoration;

import static tk.vallatia.Constants.GOOGLE_PREFS_EMAIL;
import static tk.vallatia.Constants.PREFS_API_NAME;
import static tk.vallatia.Constants.PREFS_GOOGLE_SP_NAME;
import static tk.vallatia.Constants.PREFS_SP_KEY_GET_ALL_WALLPAPER_DETAILS;
import static tk.vallatia.Constants.PREFS_SP_KEY_WALLPAPER_CRUD;
import static tk.vallatia.Constants.PREFS_SP_KEY_WALLPAPER_DELETE;
import static tk.vallatia.Constants.PREFS_SP_NAME;

/**
 * Implements WallpaperInterface so the grid adapter, created with this activity as its listener,
 * can call back for download, open and long-press on an item.
 */
public class WallpaperUpload extends AppCompatActivity implements WallpaperInterface {

    EditText wallpaper_title;
    /**
     * Extension taken from the picked file name by getRealPathFromURI; uploadWallpaper joins it to
     * the title to name the uploaded file part.
     */
    String imageExt = "",imageSize = "";
    String imageName="";
    String path = "";
    ChipsInputLayout chipsInputLayout;
    CoordinatorLayout newUploadLayout;
    LinearLayout myUploadLayout;
    TextView tvNewUpload, tvMyUpload,deleteNote;
    /**
     * The picked image; null means nothing is chosen yet, which the upload button checks before
     * sending, and it is reset to null after a successful upload or an oversized pick.
     */
    File imageFile = null;
    /**
     * Tracks which tab is showing, either "newUpload" or "myUpload"; each tab click only acts when
     * switching away from the other value, so clicking the current tab does nothing.
     */
    String bottomBarSwitch = "newUpload";
    SharedPreferences settings,apilist_shared_pref,categorySharedPref;
    LinearLayout mainLinearLayout;
    LoadingDialogClass loadingDialogClass;
    ImageView image_preview;
    FloatingActionButton uploadFabBtn;
    /**
     * Holds a loaded interstitial, or null while none is ready; showInterstitial only shows an ad
     * when this is non-null.
     */
    private InterstitialAd mInterstitialAd;
    private WallpaperListAdapter recyclerViewAdapter = null;
    RecyclerView recyclerView;
    FrameLayout loadingErrorLayout;
    /**
     * Backing list passed to the adapter in initAdapter; fetchData clears it before reloading and
     * parseData appends each page to it before calling notifyDataSetChanged.
     */
    ArrayList<WallpaperItem> dataList = new ArrayList<WallpaperItem>();
    Button retryBtnErrorLayout;
    /**
     * True while a list request is in flight; the scroll listener checks it so a second page
     * request is not started before the first one answers.
     */
    Boolean isLoading = false;
    private Gson gson = new Gson();
    /**
     * Page index sent as "page_no"; fetchData resets it to 0 and loadMore increments it before
     * each request, so pages go 0, 1, 2 and so on.
     */
    int pageNo = 0;

    /**
     * Set false when a page returns a count below 1 or a request fails, which stops the scroll
     * listener from asking for further pages until fetchData resets it.
     */
    boolean hasMoreItems = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences(PREFS_SP_NAME, Context.MODE_PRIVATE);
        // Dark mode is the default when the preference has never been written; the theme must be
        // set before setContentView so the inflated views pick it up.
        if(settings.getBoolean("darkMode", true)){
            this.setTheme(R.style.AppTheme_dark);
        }
        setContentView(R.layout.wallpaper_upload);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Wallpaper Upload"); // set the title on custom bar
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Loaded before initialise because initialise leads into fetchData, which reads the list
        // endpoint from these preferences.
        apilist_shared_pref = this.getSharedPreferences(
                PREFS_API_NAME, Context.MODE_PRIVATE);
        initialise();
    }

    private void initialise(){
        image_preview = findViewById(R.id.image_preview);
        mainLinearLayout = findViewById(R.id.mainLinearLayout);
        wallpaper_title = findViewById(R.id.wallpaper_title);
        chipsInputLayout = findViewById(R.id.chips_input);
        tvNewUpload = findViewById(R.id.tv_new_upload);
        tvMyUpload = findViewById(R.id.tv_my_upload);
        deleteNote = findViewById(R.id.deleteNote);
        newUploadLayout = findViewById(R.id.newUploadLayout);
        myUploadLayout = findViewById(R.id.myUploadLayout);
        uploadFabBtn  = findViewById(R.id.uploadFabBtn);
        // Must exist before any upload or delete, since both start and later dismiss this loader
        // from their callbacks.
        loadingDialogClass = new LoadingDialogClass(this);
        initChipsInput();
        initialiseListVariables();

        tvMyUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the "my uploads" tab by swapping the two layouts' visibility and the
                // tab text colours, which come from theme attributes so they follow the light or
                // dark theme.
                if(bottomBarSwitch.equals("newUpload")){
                    bottomBarSwitch = "myUpload";
                tvNewUpload.setTextColor(getColorFromAttr(R.attr.unSelectedColor));
                tvMyUpload.setTextColor(getColorFromAttr(R.attr.selectedColor));
                newUploadLayout.setVisibility(View.GONE);
                myUploadLayout.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.my_upload));
                }
            }
        });

        tvNewUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverse of the other tab handler: shows the upload form again and restores its
                // title.
                if(bottomBarSwitch.equals("myUpload")){
                    bottomBarSwitch = "newUpload";
                    tvNewUpload.setTextColor(getColorFromAttr(R.attr.selectedColor));
                    tvMyUpload.setTextColor(getColorFromAttr(R.attr.unSelectedColor));
                    newUploadLayout.setVisibility(View.VISIBLE);
                    myUploadLayout.setVisibility(View.GONE);
                    setTitle(getString(R.string.wallpaper_upload_title));
                }
            }
        });

        // Tapping anywhere on the main layout starts the pick-and-crop flow; the result arrives
        // later in onActivityResult.
        mainLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageCropper();
            }
        });

        uploadFabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first failure shows a toast and stops: no image,
                // empty title, then tags that fail the chip validator; with no tags selected the
                // validator step is skipped and the upload still goes ahead.
                if(imageFile == null){
                    Toast.makeText(WallpaperUpload.this,getString(R.string.empty_wallpaper_msg),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(wallpaper_title.getText().toString().equals("")){
                    Toast.makeText(WallpaperUpload.this,getString(R.string.empty_wallpaper_title_msg),Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("tag","size in bytes--"+imageFile.length());
                if(chipsInputLayout.getSelectedChips().size()>0){
                    if(chipsInputLayout.validateSelectedChips()==false){
                        Toast.makeText(WallpaperUpload.this,getString(R.string.invalid_category),Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                uploadWallpaper();
            }
        });
    }

    /**
     * Builds a multipart form with title, username, comma-joined tags and the image file, and
     * posts it to the endpoint stored under PREFS_SP_KEY_WALLPAPER_CRUD; on success it resets the
     * form and reloads the list.
     */
    private void uploadWallpaper(){
        loadingDialogClass.startLoading(getString(R.string.wallpaper_uploading_msg));
        StringBuilder chipStringBuilder = new StringBuilder("");
        // Joins chip titles with a trailing comma and then drops the last character, so chips
        // "nature" and "sky" give "nature,sky"; the size check keeps setLength from going negative
        // when no chip is selected, leaving an empty tags value.
        if(chipsInputLayout.getSelectedChips().size()>0){
            for(int i=0; i<chipsInputLayout.getSelectedChips().size();i++){
                chipStringBuilder.append(chipsInputLayout.getSelectedChips().get(i).getTitle()).append(",");
            }
            chipStringBuilder.setLength(chipStringBuilder.length() - 1);
        }
        Log.d("Tag", chipStringBuilder.toString());
        SharedPreferences shared_pref = reusablecode.getSpecificSharedPrefs(WallpaperUpload.this, PREFS_GOOGLE_SP_NAME);
        MediaType MEDIA_TYPE = MediaType.parse("image/*");
        MultipartBody.Builder mainBuilder =  new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("wallpaper_name",wallpaper_title.getText().toString())
                .addFormDataPart("username",shared_pref.getString(GOOGLE_PREFS_EMAIL, "Unknown").split("@")[0])
                .addFormDataPart("tags",chipStringBuilder.toString());
        if (imageFile != null) {
            mainBuilder.addFormDataPart("wallpaper_image", wallpaper_title.getText().toString()+"."+imageExt, RequestBody.create(MEDIA_TYPE,imageFile));
        }
        ApiUtils.makeApiCallWithImage(getApplicationContext(), apilist_shared_pref.getString(PREFS_SP_KEY_WALLPAPER_CRUD, ""), mainBuilder, new ApiResponseListener() {
            @Override
            public void getSuccessResponse(JSONObject response) {
                // The loader is dismissed before the status is read so it closes whether the reply
                // reports success, failure or cannot be parsed.
                loadingDialogClass.dismissLoader();
                try {
                    Log.d("TAG", "-----------------------");
                    Log.d("TAG", response.toString());
                    if (response.getString("status").equals("success")) {
                        // Toasts and view resets are posted with runOnUiThread so they run on the
                        // main thread whichever thread delivers the response.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WallpaperUpload.this,getString(R.string.wallpaper_uploaded_success_msg),Toast.LENGTH_SHORT).show();
                                chipsInputLayout.clearSelectedChips();
                                imageFile = null;
                                imageName="";
                                wallpaper_title.setText("");
                                image_preview.setImageResource(R.drawable.attach_file_black);
                                try {
                                    // Reloads from page 0 so the new upload appears in the "my
                                    // uploads" grid.
                                    fetchData();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WallpaperUpload.this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WallpaperUpload.this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void getErrorResponse(int response_status, String message) {
                Log.d("TAG", "error code------.${errorCode}-----error msg------.${errorMsg}");
                Log.d("TAG", message);
                loadingDialogClass.dismissLoader();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WallpaperUpload.this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Sets up the "my uploads" grid and starts the first load; the order matters because the
     * adapter must exist before fetchData's callbacks call parseData and notify it, and the scroll
     * listener is added last.
     */
    private void initialiseListVariables(){
        apilist_shared_pref = this.getSharedPreferences(
                PREFS_API_NAME, Context.MODE_PRIVATE);
        loadingErrorLayout = findViewById(R.id.loadingErrorLayout);
        retryBtnErrorLayout = loadingErrorLayout.findViewById(R.id.retryBtnErrorLayout);
        recyclerView = findViewById(R.id.recyclerViewPendingOrder);
        loadad(this);
        // Retry on the error layout reruns the full first-page load, which clears the list and
        // resets paging.
        retryBtnErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    fetchData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Asks for storage read permission up front when it is not already granted; the list load
        // below starts without waiting for the answer.
        if ( ! reusablecode.isReadStorageAllowed(this)) {
            reusablecode.requestStoragePermission(this);
        }

        //show loading at first
        reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, true, "");
        //initialize adapter and add it to recyclerview
        initAdapter();

        //fetch whatever data is available
        try {
            // Loads the first page right away even while the "my uploads" tab is hidden, so the
            // grid is ready when the user switches to it.
            fetchData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initScrollListener();
    }

    /**
     * Resolves a theme attribute such as selectedColor to its colour value; resolving references
     * means an attribute that points to a colour resource returns the final colour.
     */
    public int getColorFromAttr(int attrRes) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    /**
     * Styles the tag input and installs CustomChipValidator, which validateSelectedChips uses in
     * the upload click handler.
     */
    private void initChipsInput(){

        // A ColorStateList uses the first state set that matches the view, and since all four
        // entries here carry the same colour, the hint is always the grey rgb(144,164,174) and the
        // typed text always black.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_pressed}  // pressed
        };
        int[] parsedColors = {
                Color.rgb(144,164,174),
                Color.rgb(144,164,174),
                Color.rgb(144,164,174),
                Color.rgb(144,164,174)
        };
        int[] textColors = {
                Color.BLACK,
                Color.BLACK,
                Color.BLACK,
                Color.BLACK
        };


        ColorStateList textColorStateList = new ColorStateList(states, textColors);
        ColorStateList inputStateList = new ColorStateList(states, parsedColors);


        chipsInputLayout.setInputHintTextColor(inputStateList);

        chipsInputLayout.setInputTextColor(textColorStateList);

        chipsInputLayout.setChipValidator(new CustomChipValidator());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and ImagePicker.RESULT_ERROR are handled; a cancelled pick leaves the
        // current image and form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            final Uri uri = data.getData();
            try {
                imageFile = ImagePicker.Companion.getFile(data);
                Log.d("tag","size in bytes--"+imageFile.length());
                int imageSizeBytes = getImageSize(uri);
                // Picks larger than 5,000,000 bytes are rejected and the whole form is reset, so a
                // 6,000,000-byte image clears the tags, title and preview as well as the image.
                if(imageSizeBytes>5000000){
                    Toast.makeText(WallpaperUpload.this,getString(R.string.wallpaper_size_error_txt),Toast.LENGTH_SHORT).show();
                    chipsInputLayout.clearSelectedChips();
                    imageFile = null;
                    imageName="";
                    wallpaper_title.setText("");
                    image_preview.setImageResource(R.drawable.attach_file_black);
                }else {
                    getImage(uri);
                }
            } catch (IOException e) {
                // If reading the size throws, the image is still shown and kept, so the size limit
                // is not applied in that case.
                e.printStackTrace();
                getImage(uri);
            }


        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(this, ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Measures the picked image by URI scheme: content URIs use the stream's available() count and
     * file URIs use File.length() cast to int; any other scheme, or a failure inside either
     * branch, returns 0, which then passes the size check.
     */
    private int getImageSize(Uri selectedImage) throws IOException {
        int imageSize=0;
        String scheme = selectedImage.getScheme();
        System.out.println("Scheme type " + scheme);
        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            try {
                final InputStream imageStream = getApplicationContext().getContentResolver().openInputStream(selectedImage);
                imageSize = imageStream.available();
                imageStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            String path = selectedImage.getPath();
            try {
                File file = new File(path);
                imageSize = (int) file.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageSize;
    }

    /**
     * getRealPathFromURI must run first because it fills imageName, which becomes the default
     * title; any failure while decoding the bitmap is only logged, leaving the preview and title
     * as they were.
     */
    private void getImage(Uri uri){
        try {
            getRealPathFromURI(uri);
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            // Uses the name up to its first dot as the title, so "IMG_1.jpg" fills the title field
            // with "IMG_1".
            wallpaper_title.setText(imageName.split("\\.")[0]);
            image_preview.setImageBitmap(bitmap);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 60 into the app's private files directory under the
     * given name and points imageFile at the result; write failures are ignored, leaving imageFile
     * set to a file that may be incomplete.
     */
    private void persistImage(Bitmap bitmap, String name) {
        File filesDir = getApplicationContext().getFilesDir();
        imageFile = new File(filesDir, name);

        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            os.flush();
            os.close();
        } catch (Exception e) {
        }
    }

    /**
     * Takes the last "/"-separated segment of the URI string as imageName and the text after its
     * first dot as imageExt, so ".../IMG_1.jpg" gives imageName "IMG_1.jpg" and imageExt "jpg"; it
     * also stores the URI path in the path field.
     */
    private void getRealPathFromURI(Uri contentUri) {
        path = contentUri.getPath();
        String[] pathArray = contentUri.toString().split("/");
        String fullName = pathArray[pathArray.length - 1];
        imageName = fullName;
        String[] imageExtArray = fullName.split("\\.");
        imageExt = imageExtArray[1];

    }

    private void openImageCropper() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // On SDK levels above M, when PermissionUtils.hasPermissionList returns true for the two
        // storage permissions, it requests them instead of opening the picker; in every other case
        // the gallery-only picker opens with cropping, limited to PNG and JPEG types.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && PermissionUtils.hasPermissionList(this, permissions)) {
            PermissionUtils.requestPermissionsList(this, PermissionUtils.READ_EXTERNAL_STORAGE_REQUEST_CODE, permissions);
        } else {
            String[] mimeTypes =
                    {"image/png", "image/jpg", "image/jpeg"};
            ImagePicker.Companion.with(this)
                    .crop()
                    .galleryMimeTypes(mimeTypes)
                    .galleryOnly()
                    .start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initAdapter() {

        // Two vertical staggered columns with 30 spacing between items;
        // GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS lets items shift between columns to close gaps
        // left by uneven heights.
        recyclerView.addItemDecoration(new SpacesItemDecoration(30));
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerViewAdapter = new WallpaperListAdapter(getApplicationContext(),  dataList, this);
        // Enables delete on the grid's items, which reaches this activity as onLongClickImage and
        // then the delete confirmation dialog.
        recyclerViewAdapter.enableDeleteOption();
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
                // Only downward scrolls with no request in flight can trigger paging, so scrolling
                // up or a load already running never starts another request.
                if (!isLoading ) {
                    if (dy >0) {

                        int totalItemCount = layoutManager.getItemCount();
                        int[] lastVisibleItemPositions = new int[layoutManager.getSpanCount()];
                        lastVisibleItemPositions = layoutManager.findLastCompletelyVisibleItemPositions(lastVisibleItemPositions);
                        // With two spans, the larger of the two last fully visible positions is
                        // the furthest item shown; the cast above assumes the staggered manager
                        // set in initAdapter.
                        int lastItem = Math.max(lastVisibleItemPositions[0], lastVisibleItemPositions[1]);

                        if (hasMoreItems && !isLoading) {

                            // Prefetches when within four items of the end: with 20 items and last
                            // visible positions 15 and 16, 16 + 4 = 20 reaches the total, so
                            // loadMore runs.
                            if ( (lastItem + 4) >= totalItemCount) {
                                //fetch more data from server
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
     * Restarts the list from page 0: clears dataList, resets paging flags, shows the loading
     * state, and requests the user's wallpapers from the endpoint stored under
     * PREFS_SP_KEY_GET_ALL_WALLPAPER_DETAILS.
     */
    private void fetchData() throws JSONException {
        dataList.clear();
        isLoading = true;
        pageNo = 0;
        hasMoreItems = true;
        SharedPreferences shared_pref = reusablecode.getSpecificSharedPrefs(WallpaperUpload.this, PREFS_GOOGLE_SP_NAME);
        reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, isLoading, "");

        JSONObject parentObj = new JSONObject();
        parentObj.put("page_no", String.valueOf(pageNo));
        parentObj.put("username", shared_pref.getString(GOOGLE_PREFS_EMAIL, "Unknown").split("@")[0]);

        Log.d("TAG","fetchData");
        ApiUtils.makeApiCall(getApplicationContext(),parentObj,apilist_shared_pref.getString(PREFS_SP_KEY_GET_ALL_WALLPAPER_DETAILS, ""), new ApiResponseListener() {
            @Override
            public void getSuccessResponse(final JSONObject response) {
                try {
                    isLoading = false;
                    // A count below 1 shows the empty message and stops paging; otherwise the
                    // "list" string is parsed and the delete hint is shown. A missing key or
                    // non-numeric count falls into the catch and shows the generic error.
                    if(Integer.parseInt(response.getString("count"))<1){

                        reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, getString(R.string.no_wallpapers_txt));
                        hasMoreItems = false;
                        deleteNote.setVisibility(View.GONE);
                    }else{
                        deleteNote.setVisibility(View.VISIBLE);
                        parseData(response.getString("list"));
                    }
                } catch (Exception e) {
                    reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false,
                            getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void getErrorResponse(int response_status, String message) {
                Log.d("TAG", "error code------.${errorCode}-----error msg------.${errorMsg}");
                Log.d("TAG", message);
                // A failed first page stops paging and shows the server's message in the error
                // layout, where the retry button can call fetchData again.
                hasMoreItems = false;
                isLoading = false;
                deleteNote.setVisibility(View.GONE);

                reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, message);
                }
        });
    }

    /**
     * Requests the next page and shows a loading row at the end of the grid; both response paths
     * clear isLoading and remove that row so the grid does not keep a spinner.
     */
    private void loadMore() throws JSONException {
        isLoading = true;
        pageNo++;
        recyclerViewAdapter.addLoadingView();
        SharedPreferences shared_pref = reusablecode.getSpecificSharedPrefs(WallpaperUpload.this, PREFS_GOOGLE_SP_NAME);
        JSONObject parentObj = new JSONObject();
        parentObj.put("page_no", String.valueOf(pageNo));
        parentObj.put("username", shared_pref.getString(GOOGLE_PREFS_EMAIL, "Unknown").split("@")[0]);
        Log.d("TAG","loadmore--------"+parentObj.toString());
        ApiUtils.makeApiCall(getApplicationContext(), parentObj, apilist_shared_pref.getString(PREFS_SP_KEY_GET_ALL_WALLPAPER_DETAILS, ""), new ApiResponseListener() {
            @Override
            public void getSuccessResponse(JSONObject response) {
                try {
                    isLoading = false;
                    recyclerViewAdapter.removeLoadingView();



                    //check if items are less than required. this will stop the api call of initscroll listener
                    if(recyclerView.isAttachedToWindow() && Integer.parseInt(response.getString("count"))<1){
                        hasMoreItems = false;
                    }
                    if(Integer.parseInt(response.getString("count"))!=0){
                        parseData(response.getString("list"));
                    }
                } catch (Exception e) {
                    // A parse failure on a later page stops paging and replaces the grid with the
                    // error layout, but only while the list is still attached to a window.
                    hasMoreItems = false;
                    if(recyclerView.isAttachedToWindow()){
                        reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, getString(R.string.something_went_wrong));
                    }
                }
            }

            @Override
            public void getErrorResponse(int response_status, String message) {
                hasMoreItems = false;
                isLoading = false;
                recyclerViewAdapter.removeLoadingView();
                if(recyclerView.isAttachedToWindow()){
                    reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, message);
                }
            }
        });
    }

    /**
     * Decodes the JSON array into WallpaperItem objects with Gson and appends them to dataList,
     * then shows the grid or the empty state and refreshes the adapter; an empty response string
     * shows the error layout instead.
     */
    private void parseData(String apiResponse){
            isLoading = false;
            if(!"".equals(apiResponse)){
                List<WallpaperItem> tempData = Arrays.asList(gson.fromJson(apiResponse, WallpaperItem[].class));
                for (WallpaperItem data : tempData) {
                    dataList.add(data);
                }
                Log.d("TAG","size-----_>>>>>>>>>>."+dataList.size());
                // Since items are appended, the size check covers the whole list, so the empty
                // state only appears when no page has added anything.
                if(recyclerView.isAttachedToWindow() && dataList.size()<1){
                    reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, "no_data");
                    hasMoreItems = false;
                }else {
                    if(recyclerView.isAttachedToWindow()){
                        reusablecode.showRecyclerView(recyclerView, loadingErrorLayout);
                    }
                }
                recyclerViewAdapter.notifyDataSetChanged();
            }else{
                reusablecode.hideRecyclerView(getApplicationContext(), recyclerView, loadingErrorLayout, false, getString(R.string.something_went_wrong_msg));
            }

    }

    @Override
    public void downloadWallpaperBtn(WallpaperItem wallpaperItem, int position) {
        // The download starts straight after showInterstitial returns, so it does not depend on
        // whether an ad was shown or dismissed.
        showInterstitial();
        reusablecode.downloadImage(getApplicationContext(),wallpaperItem,WallpaperUpload.this,false);
    }

    @Override
    public void openWallpaper(WallpaperItem wallpaperItem, int position) {
        Intent openWallpaperfullscreen = new Intent(getApplicationContext(), WallpaperFullscreen.class);
        // Passes the whole item as an extra to the full-screen view under the key
        // "wallpaper_item_key".
        openWallpaperfullscreen.putExtra("wallpaper_item_key", wallpaperItem);
        startActivity(openWallpaperfullscreen);
    }
    @Override
    public void onLongClickImage(WallpaperItem wallpaperItem, int position) {
        showDeleteAlert(wallpaperItem,position);
    }

    /**
     * Asks for confirmation before deleting; only the positive button calls deleteWallpaper, and a
     * JSON error while building the request shows a toast instead.
     */
    public void showDeleteAlert(WallpaperItem item, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperUpload.this);
        builder.setTitle(R.string.delete_wallpaper);
        builder.setMessage(R.string.delete_wallpaper_desc);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    deleteWallpaper(item, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WallpaperUpload.this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_txt, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts the username and item id to the endpoint stored under PREFS_SP_KEY_WALLPAPER_DELETE;
     * on success the list is reloaded from page 0 rather than removing the single item locally.
     */
    private void deleteWallpaper(WallpaperItem deleteItem, int posiiton) throws JSONException {
        loadingDialogClass.startLoading(getString(R.string.deleting_wallpaper));
        SharedPreferences shared_pref = reusablecode.getSpecificSharedPrefs(WallpaperUpload.this, PREFS_GOOGLE_SP_NAME);
        JSONObject parentObj = new JSONObject();
        parentObj.put("username", shared_pref.getString(GOOGLE_PREFS_EMAIL, "Unknown").split("@")[0]);
        parentObj.put("id",deleteItem.getId());

        Log.d("TAG","deleteWallpaper");
        ApiUtils.makeApiCall(getApplicationContext(),parentObj,apilist_shared_pref.getString(PREFS_SP_KEY_WALLPAPER_DELETE, ""), new ApiResponseListener() {
            @Override
            public void getSuccessResponse(final JSONObject response) {
                // Like the upload path, the loader is dismissed before the status is read so it
                // closes on every outcome.
                loadingDialogClass.dismissLoader();
                try {
                    Log.d("TAG", "-----------------------");
                    Log.d("TAG", response.toString());
                    if (response.getString("status").equals("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WallpaperUpload.this,getString(R.string.wallpaper_deleted_success),Toast.LENGTH_SHORT).show();
                                try {
                                    fetchData();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WallpaperUpload.this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WallpaperUpload.this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void getErrorResponse(int response_status, String message) {
                Log.d("TAG", "error code------.${errorCode}-----error msg------.${errorMsg}");
                Log.d("TAG", message);
                loadingDialogClass.dismissLoader();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WallpaperUpload.this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    /**
     * Loads one interstitial ahead of time from a randomly chosen ad unit; on failure the
     * reference is cleared so showInterstitial skips showing one.
     */
    public void loadad(Activity activity){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, fetchAdId(), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.i("TAG", "onAdLoaded");
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    private void showInterstitial() {
        if(mInterstitialAd!=null) {
            // The ad is shown only when one is loaded and reusablecode.isShowAdOnWallpaper allows
            // it; the callback is set before show so dismissal can be handled.
            if(reusablecode.isShowAdOnWallpaper(this)){
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // After dismissal another ad is preloaded for the next download, and the
                        // thank-you screen is opened with its completion message.
                        InterstitialAd.load(getApplicationContext(), fetchAdId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until an ad is loaded.
                                mInterstitialAd = interstitialAd;
                                Log.i("TAG", "onAdLoaded");
                            }
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                Log.i("TAG", loadAdError.getMessage());
                                mInterstitialAd = null;
                            }
                        });
                        Intent downloadIntent = new Intent(WallpaperUpload.this, tempdownload.class);
                        downloadIntent.putExtra("customMsg", "Thank You! \n Wallpaper Download Completed.");
                        startActivity(downloadIntent);
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // An ad shows only once.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
                mInterstitialAd.show(WallpaperUpload.this);
            }
            }
            else {
            Log.i("TAG", "elseeeeeeeeeeeeeeeeeeeeeeee");
        }
    }
    /**
     * Picks one of four interstitial ad unit string resources at random, since nextInt(4) + 1
     * yields 1 to 4, so each ad load may request a different unit.
     */
    private String fetchAdId(){
        Random random = new Random();
        int randomValue = random.nextInt(4) + 1;
        String adId = "";
        switch (randomValue){
            case 1: adId = getString(R.string.interstitial_full_screen);
            break;
            case 2: adId = getString(R.string.fullscreen_ad_2);
                break;
            case 3: adId = getString(R.string.fullscreen_ad_3);
                break;
            case 4: adId = getString(R.string.fullscreen_ad_videp_1);
                break;
            default: adId =  getString(R.string.interstitial_full_screen);
                break;
        }
        return adId;
    }
}
