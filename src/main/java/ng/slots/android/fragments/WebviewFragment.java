/*
 * Builds a WebView showing one bundled HTML page and returns it as the fragment's whole view. The
 * page is chosen by the string passed under TYPE in the arguments, and each recognised name maps
 * to one raw text resource. Any other name falls back to the about_us page. JavaScript is enabled
 * before the content is loaded inline.
 */
package ng.slots.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ng.slots.android.R;
import ng.slots.android.utils.StringUtils;

public class WebviewFragment  extends Fragment {

    private WebView webView;

    /**
     * Argument key for the page name; type starts as "" so a fragment created without arguments
     * reaches the default case below.
     */
    public static final String TYPE = "type";
    private String type = "";

    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments exist they must hold TYPE: otherwise type becomes null, and switching
            // on a null String throws NullPointerException.
            type = bundle.getString(TYPE);
        }
        String content;
        // Labels match exact lowercase phrases only, so "About Us" or "about us " also lands in
        // the default case and shows about_us.
        switch (type) {
            case "about us":
                content = StringUtils.readTrimRawTextFile(getActivity(), R.raw.about_us);
                break;
            case "screen insurance":
                content = StringUtils.readTrimRawTextFile(getActivity(), R.raw.screen_insurance);
                break;
            case "warranty policy":
                content = StringUtils.readTrimRawTextFile(getActivity(), R.raw.warranty_policy);
                break;
            case "our branches":
                content = StringUtils.readTrimRawTextFile(getActivity(), R.raw.our_branches);
                break;
            case "how to pay":
                content = StringUtils.readTrimRawTextFile(getActivity(), R.raw.how_to_pay);
                break;
            case "trade in":
                content = StringUtils.readTrimRawTextFile(getActivity(), R.raw.trade_in);
                break;
            case "delivery rates":
                content = StringUtils.readTrimRawTextFile(getActivity(), R.raw.delivery_rates);
                break;
            default:
                content = StringUtils.readTrimRawTextFile(getActivity(), R.raw.about_us);
                break;
        }


        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading, please wait...");
        progressDialog.setCancelable(false);

        WebSettings webSettings= webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The HTML string is loaded directly; with a null base URL, relative links or image paths
        // in it have no site to resolve against.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        return webView;
    }
}
