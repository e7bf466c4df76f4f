// Stand-in for the multiple media picker library's com.erikagtierrez.multiple_media_picker.Gallery: lists the
// image and video files under the device's Pictures and DCIM folders; the chosen files' paths come back as the
// string list extra "result". Extras read: "title", "mode" (1 images, 3 videos, else both), "maxSelection".
package com.erikagtierrez.multiple_media_picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends Activity {
    private static final String IMAGES = ".*\\.(jpe?g|png|gif|webp|bmp)", VIDEOS = ".*\\.(mp4|3gp|mkv|webm)";
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) setTitle(title);
        int mode = getIntent().getIntExtra("mode", 1);
        int maxSelection = getIntent().getIntExtra("maxSelection", Integer.MAX_VALUE);
        String pattern = mode == 1 ? IMAGES : mode == 3 ? VIDEOS : IMAGES + "|" + VIDEOS;
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pattern);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), pattern);
        paths.sort((a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
        List<String> names = new ArrayList<>();
        for (String path : paths) names.add(new File(path).getName());

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (!chosen.remove(paths.get(position))) chosen.add(paths.get(position));
            if (chosen.size() >= maxSelection) done();
        });
        Button doneButton = new Button(this);
        doneButton.setText(android.R.string.ok);
        doneButton.setOnClickListener(v -> done());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(doneButton);
        setContentView(root);
    }

    private void collect(File dir, String pattern) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) collect(file, pattern);
            else if (file.getName().toLowerCase().matches(pattern)) paths.add(file.getAbsolutePath());
        }
    }

    private void done() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", chosen));
        finish();
    }
}
