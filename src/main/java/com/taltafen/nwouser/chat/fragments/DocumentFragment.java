/*
 * Shows the documents exchanged between the contact passed in the "contact" argument and the
 * current user, stored under "id", in a three-column grid backed by UserChatExchangeAdapter.
 * onCreate reads the argument and the database helper, and onCreateView inflates the layout and
 * calls setUpData. setUpData loads the list from DbHelper, then attaches the layout manager and
 * adapter from a runnable. The host context must implement OnFragmentInteractionListener, or
 * attaching throws.
 */
package com.taltafen.nwouser.chat.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.internal.zzahn;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.adapters.UserChatExchangeAdapter;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;

import java.util.ArrayList;

public class DocumentFragment extends Fragment {
    private Contact contact;
    private OnFragmentInteractionListener mListener;
    View rootView;
    RecyclerView document_recycleView;
    private ArrayList<MessageModel> messageArrayList;
    private UserPreference userPreference;
    private DbHelper mDbHandler;

    public DocumentFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, contact stays null. setUpData then throws on getUserId, the catch
            // logs it, and the grid shows an empty list.
            contact = getArguments().getParcelable("contact");
        }

        mDbHandler= ApplicationGlobal.getInstance().getmDbHelperInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView= inflater.inflate(R.layout.fragment_document, container, false);
        document_recycleView=(RecyclerView)rootView.findViewById(R.id.document_recycleView);
        setUpData();
        return rootView;
    }

    private void setUpData() {

        try {
                userPreference = ApplicationGlobal.getInstance().getPreference();
                messageArrayList = new ArrayList<>();

                // With no database helper the list stays empty instead of failing.
                if(mDbHandler!=null){
                    // Documents are selected by the contact's user id together with the logged-in
                    // user's id.
                    messageArrayList=mDbHandler.getUserSharedDocumentList
                            (contact.getUserId(),userPreference.getIntData("id"));
                }
           }catch (Exception ex){
            Log.e("DataNotFoundExcep: ", "" + ex.getLocalizedMessage());
        }

        // The grid is set up inside a runnable passed to zzahn.runOnUiThread from a new thread. A
        // null RecyclerView is skipped, and a NullPointerException raised while building the grid
        // is only logged.
        Thread thread = new Thread() {
            public void run() {
                zzahn.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (document_recycleView != null) {

                                // Three columns per row; the adapter receives the list loaded
                                // above, possibly empty.
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                                document_recycleView.setLayoutManager(gridLayoutManager);
                                UserChatExchangeAdapter imageAdapter = new UserChatExchangeAdapter(getActivity(), messageArrayList);
                                document_recycleView.setAdapter(imageAdapter);
                                document_recycleView.setItemAnimator(new DefaultItemAnimator());

                            }
                        } catch (NullPointerException ex) {
                            Log.e("NullPointerException: ", "" + ex.getLocalizedMessage());
                        }
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host does not implement the listener; the reference
        // is cleared again in onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
