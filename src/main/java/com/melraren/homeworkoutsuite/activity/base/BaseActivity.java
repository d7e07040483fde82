/*
 * Shared parent for activities, with helpers for opening a web address and for acting on a
 * permission answer.
 */
package com.melraren.homeworkoutsuite.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melraren.homeworkoutsuite.R;

public abstract class BaseActivity extends AppCompatActivity {

    public void openPlayStore(String url) {
        // Any parsable address works here, not only store pages, and the system picks the app that
        // views it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Runs onGranted when the first permission was granted, and tells the user when it was
     * refused.
     */
    public void feedbackRequest(Activity activity, int[] grantResults, Runnable onGranted) {
        // Only the first result counts, and an empty array, as on a cancelled request, is treated
        // as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (onGranted != null) {
                onGranted.run();
            }
        } else {
            Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
