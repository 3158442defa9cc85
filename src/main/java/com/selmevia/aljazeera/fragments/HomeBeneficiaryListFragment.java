/*
 * Builds a white ListView in code and asks the server for the customer's beneficiaries, using the
 * session id and customer code stored by SessionManager. Each entry in a successful reply is
 * appended to the beneficiaries list and, as display text, to the adapter, so the two always stay
 * index for index. A tap looks up the item at the tapped position, hands it to the target
 * fragment, and pops this fragment off the back stack. The fragment's creator must set a target
 * fragment and request code before it is shown.
 */
package com.selmevia.aljazeera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selmevia.aljazeera.heplers.SessionManager;
import com.selmevia.aljazeera.model.Beneficiary.BeneficiaryData;
import com.selmevia.aljazeera.model.Beneficiary.BeneficiaryItem;
import com.selmevia.aljazeera.model.Beneficiary.BeneficiaryList;
import com.selmevia.aljazeera.rest.ApiClient;
import com.selmevia.aljazeera.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the customer's beneficiaries. The one tapped goes back to the target fragment as extra
 * "BeneficiaryItem" with RESULT_OK.
 */
public class HomeBeneficiaryListFragment extends Fragment {

    /**
     * This list is kept parallel to the adapter, so item i here is row i on screen. The click
     * listener depends on that. Anything added to one without the other would make a tap return
     * the wrong beneficiary.
     */
    private final List<BeneficiaryItem> beneficiaries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        // Uses an opaque white ARGB color, so the list covers whatever lies beneath it in the
        // container.
        listView.setBackgroundColor(0xFFFFFFFF);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent().putExtra("BeneficiaryItem", beneficiaries.get(position));
            // Calls the target's onActivityResult directly, with the request code it was
            // registered under, rather than going through an activity result.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            getParentFragmentManager().popBackStack();
        });

        // The request is sent again every time the view is created, and each call appends the
        // reply to the current lists.
        SessionManager session = new SessionManager(getActivity());
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        apiService.GetBeneficiary(new BeneficiaryData(session.getSessionId(), session.getCustCode()))
                .enqueue(new Callback<BeneficiaryList>() {
                    @Override
                    public void onResponse(Call<BeneficiaryList> call, Response<BeneficiaryList> response) {
                        // Only the exact string "200" counts as success. Any other status or an
                        // empty body adds nothing, and the list stays empty.
                        if (response.body() != null && "200".equals(response.body().getStatusCode())) {
                            for (BeneficiaryItem item : response.body().getResponse()) {
                                beneficiaries.add(item);
                                // For example, benfName "A" with currencyCode "USD" shows as "A
                                // (USD)". Callbacks arrive on the main thread through ApiClient's
                                // executor, so adding to the adapter updates the visible list
                                // directly.
                                adapter.add(item.getBenfName() + " (" + item.getCurrencyCode() + ")");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BeneficiaryList> call, Throwable t) {
                    }
                });
        return listView;
    }
}
