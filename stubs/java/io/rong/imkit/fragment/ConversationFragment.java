/*
 * Stand-in for RongCloud IMKit 2.x (io.rong.imkit.fragment.ConversationFragment), part of a chat
 * service that cannot be had here: a support Fragment that keeps its conversation uri and shows an
 * empty view (the app draws the chat lines itself).
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ConversationFragment extends Fragment {

    private Uri mUri;

    public void setUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }
}
