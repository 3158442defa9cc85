/*
 * Runs the registration screen. On creation it stores the device's Android ID in the session, and
 * if the session already reports a login it opens fingerprint or MPIN login and finishes.
 * Otherwise the user enters a country code, mobile number and national ID, and a valid entry is
 * posted through ApiInterface. The status code in the reply picks the next screen: document
 * upload, OTP, set credentials, MPIN login or new-customer registration. A Play in-app update
 * check runs on creation and on each resume and reports back through onActivityResult under
 * MY_REQUEST_CODE, while app indexing is started in onStart and ended in onStop.
 */
package com.selmevia.aljazeera.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.selmevia.aljazeera.R;
import com.selmevia.aljazeera.heplers.NotifyTsnackbar;
import com.selmevia.aljazeera.heplers.SessionManager;
import com.selmevia.aljazeera.heplers.SweetAlertDialog.SweetAlertDialog;
import com.selmevia.aljazeera.model.RegisterMobile.RegMobileResult;
import com.selmevia.aljazeera.model.RegisterMobile.RegisterMobileData;
import com.selmevia.aljazeera.model.RegisterMobile.RegisterMobileDataItem;
import com.selmevia.aljazeera.rest.ApiClient;
import com.selmevia.aljazeera.rest.ApiInterface;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Held so the anonymous Retrofit and dialog callbacks can pass the activity as a Context,
     * since inside them "this" is the callback object.
     */
    private final AppCompatActivity activity = RegisterActivity.this;
    private EditText eTxtMobileNumber, eTxtCCD,eTxtNationalId;
    private Button btnLogin;
    private TextView txtForgotMpin;
    /**
     * Set from android_id in onCreate and sent as the device field of every registration request.
     */
    private String deviceId = null;
    private SessionManager session;
    private String android_id;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so it is used only
     * between those two callbacks.
     */
    private GoogleApiClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_register);

        initViews();
        initListeners();
        if (!"com.selmevia.aljazeera".equalsIgnoreCase("com.selmevia.aljazeera.huawei")){
            checkUpdate();
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // The ID is read and saved to the session on every creation, before the login check, so
        // even a user who is redirected at once has it stored.
        android_id = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        session = new SessionManager(activity);
        deviceId = android_id;
        session.setDeviceId(deviceId);

        // A logged-in user skips this screen: fingerprint login is used only when fingerprint is
        // enabled and the session has not timed out, otherwise MPIN login. The clear-task flags
        // plus finish() drop this activity from the back stack.
        if (session.isLoggedIn()) {
            if (session.isFingerprintEnabled() && !session.getIsSessionOut()) {
                Intent intent = new Intent(activity, FingerprintActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(activity, MPinLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    private void initViews(){
        eTxtMobileNumber = findViewById(R.id.eTxt_mobile_no);
        eTxtCCD = findViewById(R.id.eTxt_country_code);
        btnLogin = findViewById(R.id.btn_Login);
        txtForgotMpin = findViewById(R.id.txt_forgot_mpin);
        eTxtNationalId = findViewById(R.id.eTxt_national_id);

    }

    private void initListeners(){
        btnLogin.setOnClickListener(this);
        txtForgotMpin.setOnClickListener(this);
    }

    /**
     * Links the update flow started in checkUpdate to the result checked in onActivityResult; both
     * must use the same value.
     */
    int MY_REQUEST_CODE = 11;
    /**
     * Queries Play for update info asynchronously. It starts the full-screen flow only when an
     * update is available and the immediate type is allowed, so a flexible-only update is ignored.
     */
    private void checkUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> {
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, this, MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Login:
                if (isValid()) {
                    doRegisterMobile();
                }
                break;
            case R.id.txt_forgot_mpin:
                Intent newPIN = new Intent(activity, ForgotMPinActivity.class);
                startActivity(newPIN);
                break;
        }
    }

    /**
     * Checks the mobile number first, so if both fields are empty only the mobile error is shown.
     * The country code is not checked; if it is empty, the number is sent without a prefix.
     */
    private boolean isValid() {
        String mobileNo = eTxtMobileNumber.getText().toString().trim();
        String idNo = eTxtNationalId.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNo)) {
            TSnackbar.make(findViewById(android.R.id.content), getString(R.string.error_mobile), TSnackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(idNo)) {
            TSnackbar.make(findViewById(android.R.id.content), getString(R.string.error_idno), TSnackbar.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;
    }

    private void doRegisterMobile() {
        String ccd = eTxtCCD.getText().toString().trim();
        String mobileNumber = eTxtMobileNumber.getText().toString().trim();
        String idNo = eTxtNationalId.getText().toString().trim();
        // The code and number are joined with no separator after trimming, so " 12 " and "3456 "
        // become "123456".
        final String mobileNo = ccd + mobileNumber;
        // Saved to the session before the request, so the values are kept whatever the server
        // replies.
        session.setKeyMobileNo(mobileNo);
        session.setKeyIdno(idNo);

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Processing");
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorRed));
        pDialog.show();
        // Cannot be dismissed while the request is in flight. Each status branch below, the
        // closing else for any other status, or onFailure closes it.
        pDialog.setCancelable(false);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The platform string is always "ANDROID", and deviceId comes from the ANDROID_ID read in
        // onCreate.
        RegisterMobileDataItem regMobileModel = new RegisterMobileDataItem(mobileNo, idNo, "ANDROID", deviceId);
        RegisterMobileData dataObj = new RegisterMobileData(regMobileModel);
        Call<RegMobileResult> call = apiService.RegMobile(dataObj);
        call.enqueue(new Callback<RegMobileResult>() {
            @Override
            public void onResponse(Call<RegMobileResult> call, Response<RegMobileResult> response) {
                // A non-2xx reply has no body: it is handled as the HTTP error it is.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response.message()));
                    return;
                }
                String statusCode = response.body().getStatusCode();
                String message = response.body().getMessage();
                message = message.trim();
                String isKycEnabled = response.body().getIsKYCEnabled();
                String isKYCComplete = response.body().getIsKYCComplete();
                String customerCode= response.body().getCustomerCode();
                // The KYC check below is the same for 405, 200 and 201. Only "N" for complete
                // together with "Y" for enabled sends the user to document upload with the
                // customer code and ID number. For example, complete "N" and enabled "N" takes the
                // normal path.
                if (statusCode.equals("405")) {//Resend OTP
                    pDialog.cancel();
                    if (isKYCComplete.equals("N") && isKycEnabled.equals("Y")){
                        Intent uploadDocuments = new Intent(activity, UploadDocumentActivity.class);
                        uploadDocuments.putExtra("customer_code", customerCode);
                        uploadDocuments.putExtra("id_no", idNo);
                        startActivity(uploadDocuments);
                    }else{
                        goToVerifyOTP(mobileNo, idNo);
                    }
                } else if (statusCode.equals("401")) {
                    // Unlike the other statuses, 401 keeps the dialog open and turns it into an
                    // error alert showing the server's trimmed message. It closes only when OK is
                    // tapped.
                    pDialog.setTitleText(getString(R.string.oops))
                            .setContentText(message)
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.cancel();
                        }
                    });
                } else if (statusCode.equals("200")) {//Password Not Set
                    pDialog.cancel();
                    if (isKYCComplete.equals("N") && isKycEnabled.equals("Y")){
                        Intent uploadDocuments = new Intent(activity, UploadDocumentActivity.class);
                        uploadDocuments.putExtra("customer_code", customerCode);
                        uploadDocuments.putExtra("id_no", idNo);
                        startActivity(uploadDocuments);
                    }else {
                        goToSetCredentials();
                    }
                } else if (statusCode.equals("201")) {//Password Set
                    pDialog.cancel();
                    if (isKYCComplete.equals("N") && isKycEnabled.equals("Y")){
                        Intent uploadDocuments = new Intent(activity, UploadDocumentActivity.class);
                        uploadDocuments.putExtra("customer_code", customerCode);
                        uploadDocuments.putExtra("id_no", idNo);
                        startActivity(uploadDocuments);
                    }else{
                        // Marking the session as logged in here means the next launch of this
                        // activity redirects straight from onCreate.
                        session.setLogin(true);
                        goToLoginWthMPIN();
                    }
                } else if (statusCode.equals("404")) {//New Mobile No
                    pDialog.cancel();
                    goToAddCustomer(isKycEnabled);
                } else {
                    pDialog.cancel();
                }
            }

            @Override
            public void onFailure(Call<RegMobileResult> call, Throwable t) {
                // Besides network failures, this is also reached from onResponse when the body is
                // null. An HttpException only closes the dialog, and the other exception types get
                // their own snackbar text.
                pDialog.cancel();
                if (t instanceof HttpException) {
                    // We had non-2XX http error
                } else if (t instanceof SocketTimeoutException) {
                    TSnackbar.make(findViewById(android.R.id.content), "Connection Slow! Please try again", TSnackbar.LENGTH_LONG).show();
                } else if (t instanceof IllegalStateException) {
                    TSnackbar.make(findViewById(android.R.id.content), "Server Error! Invalid response from server", TSnackbar.LENGTH_LONG).show();
                } else if (t instanceof ConnectException) {
                    TSnackbar.make(findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG).show();
                } else if (t instanceof UnknownHostException) {
                    TSnackbar.make(findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG).show();
                } else {
                    TSnackbar.make(findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Rebuilds the mobile number from the fields in the same way as doRegisterMobile, so it
     * matches the value sent unless the fields changed while the request was running.
     */
    private void goToAddCustomer(String isKycEnabled) {
        String ccd = eTxtCCD.getText().toString().trim();
        String mobileNumber = eTxtMobileNumber.getText().toString().trim();
        String idNo = eTxtNationalId.getText().toString().trim();
        String mobileNo = ccd + mobileNumber;
        Intent addCustomer = new Intent(RegisterActivity.this, RegisterNewActivity.class);
        addCustomer.putExtra("mobileNo", mobileNo);
        addCustomer.putExtra("idNo", idNo);
        addCustomer.putExtra("isKYCEnabled", isKycEnabled);
        startActivity(addCustomer);
    }

    /**
     * Clears the task and finishes, so back cannot return to registration after a successful
     * login.
     */
    private void goToLoginWthMPIN() {
        Intent intent = new Intent(RegisterActivity.this, MPinLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Adds no extras and keeps this activity on the back stack, so back returns to registration.
     */
    private void goToSetCredentials() {
        Intent intent = new Intent(RegisterActivity.this, SetCredentialsActivity.class);
        startActivity(intent);
    }

    private void goToVerifyOTP(String mobileNo, String idNo) {
        Intent intent = new Intent(RegisterActivity.this, VerifyOTPActivity.class);
        startActivity(intent);
    }

    /**
     * A new Action is built on each call; onStart and onStop each build their own, which have the
     * same name, URL and status.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Register Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before the indexing call that uses it; onStop reverses this
        // order, ending indexing before disconnecting.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, on top of the call in onCreate, so an update the
        // user left unfinished is offered again.
        checkUpdate();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_REQUEST_CODE) {
            // The snackbar appears for any result from the update flow, and only a code other than
            // RESULT_OK is also logged as an error.
            NotifyTsnackbar.snackBarMessage(this, "Downloading start");
            // handle callback
            if (resultCode != RESULT_OK) {
                Log.e("Update flow ", "failed! Result code: " + resultCode);
            }
        }
    }
}
