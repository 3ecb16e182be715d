/*
 * Shows the payment form for one order inside a WebView and turns the gateway's result pages into
 * app screens. onCreateView reads the email, order id and amount from the arguments, fills the
 * placeholders of a raw HTML template and loads it. The WebViewClient shows a progress dialog
 * while each page loads. After the first finished load, it checks every finished URL against four
 * string resources to choose the success, pending, failure or cancelled screen. Each result swaps
 * in a fragment through NavigationActivity and passes it the order id, and without arguments the
 * fragment backs out at once.
 */
package ng.slots.android.fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ng.slots.android.R;
import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.StringUtils;

public class AccessBankPaymentWebview extends Fragment {

    /**
     * These are the argument keys callers fill, and all three values are substituted into the
     * template. A missing key gives null to String.replace, which throws a NullPointerException.
     */
    public static final String ORDER_ID = "order_id";
    public static final String AMOUNT = "amount";
    public static final String EMAIL = "email";

    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private WebView webView;
    private ProgressDialog progressDialog;

    private String email, orderId, amount, firstHtml;
    private boolean firstTime = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            email = args.getString(EMAIL);
            orderId = args.getString(ORDER_ID);
            amount = args.getString(AMOUNT);

            webView = new WebView(getActivity());
            webView.getSettings().setJavaScriptEnabled(true);

            // The dialog cannot be cancelled by the user, so it closes only through onPageFinished
            // and opens again on each onPageStarted.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading, please wait...");
            progressDialog.setCancelable(false);

            WebViewClient wc = new WebViewClient() {
                @Override
                public void onPageFinished(final WebView view, String url) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The first finished load is the generated payment form itself; only later
                    // loads are checked for the gateway's result pages.
                    if (firstTime) {
                        firstTime = false;
                    } else {
                        AppLog.d(AccessBankPaymentWebview.class.getSimpleName(), url);
                        // The checks run in order, and the first match wins. A URL holding both
                        // the success and failed markers goes to the success screen. Pending needs
                        // an exact URL match, while the others only need to contain their marker.
                        // A URL that matches none leaves the user on the page.
                        if (url.contains(getString(R.string.production_success))) {
                            showSuccessPage();
                        } else if (url.equals(getString(R.string.production_pending))) {
                            showPendingPage();
                        } else if (url.contains(getString(R.string.production_failed))) {
                            showFailurePage();
                        } else if (url.contains(getString(R.string.production_cancelled))) {
                            showCancelledPage();
                        }
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load instead of proceeding, so that page
                    // never displays.
                    handler.cancel();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            };

            // String.replace swaps every occurrence of each [[...]] placeholder with its value,
            // not just the first.
            String html = StringUtils.readTrimRawTextFile(getActivity(), R.raw.access_payment);
            html = html.replace("[[email]]", email);
            html = html.replace("[[orderId]]", orderId);
            html = html.replace("[[gatewayUrl]]", getString(R.string.access_gateway_url))
                    .replace("[[merchantId]]", MERCHANT_ID);
            html = html.replace("[[gatekey]]", getString(R.string.access_gatekey));
            html = html.replace("[[currencyCode]]", getString(R.string.access_currency_code));
            html = html.replace("[[amount]]", amount);
            // The product line shows the order id, so order 1001 gives "Demo Online Shop - Payment
            // for Order 1001".
            html = html.replace("[[prod]]", String.format("Demo Online Shop - Payment for Order %s", orderId));

            // The template loads with no base URL. The load runs asynchronously, so the client set
            // on the next line still receives its callbacks, including the first onPageFinished
            // that firstTime skips.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            webView.setWebViewClient(wc);

            // This records and logs whatever URL the WebView reports right after the load call.
            firstHtml = webView.getUrl();
            AppLog.d(AccessBankPaymentWebview.class.getSimpleName(), firstHtml);

            return webView;
        } else {
            // With no arguments, the fragment backs out through the activity and falls through to
            // super.onCreateView, which returns null, so no view is shown.
            NavigationActivity.getInstance().onBackPressed();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Failure and cancellation share PaymentFailureFragment and differ only in the "type" extra.
     * The order id always travels under "order_message".
     */
    private void showCancelledPage() {
        Bundle args = new Bundle();
        args.putString("order_message", orderId);
        args.putString("type", "CANCELLED");
        Fragment paymentFailureFragment = new PaymentFailureFragment();
        paymentFailureFragment.setArguments(args);
        NavigationActivity.getInstance().switchFragmentTo(paymentFailureFragment, PaymentFailureFragment.class.getSimpleName());
    }

    private void showFailurePage() {
        Bundle args = new Bundle();
        args.putString("order_message", orderId);
        args.putString("type", "FAILED");
        Fragment paymentFailureFragment = new PaymentFailureFragment();
        paymentFailureFragment.setArguments(args);
        NavigationActivity.getInstance().switchFragmentTo(paymentFailureFragment, PaymentFailureFragment.class.getSimpleName());
    }

    /**
     * Pending and success set no "type" extra, and each uses its own fragment class.
     */
    private void showPendingPage() {
        Bundle args = new Bundle();
        args.putString("order_message", orderId);
        Fragment paymentPendingFragment = new PaymentPendingFragment();
        paymentPendingFragment.setArguments(args);
        NavigationActivity.getInstance().switchFragmentTo(paymentPendingFragment, PaymentPendingFragment.class.getSimpleName());
    }

    private void showSuccessPage() {
        Bundle args = new Bundle();
        args.putString("order_message", orderId);
        Fragment paymentSuccessFragment = new PaymentSuccessFragment();
        paymentSuccessFragment.setArguments(args);
        NavigationActivity.getInstance().switchFragmentTo(paymentSuccessFragment, PaymentSuccessFragment.class.getSimpleName());
    }
}
