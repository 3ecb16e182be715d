/*
 * Sends an email/password form to CustomersApi.login once the Validator has checked the two
 * @NotEmpty fields. It does this only if a network is connected. A non-cancelable progress dialog
 * covers the request. A success body goes to the static signIn, which RegisterFragment also calls,
 * and then the screen finishes. A refusal or a failure shows a toast instead. The register button
 * replaces this screen with RegisterActivity.
 */
package ng.slots.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.HashMap;
import java.util.List;

import ng.slots.android.R;
import ng.slots.android.SlotsApplication;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.ConnectionUtil;
import ng.slots.android.utils.ResponseHandler;
import ng.slots.android.utils.UIUtils;
import ng.slots.android.webservices.CustomersApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Signs a customer in with email and password, then adds the product that was pending while the
 * customer was a guest.
 */
public class LoginActivity extends AppCompatActivity implements Validator.ValidationListener {

    @NotEmpty
    private EditText emailEditText;
    @NotEmpty
    private EditText passwordEditText;
    private Validator validator;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The dialog can't be cancelled by the user, so it stays until a callback dismisses it,
        // and both success and failure do.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        emailEditText = (EditText) findViewById(R.id.email);
        passwordEditText = (EditText) findViewById(R.id.password);
        validator = new Validator(this);
        validator.setValidationListener(this);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request starts here. validate() calls onValidationSucceeded or
                // onValidationFailed, and only the former posts the credentials.
                validator.validate();
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Finishing means this screen is not left under the registration screen.
                // RegisterFragment then finishes RegisterActivity itself after sign-in.
                finish();
            }
        });
    }

    /**
     * Signs in the customer that the response carries, as after a login or a registration, and
     * adds the product that was pending.
     */
    public static void signIn(JsonObject jsonUser) {
        SlotsApplication.loginUser(jsonUser);
        // A pending id of 0 means nothing was waiting. AccountTest sees 106 pending after a
        // guest's add-to-cart, and 0 again once it has been added.
        if (NavigationActivity.getInstance().getPendingProductId() != 0) {
            NavigationActivity.getInstance().addPendingProduct();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Connectivity is checked before the dialog is shown, so an offline tap shows only the
        // alert and leaves no dialog to dismiss.
        if (!ConnectionUtil.isConnected(this)) {
            UIUtils.noInternetAlert(this);
            return;
        }
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The email is trimmed but the password is sent exactly as typed, so leading or trailing
        // spaces are part of it.
        params.put("email", emailEditText.getText().toString().trim());
        params.put("password", passwordEditText.getText().toString());
        SlotsApplication.getWebServiceInstance(CustomersApi.class).login(params, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                progressDialog.dismiss();
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                // A delivered response can still be a refusal. ResponseHandler decides from the
                // body, and only then is the user stored and the screen closed.
                if (ResponseHandler.isSuccessResponse(jsonObject)) {
                    signIn(jsonObject);
                    finish();
                } else {
                    UIUtils.makeToast(LoginActivity.this, "Invalid email or password");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                AppLog.e("LOGIN_ERROR", error.getMessage());
                // A non-null response means the server answered with an error status, which is
                // shown as bad credentials. Null means no HTTP answer came back, as when the
                // network fails, so a retry message is shown.
                UIUtils.makeToast(LoginActivity.this, error.getResponse() != null
                        ? "Invalid email or password" : "Unable to login. Please try again.");
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error's view is one of the annotated EditTexts, so the cast holds. An empty
        // password shows "This field is required" on that field.
        for (ValidationError error : errors) {
            ((EditText) error.getView()).setError(error.getCollatedErrorMessage(this));
        }
    }
}
