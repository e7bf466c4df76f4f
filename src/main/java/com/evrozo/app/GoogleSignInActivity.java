package com.evrozo.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.iridiumgames.animeapp.R;

import java.util.Objects;

import unnamed.AppDatabaseHelper;
import unnamed.AppState;
import unnamed.AppValidator;
import unnamed.PreferenceStore;
import unnamed.SdkSetup;

public class GoogleSignInActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Lets onActivityResult tell the sign-in result apart from any other result.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Static, so each onCreate replaces both. Every method that uses them assumes onCreate has
     * already run.
     */
    public static FirebaseAuth mAuth;
    public static GoogleSignInClient mGoogleSignInClient;
    public ProgressDialog mProgressDialog;


    /**
     * Anonymous listeners use this field where "this" would be the listener itself.
     */
    public GoogleSignInActivity hostActivity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled. In that case
                // the screen is reset and nothing is sent to Firebase.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w("GoogleActivity", "Google sign in failed", e);
                updateUI(null);

                Toast.makeText(this, "Failed to login, Please update google play services. If you are still facing the problem please write us", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button) {
            signIn();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each SDK setup has its own catch, so a failure is only logged and the layout below is
        // still set.
        try {
            new PAGConfig.Builder()
                    .appId("YOUR_PANGLE_APP_ID")
                    .appIcon(R.mipmap.ic_launcher)
                    .debugLog(true)
                    .supportMultiProcess(true)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SdkSetup.configure(this, "YOUR_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        hostActivity = this;
        // Consent gate: the sign-in layout and its listeners are installed only after PRIVACY_PACT
        // is true. Accept stores true and installs the same listeners as the else branch. Decline
        // stores false and exits the process, so the prompt shows again on the next launch.
        if (!PreferenceStore.getBoolean(this, "PRIVACY_PACT")) {
            setContentView(R.layout.privacy_pact);
            findViewById(R.id.privacy_accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceStore.putBoolean(hostActivity, "PRIVACY_PACT", true);
                    setContentView(R.layout.activity_google);
                    // hostActivity is needed here because "this" is the accept listener.
                    findViewById(R.id.sign_in_button).setOnClickListener(hostActivity);
                    findViewById(R.id.welcome_tos_privacy_url).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pages.example/app/privacy.html"));
                            startActivity(browserIntent);
                        }
                    });
                }
            });
            findViewById(R.id.privacy_decline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceStore.putBoolean(hostActivity, "PRIVACY_PACT", false);
                    System.exit(0);
                }
            });
        } else {
            setContentView(R.layout.activity_google);
            findViewById(R.id.sign_in_button).setOnClickListener(this);
            findViewById(R.id.welcome_tos_privacy_url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pages.example/app/privacy.html"));
                    startActivity(browserIntent);
                }
            });
        }

        //initialize error text//
        if (PreferenceStore.getString(this, "episode_error").length() > 6) {
            // Stored text replaces the default only when it is longer than 6 characters. Shorter
            // values, including empty ones, leave AppState unchanged. server_error follows the
            // same rule.
            AppState.episodeErrorUrl = PreferenceStore.getString(this, "episode_error");
        }
        if (PreferenceStore.getString(this, "server_error").length() > 6) {
            AppState.serverErrorUrl = PreferenceStore.getString(this, "server_error");
        }
        /// INITIALIZE GOOGLE SIGN IN ///
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Both must be set here, because onStart reads mAuth as soon as onCreate returns.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        /// SAVE NOTIFICATION FROM INTENT EXTRAS ///
        if (getIntent().getExtras() != null) {
            // Extras from a notification tap are saved only when MESSAGE is present. The other
            // fields may be null. Any failure is logged so startup continues.
            try {
                Bundle extra = getIntent().getExtras();
                String ACTION = extra.getString("ACTION");
                String MESSAGE = extra.getString("MESSAGE");
                if (MESSAGE != null) {
                    String DATA = extra.getString("DATA");
                    String TITLE = extra.getString("TITLE");
                    String TIME = extra.getString("TIME");
                    String COVER_URL = extra.getString("COVER_URL");
                    AppDatabaseHelper db = AppDatabaseHelper.getInstance(this);
                    db.addNotification(TITLE, ACTION, DATA, MESSAGE, TIME, COVER_URL);
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "NEED PHONE STATE PERMISSION TO VALIDATE APP", Toast.LENGTH_SHORT).show();
        }
        // A rejected validation signs the user out. Otherwise the current user, possibly null,
        // goes through updateUI.
        if (!AppValidator.isRejected(this)) {
            FirebaseUser currentUser = mAuth.getCurrentUser();
            updateUI(currentUser);
        } else {
            signOut();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A user who is already signed in goes straight to MainActivity through updateUI. With
        // null, the sign-in button is shown.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    /**
     * Exchanges the Google ID token for a Firebase sign-in. The listener is scoped to this
     * activity, so it is dropped if the activity stops first. The progress dialog is hidden on
     * both success and failure.
     */
    public final void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("GoogleActivity", "firebaseAuthWithGoogle:" + acct.getId());

        showProgressDialog();

        // Only the ID token requested in onCreate is used, so the access token is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("GoogleActivity", "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("GoogleActivity", "signInWithCredential:failure", task.getException());
                            Snackbar.make(findViewById(R.id.main_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Does nothing while finishing. Otherwise the dialog is dismissed but kept for reuse by
     * showProgressDialog.
     */
    public final void hideProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * While finishing, any existing dialog is dropped instead of shown. Otherwise the stored
     * dialog is reused, or created on first use. Creation errors are ignored, so in that case no
     * dialog appears.
     */
    public final void showProgressDialog() {
        if (isFinishing()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            return;
        }
        if (mProgressDialog == null) {
            try {
                mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
                mProgressDialog = ProgressDialog.show(this, "Processing", "please wait while we process your request", true);
            } catch (Exception x) {
            }
        } else {
            mProgressDialog.show();
        }
    }

    public final void signIn() {
        // The result comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Firebase signs out at once. The Google client signs out asynchronously, and the screen
     * resets only after that completes.
     */
    public final void signOut() {
        mAuth.signOut();

        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    /**
     * With a user: fills AppState, resets progress when the account changed, then replaces this
     * screen with MainActivity. With null: clears name and email and shows the sign-in button.
     */
    public final void updateUI(FirebaseUser user) {
        hideProgressDialog();
        if (user != null) {
            AppState.userEmail = user.getEmail();
            AppState.userId = user.getUid();
            try {
                AppState.userName = Objects.requireNonNull(user.getDisplayName());
            } catch (Exception ex1) {
                // Falls back to everything before the first "@" in the email.
                AppState.userName = user.getEmail().substring(0, user.getEmail().indexOf("@"));
            }
            try {
                AppState.userPhotoUrl = user.getPhotoUrl().toString();
            } catch (Exception ex1) {
                AppState.userPhotoUrl = "https://image.flaticon.com/icons/png/128/69/69464.png";
            }

            try {
                AppState.userName = Objects.requireNonNull(user.getDisplayName());
            } catch (Exception ex) {
                AppState.userName = user.getEmail().substring(0, user.getEmail().indexOf("@"));
            }
            // Comparison ignores case. A different account resets both progress values to "0" and
            // records the new email.
            if (!PreferenceStore.getString(this, "EMAIL").equalsIgnoreCase(user.getEmail())) {
                PreferenceStore.putString(this, "USER PROGRESS_EPISODE", "0");
                PreferenceStore.putString(this, "UPDATE_PROGRESS_CHAPTER", "0");
                PreferenceStore.putString(this, "EMAIL", user.getEmail());
            }


            Intent nextIntent = new Intent(this, MainActivity.class);
            startActivity(nextIntent);
            finish();
        } else {
            AppState.userName = null;
            AppState.userEmail = null;
            try {
                // Wrapped because the privacy layout has no sign-in button. The failure is
                // ignored.
                findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }
        }
    }
}
