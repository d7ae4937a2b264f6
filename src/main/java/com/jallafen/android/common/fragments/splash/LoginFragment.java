/*
 * Drives the sign-in screen: it validates the typed email and password, sends them through
 * User.login and, on success, starts MainActivity and finishes the host activity. A LoadingDialog
 * is shown at the start of every login attempt and is closed by whichever branch ends it: a
 * validation alert, the login promise's done callback or its fail callback. The same screen offers
 * password recovery through an email prompt that calls User.recover, and a register button that
 * swaps in SignupFragment on the back stack. The register button's visibility follows
 * Settings.getAllowRegistration, read when the view is created and again whenever Messenger posts
 * a settings-changed message to this observer, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.jallafen.android.common.fragments.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.activities.SplashActivity;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Messenger;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.FormEditTextView;
import com.jallafen.android.common.views.LoadingDialog;
import com.lorretor.android.dialogs.DialogModule;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.views.EditTextDialogBuilder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class LoginFragment extends Fragment implements Messenger.Observer {

    private static final String TAG = LoginFragment.class.getSimpleName();

    // UI Elements
    @BindView(R.id.emailContainerView)
    protected FormEditTextView emailContainerView;

    @BindView(R.id.passwordContainerView)
    protected FormEditTextView passwordContainerView;

    @BindView(R.id.loginButton)
    protected Button loginButton;

    @BindView(R.id.registerButton)
    protected Button registerButton;

    @BindView(R.id.forgotPasswordButton)
    protected Button forgotPasswordButton;

    // Other
    private TextInputEditText email;
    /**
     * email and password point at the editText child inside each FormEditTextView container; they
     * are assigned in onViewCreated, so they are null until the view exists.
     */
    private TextInputEditText password;
    /**
     * recoverDialog covers the password-recovery request and mLoginSignupDialog the login request;
     * both are built once in onCreate and reused for every attempt.
     */
    private LoadingDialog recoverDialog;
    private LoadingDialog mLoginSignupDialog;

    /** Called when the Fragment is created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for settings-change messages; handleMessage only reacts to this name. The
        // observer is unregistered in onDestroy.
        Messenger.getInstance().register("services::settings::data::changed", this);
        // The progress and final texts are set here once; later code only shows the dialogs,
        // dismisses them or shows an error on them.
        mLoginSignupDialog = new LoadingDialog(getActivity())
                .setMessage(getString(R.string.logging_in))
                .setFinalMessage(getString(R.string.login_success_message));
        recoverDialog = new LoadingDialog(getActivity())
                .setMessage(getString(R.string.recovering))
                .setFinalMessage(getString(R.string.recovery_email_sent_message));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the fragment leaves the foreground, so it is not left
        // open over the next screen.
        dismissKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume pushes a screenView event naming this screen to the Tag Manager data layer
        // and leaves a matching Crashlytics log line, so coming back from SignupFragment counts as
        // another view.
        TagManager.getInstance(getContext()).getDataLayer().pushEvent("screenView",
                DataLayer.mapOf("screenName", "LoginFragment"));
        FirebaseCrashlytics.getInstance().log("LoginFragment");
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so settings messages stop reaching this
        // fragment once it is destroyed.
        Messenger.getInstance().unregister("services::settings::data::changed", this);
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
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Bind view & resources
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize our helper UI elements
        email = (TextInputEditText) emailContainerView.findViewById(R.id.editText);
        // Both containers hold a child with the same id, editText, so each lookup is scoped to its
        // own container; searching the fragment's root view would return the same child for both.
        password = (TextInputEditText) passwordContainerView.findViewById(R.id.editText);

        // Email address input
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Hidden password input
        password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // If there is a current user, prepopulate the email
        User currentUser = User.currentUser();
        // Only the email is prefilled; the password field always starts empty. With no current
        // user the email keeps whatever the layout gives it.
        if(currentUser != null){
            email.setText(currentUser.getEmail());
        }

        // Done => Log in
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done key submits, taking the same path as the login button. Returning
                // true marks Done as consumed, and false leaves other actions to the default
                // editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleLoginButtonTap();
                    handled = true;
                }
                return handled;
            }
        });

        // Sets the register button's initial visibility; after this, only handleMessage updates
        // it.
        updateRegistrationUi();

        // Add content descriptions
        email.setContentDescription("emailTextField");
        // These fixed content descriptions give each control a stable name that tests and
        // accessibility tools can look up.
        password.setContentDescription("passwordTextField");
        loginButton.setContentDescription("loginButton");
        registerButton.setContentDescription("registerButton");
        forgotPasswordButton.setContentDescription("forgotPasswordButton");
    }

    @OnClick(R.id.loginButton)
    protected void handleLoginButtonTap() {
        mLoginSignupDialog.setTimeOut(100000000L);
        mLoginSignupDialog.show();

        String emailText = email.getText().toString();
        String passwordText = password.getText().toString();

        if (StringUtils.stringNullOrEmpty(emailText) && StringUtils.stringNullOrEmpty(passwordText)) {
            mLoginSignupDialog.dismissSuper();
            DialogModule.makeDialog(loginButton.getContext(), getString(R.string.alert_login_empty_field),
                    getString(R.string.login_title), getString(R.string.close), null);
        }else if (StringUtils.stringNullOrEmpty(emailText)) {
            mLoginSignupDialog.dismissSuper();
            DialogModule.makeDialog(loginButton.getContext(), getString(R.string.alert_login_empty_email),
                    getString(R.string.login_title), getString(R.string.close), null);
        }else if (StringUtils.stringNullOrEmpty(passwordText)) {
            mLoginSignupDialog.dismissSuper();
           DialogModule.makeDialog(loginButton.getContext(), getString(R.string.alert_login_empty_password),
                    getString(R.string.login_title), getString(R.string.close), null);
        }else if (hasWhitespace(emailText)) {
            mLoginSignupDialog.dismissSuper();
            DialogModule.makeDialog(loginButton.getContext(), getString(R.string.alert_login_contains_whitespace),
                    getString(R.string.login_title), getString(R.string.close), null);
        } else {

            // This branch is reached only when both fields are non-empty and the email has no
            // whitespace. The body is {"email": ..., "password": ...}, with both values exactly as
            // typed and not trimmed.
            JSONObject params = new JSONObject();
            params.put("email", emailText);
            params.put("password", passwordText);

            // User.login returns a promise, and exactly one of these callbacks runs when it
            // settles. Either one may run after the fragment has been detached, which is why the
            // callbacks check getActivity.
            User.login(params)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            // On success the dialog is closed with dismiss rather than
                            // dismissSuper, before leaving for MainActivity.
                            mLoginSignupDialog.dismiss();
                            startMainActivity();
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object rejection) {
                            // showError shows the failure on the same dialog. The toast adds the
                            // rejection's message, which requires the rejection to be a Throwable,
                            // and is skipped when the fragment is no longer attached.
                            mLoginSignupDialog.showError("Login Failed");
                            Throwable t = (Throwable) rejection;
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @OnClick(R.id.forgotPasswordButton)
    protected void handleForgotPasswordButtonTap() {

        EditTextDialogBuilder editTextDialogBuilder = new EditTextDialogBuilder(getActivity(),
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null);
        editTextDialogBuilder.setTitle(getString(R.string.alert_enter_email_address));

        editTextDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        editTextDialogBuilder.setPositiveButton(getString(R.string.date_time_done), null);

        EditTextDialogBuilder.ValidityChecker isEmail = new EditTextDialogBuilder.ValidityChecker() {
            @Override
            public boolean isValid(String encodedEmail) {
                String decodedEmail = encodedEmail;
                return Patterns.EMAIL_ADDRESS.matcher(decodedEmail).matches() ? true : false;
            }
        };

        EditTextDialogBuilder.InputCheckListener onSuccess =
                new EditTextDialogBuilder.InputCheckListener() {
                    @Override
                    public void onSuccess(String email) {
                        recoverDialog.show();
                        User.recover(email)
                                .done(new DoneCallback() {
                                    @Override
                                    public void onDone(Object result) {
                                        // The result is expected to be an Api.ApiResponse whose
                                        // JSON holds an integer "success". Only a value of 1
                                        // counts as recovered; any other number shows the error on
                                        // the dialog.
                                        Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                                        JSONObject json = (JSONObject) apiResponse.getJson();
                                        Integer bool = ((JSONObject) json).getInteger("success");
                                        if(bool == 1){
                                            recoverDialog.dismiss();
                                        } else {
                                            recoverDialog.showError("Recovery Failed");
                                        }
                                    }
                                })
                                .fail(new FailCallback() {
                                    @Override
                                    public void onFail(Object rejection) {
                                        // A rejected request shows the same error and, while the
                                        // fragment is attached, a toast of the rejection's
                                        // message.
                                        recoverDialog.showError("Recovery Failed");
                                        Throwable t = (Throwable) rejection;
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // Called when the validity checker rejects the typed text; no request is
                        // sent in that case.
                        Toast.makeText(getActivity(), getString(R.string.alert_invalid_email), Toast.LENGTH_SHORT).show();
                    }
                };

        editTextDialogBuilder.setValidityChecker(isEmail).setInputCheckListener(onSuccess);
        editTextDialogBuilder.show();
    }

    @OnClick(R.id.registerButton)
    protected void handleRegisterButtonTap() {

        SignupFragment signupFragment = new SignupFragment();

        // Transition to the SignupFragment
        SplashActivity splashActivity = (SplashActivity) getActivity();
        // Proceeds only while the fragment is attached, and the cast assumes a SplashActivity host
        // whose layout has R.id.container. The same tag names both the back-stack entry and the
        // fragment. addToBackStack lets SignupFragment pop back to this login screen.
        if (splashActivity != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(getString(R.string.tag_signup));
            fragmentTransaction.replace(R.id.container, signupFragment, getString(R.string.tag_signup));
            fragmentTransaction.commit();
        }
    }

    @Override
    public void handleMessage(String messageName, Map<String, ?> parameters) {
        // Any other message name is ignored.
        if (messageName.equals("services::settings::data::changed")) {
            updateRegistrationUi();
        }
    }

    // Show or hide ui tree depending on if client setting is true or false
    private void updateRegistrationUi() {
        boolean registrationAllowed = Settings.getInstance().getAllowRegistration();
        // INVISIBLE keeps the button's space in the layout, so turning registration on or off does
        // not shift the other controls.
        if (registrationAllowed) {
            registerButton.setVisibility(View.VISIBLE);
        } else {
            registerButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finishing the host after starting MainActivity removes it from the task, so Back from
     * MainActivity does not return to this screen. Does nothing when the fragment is detached.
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
        // Best effort: getView or getActivity can be null outside the attached, view-created
        // window. Any Throwable from those calls or from the input-method lookup is swallowed.
        try {
            View view = getView().getRootView();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch(Throwable th) {
            // ignore
        }
    }

    private Boolean hasWhitespace(String string){

        if (string == null){
            return false;
        }

        Pattern pattern;
        Matcher matcher;
        final String WHITESPACE_PATTERN = "\\s";
        pattern = Pattern.compile(WHITESPACE_PATTERN);
        matcher = pattern.matcher(string);
        return  matcher.find();
    }
}
