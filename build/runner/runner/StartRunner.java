/*
 * Drives an Android app under Robolectric as an interactive session: main runs the single test
 * method run through JUnit, which starts a first activity and then reads one command per line from
 * standard input. After each command, settle alternates between idling the main looper, waiting
 * while app threads are busy, advancing the virtual clock, and systemStep. systemStep turns the
 * app's recorded activity and service starts, finishes, permission requests, orientation requests
 * and task moves into lifecycle calls on the controllers held in stack. The back stack, the camera
 * fields, the permission-dialog fields and the background flag are shared state that command,
 * systemStep, start and finish each read and change in turn. printScreen then renders the screen
 * as indented text, and find locates views by id name, text, hint or content description so that
 * commands can address them.
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start runner: plays the Android system's part for the app under Robolectric. It starts the
 * launcher activity (or the one given), then starts each activity and service the app asks for,
 * delivers activity results, runs the loopers until idle, prints the screen after each step and
 * reads commands from standard input. Run by ./start; type "help" for the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    /**
     * Runs only the run method through JUnitCore so that RobolectricTestRunner builds the emulated
     * environment around it. The process exits with 0 when the test ends without failure and with
     * 1 otherwise.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            // The test body runs in Robolectric's own class loader: a system property reaches it.
            System.setProperty("runner.activity", args[0]);
        }
        // Request.method selects this one test, so no other method is run. A failure here means an
        // exception escaped run outside its per-command catches, for example while starting the
        // first activity.
        Result result = new JUnitCore().run(Request.method(StartRunner.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("runner stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One activity on the back stack, with the caller's request code when started for a result. */
    static class Entry {
        /**
         * Owns the activity's lifecycle, and every lifecycle step the runner plays (pause, stop,
         * restart, resume, destroy, configurationChange) goes through it.
         */
        ActivityController<? extends Activity> controller;
        /**
         * The entry that gets the result when this one finishes. It is null when the activity was
         * not started for a result with a code of 0 or more.
         */
        Entry caller;
        /**
         * -1 means the activity was not started for a result, and start adds "for result" to its
         * log line only when the code is 0 or more.
         */
        int requestCode = -1;
        /**
         * Handed back to receiveResult in finish, together with the finished activity's result
         * code and data.
         */
        Intent intent;

        /**
         * Read through the controller on each call rather than stored, so callers see whatever
         * instance the controller holds now, including after configurationChange.
         */
        Activity activity() {
            return controller.get();
        }
    }

    /**
     * The back stack, bottom first, with top() as the last element. start appends to it and finish
     * removes from it; the top entry is what the user sees unless background or the camera is set.
     */
    final List<Entry> stack = new ArrayList<>();
    /** Permission requests already answered, per activity; the one shown waits for allow or deny. */
    final Map<Activity, ShadowActivity.PermissionsRequest> answered = new IdentityHashMap<>();
    /**
     * The request waiting for allow or deny, or null when no dialog is shown. systemStep raises a
     * new dialog only while this is null.
     */
    ShadowActivity.PermissionsRequest permissionDialog;
    /**
     * Set together with permissionDialog; this activity receives onRequestPermissionsResult when
     * the user answers.
     */
    Activity permissionActivity;
    /** The device's camera app, open over the app for a capture request until photo or back. */
    Entry cameraCaller;
    /**
     * The capture intent. photo reads its output Uri, and closeCamera passes it back with the
     * result; it only means something while cameraCaller is set.
     */
    Intent cameraIntent;
    /**
     * Every service controller started so far; its size plus one gives the start id for the next
     * start command.
     */
    final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Set once at the top of run, before any other method reads it.
     */
    Application app;
    /**
     * Number of toasts already printed; printScreen prints only toasts from this index on, so each
     * toast appears once.
     */
    int toastsSeen;
    /** The task was moved to the back: its activities stay, but none is on the screen. */
    boolean background;

    /**
     * Sets the device id, installs providers and starts the first activity, then reads commands
     * until end of input or quit. An error in a command and a crash while settling are each caught
     * and printed, and the loop goes on with the next line.
     */
    @Test
    public void run() throws Exception {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        // A device has an id of its own; Robolectric gives none.
        String deviceId = System.getenv().getOrDefault("DEVICE_ID", "a1b2c3d4e5f60718");
        // Written into the secure settings, so code that reads ANDROID_ID through the content
        // resolver gets this value.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, deviceId);
        say("application: " + app.getClass().getName());
        // Providers are created before the first activity, so an activity that queries one during
        // startup finds it.
        installProviders();
        String firstActivity = System.getProperty("runner.activity");
        // The runner.activity property comes from main's first argument; without it, the launcher
        // activity is resolved.
        if (firstActivity != null) {
            open(firstActivity, new Bundle());
        } else {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            // When no activity answers the launcher intent, the first activity the manifest
            // declares is used instead.
            String name = found.isEmpty() ? firstLauncherFromManifest() : found.get(0).activityInfo.name;
            open(name, new Bundle());
        }
        // Runs the first activity's startup work, and any starts it made, before the first screen
        // is printed.
        settle();
        printScreen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (true) {
            System.out.print("> ");
            System.out.flush();
            line = in.readLine();
            // End of input (null) ends the session the same way quit does. The line is trimmed
            // first, so " quit " also counts.
            if (line == null || line.trim().equals("quit")) {
                break;
            }
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a script piped in can carry
            // its own comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Echoes the command so the transcript shows it next to its output, also when input
            // comes from a file.
            System.out.println(line);
            try {
                command(line);
            } catch (Throwable t) {
                say("error: " + t);
                t.printStackTrace(System.out);
            }
            // Settling runs after every command, even a failed one, because a command that threw
            // may already have queued work or starts.
            try {
                settle();
            } catch (Throwable t) {
                say("the app crashed: " + t);
                t.printStackTrace(System.out);
            }
            printScreen();
        }
        say("quit");
    }

    /** Installs the content providers the manifest declares, as Android does when the app starts. */
    @SuppressWarnings("unchecked")
    void installProviders() throws Exception {
        // GET_META_DATA is requested along with the providers so that each ProviderInfo passed to
        // create carries its meta-data.
        android.content.pm.ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        // A null providers array, as for a package that declares none, is treated as empty.
        for (android.content.pm.ProviderInfo provider : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
            try {
                // Each provider is built from its class and created with its own ProviderInfo. A
                // missing class or a failing create is reported, and the remaining providers are
                // still installed.
                Robolectric.buildContentProvider(
                        (Class<? extends android.content.ContentProvider>) Class.forName(provider.name)).create(provider);
            } catch (RuntimeException | ClassNotFoundException e) {
                say("system: provider " + provider.name + " not installed: " + e);
            }
        }
    }

    /**
     * Returns the name of the first activity in the order the package manager lists them, and
     * throws when that list is empty.
     */
    String firstLauncherFromManifest() throws Exception {
        PackageManager pm = app.getPackageManager();
        for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            return info.name;
        }
        throw new IllegalStateException("no activity in the manifest");
    }

    /**
     * Splits the line into a verb and the rest at the first run of whitespace, and each case
     * parses rest on its own. An unknown verb prints a hint instead of throwing.
     */
    void command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String verb = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        switch (verb) {
            case "help":
                say("commands: allow | deny (a permission dialog) | putfile HOST-FILE DEVICE-PATH | photo HOST-FILE (the camera) | tap ID|TEXT | longtap ID|TEXT | type ID|HINT TEXT | check ID|TEXT | item ID|TEXT N (list row)"
                        + " | menu ID|TITLE | back | open CLASS [key=value ...] | push key=value ... | wait SECONDS"
                        + " | network on|off | share MIME-TYPE TEXT|DEVICE-PATH"
                        + " | screen | quit");
                break;
            case "tap":
                // tap goes through tap(), which climbs to a clickable ancestor or the list row.
                // longtap below calls performLongClick on the found view itself.
                tap(find(rest));
                break;
            case "longtap":
                find(rest).performLongClick();
                break;
            case "check":
                // toggle flips the current state, whatever it is, so running the same check twice
                // restores it.
                View c = find(rest);
                ((CompoundButton) c).toggle();
                break;
            case "type": {
                // Splits only once: the first token names the field, and the whole remainder,
                // spaces included, becomes the text. "type name a b" sets "a b", and "type name"
                // alone clears the field.
                String[] idText = rest.split("\\s+", 2);
                TextView field = (TextView) find(idText[0]);
                field.setText(idText.length > 1 ? idText[1] : "");
                break;
            }
            case "item": {
                // The row number is the last space-separated token, so the list's name or text may
                // contain spaces. "item Recent files 3" looks up "Recent files" and row 3.
                int space = rest.lastIndexOf(' ');
                View list = find(rest.substring(0, space));
                int position = Integer.parseInt(rest.substring(space + 1));
                View row = scrollTo(list, position);
                // Rows of an AdapterView go through tap, so the list's item click listener fires.
                // Rows of other lists are clicked directly, and when that has no listener,
                // clickFirstClickable descends into the row.
                if (list instanceof AdapterView) {
                    tap(row);
                } else {
                    if (!row.performClick()) {
                        clickFirstClickable(row);
                    }
                }
                break;
            }
            case "menu":
                menu(rest);
                break;
            case "photo": {
                // The camera writes the picture to the file the app named, then returns to the app.
                if (cameraCaller == null) {
                    throw new IllegalStateException("the camera is not open");
                }
                // EXTRA_OUTPUT is the Uri the app put into its capture intent. The host file's
                // bytes are copied there through the content resolver, and then the caller gets
                // RESULT_OK.
                android.net.Uri output = cameraIntent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
                    java.nio.file.Files.copy(java.nio.file.Paths.get(rest), out);
                }
                closeCamera(Activity.RESULT_OK);
                break;
            }
            case "back":
                // Back is taken, in order, by the camera, a focusable popup, the top dialog and
                // then the top activity. It does nothing when the stack is empty or the task is in
                // the background.
                Dialog dialog = topDialog();
                PopupWindow shownPopup = popup();
                if (cameraCaller != null) {
                    closeCamera(Activity.RESULT_CANCELED);
                } else if (shownPopup != null && shownPopup.isFocusable()) {
                    shownPopup.dismiss();
                } else if (dialog != null) {
                    dialog.onBackPressed();
                } else if (!stack.isEmpty() && !background) {
                    top().activity().onBackPressed();
                }
                break;
            case "open": {
                // The first token is the class name, and the key=value tokens after it become
                // extras through extras().
                String[] args = rest.split("\\s+");
                open(args[0], extras(args, 1));
                break;
            }
            case "push":
                // Every token is read as key=value; tokens without an = are skipped.
                push(extras(rest.split("\\s+"), 0));
                break;
            case "wait": {
                // Time passes for the app's threads and for its main looper's clock.
                long millis = (long) (Double.parseDouble(rest) * 1000);
                Thread.sleep(Math.min(millis, 60000));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                break;
            }
            case "allow":
            case "deny":
                // Both verbs share one path; answerPermissions throws when no permission dialog is
                // shown.
                answerPermissions(verb.equals("allow"));
                break;
            case "putfile": {
                String[] paths = rest.split("\\s+");
                // paths[0] is the host file and paths[1] the device path. Parent folders are
                // created, and an existing file at the target is replaced.
                java.io.File target = deviceFile(paths[1]);
                target.getParentFile().mkdirs();
                java.nio.file.Files.copy(java.nio.file.Paths.get(paths[0]), target.toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                say("system: file " + target + " is on the device");
                break;
            }
            case "network":
                // Any word other than "on" turns the network off.
                network(rest.equals("on"));
                break;
            case "share":
                share(rest);
                break;
            // Does nothing itself, because the loop prints the screen after every command.
            case "screen":
                break;
            default:
                say("unknown command; type help");
        }
    }

    /** DEVICE-PATH starts with a public folder of the shared storage, as Pictures/cat.png. */
    static java.io.File deviceFile(String path) {
        // The part before the first slash names the public folder and the rest is the path inside
        // it. "Pictures/cat.png" gives slash 8, folder "Pictures" and name "cat.png";
        // "Pictures/a/b.png" keeps "a/b.png" as the name.
        int slash = Math.max(path.indexOf('/'), 0);
        return new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                path.substring(0, slash)), path.substring(slash + 1));
    }

    /** The connectivity state changes; the system tells the app's receivers with CONNECTIVITY_ACTION. */
    void network(boolean on) {
        // "on" installs a connected Wi-Fi NetworkInfo as the active network, and "off" sets it to
        // null, which is how the manager reports that there is no connection.
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
        say("system: network " + (on ? "connected (Wi-Fi)" : "disconnected"));
        // The broadcast is sent after the state changes, so a receiver that queries the manager
        // sees the new state. EXTRA_NO_CONNECTIVITY is true when going off.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    /** The share sheet: another app shares TEXT, or a device file, with the activity whose filter takes MIME-TYPE. */
    void share(String what) throws Exception {
        // The first token is the MIME type and the rest is the content, so "share text/plain hello
        // world" sends "hello world".
        String[] typeContent = what.split("\\s+", 2);
        String content = typeContent.length > 1 ? typeContent[1] : "";
        Intent intent = new Intent(Intent.ACTION_SEND).setType(typeContent[0]);
        java.io.File file = deviceFile(content);
        // The content is shared as a stream only when it contains a slash and deviceFile maps it
        // to an existing file; otherwise it goes out as EXTRA_TEXT.
        if (content.contains("/") && file.isFile()) {
            intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        // The intent has no component, so start resolves it through the activities' intent
        // filters, and no caller gets a result.
        start(intent, null, -1);
    }

    /**
     * Parses key=value tokens starting at index from, splitting each at its first =, so "q=a=b"
     * gives key q and value "a=b". Up to nine digits with an optional minus become an int, so a
     * ten-digit value stays a string; "true" and "false" become booleans and anything else a
     * string. For example, "id=42 ok=true name=x" gives int 42, boolean true and string "x".
     */
    static Bundle extras(String[] args, int from) {
        Bundle bundle = new Bundle();
        for (int i = from; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = args[i].substring(0, eq);
            String value = args[i].substring(eq + 1);
            if (value.matches("-?\\d{1,9}")) {
                bundle.putInt(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                bundle.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                bundle.putString(key, value);
            }
        }
        return bundle;
    }

    /** A tap goes where a touch goes: to the nearest clickable view from the tapped one upward, else to the list's item click. */
    static void tap(View view) {
        // Climbs while the view is not clickable. It stops at the window root, whose parent is not
        // a View, or just below an AdapterView, so that a row is handed to its list instead of to
        // the list's own container.
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (target.isClickable()) {
            target.performClick();
        } else if (target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            // Falls back to the tapped view itself when neither a clickable ancestor nor a list
            // row was found.
            view.performClick();
        }
    }

    /** The row at position, laid out: an off-screen row is reached as after a scroll. */
    static View scrollTo(View list, int position) {
        // An AdapterView's children are only its laid-out rows, so the child index is position
        // minus the first visible position: with rows 5 to 9 on screen, position 7 is child 2.
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            // Only an AbsListView is scrolled, by setSelection followed by a layout pass that
            // gives the row a view. Other AdapterViews use their current children, and getChildAt
            // gives null for an index outside them.
            if (list instanceof AbsListView && (position < adapterView.getFirstVisiblePosition() || position > adapterView.getLastVisiblePosition())) {
                adapterView.setSelection(position);
                layout(list);
            }
            return adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
        }
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            // For a RecyclerView, a null holder means the row is not bound yet; scrolling followed
            // by a layout pass binds it. The result is null if the row still has no holder
            // afterwards.
            if (recycler.findViewHolderForAdapterPosition(position) == null) {
                recycler.scrollToPosition(position);
                layout(list);
            }
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }
        // Any other ViewGroup is treated as a plain list whose rows are its children by index.
        return ((ViewGroup) list).getChildAt(position);
    }

    /** The layout pass that follows a scroll. */
    static void layout(View view) {
        // Measures the view at its current size with EXACTLY specs and lays it out at its current
        // bounds, so the list fills in rows for its new scroll position without changing its own
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Clicks the view when it is clickable, and otherwise recurses into every child in order. As a
     * result, each clickable descendant that is not inside another clickable one is clicked.
     */
    void clickFirstClickable(View view) {
        if (view.isClickable()) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clickFirstClickable(group.getChildAt(i));
            }
        }
    }

    /** Delivers a push message to the app's messaging service, as the system does: data as extras. */
    void push(Bundle data) throws Exception {
        // Builds the messaging-event intent for the app's package. The service whose filter
        // declares that action is used, or a fixed class name when none resolves.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        String name = found.isEmpty() ? "com.evrozo.app.MyFirebaseMessagingService" : found.get(0).serviceInfo.name;
        // Every value is sent as a string extra, since String.valueOf turns the ints and booleans
        // made by extras() back into text: "count=3" arrives as "3".
        for (String key : data.keySet()) {
            intent.putExtra(key, String.valueOf(data.get(key)));
        }
        // setClassName pins the service, so startService does not resolve it again.
        startService(intent.setClassName(app, name));
    }

    /**
     * First looks in the options menu the activity built, matching an id entry name exactly or a
     * title ignoring case, and calls onOptionsItemSelected directly. Without a match, the word is
     * resolved as an id resource and clicked through the shadow.
     */
    void menu(String what) {
        Activity activity = top().activity();
        ShadowActivity shadow = shadowOf(activity);
        Menu menu = shadow.getOptionsMenu();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (what.equals(idName(item.getItemId())) || what.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                    activity.onOptionsItemSelected(item);
                    return;
                }
            }
        }
        // getIdentifier gives 0 when the app has no id by that name; "home" then maps to
        // android.R.id.home, the up button.
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        if (id == 0) {
            id = what.equals("home") ? android.R.id.home : 0;
        }
        if (id == 0) {
            throw new IllegalArgumentException("no menu item " + what);
        }
        shadow.clickMenuItem(id);
    }

    @SuppressWarnings("unchecked")
    void open(String className, Bundle extras) throws Exception {
        // A name without a dot gets the fixed package prefix, so "MainActivity" becomes that
        // package's MainActivity.
        if (!className.contains(".")) {
            className = "com.evrozo.app." + className;
        }
        // Class.forName throws for an unknown class, and the command loop prints that error.
        Intent intent = new Intent(app, Class.forName(className));
        intent.putExtras(extras);
        // Opened with no caller and code -1, so no result is returned to anyone.
        start(intent, null, -1);
    }

    @SuppressWarnings("unchecked")
    void start(Intent intent, Entry caller, int requestCode) throws Exception {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return; // the permission dialog: shown by systemStep, answered by allow or deny
        }
        // A capture with a caller opens the camera: the caller is paused and stopped, and no entry
        // is pushed, until photo or back resumes it. A capture without a caller goes through
        // normal resolution instead.
        if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && caller != null) {
            cameraCaller = caller;
            cameraIntent = intent;
            caller.controller.pause().stop();
            say("system: the camera is open (photo HOST-FILE takes the picture, back closes it)");
            return;
        }
        // An explicit component is used as is; an implicit intent is resolved through the package
        // manager's filters.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                say("system: no app here handles " + describe(intent) + "; not started");
                return;
            }
            name = info.activityInfo.name;
        }
        Class<?> cls;
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            say("system: " + name + " is not part of this app; not started (" + describe(intent) + ")");
            return;
        }
        // A resolved class that is not an Activity, such as a service class named in the intent,
        // is reported and not started.
        if (!Activity.class.isAssignableFrom(cls)) {
            say("system: " + name + " is not an activity");
            return;
        }
        // The old top is paused first unless it is already finishing or the task is in the
        // background, in which case systemStep has already paused and stopped it.
        if (!stack.isEmpty()) {
            Entry below = top();
            if (!below.activity().isFinishing() && !background) {
                below.controller.pause();
            }
        }
        // Starting any activity brings the task back to the front.
        background = false;
        Entry entry = new Entry();
        entry.caller = caller;
        entry.requestCode = requestCode;
        entry.intent = intent;
        say("system: start " + name + (requestCode >= 0 ? " for result " + requestCode : "") + extrasText(intent));
        // The controller is built with the intent, so getIntent in onCreate returns it.
        entry.controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        // The entry is pushed and the task reported before setup, so code in onCreate that asks
        // ActivityManager for running tasks sees the new activity on top.
        stack.add(entry);
        reportTask();
        // setup runs create, start, postCreate, resume and visible in sequence.
        entry.controller.setup();
        // The activity below is stopped after the new one is set up. One that is already finishing
        // or destroyed is left for finish to handle.
        if (stack.size() > 1) {
            Entry below = stack.get(stack.size() - 2);
            if (!below.activity().isFinishing() && !below.activity().isDestroyed()) {
                below.controller.stop();
            }
        }
    }

    /**
     * Renders the extras as " with k=v k=v" for log lines, or an empty string when there are none.
     */
    static String extrasText(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder(" with");
        for (String key : extras.keySet()) {
            text.append(' ').append(key).append('=').append(extras.get(key));
        }
        return text.toString();
    }

    /**
     * Joins the action, the data Uri when present and the extras into one line for system
     * messages.
     */
    static String describe(Intent intent) {
        return intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "") + extrasText(intent);
    }

    /**
     * Throws on an empty stack, so callers check isEmpty first.
     */
    Entry top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs loopers and background work until nothing happens, doing the system's part in between. */
    void settle() throws Exception {
        // Loops until four rounds in a row find nothing to do, or until 30 s of real time have
        // passed. Any work by systemStep, a busy background thread or a clock advance resets the
        // count of quiet rounds.
        long virtualAdvanced = 0;
        int quietRounds = 0;
        long deadline = System.currentTimeMillis() + 30000;
        while (quietRounds < 4 && System.currentTimeMillis() < deadline) {
            // The first idle runs every main-looper task that is already due.
            ShadowLooper.idleMainLooper();
            if (systemStep()) {
                quietRounds = 0;
                continue;
            }
            // The real 50 ms sleep gives app threads time to finish or post their results before
            // the round decides whether things are quiet.
            Thread.sleep(50);
            if (backgroundBusy()) {
                quietRounds = 0;
                continue;
            }
            ShadowLooper.idleMainLooper();
            if (systemStep()) {
                quietRounds = 0;
                continue;
            }
            // The next task time is on the uptime clock, and delay is its distance from now. A
            // task 2000 ms ahead is reached by idling 2000 ms, while one 7000 ms ahead is left
            // alone, so distant timers do not keep the loop going.
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            long delay = next.toMillis() - android.os.SystemClock.uptimeMillis();
            // A zero task time is treated as no task. Skipped virtual time is limited to 30000 ms
            // per settle call.
            if (next.toMillis() > 0 && delay <= 5000 && virtualAdvanced + delay <= 30000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(delay, 0)));
                // At least 1 ms is counted per advance, so tasks that are already due still use up
                // the 30000 ms budget and the advances cannot repeat without end.
                virtualAdvanced += Math.max(delay, 1);
                quietRounds = 0;
                continue;
            }
            quietRounds++;
        }
    }

    /**
     * Class-name prefixes treated as the app's code or the libraries it calls. A thread with any
     * frame under one of these prefixes counts as doing the app's work.
     */
    static final String[] APP_CODE = {"com.evrozo.", "unnamed.", "com.google.", "com.android.billingclient.",
            "com.unity3d.", "com.erikagtierrez.", "com.squareup.picasso.", "com.bumptech.glide.", "org.jsoup."};

    /** True while another thread runs (or sleeps in) the app's code or a library it called. */
    static boolean backgroundBusy() {
        // Looks at every thread except the caller. Only RUNNABLE and TIMED_WAITING threads can
        // count as busy; blocked threads and threads waiting without a timeout are treated as
        // idle.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread()
                    || (state != Thread.State.RUNNABLE && state != Thread.State.TIMED_WAITING)) {
                continue;
            }
            StackTraceElement[] frames = thread.getValue();
            // The top frame alone decides whether a thread is merely waiting. After that, any
            // frame matching APP_CODE makes it busy, so a pool thread running an app task counts
            // while one idle in its queue does not.
            if (frames.length > 0 && (frames[0].getClassName().startsWith("jdk.internal.misc.Unsafe")
                    || frames[0].getMethodName().startsWith("sleep") || frames[0].getClassName().equals("java.lang.Object"))) {
                continue; // parked in a queue, waiting on a monitor, or sleeping until its next poll: waiting, not working
            }
            for (StackTraceElement frame : frames) {
                for (String prefix : APP_CODE) {
                    if (frame.getClassName().startsWith(prefix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Starts what the app asked for and takes finished activities off the stack. */
    boolean systemStep() throws Exception {
        // Starts are applied before finishes, then come page loads, the permission dialog,
        // orientation and the move to the back, and last the top is resumed if anything changed.
        // Returns true when it did anything, which makes settle run another round.
        boolean acted = false;
        ShadowApplication instrumentation = shadowOf(app);
        Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
        ShadowActivity.IntentForResult forResult;
        // Drains the top activity's for-result starts into a map keyed by intent identity, so each
        // started intent below can find its request code.
        while (!stack.isEmpty() && (forResult = shadowOf(top().activity()).getNextStartedActivityForResult()) != null) {
            requestCodes.put(forResult.intent, forResult.requestCode);
        }
        List<Intent> started = new ArrayList<>();
        Intent intent;
        // Each intent is inserted at index 0, so started holds them in the reverse of the order
        // getNextStartedActivity returned them.
        while ((intent = instrumentation.getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        for (Intent next : started) {
            // The caller is whichever entry is on top when this intent is started. Without a code
            // 0 or above, the activity is started with no caller, and a missing code becomes -1.
            Integer code = requestCodes.get(next);
            Entry caller = stack.isEmpty() ? null : top();
            start(next, code != null && code >= 0 ? caller : null, code == null ? -1 : code);
            acted = true;
        }
        // Queued service starts are each run through startService, in the order the queue yields
        // them.
        while ((intent = instrumentation.getNextStartedService()) != null) {
            startService(intent);
            acted = true;
        }
        if (instrumentation.peekNextStartedActivity() != null) {
            return true; // a start made by a lifecycle call just now comes on top before any finish, as on a device
        }
        // Scanned from the top down, so removing an entry during the loop does not shift the
        // indexes still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity().isFinishing() && !entry.activity().isDestroyed()) {
                finish(entry);
                acted = true;
            }
        }
        if (!stack.isEmpty()) {
            // Only the top activity's window is checked for pending page loads.
            acted |= finishPageLoads(top().activity().getWindow().getDecorView());
        }
        // Only one dialog is shown at a time, so a new request is examined only while none is
        // pending. answered keeps the last request object per activity, compared by reference, so
        // the same request is not shown twice.
        if (!stack.isEmpty() && permissionDialog == null) {
            Activity activity = top().activity();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && answered.get(activity) != request) {
                answered.put(activity, request);
                permissionDialog = request;
                permissionActivity = activity;
                // When every requested permission is already granted, the request is answered at
                // once and no dialog is printed.
                boolean allGranted = true;
                for (String permission : request.requestedPermissions) {
                    allGranted &= app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                }
                if (allGranted) {
                    answerPermissions(true);
                } else {
                    say("system: permission dialog for " + String.join(", ", request.requestedPermissions) + ": type allow or deny");
                }
                acted = true;
            }
        }
        // turnDevice may recreate the top activity, which counts as an action.
        acted |= turnDevice();
        for (Entry entry : stack) {
            // The flag is cleared once handled so that the next step does not act on it again. The
            // top is paused if still resumed and then stopped, and background stays set until a
            // later start.
            if (shadowOf(entry.activity()).isTaskMovedToBack()) {
                // moveTaskToBack: the task goes behind the others with its activities, stopped.
                ReflectionHelpers.setField(shadowOf(entry.activity()), "isTaskMovedToBack", false);
                if (isResumed(top().activity())) {
                    top().controller.pause();
                }
                top().controller.stop();
                background = true;
                say("system: the task is moved to the back; the app is in the background (type quit, or open CLASS)");
                acted = true;
            }
        }
        // After any change, a top activity that is not resumed is restarted and resumed, except
        // while the task is in the background or the camera covers it.
        if (!stack.isEmpty() && acted && !background && cameraCaller == null) {
            Entry topEntry = top();
            if (!topEntry.activity().isDestroyed() && !isResumed(topEntry.activity())) {
                topEntry.controller.restart().resume();
            }
        }
        return acted;
    }

    /** The orientation each activity was last given. */
    final Map<Activity, Integer> orientations = new java.util.WeakHashMap<>();

    /** The device turns to the orientation the top activity requests; the top activity gets the change as Android gives it. */
    boolean turnDevice() {
        // Nothing is done when the stack is empty or the top activity is finishing.
        if (stack.isEmpty() || top().activity().isFinishing()) {
            return false;
        }
        Activity activity = top().activity();
        int orientation = app.getResources().getConfiguration().orientation;
        // The first time an activity is seen, the current orientation is recorded for it, so a
        // later difference shows up as a change.
        orientations.putIfAbsent(activity, orientation);
        int requested = activity.getRequestedOrientation();
        boolean landscape = orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The device turns only for a fixed request opposite to its current orientation: a
        // portrait device with a landscape request turns to landscape, while requests that are not
        // fixed leave it as it is.
        if (landscape ? ActivityInfo.isFixedOrientationPortrait(requested) : ActivityInfo.isFixedOrientationLandscape(requested)) {
            landscape = !landscape;
            // The qualifiers change the resource configuration, and the display rotation is set to
            // match: 90 degrees for landscape and 0 for portrait.
            org.robolectric.RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(landscape ? android.view.Surface.ROTATION_90 : android.view.Surface.ROTATION_0);
            say("system: the device turns to " + (landscape ? "landscape" : "portrait"));
            orientation = app.getResources().getConfiguration().orientation;
        }
        // Compares the orientation this activity last saw with the current one, which also catches
        // a turn made while another activity was on top.
        if (orientations.get(activity) != orientation) {
            // onConfigurationChanged when the manifest's configChanges cover the change, else the activity is recreated.
            top().controller.configurationChange();
            // Stored under the activity now on top, because a recreated activity is a new
            // instance.
            orientations.put(top().activity(), orientation);
            return true;
        }
        return false;
    }

    /**
     * The last URL reported for each WebView, weakly keyed so that discarded views drop out. A
     * view is reported again only when its URL changes.
     */
    final Map<android.webkit.WebView, String> pagesLoaded = new java.util.WeakHashMap<>();

    /** The web engine's part: a page a WebView was asked to load is reported loaded to its client. */
    boolean finishPageLoads(View view) {
        // Walks the view tree depth-first. For each WebView with a client and a URL not yet
        // reported, it calls onPageStarted and then onPageFinished, passing no favicon.
        boolean acted = false;
        if (view instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
            if (url != null && client != null && !url.equals(pagesLoaded.get(web))) {
                pagesLoaded.put(web, url);
                client.onPageStarted(web, url, null);
                client.onPageFinished(web, url);
                acted = true;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                acted |= finishPageLoads(group.getChildAt(i));
            }
        }
        return acted;
    }

    /** The user's answer to the permission dialog, delivered as the system does. */
    void answerPermissions(boolean allow) {
        // results starts as zeros, which equals PERMISSION_GRANTED, so allowing needs no fill;
        // denying fills every slot with PERMISSION_DENIED.
        if (permissionDialog == null) {
            throw new IllegalStateException("no permission dialog is shown");
        }
        String[] permissions = permissionDialog.requestedPermissions;
        int[] results = new int[permissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        int requestCode = permissionDialog.requestCode;
        // Cleared before the callback, so a request made inside onRequestPermissionsResult can
        // raise a new dialog on the next step.
        permissionDialog = null;
        permissionActivity.onRequestPermissionsResult(requestCode, permissions, results);
    }

    /**
     * Reads Activity's private mResumed field. If reflection fails it reports resumed, so callers
     * skip the pause or resume they would otherwise make.
     */
    static boolean isResumed(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mResumed");
            field.setAccessible(true);
            return field.getBoolean(activity);
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    /**
     * Clears cameraCaller first so that printScreen and systemStep treat the app as visible again.
     * It then restarts the caller, delivers the result with the capture intent and no data, and
     * resumes it, in the same restart, result, resume order that finish uses.
     */
    void closeCamera(int resultCode) {
        Entry caller = cameraCaller;
        cameraCaller = null;
        say("system: the camera closes; result " + resultCode + " to " + caller.activity().getClass().getSimpleName());
        caller.controller.restart();
        shadowOf(caller.activity()).receiveResult(cameraIntent, resultCode, null);
        caller.controller.resume();
    }

    /**
     * Removes the entry and reports the task before pause, stop and destroy run. If that chain
     * throws partway, destroy is tried on its own.
     */
    void finish(Entry entry) {
        Activity activity = entry.activity();
        say("system: finish " + activity.getClass().getName());
        stack.remove(entry);
        reportTask();
        try {
            entry.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            entry.controller.destroy();
        }
        // As Android does: the activity below restarts, gets the result, then resumes.
        Entry below = stack.isEmpty() ? null : top();
        // The activity below is woken only when it exists, the task is in front, it is not
        // finishing and it is not already resumed.
        boolean wake = below != null && !background && !below.activity().isFinishing() && !isResumed(below.activity());
        if (wake) {
            below.controller.restart();
        }
        // A result goes back only to a caller still on the stack, with the code and data the
        // finished activity set.
        if (entry.caller != null && stack.contains(entry.caller)) {
            ShadowActivity shadow = shadowOf(activity);
            say("system: result " + shadow.getResultCode() + " to " + entry.caller.activity().getClass().getSimpleName());
            shadowOf(entry.caller.activity()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        // Checked again because the result callback may itself have called finish.
        if (wake && !below.activity().isFinishing()) {
            below.controller.resume();
        }
        if (stack.isEmpty()) {
            say("system: no activity left; the app is in the background (type quit, or open CLASS)");
        }
    }

    /** The running task, as ActivityManager reports it: the back stack, its number of activities and its top. */
    void reportTask() {
        // Publishes a single task, or an empty list when the stack is empty, to the
        // ActivityManager shadow so the app's queries of running tasks see the current back stack.
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.numActivities = stack.size();
            task.baseActivity = new ComponentName(app, stack.get(0).activity().getClass());
            task.topActivity = new ComponentName(app, top().activity().getClass());
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    @SuppressWarnings("unchecked")
    void startService(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            name = info == null ? null : info.serviceInfo.name;
        }
        if (name == null) {
            say("system: no service handles " + describe(intent));
            return;
        }
        say("system: start service " + name + extrasText(intent));
        ServiceController<? extends Service> controller =
                Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
        controller.startCommand(0, services.size() + 1);
        services.add(controller);
    }

    /**
     * Walks the shown dialogs from the most recently shown backwards and returns the first one
     * still showing whose activity is not gone, or null if there is none.
     */
    Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && !ownerGone(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The popup window on the screen: the latest one shown, while it shows and its activity is not gone. */
    PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // A popup with no content view counts as no popup.
        return popup != null && popup.isShowing() && popup.getContentView() != null
                && !ownerGone(popup.getContentView().getContext()) ? popup : null;
    }

    /** A dialog is gone with its activity: true when the activity it was shown over is finishing or destroyed. */
    static boolean ownerGone(Dialog dialog) {
        // Uses the dialog's own context when no owner activity was set.
        return ownerGone(dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : dialog.getContext());
    }

    static boolean ownerGone(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around the activity, until an
        // Activity or a plain context is reached. A context that is not an activity never counts
        // as gone.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    /** Finds a view by id name, text or hint: in the top dialog, then the popup, then the activity, then in list rows off the screen. */
    View find(String what) {
        // Roots are searched in the order dialog, popup, activity, so a matching view in a dialog
        // wins over one in the activity behind it.
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = popup();
        if (popup != null) {
            roots.add(popup.getContentView());
        }
        if (!stack.isEmpty() && !background) {
            roots.add(top().activity().getWindow().getDecorView());
        }
        for (View root : roots) {
            View found = search(root, what);
            if (found != null) {
                return found;
            }
        }
        // List rows are scrolled through only after no visible view matched, because that search
        // moves the lists.
        for (View root : roots) {
            View found = searchRows(root, what);
            if (found != null) {
                return found;
            }
        }
        // The thrown message is printed by the command loop as the command's error.
        throw new IllegalArgumentException("no view " + what + " on the screen");
    }

    /** Searches the rows of the lists under view, each list scrolled to each row in turn, as a user scrolls. */
    View searchRows(View view, String what) {
        // rows stays -1 unless the view is an AbsListView, or a RecyclerView with an adapter. Only
        // views with -1 descend into their children, so a list's own children are not searched a
        // second time.
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return null;
        }
        int rows = view instanceof AbsListView ? ((AbsListView) view).getCount()
                : view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null ? ((RecyclerView) view).getAdapter().getItemCount() : -1;
        // Each row is scrolled into place before it is searched, so a match leaves the list
        // scrolled to that row, and a miss leaves it at the last row tried.
        for (int position = 0; position < rows; position++) {
            View row = scrollTo(view, position);
            View found = row == null ? null : search(row, what);
            if (found != null) {
                return found;
            }
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; rows < 0 && i < group.getChildCount(); i++) {
            View found = searchRows(group.getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    View search(View view, String what) {
        // Depth-first, each parent before its children. A view matches by exact id entry name,
        // then by trimmed text or hint ignoring case, then by content description ignoring case. A
        // view that is not VISIBLE is skipped together with its subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what.equals(idName(view.getId()))) {
            return view;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (what.equalsIgnoreCase(String.valueOf(text.getText()).trim())
                    || (text.getHint() != null && what.equalsIgnoreCase(text.getHint().toString()))) {
                return view;
            }
        }
        if (what.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = search(group.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gives the entry name of an id resource, such as "login" for R.id.login. Returns null for no
     * id or for an id the resources do not know, such as a generated one.
     */
    String idName(int id) {
        if (id == View.NO_ID || id == 0) {
            return null;
        }
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The header names the camera, no activity, or the top activity with its title, followed by
     * that activity's view tree and its visible menu items. After it come every showing dialog,
     * the popup, the toasts shown since the last print, all current notifications and the download
     * requests.
     */
    void printScreen() {
        StringBuilder out = new StringBuilder();
        if (cameraCaller != null) {
            out.append("== the camera (photo HOST-FILE, or back) ==\n");
        } else if (stack.isEmpty() || background) {
            out.append("== no activity ==\n");
        } else {
            Activity activity = top().activity();
            out.append("== ").append(activity.getClass().getName());
            if (activity.getTitle() != null) {
                out.append("  \"").append(activity.getTitle()).append('"');
            }
            out.append(" ==\n");
            dump(activity.getWindow().getDecorView(), out, 1);
            Menu menu = shadowOf(activity).getOptionsMenu();
            if (menu != null && menu.size() > 0) {
                out.append("  menu:");
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible()) {
                        // Each visible item prints as [title #id], with the #id part only when the
                        // item's id has a resource name.
                        out.append(" [").append(item.getTitle()).append(idName(item.getItemId()) != null ? " #" + idName(item.getItemId()) : "").append(']');
                    }
                }
                out.append('\n');
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && !ownerGone(dialog)) {
                out.append("-- dialog --\n");
                dump(dialog.getWindow().getDecorView(), out, 1);
            }
        }
        PopupWindow popup = popup();
        if (popup != null) {
            out.append("-- popup window --\n");
            dump(popup.getContentView(), out, 1);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Starts at toastsSeen, so only toasts shown since the previous print appear.
        for (int i = toastsSeen; i < toasts.size(); i++) {
            out.append("-- toast: ").append(toastText(toasts.get(i))).append('\n');
        }
        toastsSeen = toasts.size();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Each notification prints as its title, a bar, then its text, from the standard extras.
        for (Notification notification : notifications) {
            Bundle extras = notification.extras;
            out.append("-- notification: ").append(extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        // The download manager's notification for each request the app enqueued.
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < downloads.getRequestCount(); i++) {
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(i));
            out.append("-- download: ").append(request.getTitle()).append(" | ").append(request.getUri()).append('\n');
        }
        System.out.print(out);
        System.out.flush();
    }

    /**
     * Tries a TextView as the toast's view, then the standard message view inside a custom view,
     * then the shadow's private text field for toasts without a view. Returns "(custom toast)"
     * when that reflection fails.
     */
    static String toastText(Toast toast) {
        View view = toast.getView();
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view != null) {
            View text = view.findViewById(android.R.id.message);
            if (text instanceof TextView) {
                return ((TextView) text).getText().toString();
            }
        }
        try {
            Object shadow = org.robolectric.shadow.api.Shadow.extract(toast);
            Field text = shadow.getClass().getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(shadow));
        } catch (ReflectiveOperationException e) {
            return "(custom toast)";
        }
    }

    /**
     * Prints a line only for a view with an id name or something to show. Children of a printed
     * view are indented one level deeper, while children of an unprinted wrapper keep the same
     * depth, so plain layout containers add no indentation.
     */
    void dump(View view, StringBuilder out, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view.getId());
        String text = null;
        // EditText and CompoundButton are tested before TextView because both are TextViews and
        // would otherwise get the plain quoted form.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            text = "[" + edit.getText() + "]" + (edit.getHint() != null ? " hint: " + edit.getHint() : "");
        } else if (view instanceof CompoundButton) {
            text = (((CompoundButton) view).isChecked() ? "(on) " : "(off) ") + ((CompoundButton) view).getText();
        } else if (view instanceof TextView) {
            CharSequence chars = ((TextView) view).getText();
            text = chars == null || chars.length() == 0 ? null : "\"" + chars + "\"";
        } else if (view instanceof android.widget.ProgressBar) {
            android.widget.ProgressBar bar = (android.widget.ProgressBar) view;
            // An indeterminate bar shows "(busy)", and a bar with a known value shows progress
            // over max, such as "(progress 30/100)".
            text = bar.isIndeterminate() ? "(busy)" : "(progress " + bar.getProgress() + "/" + bar.getMax() + ")";
        } else if (view instanceof com.daimajia.numberprogressbar.NumberProgressBar) {
            com.daimajia.numberprogressbar.NumberProgressBar bar = (com.daimajia.numberprogressbar.NumberProgressBar) view;
            text = "(progress " + bar.getProgress() + "/" + bar.getMax() + ")";
        } else if (view instanceof com.google.android.exoplayer2.ui.SimpleExoPlayerView) {
            // The picture on screen: the media the player plays, at its position.
            com.google.android.exoplayer2.SimpleExoPlayer player = ((com.google.android.exoplayer2.ui.SimpleExoPlayerView) view).getPlayer();
            if (player != null && player.getCurrentUri() != null) {
                // The position in milliseconds is shown as m:ss, so 125000 ms gives 2:05.
                long seconds = player.getCurrentPosition() / 1000;
                text = "(video " + player.getCurrentUri() + " at " + seconds / 60 + ":" + String.format("%02d", seconds % 60) + ")";
            }
        } else if (view instanceof android.webkit.WebView) {
            text = "(web " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl() + ")";
        }
        if (id != null || text != null) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null) {
                out.append(' ').append(text);
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children go one level deeper only when this view printed a line of its own.
                dump(group.getChildAt(i), out, id != null || text != null ? depth + 1 : depth);
            }
        }
    }

    /**
     * Flushes right away so that system messages keep their place among the prompts and screens
     * when output is piped.
     */
    static void say(String text) {
        System.out.println(text);
        System.out.flush();
    }
}
