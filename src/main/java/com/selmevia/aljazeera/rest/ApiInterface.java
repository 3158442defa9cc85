/*
 * Declares the back end's endpoints. Each one is a POST to a path resolved against
 * ApiClient.BASE_URL, with a JSON body that Gson serializes from the model classes. Every method
 * returns a Call that runs only once, through execute or enqueue; sending the request again needs
 * clone().
 */
package com.selmevia.aljazeera.rest;

import com.selmevia.aljazeera.model.Beneficiary.BeneficiaryData;
import com.selmevia.aljazeera.model.Beneficiary.BeneficiaryList;
import com.selmevia.aljazeera.model.ForgetPassword.ForgetPasswordData;
import com.selmevia.aljazeera.model.ForgetPassword.ForgetPasswordResult;
import com.selmevia.aljazeera.model.RateCharge.RateChargeData;
import com.selmevia.aljazeera.model.RateCharge.RateChargeResultList;
import com.selmevia.aljazeera.model.RegisterMobile.RegMobileResult;
import com.selmevia.aljazeera.model.RegisterMobile.RegisterMobileData;
import com.selmevia.aljazeera.model.WelcomeMessageResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ApiInterface {

    @POST("api/RegMobile")
    Call<RegMobileResult> RegMobile(@Body RegisterMobileData data);

    /**
     * Uses the same request and reply types as RegMobile, so one RegisterMobileData can feed
     * either call.
     */
    @POST("api/ForgetMPIN")
    Call<RegMobileResult> forgetMPIN(@Body RegisterMobileData data);

    @POST("api/ForgetPassword")
    Call<ForgetPasswordResult> forgetPassword(@Body ForgetPasswordData data);

    @POST("api/GetBeneficiary")
    Call<BeneficiaryList> GetBeneficiary(@Body BeneficiaryData data);

    /**
     * Takes the same session and customer body as GetBeneficiary.
     */
    @POST("api/WelcomeMessage")
    Call<WelcomeMessageResponse> getWelcomeMessage(@Body BeneficiaryData data);

    @POST("api/GetRateCharge")
    Call<RateChargeResultList> GetRateCharge(@Body RateChargeData data);

    /**
     * Multipart upload: one file part plus a map in which each key becomes the name of a further
     * part. The reply comes back as a raw ResponseBody that the caller must read and close.
     */
    @Multipart
    @POST("api/UploadMedia")
    Call<ResponseBody> uploadMedia(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> partMap);
}
