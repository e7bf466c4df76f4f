// Stand-in for the Google account picker that GoogleSignInClient.getSignInIntent() opens: an e-mail field
// (android.R.id.edit) and a "Sign in" button (android.R.id.button1); the typed e-mail comes back as the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInStandInActivity extends Activity {
    static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText email = new EditText(this);
        email.setId(android.R.id.edit);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String typed = email.getText().toString().trim();
            // Any text with '@' after its first character passes, so "a@" gives display name "a";
            // the real picker offers only accounts on the device.
            if (typed.indexOf('@') <= 0) {
                email.setError("Enter an e-mail address");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, typed));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }
}
