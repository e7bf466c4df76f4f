/*
 * Shows the stored notifications in a list backed by a NotificationAdapter. The list reloads from
 * the AppDatabaseHelper singleton on a pull-to-refresh, on any message sent to the static handler,
 * and after the user confirms clearing everything. onCreate must find the views before it builds
 * the adapter and attaches listeners, since both steps dereference those views. Every reload
 * follows one pattern: replace the adapter's notifications field with a fresh query, then notify
 * the adapter so the list redraws.
 */
package com.evrozo.app.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.iridiumgames.animeapp.R;

import unnamed.AppDatabaseHelper;
import unnamed.AppState;
import unnamed.NotificationAdapter;

public class NotificationActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public static Handler messageHandler;
    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefresh;
    public ListView notificationList;
    public View deleteAllButton;
    public View noPostsView;

    public NotificationAdapter adapter;
    public NotificationActivity activity;

    private void setupListeners(){
        notificationList.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);
        deleteAllButton.setOnClickListener(this);
        // The handler is static so other classes can post to it without a reference to this
        // activity. Each new instance replaces it, so only the newest screen reloads; onDestroy
        // clears it.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message)
            {
                super.handleMessage(message);
                // The message contents are never read: every message, whatever its what or
                // payload, triggers one full reload from the database.
                if(adapter!=null){
                    adapter.notifications = AppDatabaseHelper.getInstance().getNotifications();
                    adapter.notifyDataSetChanged();
                }

            }
        };
    }

    private void initViews(){
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.notification));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        notificationList = findViewById(R.id.notifications_list);
        swipeRefresh = findViewById(R.id.swiperefresh);
        deleteAllButton = findViewById(R.id.delete_all_notifications);
        noPostsView = findViewById(R.id.no_new_posts);
    }

    private void initAdapter(){
        adapter = new NotificationAdapter(this);
        notificationList.setAdapter(adapter);
    }


    @Override
    public void onRefresh() {
        // Reads the whole notification set again instead of merging changes, then stops the
        // spinner, which SwipeRefreshLayout keeps showing until setRefreshing(false) is called.
        adapter.notifications = AppDatabaseHelper.getInstance().getNotifications();
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {

        if(view.getId()==R.id.delete_all_notifications){
            // Deletion sits behind a YES/NO confirmation; nothing is removed unless the positive
            // button runs.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
            alertDialogBuilder.setTitle("Clear all notifications");
            alertDialogBuilder.setMessage("Are you sure to remove all notifications?");
            alertDialogBuilder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the database first and then queries again, so the list shows what the
                    // helper returns after the clear rather than being emptied locally.
                    AppDatabaseHelper.getInstance().clearNotifications();
                    adapter.notifications = AppDatabaseHelper.getInstance().getNotifications();
                    adapter.notifyDataSetChanged();
                }
            });

            alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_list);
        activity = this;
        // Order matters: initViews fills the view fields that initAdapter and setupListeners
        // dereference, so running them earlier would throw a NullPointerException.
        initViews();
        initAdapter();
        setupListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen as the foreground activity in shared app state each time it comes
        // back to the front.
        AppState.currentActivity = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageHandler = null;
    }
}
