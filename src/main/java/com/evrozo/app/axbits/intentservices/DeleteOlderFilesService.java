/*
 * Deletes files under the app's files directory whose last-modified time is more than one day old.
 * It walks subdirectories recursively and leaves the directories themselves in place.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.text.format.DateUtils;

import java.io.File;

import unnamed.AppContext;

public class DeleteOlderFilesService extends IntentService {

    public DeleteOlderFilesService() {
        super(DeleteOlderFilesService.class.getName());
    }

    public void deleteFilesOlderThan(File file, Long time){
        if (file.isDirectory()){
            for(File child : file.listFiles()) {
                deleteFilesOlderThan(child, time);
            }
        } else if (file.lastModified() < time) {
            file.delete();

        }
    }

    @Override
    public void onHandleIntent(Intent intent){
        File file = AppContext.getContext().getFilesDir();
        // The cutoff is now minus 86,400,000 ms, so a file last changed 25 hours ago falls below
        // it and is deleted.
        deleteFilesOlderThan(file, System.currentTimeMillis()-DateUtils.DAY_IN_MILLIS);
    }
}
