/*
 * A fragment that asks how many container or item QR codes to make. It opens QRWebView with that
 * count and the running total already made for that kind. The two totals are read from shared
 * preferences in onCreateView and passed as "lastCount", then increased by the new count and
 * committed, so the next batch carries on from where the last one stopped. Both buttons share
 * numberOfQR, which each click sets just before calling its generate method.
 */
package com.lannonia.stufforganizer;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class GenerateQRCode extends Fragment {

    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public Context context;
    /**
     * numberOfQR holds the count from the last valid click; lastContainerCnt and lastItemCnt
     * mirror the stored totals for each kind.
     */
    private int numberOfQR, lastContainerCnt, lastItemCnt;
    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GenerateQRCode.
     */
    public static GenerateQRCode newInstance(String param1, String param2) {
        GenerateQRCode fragment = new GenerateQRCode();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Set in onCreate, which runs before onCreateView, so the preference read there already
        // has a context.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_generate_qrcode, container, false);

        final EditText conNum = (EditText) view.findViewById(R.id.generate_qr_container_txt);
        final EditText itemNum = (EditText) view.findViewById(R.id.generate_qr_item_txt);

        Button genCont = (Button) view.findViewById(R.id.generateContainerQRBtn);
        genCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or non-numeric text is rejected. A count of 0 still opens QRWebView
                    // and leaves the stored total unchanged.
                    numberOfQR = Integer.parseInt(conNum.getText().toString());
                } catch (NumberFormatException e) {
                    //ignore empty or invalid count
                    return;
                }
                generateQRContainer(v);
            }
        });

        Button genItem = (Button) view.findViewById(R.id.generateItemQRBtn);
        genItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    numberOfQR = Integer.parseInt(itemNum.getText().toString());
                } catch (NumberFormatException e) {
                    //ignore empty or invalid count
                    return;
                }
                generateQRItem(v);
            }
        });

        SharedPreferences sharedPref = context.getSharedPreferences(getString(
                R.string.preference_file_key), Context.MODE_APPEND);
        // Both totals read as 0 when not yet stored, so the first batch of each kind gets
        // lastCount 0.
        lastContainerCnt = sharedPref.getInt(getString(R.string.preference_key_last_containerQR), 0);
        lastItemCnt = sharedPref.getInt(getString(R.string.preference_key_last_itemQR), 0);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        // The event is forwarded only when a listener has been set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void generateQRContainer(View view) {
        Intent webViewIntent = new Intent(context, QRWebView.class);
        webViewIntent.putExtra("numberOfQR", numberOfQR);
        // For example, with 10 container codes already made and 5 entered, QRWebView gets
        // numberOfQR 5 and lastCount 10, and the stored total becomes 15.
        webViewIntent.putExtra("lastCount", lastContainerCnt);
        startActivity(webViewIntent);
        SharedPreferences sharedPref = context.getSharedPreferences(getString(
                R.string.preference_file_key), Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The total kept in memory is raised too, so a second batch from the same view continues
        // from the new value without rereading preferences.
        lastContainerCnt += numberOfQR;
        editor.putInt(getString(R.string.preference_key_last_containerQR), lastContainerCnt);
        // commit writes synchronously, so the new total is stored before this method returns.
        editor.commit();
    }

    public void generateQRItem(View view) {
        Intent webViewIntent = new Intent(context, QRWebView.class);
        webViewIntent.putExtra("numberOfQR", numberOfQR);
        webViewIntent.putExtra("lastCount", lastItemCnt);
        startActivity(webViewIntent);
        SharedPreferences sharedPref = context.getSharedPreferences(getString(
                R.string.preference_file_key), Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Same bookkeeping as generateQRContainer but under its own preference key, so item and
        // container numbering run separately.
        lastItemCnt += numberOfQR;
        editor.putInt(getString(R.string.preference_key_last_itemQR), lastItemCnt);
        editor.commit();
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
