/*
 * Sign-in screen. If a current user with a session already exists, it starts the home screen with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes; otherwise it wires the username and password fields, the
 * sign-in button and the sign-up link. Tapping or focusing either field scrolls the form to its
 * bottom after a delay, and a per-field flag stops a click and a focus change from both scrolling.
 * Sign-in reads both fields and hands them, with the loading overlay, to BaseController.signIn,
 * while sign-up opens WebViewActivity on a fixed page.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.controller.BaseController;
import academy.secretentourage.utils.UserHelper;
import academy.secretentourage.utils.Util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SignInActivity extends AppCompatActivity {

    // UI references.
    private EditText mUsernameView;
    /**
     * Set true by a click on the username field after it has scrolled, so the focus listener can
     * skip its own scroll; it is reset to false on any later focus event that does not scroll.
     */
    private boolean usernameViewClicked = false;
    private EditText mPasswordView;
    private boolean passwordViewClicked = false;
    private LinearLayout mLoginContainer;
    private Button mLoginBtn;
    private TextView mSignUpBtn;
    private ScrollView mScrollView;
    private RelativeLayout mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        getWindow().setBackgroundDrawableResource(R.drawable.bg_signin);

        // Set up the login form.
        mProgressView = (RelativeLayout) findViewById(R.id.loading_container);
        // Both the user and its session must be non-null; a stored user without a session stays on
        // this screen. The loading overlay is made visible before the home screen starts.
        if (UserHelper.getCurrentUser() != null){
            if(UserHelper.getCurrentUser().getSession() != null){
                mProgressView.setVisibility(View.VISIBLE);
                Intent homeActivity = new Intent(SignInActivity.this, HomeActivity.class);
                homeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeActivity);
                finish();
            }
        }
        mScrollView = (ScrollView) findViewById(R.id.signin_scrollview);
        mLoginContainer = (LinearLayout) findViewById(R.id.login_container);



        mUsernameView = (EditText)findViewById(R.id.signin_username);
        mPasswordView = (EditText)findViewById(R.id.signin_password);

        mUsernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothScrollLoginForm();
                usernameViewClicked = true;
            }
        });

        mPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothScrollLoginForm();
                passwordViewClicked = true;
            }
        });

        mUsernameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Focus gained without a preceding click scrolls here; focus gained after a click,
                // or focus lost, only clears the flag so that the next focus gain scrolls again.
                if (hasFocus && !usernameViewClicked) {
                    smoothScrollLoginForm();
                } else {
                    usernameViewClicked = false;
                }
            }
        });

        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus && !passwordViewClicked) {
                    smoothScrollLoginForm();
                } else {
                    passwordViewClicked = false;
                }
            }
        });
        // Only the keyboard's Go action submits and is consumed; other editor actions return false
        // so their default handling still runs.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptSignIn();
                    return true;
                }
                return false;
            }
        });

        mLoginBtn = (Button) findViewById(R.id.signin_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignIn();
            }
        });

        mSignUpBtn = (TextView) findViewById(R.id.signup_btn);
        mSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    private void smoothScrollLoginForm(){

        // The measurement runs 500 ms after the tap or focus event, so it uses the layout as it is
        // at that moment, not at the time of the event.
        mScrollView.postDelayed(new Runnable()
        {
            @Override
            public void run() {

                // Distance from the bottom of the viewport to the end of the content: the last
                // child's bottom plus the bottom padding, minus the scroll position plus the
                // visible height. For example, a child bottom of 1200, padding 20, scrollY 300 and
                // height 800 give a scroll of 120 pixels; zero leaves the view in place and a
                // negative value scrolls back up.
                int offset = mScrollView.getChildAt(mScrollView.getChildCount() - 1)
                        .getBottom() + mScrollView.getPaddingBottom()
                        - (mScrollView.getScrollY() + mScrollView.getHeight());

                mScrollView.smoothScrollBy(0, offset);
            }
        },500);
    }

    private void attemptSignIn() {
        // The keyboard is hidden before the fields are read. No trimming or empty check happens
        // here, so both strings go as typed to BaseController.signIn.
        Util.hideSoftKeyboard(this, getCurrentFocus());

        // Store values at the time of the login attempt.
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();

        BaseController.signIn(SignInActivity.this, username, password, mProgressView);
    }

    private void signUp() {
        Intent signUpActivity = new Intent(SignInActivity.this, WebViewActivity.class);
        signUpActivity.putExtra(WebViewActivity.EXTRA_URL, "https://www.signup.example/join");
        startActivity(signUpActivity);
    }
}
