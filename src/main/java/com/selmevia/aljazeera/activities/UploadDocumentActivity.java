/*
 * Collects an ID number, cropped front and back images of an ID, and a short recorded video, then
 * sends each one as a separate multipart upload for the customer code passed in the starting
 * intent. onClick launches the crop or camera screens, and onActivityResult stores the returned
 * URIs and previews, using selectedViewCode to decide which image slot a crop result fills.
 * Pressing upload starts a chain: uploadFront starts uploadBack from its response callback, and
 * uploadBack starts uploadVideo the same way, so each chain has at most one request in flight.
 * Each upload records its outcome in a -1/1 flag, and whichever success finds all three flags at 1
 * marks the session and shows the success dialog. Per-item retry buttons resend a single failed
 * item and do not continue the chain.
 */
package com.selmevia.aljazeera.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidadvance.topsnackbar.TSnackbar;
import com.selmevia.aljazeera.R;
import com.selmevia.aljazeera.heplers.FetchPath;
import com.selmevia.aljazeera.heplers.SessionManager;
import com.selmevia.aljazeera.heplers.SweetAlertDialog.SweetAlertDialog;
import com.selmevia.aljazeera.rest.ApiClient;
import com.selmevia.aljazeera.rest.ApiInterface;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Implements View.OnClickListener itself, so one onClick switch handles every button. The upload
 * callbacks also call that switch directly, to reuse the remove handlers.
 */
public class UploadDocumentActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION = 100;
    private static final String pageTitle = "Electronic KYC";
    /**
     * Static, so the 600 ms window in isInvalidClick is shared by every instance of this activity
     * rather than kept per screen.
     */
    private static long mLastClickTime = 0;
    /**
     * Used as the request code for the video capture intent. onActivityResult tells the video
     * result apart from the crop result by this value.
     */
    public static int RESULT_LOAD_VIDEO = 333;
    private int mPageNo;
    private View view;
    private TextView identityTitle, idBackText, videoProofTitle;
    private TextView removeFrontText, removeBackText, removeVideoText, backIDStatus, videoIDStatus, frontIDStatus;
    private EditText inputIDNumber;
    private ImageView addFrontID;
    private ImageView addBackID;
    private ImageView addVideoID, retryBack, retryVideo, retryFront;
    private ImageView selectedFrontIDImage;
    private ImageView selectedBackIDImage;
    private VideoView selectedVideoItem;
    private LinearLayout selectedFrontIdView;
    private LinearLayout selectedBackIdView, selectedVideoView;
    private Button uploadButton;
    /**
     * Which slot the next picker result targets: 1 front image, 2 back image, 3 video, and 0 after
     * a remove. onActivityResult tests only for 1, so any other value sends a crop result to the
     * back slot.
     */
    private int selectedViewCode = 0;
    private static int checkFlagView;
    private String selectedVideoPath = null;
    /**
     * The two image paths are only ever tested for null, by the upload button; the uploads
     * themselves read frontURI and backURI.
     */
    private String selectedFrontIDPath = null;
    private String selectedBackIDPath = null;
    private SweetAlertDialog uploadDialog = null;
    /**
     * Each URI is set together with its matching path when a pick succeeds, and cleared by the
     * remove handlers, which the upload success paths also call.
     */
    private Uri frontURI = null;
    private Uri backURI = null;
    private Uri videoURI = null;
    private SessionManager session;
    private ProgressBar frontProgress, backProgress, videoProgress;
    /**
     * Upload outcome per item: 1 after a 200 response, -1 before any upload and after any failure.
     * The success dialog needs all three at 1, and a flag that reached 1 stays there.
     */
    private int succesFront = -1, successBack = -1, successVideo = -1;
    /**
     * Read from the starting intent in initListners and sent as CustomerCode with every upload,
     * including retries.
     */
    private String customer_code = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, otherwise
        // the window rejects the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_ekyc);

        identityTitle = findViewById(R.id.identityText);
        idBackText = findViewById(R.id.idBackText);
        videoProofTitle = findViewById(R.id.videoProofTitle);

        removeFrontText = findViewById(R.id.removeFrontText);
        removeBackText = findViewById(R.id.removeBackText);
        removeVideoText = findViewById(R.id.removeVideoText);

        inputIDNumber = findViewById(R.id.inputIDNumber);

        addFrontID = findViewById(R.id.addFrontID);
        addBackID = findViewById(R.id.addBackID);
        addVideoID = findViewById(R.id.addVideoID);

        selectedFrontIDImage = findViewById(R.id.selectedFrontIDImage);
        selectedBackIDImage = findViewById(R.id.selectedBackIDImage);
        selectedVideoItem = findViewById(R.id.selectedVideoItem);

        selectedFrontIdView = findViewById(R.id.selectedFrontIdView);
        selectedBackIdView = findViewById(R.id.selectedBackIdView);
        selectedVideoView = findViewById(R.id.selectedVideoView);

        uploadButton = findViewById(R.id.upload);
        frontIDStatus = findViewById(R.id.frontIDStatus);
        backIDStatus = findViewById(R.id.backIDStatus);
        videoIDStatus = findViewById(R.id.videoIDStatus);

        frontProgress = findViewById(R.id.frontIDProgress);
        backProgress = findViewById(R.id.backIDProgress);
        videoProgress = findViewById(R.id.videoIDProgress);
        retryFront = findViewById(R.id.frontRefresh);
        retryBack = findViewById(R.id.backRefresh);
        retryVideo = findViewById(R.id.videoRefresh);

        // Runs after every findViewById above, because initListners attaches listeners to those
        // views and writes the ID extra into inputIDNumber.
        initViews();
        initListners();

        // Asked on every creation. The answer arrives later in onRequestPermissionsResult, and no
        // button waits for it.
        requestRequiredPermissions();
    }


    /**
     * Creates the session helper, which is used only when all three uploads succeed. Then, only if
     * the activity has an action bar, it replaces the title with a custom toolbar layout and an Up
     * arrow that onOptionsItemSelected handles.
     */
    public void initViews() {

        session = new SessionManager(UploadDocumentActivity.this);

        if (getSupportActionBar() != null) {

            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_vector);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.layout_simple_toolbar);
            TextView toolBarText = getSupportActionBar().getCustomView().findViewById(R.id.title);
            toolBarText.setText("Upload E-KYC Documents");
        }
    }

    /**
     * Routes every tappable view to onClick and fills the ID field from the id_no extra. A missing
     * extra leaves the field empty, and the upload button then refuses to start until an ID is
     * typed.
     */
    public void initListners() {

        addFrontID.setOnClickListener(this);
        addBackID.setOnClickListener(this);
        addVideoID.setOnClickListener(this);

        removeFrontText.setOnClickListener(this);
        removeBackText.setOnClickListener(this);
        removeVideoText.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        retryFront.setOnClickListener(this);
        retryBack.setOnClickListener(this);
        retryVideo.setOnClickListener(this);

        // Read once here and reused for every request.
        customer_code = getIntent().getStringExtra("customer_code");
        String id = getIntent().getStringExtra("id_no");
        inputIDNumber.setText(id);
    }

    /**
     * Requests storage write access only when it is not already granted. When it is granted, the
     * else branch just returns.
     */
    private void requestRequiredPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        } else {
            return;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // An empty result array, which comes back when the request is interrupted, also
                // counts as denied. A denial triggers the request again right away, unless the user
                // chose not to be asked again.
                if (grantResults.length == 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION);
                }
                break;
        }
    }

    /**
     * Handles real taps and also direct calls from the upload callbacks, which pass the remove
     * views to reset a slot after a successful upload.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.addFrontID:
                hideSoftKeyboard();
                // The guard runs after the keyboard is hidden, so a rejected double tap still
                // closes the keyboard but never opens a second picker.
                if (isInvalidClick()) return;
                // Set before launching, so that the crop result in onActivityResult lands in the
                // front slot.
                selectedViewCode = 1;
                startActivityForResult(CropImage.activity()
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .getIntent(this),
                        CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                break;

            case R.id.addBackID:
                hideSoftKeyboard();
                if (isInvalidClick()) return;
                selectedViewCode = 2;
                startActivityForResult(CropImage.activity()
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .getIntent(this),
                        CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                break;

            case R.id.addVideoID:
                hideSoftKeyboard();
                if (isInvalidClick()) return;
                selectedViewCode = 3;
                // If no camera app can handle the intent, nothing is launched and no message is
                // shown, but selectedViewCode stays at 3.
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                    // EXTRA_DURATION_LIMIT is given in seconds, so the capture app is asked to
                    // stop after five seconds.
                    takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
                    startActivityForResult(takeVideoIntent, RESULT_LOAD_VIDEO);
                }
                break;

            // Each remove case returns its slot to the empty state: add button shown, preview
            // hidden, path and URI cleared. After that, the upload check and the retry handler see
            // nothing picked for that slot.
            case R.id.removeFrontText:
                hideSoftKeyboard();
                selectedViewCode = 0;
                addFrontID.setVisibility(View.VISIBLE);
                selectedFrontIdView.setVisibility(View.GONE);
                selectedFrontIDImage.setImageBitmap(null);
                selectedFrontIDPath = null;
                frontURI = null;
                break;

            case R.id.removeBackText:
                hideSoftKeyboard();
                selectedViewCode = 0;
                addBackID.setVisibility(View.VISIBLE);
                selectedBackIdView.setVisibility(View.GONE);
                selectedBackIDImage.setImageBitmap(null);
                selectedBackIDPath = null;
                backURI = null;
                break;

            case R.id.removeVideoText:
                hideSoftKeyboard();
                selectedViewCode = 0;
                addVideoID.setVisibility(View.VISIBLE);
                selectedVideoView.setVisibility(View.GONE);
                selectedVideoItem.setVideoURI(null);
                selectedVideoPath = null;
                videoURI = null;
                break;

            case R.id.upload:
                hideSoftKeyboard();
                // Checks run in this order, so an empty or blank ID is reported before any missing
                // media. All three items must be present; picking only one or two of them shows
                // the second message.
                if (inputIDNumber.getText().toString().trim().length() == 0) {
                    TSnackbar snackbar = TSnackbar.make(findViewById(android.R.id.content), "ID cannot be empty", TSnackbar.LENGTH_SHORT);
                    snackbar.show();
                } else if (selectedFrontIDPath != null && selectedBackIDPath != null && videoURI != null) {
                    // Stays disabled for the whole chain, because only the failure paths re-enable
                    // it; after a full success it stays disabled.
                    uploadButton.setEnabled(false);
                    startUploading();
                } else {
                    TSnackbar snackbar = TSnackbar.make(findViewById(android.R.id.content), "Select any ID image/video to upload", TSnackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                break;

            // A retry sends nothing once its failed item was removed and no other picked.
            case R.id.frontRefresh:
                if (frontURI != null) {
                    uploadFront(true);
                }
                break;

            case R.id.backRefresh:
                if (backURI != null) {
                    uploadBack(true);
                }
                break;

            case R.id.videoRefresh:
                if (videoURI != null) {
                    uploadVideo(true);
                }
                break;

        }
    }

    /**
     * Closes any upload dialog that is still open, then starts the chain with the front image.
     * uploadBack and uploadVideo are started from the response callbacks, not from here.
     */
    private void startUploading() {
        Log.e(getClass().getName(), "Starting...");
        if (uploadDialog != null) {
            uploadDialog.cancel();
            uploadDialog.dismissWithAnimation();
        }

        uploadFront(false);
    }

    /**
     * Sends the cropped front image as the Image part with DocType IDFront. With isRetry false it
     * continues the chain into uploadBack after any HTTP response, success or not. With isRetry
     * true it sends only this item.
     */
    private void uploadFront(boolean isRetry) {

        // While the request is in flight, shows the spinner and hides the add button, the old
        // status and the retry button.
        frontProgress.setVisibility(View.VISIBLE);
        addFrontID.setVisibility(View.INVISIBLE);
        frontIDStatus.setVisibility(View.GONE);
        retryFront.setVisibility(View.GONE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // The ID is read at send time, so an edit made between chain steps or before a retry
        // changes what each request carries.
        final String id = inputIDNumber.getText().toString().trim();

        Log.e(getClass().getName(), "Uploading FRONTID image...");
        Log.e(getClass().getName(), "frontURI..." + frontURI.toString());

        // Needs frontURI to be set; the upload button and the retry handler both check this before
        // calling. The file part is built from the path component of the URI.
        File multiPartFile = new File(frontURI.getPath());
        Log.e(getClass().getName(), "File path..." + multiPartFile.toString());
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), multiPartFile);
        // The file goes into a part named Image and keeps its own file name. DocType, CustomerCode
        // and IDNO go as plain-text parts in the map.
        MultipartBody.Part body = MultipartBody.Part.createFormData("Image", multiPartFile.getName(), requestFile);

        RequestBody docType = RequestBody.create(MediaType.parse("text/plain"), "IDFront");
        RequestBody customerCode = RequestBody.create(MediaType.parse("text/plain"), customer_code);
        RequestBody idNumber = RequestBody.create(MediaType.parse("text/plain"), id);

        Map<String, RequestBody> map = new HashMap<>();
        map.put("DocType", docType);
        map.put("CustomerCode", customerCode);
        map.put("IDNO", idNumber);

        // enqueue runs the request off the main thread. Retrofit on Android delivers the callbacks
        // on the main thread, which is why the callbacks can change views directly.
        Call<ResponseBody> call = apiService.uploadMedia(body, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();

                try {
                    // Reads and discards the body text. Only the status code decides the outcome,
                    // and any code other than 200, including other 2xx codes, counts as a failure. An
                    // error reply (4xx, 5xx) has no body.
                    response.body().string().trim();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }

                Log.e(getClass().getName(), "Response " + response.body());
                if (statusCode == 200) {
                    Log.e(getClass().getName(), "Success " + response.body());

                    // The next chain step starts before this slot is reset. It reads backURI,
                    // which the reset does not touch.
                    if (!isRetry) {
                        uploadBack(false);
                    }

                    // Reuses the remove handler to clear the preview, path and URI. After this, a
                    // retry tap on this slot sends nothing.
                    onClick(removeFrontText);
                    // In a first chain the back and video results have not arrived yet, so this
                    // check can only pass on a retry after the other two have succeeded.
                    succesFront = 1;
                    if (successVideo == 1 && successBack == 1 && succesFront == 1) {
                        session.setDocUploaded("1");
                        displayUploadSuccess();
                    }

                    // The remove handler made the add button visible. It is hidden again so that
                    // the slot shows only the success status.
                    addFrontID.setVisibility(View.INVISIBLE);

                    frontIDStatus.setVisibility(View.VISIBLE);
                    frontIDStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_green));
                    frontIDStatus.setText("Upload Success");

                    frontProgress.setVisibility(View.GONE);
                    retryFront.setVisibility(View.GONE);
                } else {
                    // On failure the add button is hidden and the retry button is shown, and the
                    // URI is kept, so the retry resends the same image.
                    addFrontID.setVisibility(View.GONE);
                    frontIDStatus.setVisibility(View.VISIBLE);
                    frontIDStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
                    frontIDStatus.setText("Upload Failed");
                    frontProgress.setVisibility(View.GONE);
                    // Retry is shown only on failure. In that case frontURI is still set, because
                    // only the success path and the remove handler clear it.
                    retryFront.setVisibility(View.VISIBLE);

                    succesFront = -1;

                    // The chain goes on even when the front image fails, so a single press tries
                    // all three items.
                    if (!isRetry) {
                        uploadBack(false);
                    }

                    // Re-enabled on a failed retry so the user can press upload again. In the chain,
                    // the back and video uploads are still to come, and they re-enable it when they
                    // fail, so no second chain starts while this one runs. After a success it stays
                    // disabled.
                    if (isRetry) {
                        uploadButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure, meaning no HTTP response, ends the chain here. uploadBack
                // is not called, so the back image and video stay unsent until upload is pressed
                // again, and for that the button is re-enabled below.
                succesFront = -1;

                addFrontID.setVisibility(View.GONE);
                frontIDStatus.setVisibility(View.VISIBLE);
                frontIDStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
                frontIDStatus.setText("Upload Failed");
                frontProgress.setVisibility(View.GONE);
                retryFront.setVisibility(View.VISIBLE);
                uploadButton.setEnabled(true);

                // Each failure type picks a snackbar message. An HttpException shows no message.
                if (t instanceof HttpException) {

                } else if (t instanceof SocketTimeoutException) {
                    TSnackbar.make(findViewById(android.R.id.content), "Connection Slow! Please try again", TSnackbar.LENGTH_SHORT).show();
                } else if (t instanceof IllegalStateException) {
                    TSnackbar.make(findViewById(android.R.id.content), "Server Error! Invalid response from server", TSnackbar.LENGTH_SHORT).show();
                } else if (t instanceof ConnectException) {
                    TSnackbar.make(findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_SHORT).show();
                } else if (t instanceof UnknownHostException) {
                    TSnackbar.make(findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_SHORT).show();
                } else {
                    TSnackbar.make(findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the same request as uploadFront but with DocType IDBack and backURI. When not a
     * retry, it continues the chain into uploadVideo after any HTTP response.
     */
    private void uploadBack(boolean isRetry) {

        backProgress.setVisibility(View.VISIBLE);
        addBackID.setVisibility(View.INVISIBLE);
        backIDStatus.setVisibility(View.GONE);
        retryBack.setVisibility(View.GONE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        final String id = inputIDNumber.getText().toString().trim();

        Log.e(getClass().getName(), "Uploading BACKID image...");
        Log.e(getClass().getName(), "frontURI..." + backURI.toString());

        File multiPartFile = new File(backURI.getPath());
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), multiPartFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("Image", multiPartFile.getName(), requestFile);

        RequestBody docType = RequestBody.create(MediaType.parse("text/plain"), "IDBack");
        RequestBody customerCode = RequestBody.create(MediaType.parse("text/plain"), customer_code);
        RequestBody idNumber = RequestBody.create(MediaType.parse("text/plain"), id);

        Map<String, RequestBody> map = new HashMap<>();
        map.put("DocType", docType);
        map.put("CustomerCode", customerCode);
        map.put("IDNO", idNumber);

        Call<ResponseBody> call = apiService.uploadMedia(body, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();

                try {
                    response.body().string().trim();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
                Log.e(getClass().getName(), "Response " + response.body());

                if (statusCode == 200) {
                    Log.e(getClass().getName(), "Success " + response.body());
                    // Example: front 200, back 500 and video 200 leave the flags at 1, -1 and 1,
                    // and no dialog is shown. A later back retry that returns 200 sets this flag
                    // to 1; the check below then sees all three at 1 and shows the dialog.
                    successBack=1;
                    if (successVideo == 1 && successBack == 1 && succesFront == 1) {
                        session.setDocUploaded("1");
                        displayUploadSuccess();
                    }

                    // Resets the back slot the same way the front success does. uploadVideo is
                    // started after this and reads only videoURI.
                    onClick(removeBackText);

                    if (!isRetry) {
                        uploadVideo(false);
                    }

                    addBackID.setVisibility(View.INVISIBLE);

                    backIDStatus.setVisibility(View.VISIBLE);
                    backIDStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_green));
                    backIDStatus.setText("Upload Success");
                    retryBack.setVisibility(View.GONE);
                    backProgress.setVisibility(View.GONE);
                    retryBack.setVisibility(View.GONE);
                    // Cleared only once the front and the video are sent too, since a retry of
                    // either reads the field as it is at that moment.
                    if (succesFront == 1 && successVideo == 1) {
                        inputIDNumber.setText("");
                    }

                } else {
                    // As with the front image, a failed back image still lets the video go.
                    if (!isRetry) {
                        uploadVideo(false);
                    }

                    successBack = -1;

                    addBackID.setVisibility(View.GONE);
                    backIDStatus.setVisibility(View.VISIBLE);
                    backIDStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
                    backIDStatus.setText("Upload Failed");
                    retryBack.setVisibility(View.VISIBLE);
                    backProgress.setVisibility(View.GONE);
                    retryBack.setVisibility(View.VISIBLE);

                    // In the chain the video upload is still to come.
                    if (isRetry) {
                        uploadButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error", t.toString());
                // As in uploadFront, a transport failure ends the chain: uploadVideo is not
                // started, and the button is re-enabled.
                successBack = -1;

                addBackID.setVisibility(View.GONE);
                backIDStatus.setVisibility(View.VISIBLE);
                backIDStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
                backIDStatus.setText("Upload Failed");
                retryBack.setVisibility(View.VISIBLE);
                backProgress.setVisibility(View.GONE);
                retryBack.setVisibility(View.VISIBLE);
                uploadButton.setEnabled(true);

                if (t instanceof HttpException) {

                } else if (t instanceof SocketTimeoutException) {
                    TSnackbar.make(findViewById(android.R.id.content), "Connection Slow! Please try again", TSnackbar.LENGTH_SHORT).show();
                } else if (t instanceof IllegalStateException) {
                    TSnackbar.make(findViewById(android.R.id.content), "Server Error! Invalid response from server", TSnackbar.LENGTH_SHORT).show();
                } else if (t instanceof ConnectException) {
                    TSnackbar.make(findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_SHORT).show();
                } else if (t instanceof UnknownHostException) {
                    TSnackbar.make(findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_SHORT).show();
                } else {
                    TSnackbar.make(findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Last step of the chain, so it starts no further upload. The file is sent in a part named
     * Video with DocType IDVIDEO.
     */
    private void uploadVideo(boolean isRetry) {
        videoProgress.setVisibility(View.VISIBLE);
        addVideoID.setVisibility(View.INVISIBLE);
        videoIDStatus.setVisibility(View.GONE);
        retryVideo.setVisibility(View.GONE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        final String id = inputIDNumber.getText().toString().trim();
        Log.e(getClass().getName(), "Uploading Video ...");
        Log.e(getClass().getName(), "videoURI..." + videoURI.toString());

        // Unlike the image uploads, the file path is looked up from the content URI through
        // FetchPath instead of being taken from the URI's path component.
        String filePath = FetchPath.getPath(this, videoURI);

        File multiPartFile = new File(filePath);

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), multiPartFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("Video", multiPartFile.getName(), requestFile);

        RequestBody docType = RequestBody.create(MediaType.parse("text/plain"), "IDVIDEO");
        RequestBody customerCode = RequestBody.create(MediaType.parse("text/plain"), customer_code);

        RequestBody idNumber = RequestBody.create(MediaType.parse("text/plain"), id);

        Map<String, RequestBody> map = new HashMap<>();
        map.put("DocType", docType);
        map.put("CustomerCode", customerCode);
        map.put("IDNO", idNumber);

        Call<ResponseBody> call = apiService.uploadMedia(body, map);
        // Only the enqueue call is inside this try; errors raised while building the parts above
        // are not caught here.
        try {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int statusCode = response.code();

                    try {
                        response.body().string().trim();
                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                    }

                    Log.e(getClass().getName(), "Response " + response.body());
                    if (statusCode == 200) {
                        Log.e(getClass().getName(), "Success " + response.body());

                        // Clears the video slot through the remove handler, so a later retry tap
                        // on the video sends nothing.
                        onClick(removeVideoText);

                        successVideo = 1;
                        addVideoID.setVisibility(View.INVISIBLE);
                        videoIDStatus.setVisibility(View.VISIBLE);
                        videoIDStatus.setText("Upload Success");
                        videoIDStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_green));
                        videoProgress.setVisibility(View.GONE);
                        retryVideo.setVisibility(View.GONE);
                        // A failed front image keeps its retry button.
                        if (succesFront == 1) {
                            retryFront.setVisibility(View.GONE);
                        }

                        // The ID field is cleared here together with the success dialog. The back
                        // success clears it under the same condition, and the front success never
                        // clears it.
                        if (successVideo == 1 && successBack == 1 && succesFront == 1) {
                            inputIDNumber.setText("");
                            session.setDocUploaded("1");
                            displayUploadSuccess();
                        }


                    } else {
                        // Every video failure re-enables upload, in the chain and on a retry,
                        // because no step follows this one.
                        successVideo = -1;
                        addVideoID.setVisibility(View.GONE);
                        videoIDStatus.setVisibility(View.VISIBLE);
                        videoIDStatus.setText("Upload failed");
                        videoIDStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
                        videoProgress.setVisibility(View.GONE);
                        retryVideo.setVisibility(View.VISIBLE);
                        uploadButton.setEnabled(true);
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    successVideo = -1;

                    addVideoID.setVisibility(View.GONE);
                    videoIDStatus.setVisibility(View.VISIBLE);
                    videoIDStatus.setText("Upload failed");
                    videoIDStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
                    videoProgress.setVisibility(View.GONE);
                    retryVideo.setVisibility(View.VISIBLE);
                    uploadButton.setEnabled(true);

                    if (t instanceof HttpException) {

                    } else if (t instanceof SocketTimeoutException) {
                        TSnackbar.make(findViewById(android.R.id.content), "Connection Slow! Please try again", TSnackbar.LENGTH_SHORT).show();
                    } else if (t instanceof IllegalStateException) {
                        TSnackbar.make(findViewById(android.R.id.content), "Server Error! Invalid response from server", TSnackbar.LENGTH_SHORT).show();
                    } else if (t instanceof ConnectException) {
                        TSnackbar.make(findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_SHORT).show();
                    } else if (t instanceof UnknownHostException) {
                        TSnackbar.make(findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_SHORT).show();
                    } else {
                        TSnackbar.make(findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            // Reached only if enqueue itself throws. Request failures arrive in onFailure instead.
            TSnackbar.make(findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores what the crop screen or camera screen returned. The crop branch needs RESULT_OK,
     * while the video branch ignores the result code and checks only that data carries a URI.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Any other result, such as a cancel, leaves the slot's previous selection as it was.
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Log.e("imageUri", "Path:" + resultUri);
                try {
                    // Decodes the full image only to show the preview. If opening or closing the
                    // stream throws, the catch below leaves both slots unchanged.
                    InputStream in = getContentResolver().openInputStream(resultUri);
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();

                    // Only code 1 chooses the front slot. Every other code, including 0 after a
                    // remove, fills the back slot.
                    if (selectedViewCode == 1) {
                        addFrontID.setVisibility(View.GONE);
                        selectedFrontIdView.setVisibility(View.VISIBLE);
                        selectedFrontIDImage.setImageBitmap(bmp);
                        // The path is the URI string passed through File. It serves only as the
                        // non-null marker that the upload check tests.
                        selectedFrontIDPath = new File(resultUri.toString()).getPath();
                        frontURI = resultUri;
                    } else {
                        addBackID.setVisibility(View.GONE);
                        selectedBackIdView.setVisibility(View.VISIBLE);
                        selectedBackIDImage.setImageBitmap(bmp);
                        selectedBackIDPath = new File(resultUri.toString()).getPath();
                        backURI = resultUri;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        } else if (requestCode == RESULT_LOAD_VIDEO) {
            // An intent without a URI shows a message and leaves the video slot unchanged.
            if (data == null || data.getData() == null) {
                TSnackbar snackbar = TSnackbar.make(findViewById(android.R.id.content), "Sorry please try again", TSnackbar.LENGTH_SHORT);
                snackbar.show();
            } else {
                try {

                    Uri selectedVideo = data.getData();
                    // Playback first starts from the URI string, so a preview is already set even
                    // if the path lookup below throws.
                    selectedVideoItem.setVideoPath(String.valueOf(selectedVideo));
                    selectedVideoItem.start();

                    addVideoID.setVisibility(View.GONE);
                    selectedVideoView.setVisibility(View.VISIBLE);
                    // videoURI is stored before the cursor query, so if the query below throws,
                    // the video stays selected for upload while the snackbar reports an error.
                    videoURI = selectedVideo;
                    selectedVideoPath = getPath(selectedVideo);

                    Log.e(getClass().getName(), "" + selectedVideoPath);

                    // Reads the file path from the MediaStore DATA column and restarts playback
                    // from it. A null cursor throws into the catch below.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    String videoPath = cursor.getString(columnIndex);
                    cursor.close();

                    selectedVideoItem.setVideoPath(videoPath);
                    selectedVideoItem.canPause();
                    selectedVideoItem.start();

                } catch (Exception e) {
                    TSnackbar snackbar = TSnackbar.make(findViewById(android.R.id.content), "Sorry please try again", TSnackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        }


    }

    /**
     * Returns the MediaStore DATA column from the first row for the URI, or null when the query
     * returns no cursor. It assumes the cursor has at least one row. onActivityResult only logs
     * the result.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        } else
            return null;
    }


    /**
     * Wraps a plain string as a form-typed part body.
     */
    @NonNull
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    /**
     * Builds a part whose media type is the content resolver's type for the URI. Its file is made
     * from the whole URI string, so the part's file name is whatever follows the last slash of
     * that string.
     */
    @NonNull
    private MultipartBody.Part prepareFilePart(String partName, Uri fileUri) {
        File file = new File(fileUri.toString());
        Log.e(getClass().getName(), "" + MediaType.parse(getContentResolver().getType(fileUri)));

        Log.e(getClass().getName(), "" + MediaType.parse(getContentResolver().getType(fileUri)));
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(getContentResolver().getType(fileUri)), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
        return body;
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the keyboard using the focused
     * view's window token.
     */
    public void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns true for a click within 600 ms of the last accepted click, and in that case does not
     * move the mark. Example: with a click accepted at 1000 ms, a click at 1400 ms is rejected
     * (400 < 600), and one at 1700 ms is accepted and moves the mark to 1700.
     */
    public static boolean isInvalidClick() {

        if (SystemClock.elapsedRealtime() - mLastClickTime < 600) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Called by whichever upload success first finds all three flags at 1. Confirming opens
     * RegisterActivity with CLEAR_TASK and NEW_TASK, which clears the current task so that this
     * screen does not remain behind it.
     */
    private void displayUploadSuccess() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText(getString(R.string.success))
                .setContentText("Document upload successful")
                .setConfirmText("OK")
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);


        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                pDialog.dismissWithAnimation();
                Intent mainIntent = new Intent(UploadDocumentActivity.this, RegisterActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
        }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
