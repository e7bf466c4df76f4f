/*
 * Builds the app's settings screen, in which each switch and picker writes straight to
 * PreferenceStore, so every change is saved the moment it is made. initViews wires every control
 * and then restores the stored values into the views; reset runs it again after wiping app data
 * through AppDataCleaner. Account activation sends an email to the server through ServerApi on a
 * background AsyncTask and shares one ProgressDialog with the helper methods. Logout clears stored
 * data, signs out of Google and Firebase Messaging, and then asks the system to clear all user
 * data once Google sign-out finishes.
 */
package com.evrozo.app.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iridiumgames.animeapp.R;
import com.evrozo.app.GoogleSignInActivity;

import java.util.HashMap;

import unnamed.ServerApi;
import unnamed.ServerConfig;
import unnamed.PreferenceStore;
import unnamed.AppDataCleaner;
import unnamed.AppContext;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and read through the static getContext, so it is null until
     * onCreate has run.
     */
    public Context context;
    public Toolbar toolbar;
    /**
     * All six switches save their state under a fixed PreferenceStore key the moment they change,
     * and initViews restores each one from the same key.
     */
    public Switch auto_play_switch, continue_switch, load_episode_screenshot_switch, load_anime_cover_switch,
            load_character_image_switch, all_notification_switch;
    public TextView default_quality_text_view, rewind_timer_text_view;
    /**
     * Created on first use by showProgressDialog and reused after that, so one dialog serves every
     * activation request.
     */
    public ProgressDialog progressDialog;
    /**
     * A row index in the quality picker maps straight to an entry here, and the entry's text is
     * what gets stored under "quality".
     */
    public static CharSequence options[] = {"144p", "240p", "360p", "480p", "720p", "1080p", "2048p"};
    /**
     * Index i stands for (i + 1) * 5 seconds, so index 0 is 5 and index 3 is 20; both the picker
     * and the restore code rely on this mapping.
     */
    public static CharSequence timeChoices[] = {"5 Seconds", "10 Seconds", "15 Seconds", "20 Seconds"};

    /**
     * The null check lets this run even when no dialog was ever shown.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Only the first call builds the dialog with ProgressDialog.show, marked indeterminate; later
     * calls re-show that same instance.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, "Processing", "please wait while we process your request", true);
        } else progressDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        context = this;
        // Called after setContentView, because every findViewById inside initViews needs the
        // inflated layout.
        initViews();
    }

    /**
     * Runs on create and again from reloadViews after a reset, so it must be safe to repeat: each
     * run rebinds every listener and then reloads all stored values into the views.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null here because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.settings));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.alternative_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the social network link, this launch has no ActivityNotFoundException
                // handling.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.getInstance().getAccountActivationAppUrl()));
                startActivity(i);
            }
        });
        findViewById(R.id.activate_another_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 showActivateAccountDialog();
            }
        });
        default_quality_text_view = findViewById(R.id.default_quality_text_view);
        findViewById(R.id.settings_default_quality_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a fresh dialog, so nothing from an earlier pick is kept.
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(SettingsActivity.this, AlertDialog.THEME_HOLO_DARK);
                        builder.setTitle("Pick default quality");
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        PreferenceStore.putString(SettingsActivity.this, "quality",
                                                options[item].toString());
                                        // The label is filled by reading the preference back
                                        // rather than from options[item]. For example, picking row
                                        // 4 stores "720p" and the label then shows "720p".
                                        getQualityText().setText(PreferenceStore.getString(SettingsActivity.this, "quality"));
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }
                }
        );
        auto_play_switch = findViewById(R.id.auto_play_switch);
        auto_play_switch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferenceStore.putBoolean(SettingsActivity.this, "AUTOPLAY", b);
                    }
                }
        );
        all_notification_switch = findViewById(R.id.all_notification_switch);
        all_notification_switch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The flag is saved first and then read back, and that value decides which
                        // of the two topic calls runs.
                        PreferenceStore.putBoolean(SettingsActivity.this, "ENABLE_ALL_NOTIFICATION", b);
                        if (PreferenceStore.getBoolean(SettingsActivity.this, "ENABLE_ALL_NOTIFICATION")) {
                            FirebaseMessaging.getInstance().subscribeToTopic("_Anime_");
                        } else
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("_Anime_");
                    }
                }
        );
        load_anime_cover_switch = findViewById(R.id.load_anime_cover_image_switch);
        load_anime_cover_switch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferenceStore.putBoolean(SettingsActivity.this, "LOAD_ANIME_COVER_URL", b);
                    }
                }
        );
        load_episode_screenshot_switch = findViewById(R.id.load_episode_screenshot_switch);
        load_episode_screenshot_switch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferenceStore.putBoolean(SettingsActivity.this, "LOAD_EPISODE_SCREENSHOT", b);
                    }
                }
        );
        continue_switch = findViewById(R.id.continue_watching_switch);
        continue_switch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferenceStore.putBoolean(SettingsActivity.this, "CONTINUE_POP_UP_ENABLED", b);
                    }
                }
        );
        load_character_image_switch = findViewById(R.id.load_character_image_switch);
        load_character_image_switch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        PreferenceStore.putBoolean(SettingsActivity.this, "LOAD_CHARACTER_IMAGE", b);
                    }
                }
        );
        // The reset asks for confirmation with a dialog that cannot be cancelled by tapping
        // outside it, so only the two buttons close it.
        findViewById(R.id.reset_settings).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(SettingsActivity.this, AlertDialog.THEME_HOLO_DARK);
                        builder.setTitle("Settings Reset");
                        builder.setMessage("Are you sure to reset settings?");
                        builder.setCancelable(false);
                        builder.setPositiveButton("RESET", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // clearAppData runs on the thread pool to keep it off the main
                                // thread; the toast and view reload wait for onPostExecute, which
                                // runs back on the main thread after the wipe is done.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        AppDataCleaner.clearAppData(SettingsActivity.this);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        Toast.makeText(SettingsActivity.this, "Settings RESET", Toast.LENGTH_SHORT).show();
                                        // Because initViews is called again, every control is
                                        // rebound and then shows whatever PreferenceStore returns
                                        // once the data has been cleared.
                                        reloadViews(SettingsActivity.this);
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // The dialog closes straight away; the wipe keeps running in the
                                // background after that.
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
        rewind_timer_text_view = findViewById(R.id.rewind_text);
        findViewById(R.id.default_rewind_time_Container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(SettingsActivity.this, AlertDialog.THEME_HOLO_DARK);
                        builder.setTitle("Pick forward/rewind seconds");
                        builder.setItems(timeChoices, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        // Choices are 5-second steps starting at 5
                                        PreferenceStore.putLong(SettingsActivity.this, "SECONDS_TO_SKIP",
                                                (item + 1) * 5);
                                        // The stored seconds are turned back into an index with
                                        // seconds / 5 - 1. Picking row 2 stores 15, 15 / 5 - 1 =
                                        // 2, and the label shows "15 Seconds".
                                        getRewindText().setText(timeChoices[(int) ((PreferenceStore.getLong(SettingsActivity.this, "SECONDS_TO_SKIP") / 5) - 1)]);
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }
                }
        );
        findViewById(R.id.send_feedback_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SEND with type message/rfc822 asks for apps that send email, and
                // createChooser lets the user pick one each time.
                Intent intent = new Intent(Intent.ACTION_SEND);
                // These flags open the target in its own task as a separate document, and keep it
                // out of this task's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ServerConfig.getInstance().getPrivateSupportMail()});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.support_mail_subject));
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.support_mail_body));
                startActivity(Intent.createChooser(intent, "Send mail using..."));
            }
        });
        findViewById(R.id.social_network_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL comes from ServerConfig at tap time, so a new value is picked up without
                // rebuilding the screen.
                Uri uri = Uri.parse(ServerConfig.getInstance().getSocialNetworkUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // If no activity accepts the flagged intent, the catch retries with a plain VIEW
                // intent for the same URL. If that fails too, the tap does nothing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.getInstance().getSocialNetworkUrl())));
                    } catch (ActivityNotFoundException notFound) {
                        notFound.printStackTrace();
                    }
                }
            }
        });
        findViewById(R.id.about_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAboutDialog();
            }
        });
        // The restore calls run after the listeners are attached. If a stored value differs from a
        // switch's current state, setChecked fires its listener, which writes the same value back.
        // For the notification switch, it also subscribes to or unsubscribes from the topic again.
        default_quality_text_view.setText(PreferenceStore.getString(this, "quality"));
        auto_play_switch.setChecked(PreferenceStore.getBoolean(this, "AUTOPLAY"));
        continue_switch.setChecked(PreferenceStore.getBoolean(this, "CONTINUE_POP_UP_ENABLED"));
        // This assumes SECONDS_TO_SKIP holds 5, 10, 15 or 20, because only those values give an
        // index from 0 to 3 in timeChoices.
        rewind_timer_text_view.setText(timeChoices[(int) ((PreferenceStore.getLong(this, "SECONDS_TO_SKIP") / 5) - 1)]);
        load_episode_screenshot_switch.setChecked(PreferenceStore.getBoolean(this, "LOAD_EPISODE_SCREENSHOT"));
        load_anime_cover_switch.setChecked(PreferenceStore.getBoolean(this, "LOAD_ANIME_COVER_URL"));
        load_character_image_switch.setChecked(PreferenceStore.getBoolean(this, "LOAD_CHARACTER_IMAGE"));
        all_notification_switch.setChecked(PreferenceStore.getBoolean(this, "ENABLE_ALL_NOTIFICATION"));
        // The logout steps run one after another on the main thread; only the final wipe waits for
        // the Google sign-out task to complete.
        findViewById(R.id.logout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppDataCleaner.clearAppData(SettingsActivity.this);
                        // The "is_already_in" flag is written after clearAppData, so it stays
                        // false no matter what the wipe removed.
                        PreferenceStore.putBoolean(getContext(SettingsActivity.this), "is_already_in", false);
                        // The sign-in client and the auth object are read as static fields of
                        // GoogleSignInActivity, so they must have been set there before logout is
                        // tapped.
                        GoogleSignInActivity.mGoogleSignInClient.revokeAccess();
                        GoogleSignInActivity.mAuth.signOut();
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("_Anime_");
                        // The listener is registered against this activity, cast from the stored
                        // context, so the callback is scoped to this screen's lifecycle.
                        GoogleSignInActivity.mGoogleSignInClient.signOut().addOnCompleteListener((Activity) (getContext(SettingsActivity.this)),
                                new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        ((ActivityManager) SettingsActivity.getContext(SettingsActivity.this).getSystemService(Context.ACTIVITY_SERVICE)).
                                                clearApplicationUserData();
                                    }
                                });
                    }
                }
        );
    }

    /**
     * Builds a fresh about dialog on each call; a tap anywhere on its root view closes it.
     */
    public void showAboutDialog() {
        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.setContentView(R.layout.about_app);
        dialog.findViewById(R.id.root_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        TextView version_text = dialog.findViewById(R.id.version_text);
        TextView app_unique_text = dialog.findViewById(R.id.app_unique_text);
        try {
            // The version name comes from this app's own package info at run time. If that lookup
            // throws, the trace is printed and both labels stay unset, because the support line
            // comes after it inside the same try.
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            version_text.setText("APP VERSION : " + versionName);
            app_unique_text.setText("SUPPORT : " + ServerConfig.getInstance().getPrivateSupportMail());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Shows a small dialog that asks for the email of an account to activate. It hands the
     * trimmed-down work to activateAccount only through the button.
     */
    public void showActivateAccountDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.popup_activate_user);
        final EditText emailEditText = dialog.findViewById(R.id.activate_email);
        final Button activate_button = dialog.findViewById(R.id.activate_account);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().length() > 5) {
                    activate_button.setEnabled(true);
                    activate_button.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else {
                    activate_button.setEnabled(false);
                    activate_button.setBackgroundColor(getResources().getColor(R.color.color_inactive_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The button starts disabled with the grey colour, because onTextChanged only runs after
        // the first edit.
        activate_button.setEnabled(false);
        activate_button.setBackgroundColor(getResources().getColor(R.color.color_inactive_grey));
        activate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input dialog closes before the request starts, so the progress dialog and
                // the result alert replace it on screen.
                dialog.dismiss();
                activateAccount(emailEditText.getText().toString());
            }
        });
        dialog.show();
    }


    /**
     * Runs one request on the thread pool. onPreExecute shows the progress dialog on the main
     * thread, doInBackground posts the email, and onPostExecute reports the outcome.
     */
    public final void activateAccount(final String email) {
        new AsyncTask<Void, Void, Void>() {
            // This is per-task state, written on the worker thread and read in onPostExecute.
            // AsyncTask orders those two steps, so the value written is the one read.
            boolean sent = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Every failure in building or sending the request is caught and printed, so the
                // task always reaches onPostExecute, with sent left false.
                try {
                    HashMap postData = new HashMap<>();
                    // The server receives the address under the key "other_email".
                    postData.put("other_email", email);
                    String url = ServerConfig.getInstance().getAccountActivationUrl();
                    try {
                        ServerApi.postWithRetry(getContext(SettingsActivity.this), url, postData);
                        // This is reached only when postWithRetry returns without throwing, so
                        // "sent" means that call completed.
                        sent = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The progress dialog is dismissed before the result alert is built, so the two
                // never show at once.
                dismissProgressDialog();
                AlertDialog.Builder builder;
                AlertDialog alertDialog;
                // Built on AppContext.getCurrentActivity(), the screen in front. It says
                // "Activated" only when the post went through.
                builder = new AlertDialog.Builder(AppContext.getCurrentActivity(), AlertDialog.THEME_HOLO_DARK);
                builder.setCancelable(true);
                // A single flag picks both the title and the message, for example "Activation
                // failed" with "Please try again later" when sent is false.
                builder.setTitle(sent ? "Activated" : "Activation failed");
                builder.setMessage(sent ? "Please ask the email holder to restart their app" : "Please try again later");
                builder.setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * A static accessor for the context field. It returns null if called before onCreate has set
     * it.
     */
    public static Context getContext(SettingsActivity settingsActivity) {
        return settingsActivity.context;
    }

    /**
     * Used by the rewind picker to update its label after saving a choice.
     */
    public TextView getRewindText() {
        return rewind_timer_text_view;
    }

    /**
     * A static entry point so that code outside this instance, such as the reset task, can rebuild
     * the screen. It simply runs initViews again on the given activity.
     */
    public static void reloadViews(SettingsActivity activity) {
        activity.initViews();
    }

    /**
     * Used by the quality picker to show the value it has just saved.
     */
    public TextView getQualityText() {
        return default_quality_text_view;
    }
}
