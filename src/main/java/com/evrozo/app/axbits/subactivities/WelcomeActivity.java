/*
 * Shows the privacy_pact screen and routes both of its buttons through one onClick that switches
 * on the view id. Accept calls setAccepted(true) on a new PrivacyConsent built on this activity
 * and then calls Navigation.proceed. Decline ends the whole process with System.exit(0). onCreate
 * must run bindViews before setListeners, because the listeners are attached to the buttons that
 * bindViews looks up.
 */
package com.evrozo.app.axbits.subactivities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.iridiumgames.animeapp.R;

import unnamed.AppContext;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.Navigation;
import unnamed.PrivacyConsent;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    public Button declineButton, acceptButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setCurrentActivity(this);
        setContentView(R.layout.privacy_pact);
        bindViews();
        initExtras();
        setListeners();
    }

    public final void bindViews() {
        acceptButton = findViewById(R.id.privacy_accept);
        declineButton = findViewById(R.id.privacy_decline);
    }

    /**
     * Empty hook that onCreate calls between binding and listener setup, so nothing is read from
     * the launching intent.
     */
    public void initExtras() {

    }

    public void setListeners() {
        declineButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_accept:
                PrivacyConsent policy = new PrivacyConsent(this);
                policy.setAccepted(true);
                Navigation.proceed(WelcomeActivity.this);
                break;

            case R.id.privacy_decline:
                System.exit(0);
                break;
        }
    }

}
