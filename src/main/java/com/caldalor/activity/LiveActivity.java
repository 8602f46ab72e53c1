/*
 * Hosts a single LiveFragment, built with no arguments, in the activity's fragment container.
 */
package com.caldalor.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.caldalor.R;
import com.caldalor.fragment.mine.LiveFragment;

/**
 * 直播: every adviser's live posts (LiveFragment without an adviser).
 */
public class LiveActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new LiveFragment()).commit();
        }
    }
}
