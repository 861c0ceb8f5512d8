/*
 * A fragment that inflates the web_fragment layout and turns JavaScript on in its webview.
 */
package com.velrotor.reader.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velrotor.reader.R;

/**
 * A fragment that shows a web page in its WebView webview.
 */
public class WebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_fragment, container, false);
        ((WebView) view.findViewById(R.id.webview)).getSettings().setJavaScriptEnabled(true);
        return view;
    }
}
