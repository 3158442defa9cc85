/*
 * Collects a country code, mobile number and national ID, checks that the last two are not blank,
 * and posts them to the server to reset the user's PIN. onCreateView inflates the layout and then
 * binds the views, builds the validator and registers the click listener, in that order. A confirm
 * click runs submitForm, then doForgetMPIN, whose asynchronous callback moves a single
 * SweetAlertDialog from progress to a success or error state. On failure it closes the dialog and
 * may show a snackbar instead. A body status of "200" leads, after the user confirms, to
 * SetPasswordFragment through the session-backed viewSetPassword.
 */
package com.selmevia.aljazeera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidadvance.topsnackbar.TSnackbar;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.selmevia.aljazeera.R;
import com.selmevia.aljazeera.activities.MainActivity;
import com.selmevia.aljazeera.heplers.SessionManager;
import com.selmevia.aljazeera.heplers.SweetAlertDialog.SweetAlertDialog;
import com.selmevia.aljazeera.model.ForgetPassword.ForgetPasswordData;
import com.selmevia.aljazeera.model.ForgetPassword.ForgetPasswordDataItem;
import com.selmevia.aljazeera.model.ForgetPassword.ForgetPasswordResult;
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

/**
 * Acts as its own click listener; only the confirm button is registered, so onClick only ever sees
 * R.id.btn_proceed.
 */
public class ForgetPasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in initViews, so it is null until onCreateView has run; viewSetPassword and
     * doForgetPassword both read it.
     */
    private SessionManager session;

    private View view;
    private String mobileNo, idNo;

    private Button btnConfirm;
    private TextView eTxtMobileNo, eTxtNationalId, txtActionBar;
    private EditText eTxtCountryCode;
    /**
     * Rebuilt by initValidator both in onCreateView and on every confirm click, so each submit
     * checks against a fresh set of rules.
     */
    private AwesomeValidation awesomeValidation;

    public ForgetPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is needed by initViews, and initListeners needs the btnConfirm that
        // initViews looks up, so initViews has to run before initListeners.
        view = inflater.inflate(R.layout.activity_forget_mpin, container, false);
        initViews();
        initValidator();
        initListeners();
        return view;
    }

    private void initListeners() {
        btnConfirm.setOnClickListener(this);
    }

    private void initViews() {
        // The host is cast to MainActivity without a check, here and in onResume, so any other
        // host activity throws ClassCastException.
        getActivity().setTitle(getString(R.string.change_pin));
        // The action bar is changed only if there is one; its custom toolbar layout gets the same
        // change_pin title as the window.
        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().show();
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
            ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_vector); // set a custom icon for back button
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
            ((MainActivity) getActivity()).getSupportActionBar().setCustomView(R.layout.layout_simple_toolbar);
            ((TextView) ((MainActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.title)).setText(getString(R.string.change_pin));
        }

        btnConfirm = view.findViewById(R.id.btn_proceed);
        eTxtMobileNo = view.findViewById(R.id.eTxt_mobile_no);
        eTxtNationalId = view.findViewById(R.id.eTxt_national_id);
        eTxtCountryCode = view.findViewById(R.id.eTxt_country_code);

        // The session must exist before a successful response can reach viewSetPassword, which
        // stores a page flag in it.
        session = new SessionManager(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the becoming-visible case is handled; it sets the title back to change_pin whenever
        // this fragment is reported visible.
        if (isVisibleToUser) {
            getActivity().setTitle(getString(R.string.change_pin));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_proceed:
                submitForm();
                break;
        }
    }

    private void submitForm() {
        // A fresh validator replaces the one built in onCreateView. If the mobile number or
        // national ID fails its pattern, validate() returns false and no request is sent; the
        // country code is not checked.
        initValidator();
        if (awesomeValidation.validate()) {
            doForgetMPIN();
        }
    }

    /**
     * Works like doForgetMPIN, but also sends the customer code and session id held in
     * SessionManager, wrapped in ForgetPasswordData, through apiService.forgetPassword.
     */
    private void doForgetPassword() {
        String countryCode = eTxtCountryCode.getText().toString().trim();
        String mobileNo = eTxtMobileNo.getText().toString().trim();
        String nationalId = eTxtNationalId.getText().toString().trim();
        String custCode = session.getCustCode();
        String sessionId = session.getSessionId();

        // Plain concatenation with no separator, for example "971" and "501234567" give
        // "971501234567"; an empty country code sends the mobile number alone.
        String mobileWithCountryCode = countryCode + mobileNo;

        // The progress dialog is later turned into the result dialog itself. Making it
        // non-cancelable means only the callbacks and their OK buttons can close it.
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Processing");
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorRed));
        pDialog.show();
        pDialog.setCancelable(false);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The session id sits outside the item, and the item carries the mobile, national ID and
        // customer code.
        ForgetPasswordData forgetPwdData = new ForgetPasswordData(sessionId, new ForgetPasswordDataItem(mobileWithCountryCode, nationalId, custCode));
        Call<ForgetPasswordResult> call = apiService.forgetPassword(forgetPwdData);
        call.enqueue(new Callback<ForgetPasswordResult>() {
            @Override
            public void onResponse(Call<ForgetPasswordResult> call, Response<ForgetPasswordResult> response) {
                // A non-2xx reply has no body: it is handled as the HTTP error it is.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response.message()));
                    return;
                }
                String statusCode = response.body().getStatusCode().trim();
                String responseMessage = response.body().getMessage().trim();

                // The status code is compared as a trimmed string, so " 200" from the server still
                // counts as success.
                if (statusCode.equals("200")) {
                    pDialog.setContentText(responseMessage)
                            .setTitleText("Success")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The dialog is closed before the fragment is replaced, so it does not
                            // stay over SetPasswordFragment.
                            pDialog.cancel();
                            viewSetPassword();
                        }
                    });

                } else if (statusCode.equals("401")) {
                    // For "401" the server's own message is shown to the user as the error text.
                    pDialog.setTitleText(getString(R.string.oops))
                            .setContentText(responseMessage)
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.cancel();
                        }
                    });

                } else {
                    // Any other status, such as "500" or an empty string, shows the generic
                    // R.string.wrong text and drops the server's message.
                    pDialog.setTitleText(getString(R.string.oops))
                            .setContentText(getString(R.string.wrong))
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.cancel();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ForgetPasswordResult> call, Throwable t) {
                // The dialog is closed first, so no failure branch leaves the non-cancelable
                // progress spinner on screen.
                pDialog.cancel();
                if (t instanceof HttpException) {
                    // HTTP errors are not reported to the user
                } else if (t instanceof SocketTimeoutException) {
                    // Each remaining branch shows a long top snackbar on the activity's content
                    // view. The exception types tested are unrelated classes, so reordering the
                    // branches would not change which message appears.
                    TSnackbar snackbar = TSnackbar
                            .make(getActivity().findViewById(android.R.id.content), "Connection Slow! Please try again", TSnackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (t instanceof IllegalStateException) {
                    TSnackbar snackbar = TSnackbar
                            .make(getActivity().findViewById(android.R.id.content), "Server Error! Invalid response from server", TSnackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (t instanceof ConnectException) {
                    TSnackbar snackbar = TSnackbar
                            .make(getActivity().findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (t instanceof UnknownHostException) {
                    // ConnectException and UnknownHostException show the same "No Connection"
                    // text.
                    TSnackbar snackbar = TSnackbar
                            .make(getActivity().findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    TSnackbar snackbar = TSnackbar
                            .make(getActivity().findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Sends only the combined mobile number and national ID, with no session data, through
     * apiService.forgetMPIN. The dialog is shown before the fields are read.
     */
    private void doForgetMPIN() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Processing");
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorRed));
        pDialog.show();
        pDialog.setCancelable(false);

        String countryCode = eTxtCountryCode.getText().toString().trim();
        String mobileNo = eTxtMobileNo.getText().toString().trim();
        String nationalId = eTxtNationalId.getText().toString().trim();
        // Same joining as in doForgetPassword: "971" plus "501234567" gives "971501234567".
        String mobileWithCountryCode = countryCode + mobileNo;

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // RegisterMobileData is the request type here, and the reply is read as RegMobileResult
        // with the same status and message fields.
        final RegisterMobileData registerMobileData =
                new RegisterMobileData(new RegisterMobileDataItem(mobileWithCountryCode, nationalId));
        Call<RegMobileResult> registerCall = apiService.forgetMPIN(registerMobileData);
        registerCall.enqueue(new Callback<RegMobileResult>() {
            @Override
            public void onResponse(Call<RegMobileResult> call, Response<RegMobileResult> response) {
                // The outcome is read from the status code in the response body, compared as a
                // trimmed string, not from the HTTP status. A non-2xx reply has no body: it is
                // handled as the HTTP error it is.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response.message()));
                    return;
                }
                String statusCode = response.body().getStatusCode().trim();
                String responseMessage = response.body().getMessage().trim();

                // The branching matches doForgetPassword: "200" shows success and goes on, "401"
                // shows the server message, and anything else shows R.string.wrong.
                if (statusCode.equals("200")) {
                    pDialog.setContentText(responseMessage)
                            .setTitleText("Success")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.cancel();
                            // Navigation happens only when the user taps OK on the success dialog,
                            // not as soon as the response arrives.
                            viewSetPassword();
                        }
                    });

                } else if (statusCode.equals("401")) {
                    pDialog.setTitleText(getString(R.string.oops))
                            .setContentText(responseMessage)
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.cancel();
                        }
                    });

                } else {
                    pDialog.setTitleText(getString(R.string.oops))
                            .setContentText(getString(R.string.wrong))
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.cancel();
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call<RegMobileResult> call, Throwable t) {
                // The failure handling matches doForgetPassword: HTTP errors, including the
                // null-body replies routed here from onResponse, close the dialog and show
                // nothing.
                pDialog.cancel();
                if (t instanceof HttpException) {
                    // HTTP errors are not reported to the user

                } else if (t instanceof SocketTimeoutException) {
                    TSnackbar snackbar = TSnackbar
                            .make(getActivity().findViewById(android.R.id.content), "Connection Slow! Please try again", TSnackbar.LENGTH_LONG);
                    snackbar.show();

                } else if (t instanceof IllegalStateException) {
                    TSnackbar snackbar = TSnackbar
                            .make(getActivity().findViewById(android.R.id.content), "Server Error! Invalid response from server", TSnackbar.LENGTH_LONG);
                    snackbar.show();

                } else if (t instanceof ConnectException) {
                    TSnackbar snackbar = TSnackbar
                            .make(getActivity().findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG);
                    snackbar.show();

                } else if (t instanceof UnknownHostException) {
                    TSnackbar snackbar = TSnackbar
                            .make(getActivity().findViewById(android.R.id.content), "No Connection! Please try again", TSnackbar.LENGTH_LONG);
                    snackbar.show();

                } else {
                    TSnackbar snackbar = TSnackbar
                            .make(getActivity().findViewById(android.R.id.content), "Unknown Error! Please try again", TSnackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
    }

    private void viewSetPassword() {
        // The flag 41 is written to the session before the transaction. Replacing into
        // morefragment_container with addToBackStack(null) lets Back return to this screen.
        session.setPageFlagMore(41);
        getFragmentManager().beginTransaction().replace(R.id.morefragment_container, new SetPasswordFragment()).addToBackStack(null).commit();
    }

    private void initValidator() {
        // BASIC style reports errors on the fields themselves. Rules are registered by view ID
        // against the activity, not against this fragment's view.
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The pattern needs at least one non-whitespace character after optional leading
        // whitespace, so "" and "   " fail while " 5" and "abc" pass. Content is not checked
        // beyond that.
        awesomeValidation.addValidation(getActivity(), R.id.eTxt_mobile_no, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.error_mobile);
        awesomeValidation.addValidation(getActivity(), R.id.eTxt_national_id, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.error_idno);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The back arrow is turned on again at every resume, for example after Back pops
        // SetPasswordFragment and this fragment returns.
        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        }
    }
}
