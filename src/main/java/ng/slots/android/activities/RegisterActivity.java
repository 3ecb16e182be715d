/*
 * Registration screen that exposes its latest instance statically, so other code can show or
 * dismiss a blocking "Please wait..." dialog while work runs. The soft keyboard is hidden each
 * time the screen resumes.
 */
package ng.slots.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import ng.slots.android.R;

public class RegisterActivity extends FragmentActivity {
    private static RegisterActivity instance;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance overwrites this reference, and nothing here clears it.
        instance = this;
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static RegisterActivity getInstance(){
        return instance;
    }

    /**
     * Does nothing if the dialog is already showing, so repeated calls don't stack dialogs. With
     * cancel turned off, only dismissProgressDialog closes it.
     */
    public void showProgressDialog() {
        if(!progressDialog.isShowing()) {
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
