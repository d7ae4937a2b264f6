/*
 * Collects an email, a first and last name and a password typed twice, validates them in order,
 * and sends them nested under a "user" key through User.register. Success dismisses the
 * LoadingDialog, starts MainActivity and finishes the host activity; failure shows an error on the
 * dialog and a toast. The dialog is built in onCreate and shown at the start of each signup
 * attempt, before validation. The back arrow and the login button both pop the fragment back
 * stack, returning to the screen that pushed this one.
 */
package com.jallafen.android.common.fragments.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.views.FormEditTextView;
import com.jallafen.android.common.views.LoadingDialog;
import com.lorretor.android.dialogs.DialogModule;
import com.lorretor.android.util.StringUtils;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class SignupFragment extends Fragment {

    private static final String TAG = SignupFragment.class.getSimpleName();

    // UI Elements
    @BindView(R.id.emailContainerView)
    protected FormEditTextView emailContainerView;

    @BindView(R.id.firstNameContainerView)
    protected FormEditTextView firstNameContainerView;

    @BindView(R.id.lastNameContainerView)
    protected FormEditTextView lastNameContainerView;

    @BindView(R.id.passwordContainerView)
    protected FormEditTextView passwordContainerView;

    @BindView(R.id.repeatPasswordContainerView)
    protected FormEditTextView repeatPasswordContainerView;

    @BindView(R.id.signupButton)
    protected Button signupButton;

    @BindView(R.id.loginButton)
    protected Button loginButton;

    // Other
    private TextInputEditText email;
    /**
     * Each of these points at the editText child of its matching container and is assigned in
     * onViewCreated.
     */
    private TextInputEditText firstName;
    private TextInputEditText lastName;
    private TextInputEditText password;
    private TextInputEditText repeatPassword;

    /**
     * Created once in onCreate and reused for every signup attempt, carrying the signing-up and
     * success texts.
     */
    private LoadingDialog mLoginSignupDialog;

    /** Called when the Fragment is created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoginSignupDialog = new LoadingDialog(getActivity())
                .setMessage(getString(R.string.signing_up))
                .setFinalMessage(getString(R.string.login_success_message));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever this screen leaves the foreground.
        dismissKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records a screenView for this screen in the Tag Manager data layer and logs
        // a matching Crashlytics line.
        TagManager.getInstance(getContext()).getDataLayer().pushEvent("screenView",
                DataLayer.mapOf("screenName", "SignupFragment"));
        FirebaseCrashlytics.getInstance().log("SignupFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** Save the state of the Fragment in case it needs to be recreated. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the fragment's layout resource.
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        // Bind view & resources
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize our helper UI elements
        email = (TextInputEditText) emailContainerView.findViewById(R.id.editText);
        // Every container uses the same child id, editText, so each lookup is scoped to its own
        // container.
        firstName = (TextInputEditText) firstNameContainerView.findViewById(R.id.editText);
        lastName = (TextInputEditText) lastNameContainerView.findViewById(R.id.editText);
        password = (TextInputEditText) passwordContainerView.findViewById(R.id.editText);
        repeatPassword = (TextInputEditText) repeatPasswordContainerView.findViewById(R.id.editText);

        // Email
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Name
        firstName.setInputType(InputType.TYPE_CLASS_TEXT);
        lastName.setInputType(InputType.TYPE_CLASS_TEXT);
        // Hidden password input
        password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Both password fields are masked; they are compared with each other before any request is
        // sent.
        repeatPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }



    @OnClick(R.id.toolBarBackArrowButton)
    protected void handleToolBarBackArrowButtonTap() {
        // Pop the signupFragment
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.signupButton)
    protected void handleSignupButtonTap() {

        // The dialog is shown before validation, so the invalid-data branch below must take it
        // down with dismissSuper.
        mLoginSignupDialog.setTimeOut(100000000L);
        mLoginSignupDialog.show();

        boolean dataIsValid = true;
        // Every branch that sets dataIsValid to false also sets this message, so the alert never
        // shows an empty message.
        String failureMessage = "";

        String emailString = email.getText().toString();

        String firstNameString = firstName.getText().toString();
        String lastNameString = lastName.getText().toString();

        String passwordString = password.getText().toString();
        String repeatedPasswordString = repeatPassword.getText().toString();

        // Checks run top to bottom and stop at the first failure. For example, an empty last name
        // reports alert_no_last_name even if the passwords also differ; the match check is reached
        // only once all five fields are non-empty.
        if(StringUtils.stringNullOrEmpty(emailString)) {
            dataIsValid = false;
            failureMessage = getString(R.string.alert_no_email);
        } else if(StringUtils.stringNullOrEmpty(firstNameString)){
            dataIsValid = false;
            failureMessage = getString(R.string.alert_no_first_name);
        } else if(StringUtils.stringNullOrEmpty(lastNameString)){
            dataIsValid = false;
            failureMessage = getString(R.string.alert_no_last_name);
        } else if(StringUtils.stringNullOrEmpty(passwordString)){
            dataIsValid = false;
            failureMessage = getString(R.string.alert_no_password);
        } else if(StringUtils.stringNullOrEmpty(repeatedPasswordString)){
            dataIsValid = false;
            failureMessage = getString(R.string.alert_no_confirm);
        } else if(!passwordString.equals(repeatedPasswordString)){
            dataIsValid = false;
            failureMessage = getString(R.string.alert_error_password_match);
        }

        if(dataIsValid) {
            JSONObject user = new JSONObject();
            user.put("email", emailString);
            user.put("password", passwordString);
            user.put("first_name", firstNameString);
            user.put("last_name", lastNameString);

            // The request body nests the fields: {"user": {"email", "password", "first_name",
            // "last_name"}}.
            JSONObject params = new JSONObject();
            params.put("user", user);

            // Exactly one callback runs when the register promise settles, possibly after the
            // fragment has been detached.
            User.register(params)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            mLoginSignupDialog.dismiss();
                            startMainActivity();
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object rejection) {
                            // showError shows the failure on the dialog, and a toast with the
                            // rejection's message follows while the fragment is attached.
                            mLoginSignupDialog.showError("Registration Failed");
                            Throwable t = (Throwable) rejection;
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // The failing check's message is shown in an alert titled with signup_title.
            mLoginSignupDialog.dismissSuper();
            DialogModule.makeDialog(signupButton.getContext(), failureMessage,
                    getString(R.string.signup_title), getString(R.string.close), null);
        }
    }

    @OnClick(R.id.loginButton)
    protected void handleLoginButtonTap() {
        // Pop the signupFragment
        getFragmentManager().popBackStack();
    }

    /**
     * Finishing the host removes it from the task, so Back from MainActivity does not return to
     * signup. Does nothing when the fragment is detached.
     */
    private void startMainActivity() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            // Finish the current activity
            getActivity().finish();
        }
    }

    protected void dismissKeyboard() {
        // Best effort: a null view or activity, or any other Throwable, is swallowed.
        try {
            View view = getView().getRootView();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch(Throwable th) {
            // ignore
        }
    }
}
