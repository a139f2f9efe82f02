/*
 * Shows a splash layout for two seconds, then loads the shared account store and opens the login
 * screen in its place. The window is set up before setContentView because title features can only
 * be requested before content is added. The delayed task runs on the main thread, so it can start
 * activities and finish this one.
 */
package com.evvevik.chief.fso.mtrader.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evvevik.top.chief.fso.mtrader.activity.R;

import app.api.response.AccountStore;

public final class LoadingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestFeature throws once content has been added; the error is printed and startup
            // goes on without removing the title.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // From API 23 the status bar is drawn with dark icons on a light background, and the
        // layout may extend under the system bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }


        setContentView(R.layout.activity_loading);
        final LoadingActivity loadingActivity = this;
        // The Handler is created on the main thread, so run() executes there after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    // A load failure is only printed, so the login screen still opens with
                    // whatever the store holds.
                    AccountStore.getInstance().load(loadingActivity);
                } catch (Exception  e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setClass(loadingActivity, LoginActivity.class);
                loadingActivity.startActivity(intent);
                overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
                // Finishing removes the splash from the back stack, so Back on the login screen
                // does not return here.
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
