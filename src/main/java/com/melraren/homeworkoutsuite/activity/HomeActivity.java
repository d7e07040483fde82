/*
 * Single screen that hosts the music settings and the info panel, each fragment in its own
 * container of activity_home.
 */
package com.melraren.homeworkoutsuite.activity;

import android.os.Bundle;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.base.BaseActivity;
import com.melraren.homeworkoutsuite.fragments.info.MiscFragment;
import com.melraren.homeworkoutsuite.fragments.settings.MusicFragment;

public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // After a recreation the fragment manager restores both screens itself.
        if (savedInstanceState == null) {
            // Both fragments go in one transaction so they appear together, and both target ids
            // must exist in the layout set just above.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_music, new MusicFragment())
                    .add(R.id.home_misc, new MiscFragment())
                    .commit();
        }
    }
}
