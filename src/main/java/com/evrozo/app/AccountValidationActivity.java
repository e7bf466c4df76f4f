package com.evrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iridiumgames.animeapp.R;

public class AccountValidationActivity extends Activity {
	/**
	 * Makes the visit_social view open the MainActivity in the axbits package, not the one in this
	 * package, and then close this screen.
	 */
	public final void setupVisitSocialButton() {
		View socialView = findViewById(R.id.visit_social);
		socialView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountValidationActivity.this,
						com.evrozo.app.axbits.MainActivity.class);
				// Extras are copied only when this activity was launched with some.
				if (getIntent().getExtras() != null) {
					intent.putExtras(getIntent().getExtras());
				}
				startActivity(intent);
				// Finishing keeps Back from returning to this screen.
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_request);
		setupVisitSocialButton();
	}
}
