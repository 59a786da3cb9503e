/*
 * Shows a module page in a web view. The view is built by the base class and the web view and
 * bottom bar loader are looked up in it. Once the view exists, the web view is set up for the
 * hosting ModuleActivity and loads the "url" argument. Later links come through loadContent.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import modolabs.kurogo.activity.ModuleActivity;
import urls.Link;
import web.KurogoWebViewClient;
import web.WebViewSetup;
import za.ac.up.m.R;

/**
 * A module's web page, loaded from its "url" argument.
 */
public class InterceptingWebFragment extends BaseWebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class gives no view, there is nothing to look up, so null goes on to the
        // framework.
        if (root == null) {
            return null;
        }
        webView = root.findViewById(R.id.web_wview);
        bottomBarLoader = root.findViewById(R.id.web_bottomBarLoader);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be a ModuleActivity; any other host throws
        // ClassCastException.
        ModuleActivity activity = (ModuleActivity) getActivity();
        WebViewSetup.configure(activity, webView);
        // The client is set before the first loadUrl, so the first page's navigation already goes
        // through it.
        webView.setWebViewClient(new KurogoWebViewClient(activity));
        webView.loadUrl(getModuleUrl());
    }

    @Override
    public void loadContent(Link link) {
        // With no referer the URL loads without extra headers; otherwise a Referer header goes
        // with the request.
        if (referer == null) {
            webView.loadUrl(link.toUrlString());
        } else {
            webView.loadUrl(link.toUrlString(), Collections.singletonMap("Referer", referer));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_web;
    }

    @Override
    public String getModuleUrl() {
        // requireArguments throws when the fragment has no arguments; a bundle without "url" gives
        // null.
        return requireArguments().getString("url");
    }
}
