/*
 * Lets JavaScript in a WebView call onUrlChange, marked with @JavascriptInterface, which only logs
 * the given URL at debug level under the "hydrated" tag.
 */
package ng.slots.android.fragments;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

class MyJavaScriptInterface {

    private Context ctx;

    public MyJavaScriptInterface(Context ctx) {
        this.ctx = ctx;
    }

    @JavascriptInterface
    public void onUrlChange(String url) {
        Log.d("hydrated", "onUrlChange" + url);
    }

}
