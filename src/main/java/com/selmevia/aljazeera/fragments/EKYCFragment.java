/*
 * Runs an electronic KYC screen. The user types an ID number, crops a photo of each side of an ID
 * card and records a short video, and the three items are then sent one after another as multipart
 * uploads. Picker results come back through onActivityResult, which fills the front, back or video
 * slot with a preview, a path field and a URI. The upload button checks the ID field and the
 * slots, then starts a chain in which each item's reply callback starts the next one: front, then
 * back, then video. Each item has its own progress bar, status text and retry icon, and a retry
 * re-sends only that item.
 */
package com.selmevia.aljazeera.fragments;

import android.Manifest;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.androidadvance.topsnackbar.TSnackbar;
import com.selmevia.aljazeera.R;
import com.selmevia.aljazeera.activities.MainActivity;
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Takes every tap on the screen through onClick, which dispatches on the view id. The upload
 * callbacks also call onClick directly to reuse the remove branches that empty a slot.
 */
public class EKYCFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the page number 5.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    private static final String pageTitle = "Electronic KYC";
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime. It is static, so all
     * instances share it, and isInvalidClick compares against it.
     */
    private static long mLastClickTime;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION = 100;
    /**
     * Request code for the camera video capture, matched in onActivityResult.
     */
    public static int RESULT_LOAD_VIDEO = 333;
    private int mPageNo;
    private View view;
    /**
     * Slot the next picker result belongs to: 1 front, 2 back, 3 video, and 0 after a remove.
     * onActivityResult only tests a crop result for 1, so any other value sends the crop to the
     * back slot.
     */
    private int selectedViewCode = 0;
    /**
     * Static flag that onPause sets to 1.
     */
    private static int checkFlagView;

    private TextView identityTitle,
            idBackText,
            videoProofTitle,
            removeFrontText,
            removeBackText,
            removeVideoText;

    private EditText inputIDNumber;

    private ImageView
            addFrontID,
            addBackID,
            addVideoID,
            selectedFrontIDImage,
            selectedBackIDImage;

    private ImageView retryFront,retryBack,retryVideo;

    private VideoView selectedVideoItem;

    private LinearLayout
            selectedFrontIdView,
            selectedBackIdView,
            selectedVideoView;

    private Button uploadButton;

    /**
     * Set when an item is picked and nulled when it is removed. The upload button tests the two
     * image paths and the video URI, while the uploads themselves read the URIs.
     */
    private String selectedVideoPath = null, selectedFrontIDPath = null, selectedBackIDPath = null;

    private TextView frontIDStatus,backIDStatus,videoIDStatus;

    private ProgressBar frontProgress,backProgress,videoProgress;

    private SessionManager session;

    /**
     * Dialog that startUploading closes, if one is set, before a new run begins.
     */
    private SweetAlertDialog uploadDialog = null;

    /**
     * URIs of the picked items. Each upload builds its request from one of these, and a retry runs
     * only while its URI is still set. A success nulls it through the remove branch, so null after
     * a run means that item was sent.
     */
    private Uri frontURI = null, backURI = null, videoURI = null;


    /**
     * Builds the fragment with ARG_PAGE set to 5 in its arguments bundle.
     */
    public static EKYCFragment newInstance() {

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, 5);
        EKYCFragment fragment = new EKYCFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container. Every lookup below must run before initListners, which dereferences these
        // views.
        view = inflater.inflate(R.layout.fragment_ekyc, container, false);

        identityTitle = view.findViewById(R.id.identityText);
        idBackText = view.findViewById(R.id.idBackText);
        videoProofTitle = view.findViewById(R.id.videoProofTitle);
        removeFrontText = view.findViewById(R.id.removeFrontText);
        removeBackText = view.findViewById(R.id.removeBackText);
        removeVideoText = view.findViewById(R.id.removeVideoText);
        inputIDNumber = view.findViewById(R.id.inputIDNumber);
        addFrontID = view.findViewById(R.id.addFrontID);
        addBackID = view.findViewById(R.id.addBackID);
        addVideoID = view.findViewById(R.id.addVideoID);
        selectedFrontIDImage = view.findViewById(R.id.selectedFrontIDImage);
        selectedBackIDImage = view.findViewById(R.id.selectedBackIDImage);
        selectedVideoItem = view.findViewById(R.id.selectedVideoItem);
        selectedFrontIdView = view.findViewById(R.id.selectedFrontIdView);
        selectedBackIdView = view.findViewById(R.id.selectedBackIdView);
        selectedVideoView = view.findViewById(R.id.selectedVideoView);
        uploadButton = view.findViewById(R.id.upload);
        frontIDStatus = view.findViewById(R.id.frontIDStatus);
        backIDStatus = view.findViewById(R.id.backIDStatus);
        videoIDStatus = view.findViewById(R.id.videoIDStatus);
        frontProgress = view.findViewById(R.id.frontIDProgress);
        backProgress = view.findViewById(R.id.backIDProgress);
        videoProgress = view.findViewById(R.id.videoIDProgress);
        retryFront = view.findViewById(R.id.frontRefresh);
        retryBack = view.findViewById(R.id.backRefresh);
        retryVideo = view.findViewById(R.id.videoRefresh);


        // initViews creates the session before any listener can trigger an upload that reads the
        // customer code from it.
        initViews();
        initListners();

        // Asks for storage write access each time the view is created, if it is not already
        // granted.
        requestRequiredPermissions();

        return view;
    }

    /**
     * Creates the SessionManager that supplies the customer code to every upload request.
     */
    public void initViews() {
        session = new SessionManager(getActivity());
    }

    /**
     * Routes taps on the add, remove, retry and upload views to this fragment's onClick.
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
    }

    /**
     * Shows the system prompt only when storage write access is missing. The answer arrives in
     * onRequestPermissionsResult under REQUEST_PERMISSION.
     */
    private void requestRequiredPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        }
    }


    /**
     * Answers for any other request code fall through the switch and are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // Counts as granted only when there is exactly one result and it equals
                // PERMISSION_GRANTED. A denial or an empty result array takes the else branch.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Keep asking until storage access is granted
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION);
                }
                return;
            }

        }
    }

    /**
     * Sets the activity title when this page becomes the one shown, as a pager tells its fragments
     * through this hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            getActivity().setTitle(pageTitle);
        }
    }

    @Override
    public void onClick(View view) {

        // Dispatches on the id of the tapped view. The add, remove and upload branches cast the
        // activity to MainActivity to hide the keyboard.
        switch (view.getId()) {
            case R.id.addBackID:
                // Drops a tap that comes within 600 ms of the last accepted one, so a double tap
                // does not open the cropper twice.
                if (isInvalidClick()) {
                    return;
                }
                ((MainActivity) getActivity()).hideSoftKeyboard();
                // Records that the coming crop result is for the back side. onActivityResult reads
                // this value when the cropper returns.
                selectedViewCode = 2;
                // Opens the image cropper with guidelines shown. Its result comes back under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                startActivityForResult(CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                        .getIntent(getContext()), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);

                break;

            case R.id.addFrontID:
                if (isInvalidClick()) {
                    return;
                }
                ((MainActivity) getActivity()).hideSoftKeyboard();
                // Marks the front slot as the target of the coming crop result.
                selectedViewCode = 1;
                startActivityForResult(CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                        .getIntent(getContext()), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                break;
            case R.id.addVideoID:
                if (isInvalidClick()) {
                    return;
                }
                ((MainActivity) getActivity()).hideSoftKeyboard();
                // Marks the video slot, although the video result is told apart by its own request
                // code rather than by this value.
                selectedViewCode = 3;
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Launches the camera only if some app can handle the capture intent. Otherwise
                // the tap does nothing beyond setting the slot code.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    // EXTRA_DURATION_LIMIT is given in seconds, so recording stops at 5 seconds.
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
                    startActivityForResult(intent, RESULT_LOAD_VIDEO);
                }
                break;
            case R.id.frontRefresh :
                // A retry hides its own icon and re-sends only this item with isRetry true. It does
                // nothing once the failed item was removed and no other picked.
                if (frontURI == null) {
                    break;
                }
                retryFront.setVisibility(View.GONE);
                uploadFront(true);
                break;
            case R.id.backRefresh :
                if (backURI == null) {
                    break;
                }
                retryBack.setVisibility(View.GONE);
                uploadBack(true);
                break;
            case R.id.videoRefresh :
                if (videoURI == null) {
                    break;
                }
                retryVideo.setVisibility(View.GONE);
                uploadVideo(true);
                break;

            // Empties the back slot by resetting the slot code and nulling both the path and the
            // URI, which the upload check and the retry guard read. uploadBack's success branch
            // also calls this branch.
            case R.id.removeBackText:
                ((MainActivity) getActivity()).hideSoftKeyboard();
                selectedViewCode = 0;
                addBackID.setVisibility(View.VISIBLE);
                selectedBackIdView.setVisibility(View.GONE);
                selectedBackIDImage.setImageBitmap(null);
                selectedBackIDPath = null;
                backURI = null;
                break;

            // Same reset for the front slot. uploadFront's success branch runs it too.
            case R.id.removeFrontText:
                ((MainActivity) getActivity()).hideSoftKeyboard();
                selectedViewCode = 0;
                addFrontID.setVisibility(View.VISIBLE);
                selectedFrontIdView.setVisibility(View.GONE);
                selectedFrontIDImage.setImageBitmap(null);
                selectedFrontIDPath = null;
                frontURI = null;
                break;
            // Same reset for the video slot, also run by uploadVideo on success. setVideoURI(null)
            // drops the preview's source.
            case R.id.removeVideoText:
                ((MainActivity) getActivity()).hideSoftKeyboard();
                selectedViewCode = 0;
                addVideoID.setVisibility(View.VISIBLE);
                selectedVideoView.setVisibility(View.GONE);
                selectedVideoItem.setVideoURI(null);
                selectedVideoPath = null;
                videoURI = null;
                break;

            // Runs two checks in order: first that the ID number is not blank, then that both
            // image paths and the video URI are set. The first check that fails shows its message
            // at the top of the screen, and nothing is sent.
            case R.id.upload:

                ((MainActivity) getActivity()).hideSoftKeyboard();

                // Because of trim, an ID made only of spaces counts as empty.
                if (inputIDNumber.getText().toString().trim().length() == 0) {
                    TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "ID cannot be empty", TSnackbar.LENGTH_LONG);

                    snackbar.show();
                } else if (selectedFrontIDPath == null || selectedBackIDPath == null || videoURI == null) {
                    TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Select any ID image/video to upload", TSnackbar.LENGTH_LONG);

                    snackbar.show();
                } else {
                    // The button is re-enabled only by a failure callback or HTTP error after which
                    // no upload of the chain is still to come. If all three uploads succeed, it
                    // stays disabled.
                    uploadButton.setEnabled(false);

                    startUploading();
                }
                break;
        }
    }


    /**
     * Closes uploadDialog if it is set, then starts the chain with a non-retry front upload.
     */
    private void startUploading() {
        Log.e(getClass().getName(), "Starting..." );
        if (uploadDialog != null) {
            uploadDialog.cancel();
            uploadDialog.dismissWithAnimation();
        }

        // Front upload chains into back, which chains into video
        uploadFront(false);


    }

    /**
     * Sends the front image with DocType IDFront, the customer code and the ID number. With
     * isRetry false it is the first link of the chain and its reply starts uploadBack; with
     * isRetry true it sends the front alone. frontURI must be set, since it is dereferenced at
     * once.
     */
    private void uploadFront(boolean isRetry) {
        // Shows the spinner and hides the add icon and any earlier status while the request is in
        // flight.
        frontProgress.setVisibility(View.VISIBLE);
        addFrontID.setVisibility(View.INVISIBLE);
        frontIDStatus.setVisibility(View.GONE);

        // A service instance is created for each upload from ApiClient.getClient().
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The ID is read at send time, so a retry sends whatever the field holds when the retry is
        // tapped.
        String inputID = inputIDNumber.getText().toString().trim();
        Log.e(getClass().getName(), "Uploading FRONTID image..." );
        Log.e(getClass().getName(), "frontURI..." + frontURI.toString());
        // The request body reads the file at the URI's path component.
        File file = new File(frontURI.getPath());
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // The file goes into the multipart part named Image, with the file's own name as its
        // filename.
        MultipartBody.Part fileRequest = MultipartBody.Part.createFormData("Image", file.getName(), requestFile);


        RequestBody DocType = RequestBody.create(MediaType.parse("text/plain"), "IDFront");
        // The customer code comes from the SessionManager created in initViews.
        RequestBody CustomerCode = RequestBody.create(MediaType.parse("text/plain"), session.getCustCode());
        RequestBody IDNO = RequestBody.create(MediaType.parse("text/plain"), inputID);

        // Text fields sent alongside the file. uploadMedia takes them as a map from part name to
        // body.
        HashMap<String, RequestBody> data = new HashMap<>();

        data.put("DocType", DocType);
        data.put("CustomerCode", CustomerCode);
        data.put("IDNO", IDNO);


        Call<ResponseBody> call = apiService.uploadMedia(fileRequest, data);


        // enqueue runs the request off the main thread, and on Android Retrofit delivers
        // onResponse or onFailure on the main thread, where these views are changed.
        call.enqueue(new Callback<ResponseBody>() {
                         @Override
                         public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                             // The screen was left before the reply: there is nothing to show it on.
                             if (!isAdded()) {
                                 return;
                             }
                             // Any completed HTTP exchange lands here, but only 200 counts as
                             // success. Another 2xx such as 201 takes the failure branch.
                             int statusCode = response.code();

                             try {
                                 // Reads the body to a string and discards it. A non-2xx reply has
                                 // a null body, and the resulting NullPointerException is caught
                                 // so the status branch below still runs.
                                 response.body().string().trim();
                             } catch (IOException | NullPointerException e) {
                                 e.printStackTrace();
                             }
                             Log.e(getClass().getName(), "Response " + response.body());
                             if (statusCode == 200) {
                                 Log.e(getClass().getName(), "Success " + response.body());

                                 // The back upload starts before the front slot is emptied.
                                 // uploadBack reads only backURI and the ID field, so this order
                                 // does not change what it sends.
                                 if(!isRetry){
                                     uploadBack(false);
                                 }


                                 // Runs the remove branch to null frontURI and the front path,
                                 // then overrides its visibility changes: the add icon it revealed
                                 // is hidden again and the status reads success.
                                 onClick(removeFrontText);
                                 addFrontID.setVisibility(View.INVISIBLE);
                                 frontIDStatus.setVisibility(View.VISIBLE);
                                 frontIDStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.color_green));
                                 frontIDStatus.setText("Upload Success");
                                 frontProgress.setVisibility(View.GONE);
                                 retryFront.setVisibility(View.GONE);
                             } else {
                                 // On failure, frontURI and the front preview are kept, so the
                                 // retry icon can re-send the same file.
                                 addFrontID.setVisibility(View.GONE);
                                 frontIDStatus.setVisibility(View.VISIBLE);
                                 frontIDStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                                 frontIDStatus.setText("Upload Failed");
                                 frontProgress.setVisibility(View.GONE);
                                 retryFront.setVisibility(View.VISIBLE);
                                 // A failed front upload still hands over to the back upload, so
                                 // one bad item does not stop the rest of the sequence. The button
                                 // stays off while the chain goes on.
                                 if(!isRetry){
                                     uploadBack(false);
                                 } else {
                                     uploadButton.setEnabled(true);
                                 }

                             }
                         }

                         // Reached when no HTTP reply arrives, for example on a timeout or a lost
                         // connection. Unlike an HTTP error it does not start uploadBack, so back
                         // and video are not sent in this run, and the button comes back on.
                         @Override
                         public void onFailure(Call<ResponseBody> call, Throwable t) {
                             if (!isAdded()) {
                                 return;
                             }
                             addFrontID.setVisibility(View.GONE);
                             frontIDStatus.setVisibility(View.VISIBLE);
                             frontIDStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                             frontIDStatus.setText("Upload Failed");
                             frontProgress.setVisibility(View.GONE);
                             retryFront.setVisibility(View.VISIBLE);
                             uploadButton.setEnabled(true);

                             // An HttpException shows no message, which leaves the status text and
                             // retry icon as the only signal. UnknownHostException gets the same
                             // text as ConnectException.
                             if (t instanceof HttpException) {
                             } else if (t instanceof SocketTimeoutException) {
                                 TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Connection Slow! Please try again", TSnackbar.LENGTH_LONG);
                                 snackbar.show();
                             } else if (t instanceof IllegalStateException) {
                                 TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Server Error! Invalid response from server", TSnackbar.LENGTH_LONG);
                                 snackbar.show();
                             } else if (t instanceof ConnectException) {
                                 TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG);
                                 snackbar.show();
                             } else if (t instanceof UnknownHostException) {
                                 TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG);
                                 snackbar.show();
                             } else {
                                 TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_LONG);
                                 snackbar.show();
                             }
                         }
                     }
        );


    }

    /**
     * Sends the back image with DocType IDBack, in the same form as uploadFront. In a non-retry
     * run it is reached from the front callback whether the front succeeded or got an HTTP error,
     * and its own reply starts uploadVideo. backURI must be set.
     */
    private void uploadBack(boolean isRetry) {

        backProgress.setVisibility(View.VISIBLE);
        addBackID.setVisibility(View.INVISIBLE);
        backIDStatus.setVisibility(View.GONE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        String inputID = inputIDNumber.getText().toString().trim();
        Log.e(getClass().getName(), "Uploading BACKID image..." );
        Log.e(getClass().getName(), "frontURI..." + backURI.toString());
        File file = new File(backURI.getPath());
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        MultipartBody.Part fileRequest = MultipartBody.Part.createFormData("Image", file.getName(), requestFile);


        RequestBody DocType = RequestBody.create(MediaType.parse("text/plain"), "IDBack");
        RequestBody CustomerCode = RequestBody.create(MediaType.parse("text/plain"), session.getCustCode());
        RequestBody IDNO = RequestBody.create(MediaType.parse("text/plain"), inputID);

        HashMap<String, RequestBody> data = new HashMap<>();

        data.put("DocType", DocType);
        data.put("CustomerCode", CustomerCode);
        data.put("IDNO", IDNO);


        Call<ResponseBody> call = apiService.uploadMedia(fileRequest, data);


        call.enqueue(new Callback<ResponseBody>() {
                         @Override
                         public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                             // The screen was left before the reply: there is nothing to show it on.
                             if (!isAdded()) {
                                 return;
                             }
                             int statusCode = response.code();

                             try {
                                 response.body().string().trim();
                             } catch (IOException | NullPointerException e) {
                                 e.printStackTrace();
                             }
                             Log.e(getClass().getName(), "Response " + response.body());
                             if (statusCode == 200) {
                                 Log.e(getClass().getName(), "Success " + response.body());

                                 // Empties the back slot before the video upload starts, so
                                 // backURI is already null when the video callback later checks
                                 // it.
                                 onClick(removeBackText);

                                 if(!isRetry){
                                     uploadVideo(false);
                                 }

                                 addBackID.setVisibility(View.INVISIBLE);
                                 backIDStatus.setVisibility(View.VISIBLE);
                                 backIDStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.color_green));
                                 backIDStatus.setText("Upload Success");
                                 retryBack.setVisibility(View.GONE);

                                 backProgress.setVisibility(View.GONE);
                                 retryBack.setVisibility(View.GONE);
                                 // The ID field is cleared once the front and the video are sent
                                 // too, since a retry of either reads the field.
                                 if (frontURI == null && videoURI == null) {
                                     inputIDNumber.setText("");
                                 }
                             } else {
                                 // An HTTP error still passes the chain on to the video upload.
                                 // Here only a retry re-enables the button, since in a full run
                                 // the video reply decides it.
                                 if(!isRetry){
                                     uploadVideo(false);
                                 }
                                 addBackID.setVisibility(View.GONE);
                                 backIDStatus.setVisibility(View.VISIBLE);
                                 backIDStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                                 backIDStatus.setText("Upload Failed");
                                 retryBack.setVisibility(View.VISIBLE);

                                 backProgress.setVisibility(View.GONE);
                                 retryBack.setVisibility(View.VISIBLE);
                                 if(isRetry){
                                     uploadButton.setEnabled(true);
                                 }


                             }
                         }

                         // As with the front, a transport failure ends the chain here: the video
                         // is not sent in this run and the button is re-enabled.
                         @Override
                         public void onFailure(Call<ResponseBody> call, Throwable t) {
                             if (!isAdded()) {
                                 return;
                             }
                             Log.e("Error", t.toString());

                             addBackID.setVisibility(View.GONE);
                             backIDStatus.setVisibility(View.VISIBLE);
                             backIDStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                             backIDStatus.setText("Upload Failed");
                             retryBack.setVisibility(View.VISIBLE);

                             backProgress.setVisibility(View.GONE);
                             retryBack.setVisibility(View.VISIBLE);
                             uploadButton.setEnabled(true);

                             if (t instanceof HttpException) {
                             } else if (t instanceof SocketTimeoutException) {
                                 TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Connection Slow! Please try again", TSnackbar.LENGTH_LONG);
                                 snackbar.show();
                             } else if (t instanceof IllegalStateException) {
                                 TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Server Error! Invalid response from server", TSnackbar.LENGTH_LONG);
                                 snackbar.show();
                             } else if (t instanceof ConnectException) {
                                 TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG);
                                 snackbar.show();
                             } else if (t instanceof UnknownHostException) {
                                 TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG);
                                 snackbar.show();
                             } else {
                                 TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_LONG);
                                 snackbar.show();
                             }
                         }
                     }
        );

    }

    /**
     * Sends the recorded video with DocType IDVIDEO in a part named Video. It is the last link, so
     * its reply never starts another upload, and any failure, HTTP or transport, re-enables the
     * button whether or not this is a retry.
     */
    private void uploadVideo(boolean isRetry){

        videoProgress.setVisibility(View.VISIBLE);
        addVideoID.setVisibility(View.INVISIBLE);
        videoIDStatus.setVisibility(View.GONE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        String inputID = inputIDNumber.getText().toString().trim();
        Log.e(getClass().getName(), "Uploading VIDEO image..." );
        Log.e(getClass().getName(), "videoURI..." + videoURI.toString());

        // The video URI comes from the camera app's result, and FetchPath resolves it to a path
        // for the File. The images instead use their URI's path directly.
        String realPath = FetchPath.getPath(getContext(), videoURI);

        File file = new File(realPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        MultipartBody.Part fileRequest = MultipartBody.Part.createFormData("Video", file.getName(), requestFile);


        RequestBody DocType = RequestBody.create(MediaType.parse("text/plain"), "IDVIDEO");
        RequestBody CustomerCode = RequestBody.create(MediaType.parse("text/plain"), session.getCustCode());
        RequestBody IDNO = RequestBody.create(MediaType.parse("text/plain"), inputID);

        HashMap<String, RequestBody> data = new HashMap<>();

        data.put("DocType", DocType);
        data.put("CustomerCode", CustomerCode);
        data.put("IDNO", IDNO);


        Call<ResponseBody> call = apiService.uploadMedia(fileRequest, data);

        // Catches only exceptions thrown while queuing the call. Errors of the request itself
        // arrive in onFailure.
        try{

            call.enqueue(new Callback<ResponseBody>() {
                             @Override
                             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                 if (!isAdded()) {
                                     return;
                                 }
                                 int statusCode = response.code();

                                 try {
                                     response.body().string().trim();
                                 } catch (IOException | NullPointerException e) {
                                     e.printStackTrace();
                                 }
                                 Log.e(getClass().getName(), "Response " + response.body());
                                 if (statusCode == 200) {
                                     Log.e(getClass().getName(), "Success " + response.body());

                                     // Empties the video slot and nulls videoURI, which the back
                                     // callback checks before clearing the ID field.
                                     onClick(removeVideoText);

                                     addVideoID.setVisibility(View.INVISIBLE);
                                     videoIDStatus.setVisibility(View.VISIBLE);
                                     videoIDStatus.setText("Upload Success");
                                     videoIDStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.color_green));

                                     videoProgress.setVisibility(View.GONE);
                                     retryVideo.setVisibility(View.GONE);

                                     // A video success also hides the front retry icon, unless the
                                     // front image failed and is still there to re-send.
                                     if (frontURI == null) {
                                         retryFront.setVisibility(View.GONE);
                                     }
                                     // Example: if front and back both succeeded earlier, their
                                     // URIs are null and the field is cleared. If the back got an
                                     // HTTP error, backURI stays set and the field keeps the
                                     // number for its retry.
                                     if (frontURI == null && backURI == null) {
                                         inputIDNumber.setText("");
                                     }
                                 } else {
                                     // The failure text points at the video length, and the
                                     // transport failure below uses the same text.
                                     addVideoID.setVisibility(View.GONE);
                                     videoIDStatus.setVisibility(View.VISIBLE);
                                     videoIDStatus.setText("Upload failed; Check the video length");
                                     videoIDStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));

                                     videoProgress.setVisibility(View.GONE);
                                     retryVideo.setVisibility(View.VISIBLE);
                                     // Enabled on any HTTP error from the video, as no further
                                     // upload follows it.
                                     uploadButton.setEnabled(true);
                                 }
                             }

                             @Override
                             public void onFailure(Call<ResponseBody> call, Throwable t) {
                                 if (!isAdded()) {
                                     return;
                                 }

                                 addVideoID.setVisibility(View.GONE);
                                 videoIDStatus.setVisibility(View.VISIBLE);
                                 videoIDStatus.setText("Upload failed; Check the video length");
                                 videoIDStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));

                                 videoProgress.setVisibility(View.GONE);
                                 retryVideo.setVisibility(View.VISIBLE);
                                 uploadButton.setEnabled(true);

                                 if (t instanceof HttpException) {
                                 } else if (t instanceof SocketTimeoutException) {
                                     TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Connection Slow! Please try again", TSnackbar.LENGTH_LONG);
                                     snackbar.show();
                                 } else if (t instanceof IllegalStateException) {
                                     TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Server Error! Invalid response from server", TSnackbar.LENGTH_LONG);
                                     snackbar.show();
                                 } else if (t instanceof ConnectException) {
                                     TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG);
                                     snackbar.show();
                                 } else if (t instanceof UnknownHostException) {
                                     TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG);
                                     snackbar.show();
                                 } else {
                                     TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_LONG);
                                     snackbar.show();
                                 }
                             }
                         }
            );
        }catch (Exception e){
            TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_LONG);
            snackbar.show();
        }


    }


    /**
     * Receives both picker results. A successful crop fills the front slot when selectedViewCode
     * is 1 and the back slot otherwise, and a video result with data fills the video slot. A crop
     * that is not RESULT_OK, or a failed stream read, leaves the slots as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before the result code is checked, but it is used only when
            // the code is RESULT_OK.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();

                try {

                    // Decodes the cropped image into a Bitmap for the on-screen preview.
                    InputStream in = getActivity().getContentResolver().openInputStream(resultUri);
                    Bitmap selectedImage = BitmapFactory.decodeStream(in);
                    in.close();

                    if (selectedViewCode == 1) {
                        addFrontID.setVisibility(View.GONE);
                        selectedFrontIdView.setVisibility(View.VISIBLE);
                        selectedFrontIDImage.setImageBitmap(selectedImage);
                        // Stores the URI's string form as the path. The upload check only tests it
                        // for null, while uploadFront reads frontURI.
                        selectedFrontIDPath = new File(resultUri.toString()).getPath();
                        frontURI = resultUri;
                    } else {
                        addBackID.setVisibility(View.GONE);
                        selectedBackIdView.setVisibility(View.VISIBLE);
                        selectedBackIDImage.setImageBitmap(selectedImage);
                        // Same for the back slot. backURI is what uploadBack sends.
                        selectedBackIDPath = new File(resultUri.toString()).getPath();
                        backURI = resultUri;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if (requestCode == RESULT_LOAD_VIDEO) {
            // Any exception while reading the video result shows the try-again message instead of
            // crashing.
            try {

                // A result without a data URI shows a message and leaves the video slot as it was.
                if (data != null && data.getData() != null) {
                    Uri VideoUri = data.getData();
                    // Starts playback from the URI string at once. The lines below switch the
                    // source to the file path found in the media store.
                    selectedVideoItem.setVideoPath(String.valueOf(VideoUri));
                    selectedVideoItem.start();

                    addVideoID.setVisibility(View.GONE);
                    selectedVideoView.setVisibility(View.VISIBLE);
                    videoURI = VideoUri;

                    // getPath queries the same DATA column that the block below queries again.
                    selectedVideoPath = getPath(VideoUri);
                    Log.e(getClass().getName(), selectedVideoPath + "");

                    // Resolve the file path behind the content URI and play from it
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    Cursor cursor = getContext().getContentResolver().query(VideoUri, filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    cursor.moveToFirst();

                    String videoPath = cursor.getString(columnIndex);
                    cursor.close();
                    selectedVideoItem.setVideoPath(videoPath);
                    selectedVideoItem.canPause();
                    selectedVideoItem.start();


                } else {
                    TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Sorry please try again", TSnackbar.LENGTH_LONG);

                    snackbar.show();
                }

            } catch (Exception e) {
                TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), "Sorry please try again", TSnackbar.LENGTH_LONG);

                snackbar.show();
            }
        }

    }


    /**
     * Returns the DATA column of the first row the resolver gives for the URI, or null when the
     * query returns no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        } else
            return null;
    }


    /**
     * Wraps a string as a form-data text body.
     */
    @NonNull
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }

    /**
     * Builds a file part named partName, whose media type is the resolver's type for the URI. The
     * File is made from the URI's full string form.
     */
    @NonNull
    private MultipartBody.Part prepareFilePart(String partName, Uri fileUri) {
        File file = new File(fileUri.toString());
        Log.e(getClass().getName(), MediaType.parse(getContext().getContentResolver().getType(fileUri)) + "");
        Log.e(getClass().getName(), MediaType.parse(getActivity().getContentResolver().getType(fileUri)) + "");
        RequestBody requestFile = RequestBody.create(MediaType.parse(getActivity().getContentResolver().getType(fileUri)), file);


        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }


    /**
     * Debounce shared by all instances. Example: with the last accepted click at 10,000 ms, a
     * click at 10,400 differs by 400, under 600, so it returns true and the stored time stays. A
     * click at 10,700 differs by 700, so it returns false and the stored time becomes 10,700.
     */
    public static boolean isInvalidClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 600) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Sets the static flag whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        checkFlagView = 1;
    }

    /**
     * Each time the screen resumes, shows the action bar with a back arrow and replaces its
     * content with the simple toolbar layout, whose title view gets the page title. The hosting
     * activity must be a MainActivity for these casts to succeed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(((MainActivity) getActivity()).getSupportActionBar()!=null){
            ((MainActivity)getActivity()).getSupportActionBar().show();
            ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_vector);
            ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
            ((MainActivity)getActivity()).getSupportActionBar().setCustomView(R.layout.layout_simple_toolbar);
            ((TextView)((MainActivity)getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.title)).setText(pageTitle);
        }
    }
}
