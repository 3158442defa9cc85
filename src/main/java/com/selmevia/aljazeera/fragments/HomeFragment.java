/*
 * Runs a two-way amount calculator: a valid amount of at least 1 typed in the send or receive
 * field requests a rate for the selected beneficiary, and the reply fills the other field and a
 * rate label. onCreateView starts the beneficiary and welcome-message requests, binds views, loads
 * the stored user's currencies and wires listeners. The first beneficiary returned becomes the
 * default and primes the label with an amount of 1. The static focusedField, with amountType and
 * lastRateCall, stops echo requests and stale replies. Tiles replace this fragment on the back
 * stack, and the transfer button hands its state to MainActivity.viewPager.
 */
package com.selmevia.aljazeera.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.androidadvance.topsnackbar.TSnackbar;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selmevia.aljazeera.R;
import com.selmevia.aljazeera.activities.MainActivity;
import com.selmevia.aljazeera.heplers.CommonUtils;
import com.selmevia.aljazeera.heplers.CurrencyBottomSheetDialog;
import com.selmevia.aljazeera.heplers.ItemClickListener;
import com.selmevia.aljazeera.heplers.SessionManager;
import com.selmevia.aljazeera.heplers.SweetAlertDialog.SweetAlertDialog;
import com.selmevia.aljazeera.model.Beneficiary.BeneficiaryData;
import com.selmevia.aljazeera.model.Beneficiary.BeneficiaryItem;
import com.selmevia.aljazeera.model.Beneficiary.BeneficiaryList;
import com.selmevia.aljazeera.model.RateCharge.RateChargeData;
import com.selmevia.aljazeera.model.RateCharge.RateChargeDataItem;
import com.selmevia.aljazeera.model.RateCharge.RateChargeResultList;
import com.selmevia.aljazeera.model.UserModel;
import com.selmevia.aljazeera.model.WelcomeMessageResponse;
import com.selmevia.aljazeera.rest.ApiClient;
import com.selmevia.aljazeera.rest.ApiInterface;
import com.selmevia.aljazeera.sql.DatabaseManager;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onClick dispatches every tile, the transfer button and the currency row by view id. onItemClick
 * sets the send currency label, and the currency sheet opened from the currency row is given this
 * fragment as its target.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, ItemClickListener {
    /**
     * Argument key under which newInstance stores the page number 1.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    private TextView txt_branches, txt_news, txt_calculator;
    private ImageView img_branches, img_news, img_calculator, img_choose_beneficiary, imageView_my_transfer;
    private EditText eTxtAmountFrom, eTxtAmountTo;
    /**
     * The stored user's three currency codes. They are passed to the currency sheet under the keys
     * "currency1" to "currency3".
     */
    private String currencyCode1, currencyCode2, currencyCode3;
    private TextView txt_beneficiary, txt_my_transfer;
    private LinearLayout layoutMyTransfer, layout_calculator;
    private RelativeLayout layout_currency_from;
    private TextView txt_from_currency, txt_to_currency;
    private TextView txt_currency_calc;
    /**
     * servNO belongs to the selected beneficiary and is sent with every rate request.
     * firstBenfName is the first beneficiary from the server, and it is put back on the label
     * after a transfer.
     */
    private String servNO, firstBenfName;
    private LinearLayout layout_branches, layout_news;
    private ImageView fromCountryFlag, toCountryFlag;
    /**
     * "L" when the last request priced the send amount, "F" when it priced the receive amount. It
     * is set before the request is sent, not when the reply arrives. It stays null until an amount
     * of at least 1 is entered, and the transfer button refuses while it is null.
     */
    private String amountType;
    /**
     * Tags the beneficiary picker's result so that onActivityResult can tell it apart from other
     * results.
     */
    private int REQUEST_CODE = 100;
    /**
     * 1 while the send field has focus, 2 while the receive field has it, 0 otherwise. The text
     * watchers only request a rate for their own focused field. Text that a reply writes into the
     * other field therefore does not start a request back. Being static, the value is shared by
     * every instance.
     */
    private static int focusedField;
    /**
     * 1 after onPause and 0 after onResume. Reply callbacks return early at 1, so no dialog or
     * snackbar opens while the screen is paused.
     */
    private static int checkFlagView;
    /**
     * Static, so the priming request of amount 1 in the beneficiary callback runs only for the
     * first list received while the class stays loaded. Later views recreated from the back stack
     * do not prime again.
     */
    private static int checkPageView;
    /**
     * Root of the inflated layout, read by initViews for every lookup and by showAlert.
     */
    private View view;
    private SessionManager session;
    /**
     * The beneficiary used for a transfer: the first one from the server, or the one chosen in the
     * picker.
     */
    BeneficiaryItem beneficiaryItem;
    private int mPageNo;
    private ImageView imgChat;
    private AwesomeValidation awesomeValidation;
    SimpleDraweeView simpleDraweeView;
    /**
     * Kept in fields so that the dialog buttons' handlers can dismiss the dialog they belong to.
     */
    private AlertDialog alertDialog = null;
    private AlertDialog alertDialogWelcome = null;
    /**
     * Filled by the welcome reply. An empty or null value hides the server text in the welcome
     * dialog.
     */
    private String serverWelcomeMessage = null;
    /**
     * An amount field's text that parses as a number: digits with at most one point.
     */
    private static final String NUMBER = "\\d+\\.?\\d*|\\.\\d+";
    /**
     * The latest rate request. A reply to an older one, which can arrive after it, is dropped.
     */
    private Call<RateChargeResultList> lastRateCall;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so this
     * must stay.
     */
    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        // Page number 1 is stored under ARG_PAGE in the arguments.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, 1);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.home_fragment, container, false);
        session = new SessionManager(getActivity());

        // The custom toolbar layout is installed here. initViews later finds the chat icon inside
        // it, so this must run first.
        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().show();
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
            ((MainActivity) getActivity()).getSupportActionBar().setElevation(0);
            ((MainActivity) getActivity()).getSupportActionBar().setCustomView(R.layout.layout_toolbar);
        }

        // Both requests are enqueued asynchronously, and Retrofit delivers their callbacks on the
        // main thread after onCreateView returns. By then initViews has bound the labels those
        // callbacks write to. setValues and initListners need the views from initViews, so that
        // order must hold.
        getBeneficiary();
        getWelcomeText();
        initViews();
        setValues();
        initListners();

        ////If user enters send amount, then FCY amount will automatically fill
        eTxtAmountFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedField = 1;
                } else {
                    focusedField = 0;
                }
            }
        });

        // Prices the send amount as it is typed and mirrors the result into the receive field.
        eTxtAmountFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int i, int i1, int i2) {

                // Text is priced only when it is a whole or decimal amount with a non-zero first
                // digit, is at least 1, and the send field has focus. Example: "12." passes as a
                // partial amount, sanitizeString turns it into "12", and getRateCharge sends
                // "12.0". "0.5" fails both patterns, so no request is made. The regex tests run
                // before validNum, so its parse never sees non-numeric text.
                if (!s.equals("") && (isValidAmount(s.toString()) || isValidPartialAmount(s.toString())) && validNum(s.toString()) && focusedField == 1) {
                    String sAmount = sanitizeString(s.toString());
                    amountType = "L";
                    getRateCharge(sAmount, "L", true);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500);

                }
                // Emptying the send field clears the receive field after 500 ms. That clearing
                // fires the receive watcher, but focusedField is still 1, so no request follows.
                if ((s.toString()).isEmpty() && focusedField == 1) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eTxtAmountTo.setText("");
                        }
                    }, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Handles key events on the send field, whatever its focus. On each key release the whole
        // text is checked again: valid text is priced, and anything else clears the rate label and
        // the receive field after 500 ms. Returning false lets the key still edit the field.
        eTxtAmountFrom.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key release is handled, so one key press gives at most one request here.
                // The text watcher may already have requested the same amount; lastRateCall keeps
                // only the newest reply.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    final String s = eTxtAmountFrom.getText().toString();
                    if (!s.equals("") && (isValidAmount(s.toString()) || isValidPartialAmount(s.toString())) && validNum(s.toString())) {
                        String sAmount = sanitizeString(s.toString());
                        amountType = "L";
                        getRateCharge(sAmount, "L", true);
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txt_currency_calc.setText("");
                                eTxtAmountTo.setText("");
                            }
                        }, 500);

                    }
                }
                // Delete leaving a value below 1, such as "0.5", clears the receive field after
                // 500 ms. Text that is no number, such as a lone point, is not parsed.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (eTxtAmountFrom.getText().toString().matches(NUMBER)) {
                        if (Double.parseDouble(eTxtAmountFrom.getText().toString()) < 1) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    eTxtAmountTo.setText("");
                                }
                            }, 500);

                        }
                    }
                }
                return false;
            }
        });

        // The keyboard's Go action applies the same pricing check as the key listener. Returning
        // false leaves the action to its default handling.
        eTxtAmountFrom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {

                    final String s = eTxtAmountFrom.getText().toString();
                    if (!s.equals("") && (isValidAmount(s.toString()) || isValidPartialAmount(s.toString())) && validNum(s.toString())) {

                        String sAmount = sanitizeString(s.toString());

                        amountType = "L";

                        getRateCharge(sAmount, "L", true);
                    } else {

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txt_currency_calc.setText("");
                                eTxtAmountTo.setText("");
                            }
                        }, 500);


                    }
                    // Runs after the pricing step. A value below 1, such as "0.5", also clears the
                    // receive field after 500 ms.
                    if (eTxtAmountFrom.getText().toString().matches(NUMBER)) {
                        if (Double.parseDouble(eTxtAmountFrom.getText().toString()) < 1) {

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    eTxtAmountTo.setText("");
                                }
                            }, 500);

                        }
                    }

                }
                return false;
            }
        });


        ////If user enters receive amount, then LCY amount will automatically fill
        eTxtAmountTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedField = 2;
                } else {
                    focusedField = 0;
                }
            }
        });
        eTxtAmountTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int i, int i1, int i2) {

                // Receive-side pricing with flag "F". The reply fills the send field. That field's
                // watcher sees focusedField 2 and does not request again.
                if (!s.equals("") && (isValidAmount(s.toString()) || isValidPartialAmount(s.toString())) && validNum(s.toString()) && focusedField == 2) {
                    String sAmount = sanitizeString(s.toString());
                    amountType = "F";
                    getRateCharge(sAmount, "F", true);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500);

                }

                // Emptying the receive field while it has focus clears the send field 500 ms
                // later.
                if ((s.toString()).isEmpty() && focusedField == 2) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eTxtAmountFrom.setText("");
                        }
                    }, 500);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Key-release handling for the receive field. Text that cannot be priced clears the rate
        // label and the send field after 500 ms.
        eTxtAmountTo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    final String s = eTxtAmountTo.getText().toString();
                    if (!s.equals("") && (isValidAmount(s.toString()) || isValidPartialAmount(s.toString())) && validNum(s.toString())) {
                        String sAmount = sanitizeString(s.toString());
                        amountType = "F";
                        getRateCharge(sAmount, "F", true);
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txt_currency_calc.setText("");
                                eTxtAmountFrom.setText("");
                            }
                        }, 500);

                    }
                }

                // Deleting down to a value below 1 clears the send field after 500 ms. Text that
                // matches no number is not parsed.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (eTxtAmountTo.getText().toString().matches(NUMBER)) {
                        if (Double.parseDouble(eTxtAmountTo.getText().toString()) < 1) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    eTxtAmountFrom.setText("");
                                }
                            }, 500);

                        }
                    }
                }

                return false;
            }
        });

        // Go action on the receive field, with the same checks as its key listener.
        eTxtAmountTo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {

                    final String s = eTxtAmountTo.getText().toString();
                    if (!s.equals("") && (isValidAmount(s.toString()) || isValidPartialAmount(s.toString())) && validNum(s.toString())) {

                        String sAmount = sanitizeString(s.toString());

                        amountType = "F";

                        getRateCharge(sAmount, "F", true);
                    } else {

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txt_currency_calc.setText("");
                                eTxtAmountFrom.setText("");
                            }
                        }, 500);

                    }

                    // A remaining value below 1 clears the send field after 500 ms.
                    if (eTxtAmountTo.getText().toString().matches(NUMBER)) {
                        if (Double.parseDouble(eTxtAmountTo.getText().toString()) < 1) {

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    eTxtAmountFrom.setText("");
                                }
                            }, 500);

                        }
                    }


                }
                return false;
            }
        });

        return view;
    }

    ///Ask user to enable fingerprint if device supports it and it was not asked before
    private void checkFingerPrint() {
        // Offers the dialog only when fingerprint login is off, the user has not been asked yet,
        // and the device supports it. onResume refreshes the support flag just before this call.
        if (!session.isFingerprintEnabled() && !session.isFingetprintChecked() && session.getIsDeviceSupportFingerprint()) {
            fingerprintConfirmationDialog();
        }
    }

    //Fingerprint custom alert dialog to show dialog
    private void fingerprintConfirmationDialog() {
        // The asked flag is stored before the dialog shows. The offer therefore appears at most
        // once, even if the user closes it with back or Cancel.
        session.setFingerprintChecked(true);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_fingerprint_dialog, null);
        alertDialogBuilder.setView(dialogView);
        TextView txtEnableFingerPrint = dialogView.findViewById(R.id.txt_enable_fingerprint);
        TextView txtCancel = dialogView.findViewById(R.id.txt_cancel);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alertDialog is assigned before show, so it is set by the time any button can be
                // tapped.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        txtEnableFingerPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button turns fingerprint login on. Cancel just closes the dialog, and
                // the user is not asked again.
                session.setFingerprintEnabled(true);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        // Each call builds a new dialog and replaces the one held in the field.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //Set default local currency and its flag from the stored user
    private void setValues() {
        // The user row is looked up by the encrypted customer code. get(0) needs at least one row;
        // an empty list throws IndexOutOfBoundsException.
        List<UserModel> userDetailsList = DatabaseManager.getUser(getActivity(), CommonUtils.encryptData(session.getCustCode()));
        txt_from_currency.setText(userDetailsList.get(0).getCurrency_code1());
        currencyCode1 = userDetailsList.get(0).getCurrency_code1();
        currencyCode2 = userDetailsList.get(0).getCurrency_code2();
        currencyCode3 = userDetailsList.get(0).getCurrency_code3();
        // The flag drawable name comes from the lower-cased code, e.g. code "ABC" gives
        // "drawable/flag_abc". getIdentifier returns 0 when no such drawable exists, and then the
        // default flag is used.
        String flagname = "drawable/flag_" + userDetailsList.get(0).getCurrency_code1().toLowerCase();
        int flagID = getActivity().getResources().getIdentifier(flagname, null, getActivity().getPackageName());
        int defaultId = getActivity().getResources().getIdentifier("drawable/flag_default", null, getActivity().getPackageName());
        if (flagID != 0) {
            fromCountryFlag.setImageResource(flagID);
        } else {
            fromCountryFlag.setImageResource(defaultId);
        }
    }

    //Initialization of all views
    public void initViews() {
        txt_branches = view.findViewById(R.id.txtBranches);
        img_branches = view.findViewById(R.id.imageView_branches);
        txt_news = view.findViewById(R.id.txtNews);
        img_news = view.findViewById(R.id.imageView_news);
        txt_calculator = view.findViewById(R.id.txtCalculator);
        img_calculator = view.findViewById(R.id.imageView_calculator);
        img_choose_beneficiary = view.findViewById(R.id.img_choose_beneficiary);
        txt_beneficiary = view.findViewById(R.id.txt_beneficiary);
        eTxtAmountFrom = view.findViewById(R.id.eTxt_amount_from);
        eTxtAmountTo = view.findViewById(R.id.eTxt_amount_to);
        layoutMyTransfer = view.findViewById(R.id.layout_my_transfer);
        txt_from_currency = view.findViewById(R.id.txt_from_currency);
        txt_to_currency = view.findViewById(R.id.txt_to_currency);
        layout_currency_from = view.findViewById(R.id.layout_currency_from);
        txt_currency_calc = view.findViewById(R.id.txt_currency_calc);
        layout_calculator = view.findViewById(R.id.layout_calculator);
        imageView_my_transfer = view.findViewById(R.id.imageView_my_transfer);
        txt_my_transfer = view.findViewById(R.id.txt_my_transfer);
        layout_branches = view.findViewById(R.id.layout_branches);
        layout_news = view.findViewById(R.id.layout_news);
        fromCountryFlag = view.findViewById(R.id.img_cash_from);
        toCountryFlag = view.findViewById(R.id.img_cash_to);

        // The chat icon lives in the toolbar custom view set in onCreateView. initListners relies
        // on it being found here.
        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
            imgChat = ((MainActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.img_chat);
        }

        // Clears every paint flag on the label, including any underline or strike-through set by
        // the layout.
        txt_beneficiary.setPaintFlags(0);
        // setFilters replaces any filters from the layout. The filter's check is described on
        // DecimalDigitsInputFilter: with 7 and 2, a seventh whole digit or a second decimal digit
        // can be typed, and nothing after that.
        eTxtAmountFrom.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
        eTxtAmountTo.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});

        simpleDraweeView = view.findViewById(R.id.img_transfer);
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(R.drawable.ic_transfer_02))
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        simpleDraweeView.setController(controller);
    }

    //Initializing Listner
    public void initListners() {
        // Every tile, label and icon of one section goes to the same case in onClick, so a tap
        // anywhere on a tile acts the same.
        txt_branches.setOnClickListener(this);
        img_branches.setOnClickListener(this);
        txt_news.setOnClickListener(this);
        img_news.setOnClickListener(this);
        txt_calculator.setOnClickListener(this);
        img_calculator.setOnClickListener(this);
        simpleDraweeView.setOnClickListener(this);
        img_choose_beneficiary.setOnClickListener(this);
        layoutMyTransfer.setOnClickListener(this);
        layout_currency_from.setOnClickListener(this);
        layout_calculator.setOnClickListener(this);
        imageView_my_transfer.setOnClickListener(this);
        txt_my_transfer.setOnClickListener(this);
        layout_branches.setOnClickListener(this);
        layout_news.setOnClickListener(this);
        // A view holds a single click listener. The one set next replaces this one, so taps on the
        // chat icon run the empty handler below.
        imgChat.setOnClickListener(this);
        imgChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each navigation case shows the plain action bar without the custom toolbar, and stores
        // page flag 11 in the session. It then replaces homeLayout and adds the change to the back
        // stack. Pressing back rebuilds this fragment's view, which runs onCreateView and its
        // requests again.
        switch (v.getId()) {
            case R.id.txtBranches:
            case R.id.imageView_branches:
            case R.id.layout_branches:
                if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                    ((MainActivity) getActivity()).getSupportActionBar().show();
                    ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
                }

                session.setPageFlag(11);
                getFragmentManager().beginTransaction().replace(R.id.homeLayout, new BranchesFragment()).addToBackStack(null).commit();
                break;

            case R.id.txtCalculator:
            case R.id.imageView_calculator:
            case R.id.layout_calculator:
                if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                    ((MainActivity) getActivity()).getSupportActionBar().show();
                    ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
                session.setPageFlag(11);
                // The calculator tiles open BeneficiaryNewFragment.
                getFragmentManager().beginTransaction().replace(R.id.homeLayout, new BeneficiaryNewFragment()).addToBackStack(null).commit();

                break;

            case R.id.txt_my_transfer:
            case R.id.imageView_my_transfer:
            case R.id.layout_my_transfer:
                if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                    ((MainActivity) getActivity()).getSupportActionBar().show();
                    ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
                session.setPageFlag(11);
                getFragmentManager().beginTransaction().replace(R.id.homeLayout, new HistoryFragment()).addToBackStack(null).commit();

                break;

            case R.id.txtNews:
            case R.id.imageView_news:
            case R.id.layout_news:
                if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                    ((MainActivity) getActivity()).getSupportActionBar().show();
                    ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
                session.setPageFlag(11);
                getFragmentManager().beginTransaction().replace(R.id.homeLayout, new NewsFragment()).addToBackStack(null).commit();
                break;

            case R.id.img_choose_beneficiary:
                ((MainActivity) getActivity()).hideSoftKeyboard();
                if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                    ((MainActivity) getActivity()).getSupportActionBar().show();
                    ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
                session.setPageFlag(11);
                Fragment homeBeneficiaryListFragment = new HomeBeneficiaryListFragment();
                // The list fragment gets this fragment as its target under REQUEST_CODE. That is
                // how its choice reaches onActivityResult.
                homeBeneficiaryListFragment.setTargetFragment(this, REQUEST_CODE);
                getFragmentManager().beginTransaction().replace(R.id.homeLayout, homeBeneficiaryListFragment).addToBackStack(null).commit();
                break;
            case R.id.img_transfer:
                String sBenficiary = txt_beneficiary.getText().toString().trim();
                String sTxtAmountFrom = eTxtAmountFrom.getText().toString().trim();
                String sTxtAmountTo = eTxtAmountTo.getText().toString().trim();
                // Checks run in order: a beneficiary is needed first, then both amounts, then
                // neither may be exactly "0", and one of them must have been priced (amountType is
                // set by the first amount of at least 1). The "0" test is a string comparison, so
                // "0.0" passes it.
                if (TextUtils.isEmpty(sBenficiary)) {
                    TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.choose_beneficiary), TSnackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (TextUtils.isEmpty(sTxtAmountFrom) || TextUtils.isEmpty(sTxtAmountTo)) {
                    TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.enter_amount), TSnackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (sTxtAmountFrom.equals("0") || sTxtAmountTo.equals("0") || amountType == null) {
                    TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.enter_valid_amount), TSnackbar.LENGTH_LONG);
                    snackbar.show();
                } else {

                    // State passes to the pager through the static MainActivity.viewPager. The
                    // amount handed over is the one the user priced from. Example: amountType "F"
                    // with receive field "250" passes "250" as the amount with type "F".
                    MainActivity.viewPager.setBeneficiaryItem(beneficiaryItem);
                    MainActivity.viewPager.setFromTransfer(true);

                    if (amountType.equals("L")) {
                        MainActivity.viewPager.setAmount(eTxtAmountFrom.getText().toString().trim());
                    } else if (amountType.equals("F")) {
                        MainActivity.viewPager.setAmount(eTxtAmountTo.getText().toString().trim());
                    }
                    MainActivity.viewPager.setAmountType(amountType);
                    // The label returns to the first beneficiary's name while beneficiaryItem
                    // keeps the chosen one. Clearing the send field while it has focus also
                    // schedules the receive field to be cleared.
                    txt_beneficiary.setText(firstBenfName);
                    eTxtAmountFrom.setText("");
                    eTxtAmountTo.setText("");
                    // Paging is turned off before moving to page 2, so the user cannot swipe away
                    // from that page.
                    MainActivity.viewPager.setPagingEnabled(false);
                    MainActivity.viewPager.setCurrentItem(2);
                }
                break;
            case R.id.layout_currency_from:
                // The sheet gets the three stored currency codes and this fragment as its target,
                // with request code 0.
                Bundle args_Currency = new Bundle();
                args_Currency.putString("currency1", currencyCode1);
                args_Currency.putString("currency2", currencyCode2);
                args_Currency.putString("currency3", currencyCode3);
                CurrencyBottomSheetDialog currencyBottomSheetDialog = new CurrencyBottomSheetDialog();
                currencyBottomSheetDialog.setArguments(args_Currency);
                currencyBottomSheetDialog.setTargetFragment(this, 0);
                currencyBottomSheetDialog.show(getFragmentManager(), currencyBottomSheetDialog.getTag());
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only passes the hint on to the base class.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen as paused so that late replies show no dialogs or snackbars.
        checkFlagView = 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the beneficiary picker are handled. With RESULT_OK the Intent carries
        // the chosen item under "BeneficiaryItem".
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                beneficiaryItem = data.getParcelableExtra("BeneficiaryItem");
                txt_beneficiary.setText(beneficiaryItem.getBenfName());
                txt_to_currency.setText(beneficiaryItem.getCurrencyCode());

                // The code is trimmed here before the flag name is built, unlike in setValues and
                // getBeneficiary.
                String flagname = "drawable/flag_" + beneficiaryItem.getCurrencyCode().trim().toLowerCase();
                int flagID = getActivity().getResources().getIdentifier(flagname, null, getActivity().getPackageName());
                int defaultId = getActivity().getResources().getIdentifier("drawable/flag_default", null, getActivity().getPackageName());
                if (flagID != 0) {
                    toCountryFlag.setImageResource(flagID);
                } else {
                    toCountryFlag.setImageResource(defaultId);
                }
                servNO = beneficiaryItem.getServNO();
                // The new service number is saved in the session at once. getRateCharge saves it
                // again with each request.
                session.setKeyServNo(servNO);
                // This is an identity comparison. It matches because amountType is only ever
                // assigned the literals "L" and "F". After a send-side price, a whole or decimal
                // send amount is priced again; "12." fails isValidAmount and is not priced again.
                if (amountType == "L") {
                    String txtAmountFrom = eTxtAmountFrom.getText().toString().trim();
                    if (!txtAmountFrom.equals("")) {
                        if (isValidAmount(txtAmountFrom) && validNum(txtAmountFrom)) {
                            amountType = "L";
                            getRateCharge(txtAmountFrom, "L", true);
                        }
                    }
                } else {
                    // Reached when amountType is "F" or still null. A valid receive amount is
                    // priced again for the new beneficiary.
                    String txtAmountTo = eTxtAmountTo.getText().toString().trim();
                    if (!txtAmountTo.equals("") && isValidAmount(txtAmountTo) && validNum(txtAmountTo)) {
                        amountType = "F";
                        getRateCharge(txtAmountTo, "F", true);
                    } else {
                        // Without a usable receive amount, a request for 1 with setAmountinField
                        // false updates only the rate label.
                        getRateCharge("1", "L", false);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the paused mark so that reply callbacks may show dialogs again, and stores home
        // flag 1 in the session.
        checkFlagView = 0;
        session.setHomeFlag(1);
        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        ///Check Finger print
        checkIfDeviceSupportFingerPrint();
        // Support is checked first, so this call reads the flag that was just stored. If the
        // permission request path returned early, the flag from an earlier check is read instead.
        checkFingerPrint();
    }

    ////Api call to get the welcome message
    public void getWelcomeText() {

        // The catch covers only errors thrown while building or enqueueing the call. Errors during
        // the call arrive in onFailure.
        try {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // The session id and customer code form the same request body that the beneficiary
            // call uses.
            BeneficiaryData beneficiaryData = new BeneficiaryData(session.getSessionId(), session.getCustCode());
            Call<WelcomeMessageResponse> call = apiService.getWelcomeMessage(beneficiaryData);
            call.enqueue(new Callback<WelcomeMessageResponse>() {
                @Override
                public void onResponse(Call<WelcomeMessageResponse> call, Response<WelcomeMessageResponse> response) {
                    // A non-2xx reply has no body: it is handled as the HTTP error it is.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response.message()));
                        return;
                    }
                    // Success is read from the status code string inside the body, not from the
                    // HTTP status.
                    String sStatusCode = response.body().getStatusCode().trim();
                    if (sStatusCode.equals("200")) {
                        WelcomeMessageResponse responses = response.body();
                        // Only the first message in the response list is shown.
                        serverWelcomeMessage = responses.getResponse().get(0).getMessage();
                        showAlert();
                    } else if (sStatusCode.equals("404")) {
                        // Every outcome, failure included, calls showAlert. The welcome dialog
                        // therefore appears with or without a server message.
                        serverWelcomeMessage = "";
                        showAlert();
                    } else {
                        serverWelcomeMessage = "";
                        showAlert();
                    }
                }

                @Override
                public void onFailure(Call<WelcomeMessageResponse> call, Throwable t) {
                    serverWelcomeMessage = "";
                    showAlert();
                }
            });
        } catch (Exception exp) {
        }
    }

    private void showAlert() {
        // The welcome dialog is shown at most once for each state of the session's welcomed flag.
        // The flag is set before the dialog is built, so a second reply in the meantime shows
        // nothing.
        if (!session.isUserWelcomed()) {
            if (session != null) {
                session.setUserWelcomed(true);
            }
            // The user's name is stored encrypted and is decrypted for display. "User" is used
            // when no row is found.
            List<UserModel> userList = DatabaseManager.getUser(getActivity(), CommonUtils.encryptData(session.getCustCode()));
            String nameOfUser = "User";
            if (userList != null && userList.size() > 0) {
                nameOfUser = CommonUtils.decryptData(userList.get(0).getName());
            }

            // android.R.id.content is looked up inside this fragment's view, and the result is
            // passed only as the parent for layout parameters. attachToRoot is false, so the
            // dialog view is not added to it.
            ViewGroup viewGroup = view.findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.welcome_dialog_layout, viewGroup, false);
            TextView txtName = dialogView.findViewById(R.id.name);
            TextView txtServerMessage = dialogView.findViewById(R.id.serverText);
            txtName.setText("Welcome " + nameOfUser);

            Button btnOk = dialogView.findViewById(R.id.btn_ok);
            // A null or empty server message hides the text view entirely, so no blank line
            // remains.
            if (serverWelcomeMessage != null && !serverWelcomeMessage.isEmpty()) {
                txtServerMessage.setText(serverWelcomeMessage);
            } else
                txtServerMessage.setVisibility(View.GONE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The welcome dialog is created before the button can be tapped, so the null
                    // check only guards a dialog that was never built.
                    if (alertDialogWelcome != null) {
                        alertDialogWelcome.dismiss();
                    }
                    if (session != null) {
                        session.setUserWelcomed(true);
                    }
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setView(dialogView);
            alertDialogWelcome = alertDialogBuilder.create();
            alertDialogWelcome.show();
        }
    }

    ////Api call to get beneficiary
    public void getBeneficiary() {

        try {

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            BeneficiaryData beneficiaryData = new BeneficiaryData(session.getSessionId(), session.getCustCode());
            Call<BeneficiaryList> call = apiService.GetBeneficiary(beneficiaryData);
            call.enqueue(new Callback<BeneficiaryList>() {
                @Override
                public void onResponse(Call<BeneficiaryList> call, Response<BeneficiaryList> response) {
                    // A reply without a body goes to onFailure as an HttpException. That handler
                    // shows nothing.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response.message()));
                        return;
                    }
                    String sStatusCode = response.body().getStatusCode().trim();
                    if (sStatusCode.equals("200")) {
                        List<BeneficiaryItem> beneficiaryItemList = response.body().getResponse();
                        // An empty list leaves the beneficiary label, target currency and servNO
                        // as they were.
                        if (beneficiaryItemList.size() > 0) {
                            firstBenfName = beneficiaryItemList.get(0).getBenfName();
                            txt_beneficiary.setText(firstBenfName);
                            txt_to_currency.setText(beneficiaryItemList.get(0).getCurrencyCode());
                            servNO = beneficiaryItemList.get(0).getServNO();
                            beneficiaryItem = beneficiaryItemList.get(0);

                            String flagname = "drawable/flag_" + beneficiaryItemList.get(0).getCurrencyCode().toLowerCase();
                            int flagID = getActivity().getResources().getIdentifier(flagname, null, getActivity().getPackageName());
                            int defaultId = getActivity().getResources().getIdentifier("drawable/flag_default", null, getActivity().getPackageName());

                            if (flagID != 0) {
                                toCountryFlag.setImageResource(flagID);
                            } else {
                                toCountryFlag.setImageResource(defaultId);
                            }
                            // The priming request prices 1 without filling any field, only to show
                            // the rate label. checkPageView limits it to the first list received.
                            if (checkPageView == 0) {
                                checkPageView++;
                                getRateCharge("1", "L", false);
                            }
                        }

                    } else if (sStatusCode.equals("404")) {
                        // A 404 status means an expired session. Unless the screen is paused, an
                        // error dialog opens whose confirm button signs the user out through
                        // MainActivity.sessionOut.
                        if (checkFlagView == 1) {
                            return;
                        }
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(getString(R.string.session_expired))
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        ((MainActivity) getActivity()).sessionOut();
                                    }
                                })
                                .show();
                    } else {
                        if (checkFlagView == 1) {
                            return;
                        }
                    }

                }

                @Override
                public void onFailure(Call<BeneficiaryList> call, Throwable t) {
                    if (checkFlagView == 1) {
                        return;
                    }
                }
            });
        } catch (Exception exp) {
        }
    }

    ///Api call to get rate and charge for the entered amount
    private void getRateCharge(String amount, String flag, final boolean setAmountinField) {

        try {
            // Old error marks on both fields are cleared before each new request.
            eTxtAmountTo.setError(null);
            eTxtAmountFrom.setError(null);
            // Whole amounts gain ".0", e.g. "12" is sent as "12.0". "12.5" is sent unchanged.
            if (!amount.contains(".")) {
                amount = amount + ".0";
            }
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // servNO is stored in the session on every request, so the session holds the
            // beneficiary that was last priced.
            session.setKeyServNo(servNO);
            // Priced in the send currency chosen in the currency row, currencyCode1 until then.
            RateChargeData rateChargeData = new RateChargeData(session.getSessionId(), new RateChargeDataItem(session.getCustCode(), servNO, flag, amount, txt_from_currency.getText().toString()));
            Call<RateChargeResultList> call = apiService.GetRateCharge(rateChargeData);
            // The call is recorded before it is enqueued, so its own reply always matches.
            // Example: typing "1", "12", "123" sends three requests; if the reply for "12" arrives
            // after the one for "123" was requested, it is ignored.
            lastRateCall = call;
            call.enqueue(new Callback<RateChargeResultList>() {
                @Override
                public void onResponse(Call<RateChargeResultList> call, Response<RateChargeResultList> response) {
                    if (call != lastRateCall) {
                        return;
                    }
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response.message()));
                        return;
                    }
                    String sStatusCode = response.body().getStatusCode().trim();
                    final RateChargeResultList rateChargeResultList = response.body();
                    if (sStatusCode.equals("200")) {
                        // Send-side reply: the foreign amount fills the receive field and is
                        // clamped to "0" when negative, e.g. "-3.5" becomes "0".
                        if (flag.equals("L")) {
                            String fcyAmount = rateChargeResultList.getResponse().getFcyAmount().toString();
                            if (Float.parseFloat(fcyAmount) < 0) {
                                fcyAmount = "0";
                            }
                            // False for the priming and refresh requests, which must not overwrite
                            // what the user typed.
                            if (setAmountinField) {
                                eTxtAmountTo.setText(fcyAmount);
                            }
                            String dRate = rateChargeResultList.getResponse().getDRate().toString();
                            // The label has no space between the rate and the code: a rate of 22.5
                            // with code "ABC" reads "1 QAR = 22.5ABC".
                            txt_currency_calc.setText("1 QAR" + " = " + dRate + txt_to_currency.getText().toString().trim());

                        }
                        // Receive-side reply: the local amount fills the send field and the label
                        // shows the reverse rate, e.g. "1ABC = 0.044 QAR".
                        if (flag.equals("F")) {
                            String lcyAmount = rateChargeResultList.getResponse().getLocVsSndAmt().toString();
                            if (setAmountinField) {
                                eTxtAmountFrom.setText(lcyAmount);
                            }
                            String mRate = rateChargeResultList.getResponse().getMRate().toString();
                            txt_currency_calc.setText("1" + txt_to_currency.getText().toString().trim() + " = " + mRate + " QAR");
                        }

                        // The full result goes to the pager only for amounts the user entered, so
                        // a priming request cannot replace it.
                        if (setAmountinField) {
                            MainActivity.viewPager.setRateChargeResultList(rateChargeResultList);
                        }
                    } else if (sStatusCode.equals("201")) {
                        if (checkFlagView == 1) {
                            return;
                        }
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(rateChargeResultList.getMessage())
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        ((MainActivity) getActivity()).sessionOut();
                                    }
                                })
                                .show();
                    } else if (sStatusCode.equals("404")) {
                        if (checkFlagView == 1) {
                            return;
                        }
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(getString(R.string.session_expired))
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        ((MainActivity) getActivity()).sessionOut();
                                    }
                                })
                                .show();
                    } else {
                        if (checkFlagView == 1) {
                            return;
                        }
                    }
                }

                @Override
                public void onFailure(Call<RateChargeResultList> call, Throwable t) {
                    // While paused nothing is shown. HttpException, raised here for replies
                    // without a body, is also silent.
                    if (checkFlagView == 1) {
                        return;
                    }
                    if (!(t instanceof HttpException)) {
                        // The failure type picks the snackbar text. ConnectException and
                        // UnknownHostException share the same no-connection text.
                        if (t instanceof SocketTimeoutException) {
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
            });
        } catch (Exception exp) {

        }
    }

    //Check valid amount or not by matching as regex
    public boolean isValidAmount(String sAmount) {
        // Whole or decimal amounts with a non-zero first digit: "12" and "12.5" match; "0.5",
        // "012" and "12." do not. The pattern is compiled on each call.
        Pattern amountPattern = Pattern.compile("^[1-9]\\d*(\\.\\d+)?$");

        return amountPattern.matcher(sAmount).matches();
    }

    public boolean isValidPartialAmount(String sAmount) {
        // Accepts an amount still being typed, with a trailing point: "12." and "12" match, "12.5"
        // does not.
        Pattern amountPattern = Pattern.compile("^[1-9]\\d*(\\.)?$");
        return amountPattern.matcher(sAmount).matches();
    }

    public String sanitizeString(String sAmount) {
        // One trailing point is removed, so "12." becomes "12". The input must not be empty, or
        // substring gets index -1 and throws; callers pass only pattern-matched text.
        String lastDigit = sAmount.substring(sAmount.length() - 1);
        if (lastDigit.equals(".")) {
            sAmount = sAmount.substring(0, sAmount.length() - 1);
        }
        return sAmount;
    }

    //Check if amount is at least 1.
    public boolean validNum(String sAmount) {
        // Throws NumberFormatException on text that is not a number, so callers test the patterns
        // first. "1" gives true and "0.99" gives false.
        double dCheck = Double.parseDouble(sAmount);
        return dCheck < 1 ? false : true;
    }

    @Override
    public void onItemClick(String selItem) {
        // Rate requests from now on send the chosen currency, which they read from this label.
        txt_from_currency.setText(selItem);
    }


    public void performSearch() {
    }


    /**
     * Limits an amount field by checking the text before the edit, not the result. If the current
     * text matches, the edit is kept whole; otherwise inserted text is dropped, while deletions
     * still work. Pasting into an empty field is therefore kept whatever its length.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With 7 and 2 the pattern allows up to 6 whole digits and an optional point with up
            // to 1 decimal, or an empty or lone point. The possessive {0,6}+ takes the digits
            // without backtracking. Example: "123456" matches, so a seventh digit is kept;
            // "1234567" does not, so nothing more can be typed.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // dest is the text already in the field. source, the text being inserted, is never
            // checked.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            // Null tells the framework to keep the inserted text as typed.
            return null;
        }

    }

    ///Check if device has fingetprint or not
    private void checkIfDeviceSupportFingerPrint() {
        // Without the fingerprint hardware feature, support is stored as false. Below API level 23
        // with the feature, the stored flag is left as it was.
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
                // Without the permission, a request with code 1 is made and the method returns.
                // The stored support flag is then left unchanged until a later call finds the
                // permission granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, 1);
                    return;
                } else {
                    // Support means at least one fingerprint is enrolled, not just that the
                    // hardware exists.
                    if (fingerprintManager.hasEnrolledFingerprints()) {
                        session.setIsDeviceSupportFingerprint(true);
                    } else {
                        session.setIsDeviceSupportFingerprint(false);
                    }

                }
            }
        } else {
            session.setIsDeviceSupportFingerprint(false);
        }

    }


}
