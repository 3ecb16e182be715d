/*
 * Posts a first name, last name, email and password to CustomersApi.register after the Validator
 * passes all four @NotEmpty fields. It does so only when a network is connected. The progress
 * dialog and finishing go through RegisterActivity.getInstance(), so this fragment works only
 * inside that activity. A success body takes the same sign-in path as a login, through
 * LoginActivity.signIn. A refusal or a failure gives one toast.
 */
package ng.slots.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ng.slots.android.activities.LoginActivity;
import ng.slots.android.activities.RegisterActivity;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.ConnectionUtil;
import ng.slots.android.utils.ResponseHandler;
import ng.slots.android.utils.UIUtils;
import ng.slots.android.webservices.CustomersApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registration form of RegisterActivity. A registered customer is signed in as after a login.
 */
public class RegisterFragment extends Fragment implements Validator.ValidationListener {

    @NotEmpty
    private EditText firstnameEditText;
    @NotEmpty
    private EditText lastnameEditText;
    @NotEmpty
    private EditText emailEditText;
    @NotEmpty
    private EditText passwordEditText;
    private Validator validator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Validator is made here, before any view exists. The annotated fields are set in
        // onCreateView, which always runs before the register button can call validate().
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        firstnameEditText = (EditText) view.findViewById(R.id.firstname);
        lastnameEditText = (EditText) view.findViewById(R.id.lastname);
        emailEditText = (EditText) view.findViewById(R.id.email);
        passwordEditText = (EditText) view.findViewById(R.id.password);
        view.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });
        return view;
    }

    @Override
    public void onValidationSucceeded() {
        // Without a connection only the alert is shown. No progress dialog is opened, so none is
        // left to dismiss.
        if (ConnectionUtil.isConnected(getActivity())) register();
        else UIUtils.noInternetAlert(getActivity());
    }

    private void register() {
        // The dialog belongs to RegisterActivity, and each callback below dismisses it through the
        // same static instance.
        RegisterActivity.getInstance().showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("firstname", firstnameEditText.getText().toString().trim());
        params.put("lastname", lastnameEditText.getText().toString().trim());
        params.put("email", emailEditText.getText().toString().trim());
        // Names and email are trimmed, but the password is sent as typed.
        params.put("password", passwordEditText.getText().toString());
        SlotsApplication.getWebServiceInstance(CustomersApi.class).register(params, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                RegisterActivity.getInstance().dismissProgressDialog();
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                // A delivered response may still be a refusal, so the body decides whether the
                // customer is signed in.
                if (ResponseHandler.isSuccessResponse(jsonObject)) {
                    // This stores the new customer and adds any product left pending by a guest,
                    // as after a login. The activity then finishes, which AccountTest waits for.
                    LoginActivity.signIn(jsonObject);
                    RegisterActivity.getInstance().finish();
                } else {
                    // A refused registration gets the same message as a network failure. This is
                    // unlike LoginActivity, which tells the two cases apart.
                    UIUtils.makeToast(getActivity(), "Unable to register. Please try again.");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                RegisterActivity.getInstance().dismissProgressDialog();
                AppLog.e("REGISTER_ERROR", error.getMessage());
                UIUtils.makeToast(getActivity(), "Unable to register. Please try again.");
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error's view is one of the four annotated EditTexts. With an empty form, all four
        // get "This field is required".
        for (ValidationError error : errors) {
            ((EditText) error.getView()).setError(error.getCollatedErrorMessage(getActivity()));
        }
    }
}
