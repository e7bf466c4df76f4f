/*
 * Drives a sign-in screen with three paths: a username and password login handed to AuthService, a
 * Google sign-in whose account is exchanged for a Firebase user, and a registration call that
 * sends the Firebase user's email, name and location plus a chosen username to the backend. Each
 * start of the activity, and each Google result, runs syncUserWithServer, which asks the backend
 * for the account matching the current Firebase user's email. A reply carrying ACCESS_ID goes to
 * saveAccountData, which stores the ids, follows the listed accounts and opens home, while a
 * USERNAME_REQUIRED action swaps the login container for the username form. Registration reads the
 * user that the latest sync stored in currentUser. Network calls run in AsyncTasks on the serial
 * executor, and their replies are handled on the main thread in onPostExecute.
 */
package com.evrozo.app.axbits.subactivities.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.evrozo.app.axbits.intentservices.AuthService;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.DeviceInfo;
import unnamed.ApiUrls;
import unnamed.ApiKeys;
import unnamed.PrivacyConsent;
import unnamed.AppContext;
import unnamed.ActionTypes;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.Navigation;
import unnamed.JsonEncoder;
import unnamed.FollowManager;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener{
    public ProgressBar progressBar;
    public EditText usernameInput, passwordInput;
    public Button loginButton, registerButton;
    public GoogleSignInClient googleSignInClient;

    /**
     * Looked up in initGoogleSignIn rather than initViews, and toggled by server replies that ask
     * for a username.
     */
    public View loginContainer,usernameContainer;
    public ProgressDialog progressDialog;
    /**
     * Written only by syncUserWithServer, including null when sign-in fails; startRegistration
     * reads the email and display name from it.
     */
    public FirebaseUser currentUser;
    public FirebaseAuth firebaseAuth;
    /**
     * Passed with the Google sign-in intent and matched in onActivityResult; results carrying any
     * other request code are only handed to super.
     */
    public int signInRequestCode = 456;

    //INITIALIZES VIEWS
    private void initViews(){
        // These lookups need the layout, so initViews runs after setContentView in onCreate.
        usernameInput = findViewById(R.id.login_username);
        passwordInput = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_button);
        registerButton= findViewById(R.id.register_button);
        progressBar = findViewById(R.id.login_progressBar);
    }

    //SHOWS PROGRESS BAR
    public final void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    //STOPS PROGRESS BAR
    public final void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }

    //DISABLES USER TOUCH ON SCREEN
    public final void disableTouch(){
        //Disabling user to touch screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
    }

    //ENABLES USER TOUCH ON SCREEN
    public final void enableTouch(){
        //Enables user to touch screen after processing
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    //REGISTER
    public final void startRegistration(){
        //Disables Register Button
        registerButton.setEnabled(false);

        //Reads user input's from form
        final String username = usernameInput.getText().toString().trim().replace(" ", "");

        //Background task
        AsyncTask<Void, Void, JSONObject> startRegistrationTask = new AsyncTask<Void, Void, JSONObject>() {
            // Runs off the main thread: builds a REGISTER request, encodes it with JsonEncoder,
            // appends it to the request URL and returns ApiClient's reply, or null if nothing was
            // received.
            @Override
            protected JSONObject doInBackground(Void... voids) {
                JSONObject requestJson = new JSONObject(), result = null;
                boolean breaker = false;
                // The loop below runs at least once, and the pre-increment caps it at 100 calls:
                // after the 100th failure attempts becomes 100 and 100 < 100 ends the loop.
                int attempts = 0;
                try {
                    //Putting data in json
                    requestJson.put("ACTION",ActionTypes.REGISTER);
                    requestJson.put("EMAIL", currentUser.getEmail());
                    requestJson.put("NAME", currentUser.getDisplayName());
                    requestJson.put("LOCATION",DeviceInfo.getInstance().getLocation());
                    // The username was cleaned in startRegistration by trimming and removing every
                    // space, so " ab c " is sent as "abc".
                    requestJson.put("USERNAME",username );



                    //Script json
                    final String script_json = JsonEncoder.encode(requestJson);

                    //Retries the call until it succeeds, up to 100 attempts
                    do {
                        try {
                            //Api Call
                            result = ApiClient.getJson(ApiUrls.getRequestUrl() + script_json);
                            // Any return from getJson, whatever its status, ends the loop; only a
                            // thrown exception causes another attempt.
                            breaker = true;
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }while (!breaker && ++attempts < 100);
                } catch (JSONException e) {
                    // A failure while building the request skips every call, so the task returns
                    // null.
                    e.printStackTrace();
                }


                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // Runs on the main thread once the background work ends; the register button is
                // re-enabled here on every outcome.
                super.onPostExecute(result);
                //Enables Register Button again for another try
                registerButton.setEnabled(true);


                try {
                    // A null reply, from failed building or 100 failed calls, leaves the screen as
                    // it is with no message.
                    if (result != null) {

                        // A status other than success also passes silently; a missing status or
                        // data key throws and lands in the catch below.
                        if(result.getString(ApiKeys.statusKey).equalsIgnoreCase(ActionTypes.SUCCESS)) {



                            final JSONObject responseObject = result.getJSONObject(ApiKeys.dataKey);

                            //If result contain ACCESS_ID
                            if (responseObject.has("ACCESS_ID"))
                            {
                                // A reply holding ACCESS_ID counts as a registered account, so its
                                // ids are saved and home is opened.
                                saveAccountData(responseObject);
                            }
                            else {
                                //If result contains ACTION
                                if (responseObject.has("ACTION"))
                                {
                                    // On a register reply, USERNAME_REQUIRED means the chosen name
                                    // was refused, so the username form is shown again for another
                                    // try.
                                    if(responseObject.getString("ACTION").equalsIgnoreCase(ActionTypes.USERNAME_REQUIRED))
                                    {
                                        loginContainer.setVisibility(View.GONE);
                                        usernameContainer.setVisibility(View.VISIBLE);
                                        registerButton.setEnabled(true);

                                        Toast.makeText(AppContext.getContext(), "Username already taken, Please try again with Other name", Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(AppContext.getContext(), "Unknown error", Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(AppContext.getContext(), "Unknown error", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any parsing error in the reply ends here with a generic message; the button
                    // was already re-enabled above.
                    Toast.makeText(AppContext.getContext(), "Error occured !!", Toast.LENGTH_LONG).show();
                }
            }
        };
        // On the serial executor this task and the sync task run one after another instead of at
        // once.
        startRegistrationTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    //LOGIN
    public final void startAuthService(){
        //Reads user info from form
        final String username = usernameInput.getText().toString().trim().replace(" ", "");
        // The password is only trimmed, so spaces inside it are kept, unlike the username.
        final String password = passwordInput.getText().toString().trim();

        //Passing data to service
        Intent authServiceIntent = new Intent(RegisterActivity.this, AuthService.class);
        authServiceIntent.putExtra("USERNAME", username);
        // The password reaches the service only in the form JsonEncoder.encodePassword gives; this
        // method does not hide the progress bar or restore touch.
        authServiceIntent.putExtra("PASSWORD", JsonEncoder.encodePassword(password));

        //Starting Service
        startService(authServiceIntent);
    }


    //SAVES ACCOUNT DATA
    public final void saveAccountData(JSONObject jsonObject){
        try{
            //Fetching ids
            final String accessID = jsonObject.getString("ACCESS_ID");
            // Both ids are read before anything else, so a reply missing either one throws,
            // follows nobody, stores nothing and stays on this screen.
            final String authID = jsonObject.getString("AUTH_ID");



            if (jsonObject.has("FOLLOWING")){
                // FOLLOWING is a "/"-separated list, and each entry keeps the text after its first
                // "@": "x@12/y@34" follows "12" and "34". An entry without "@" has index -1, so
                // substring(0) keeps it whole.
                final String[] followings = jsonObject.getString("FOLLOWING").split("/");

                for (String following: followings){
                    //Id after the "@"
                    final String follow_id = following.substring(following.indexOf("@") + 1);
                    FollowManager.getInstance().follow(follow_id);
                }
            }

            // The ids are written through PrivacyConsent, built on the app context, before home is
            // opened.
            final PrivacyConsent privacyConsent = new PrivacyConsent(AppContext.getContext());

            privacyConsent.setAccessId(accessID);
            privacyConsent.setAuthId(authID);

            Navigation.openHome(AppContext.getContext());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    //VALIDATE LOGIN INPUT
    public final boolean validateLoginInput(){
        //Reads user input's from form
        final String username = usernameInput.getText().toString().trim().replace(" ", "");
        // Both values are checked after the same cleaning as in startAuthService, so the checks
        // match what gets sent.
        final String password = passwordInput.getText().toString().trim();

        //Validates user input
        if (username.length() < 3 || password.length() < 3){
            //Show error
            if (username.length() < 3){
                //Showing error
                Toast.makeText(this, getResources().getString(R.string.username_must_be_atleast_3_character), Toast.LENGTH_SHORT).show();
            }
            else if (password.length() < 3){
                //Show error
                Toast.makeText(this, getResources().getString(R.string.password_must_be_atleast_6_character), Toast.LENGTH_SHORT).show();
            }
            else {
                //Showing error
                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }

            //Exit
            return false;
        }
        else {
            //Filter Admin
            if (username.toLowerCase().contains("admin")){
                // Checked only after the length tests pass; any username containing "admin" in any
                // case, such as "MyAdmin1", is refused.
                Toast.makeText(this, "NOT A VALID USERNAME", Toast.LENGTH_SHORT).show();
                return false;
            }

            //Returns true
            return true;
        }
    }

    //VALIDATE REGISTER INPUT
    public final boolean validateRegisterInput(){
        //Reads user input's from form
        final String username = usernameInput.getText().toString().trim().replace(" ", "");

        //Validates user input
        if (username.length() < 3){
            //Show error
            if (username.length() < 3){
                //Showing error
                Toast.makeText(this, getResources().getString(R.string.username_must_be_atleast_3_character), Toast.LENGTH_SHORT).show();
            }
            else {
                //Showing error
                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }

            //Exit
            return false;
        }
        else {
            //Returns true
            return true;
        }
    }

    //SETS CLICK LISTENERS
    public void setClickListeners(){
        //Login
        loginButton.setOnClickListener(this);

        //Register
        registerButton.setOnClickListener(this);

        //Google sign in
        findViewById(R.id.sign_in_button).setOnClickListener(this);


    }

    //SETUP GOOGLE ACCOUNT
    public void initGoogleSignIn(){
        //Google SignIn
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        //Client
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);

        //Views
        loginContainer = findViewById(R.id.loginContainer);
        // requestIdToken above makes the Google account carry the ID token that
        // firebaseAuthWithGoogle turns into a credential.
        usernameContainer=findViewById(R.id.getUserNameContainer);
    }

    private void startGoogleSignIn(){
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The outcome returns through onActivityResult under signInRequestCode.
        startActivityForResult(signInIntent, signInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when the Google sign-in failed or was cancelled.
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                //Account obtained
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w("REGISTER", "Google sign in failed", e);

                // Syncing with null stores null as currentUser; JSONObject.put with a null value
                // removes the key, so the FETCH_USER request goes out without EMAIL.
                syncUserWithServer(null);

                Toast.makeText(this,"Failed to login, Please update google play services. If you are still facing the problem please write us",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("REGISTER", "firebaseAuthWithGoogle:" + acct.getId());

        // Only the ID token is used; the second argument is the access token, passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("REGISTER", "signInWithCredential:success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            // On success the sync decides between opening home and asking for a
                            // username.
                            syncUserWithServer(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("REGISTER", "signInWithCredential:failure", task.getException());
                            Snackbar.make(findViewById(R.id.main_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                            syncUserWithServer(null);
                        }

                        // Reached on success and failure alike; the null check in
                        // dismissProgressDialog covers a dialog that was never created.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Stores the given user, then sends a FETCH_USER request with that user's email, or with none
     * if the user or the email is null, and acts on the backend's reply.
     */
    private void syncUserWithServer(final FirebaseUser firebaseUser){


        //Fetches user email
        String email = null;

        //Cheks for NullPointerException
        if (firebaseUser != null && firebaseUser.getEmail() != null)
            email = firebaseUser.getEmail();


        //Stores current user
        currentUser = firebaseUser;

        //Fetching user account from pb database
        final String userEmail = email;

        //Background layer
        AsyncTask<Void, Void,JSONObject> fetchUserDataTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                //Response holder
                final JSONObject requestJson = new JSONObject();
                JSONObject result = null;
                boolean breaker = false;
                int attempts = 0;
                // Same retry scheme as registration: up to 100 calls, and only a thrown exception
                // causes another.
                try{
                    //User json
                    requestJson.put("ACTION", ActionTypes.FETCH_USER);
                    requestJson.put("EMAIL", userEmail);

                    //Script json
                    final String script_json = JsonEncoder.encode(requestJson);

                    //Fetching data, up to 100 attempts
                    do{
                        //Fetching
                        try {
                            result = ApiClient.getJson(ApiUrls.getRequestUrl() + script_json);
                            breaker = true;
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }while (!breaker && ++attempts < 100);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                //Returns result
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);


                try{
                    // Unlike registration, a null reply, a non-success status or a parsing error
                    // here shows no message at all.
                    if (jsonObject != null) {
                        //User fetch
                        if (jsonObject.getString(ApiKeys.statusKey).equalsIgnoreCase(ActionTypes.SUCCESS)) {
                            final JSONObject responseObject = jsonObject.getJSONObject(ApiKeys.dataKey);

                            //If user exists
                            if (responseObject.has("ACCESS_ID"))
                            {
                                // An existing account skips registration: its ids are saved and
                                // home is opened.
                                saveAccountData(responseObject);
                            }
                            else {
                                //Filters action
                                if (responseObject.has("ACTION")){
                                    // Only USERNAME_REQUIRED changes the screen; any other action
                                    // is ignored.
                                    if(responseObject.getString("ACTION").equalsIgnoreCase(ActionTypes.USERNAME_REQUIRED))
                                    {
                                        //Show username container
                                        loginContainer.setVisibility(View.GONE);
                                        usernameContainer.setVisibility(View.VISIBLE);

                                    }
                                }
                            }
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        // Queued on the serial executor behind any registration task still running.
        fetchUserDataTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    private void dismissProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppContext is given this activity before the layout is set.
        AppContext.setCurrentActivity(this);
        setContentView(R.layout.axbits_activity_register);

        //Init views
        initViews();

        //Init google signin google
        initGoogleSignIn();

        //Sets click listeners
        setClickListeners();


        // Assigned last in onCreate; onStart and the Google flow use it, and both run only after
        // onCreate.
        firebaseAuth = FirebaseAuth.getInstance();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start re-syncs, so a user already signed in to Firebase goes straight to home once
        // the backend returns their ids.
        syncUserWithServer(firebaseAuth.getCurrentUser());
    }

    @Override
    public void onDestroy() {
        //Stoping progress bar
        hideProgressBar();

        //Enabling user to touch screen
        enableTouch();
        // The progress bar is hidden and touch restored before the superclass tears the activity
        // down.
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        //Filters view
        switch (view.getId()){
            case R.id.register_button:{
                // Registration checks only the username; the email and name come from the Firebase
                // user stored by the last sync.
                if (validateRegisterInput()){
                    startRegistration();
                }
            }
            break;
            // Touch is blocked and progress shown before validation, so a failed check has to undo
            // both.
            case R.id.login_button:{
                //Disabling user to touch screen
                disableTouch();

                //Showing progress bar
                showProgressBar();

                //Validates input
                if (validateLoginInput()) {
                    //Calling login on background layer
                    startAuthService();
                } else {
                    // Restores the screen after a failed check; on success they stay set, since
                    // startAuthService does not undo them.
                    hideProgressBar();
                    enableTouch();
                }
            }
            break;

            case R.id.sign_in_button:{
                // Opens the Google account chooser; the rest of the flow goes on in
                // onActivityResult.
                startGoogleSignIn();
            }
            break;
        }
    }
}
