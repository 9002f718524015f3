/*
 * Home screen activity whose click handlers open the catalog, settings, help and info screens, and
 * whose back button closes the nav drawer first and otherwise asks for a second press within a
 * time window before exiting. The layout and nav menu resources are supplied through the getLayout
 * and getMenu overrides. lastPressedTime is the timestamp onBackPressed compares against, and
 * onResume resets it.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.iap.BYIAPBillingActivity;

import org.apache.commons.lang3.StringUtils;

public class BYHomeActivity extends BYAbstractMenuActivity    {

    private static final String TAG = "BYHomeActivity";

    /**
     * Copied per instance from the app-wide flag; when false, the first back press exits at once
     * with no toast.
     */
    private boolean EXIT_TOAST_IS_ENABLED = MeltaVex2.EXIT_TOAST_IS_ENABLED;
    /**
     * Window in milliseconds within which a second back press after the toast exits the app.
     */
    private static int EXIT_TRESHOLD = 2500;
    /**
     * Time of the back press that last showed the exit toast; 0 means none since the last resume.
     */
    private long lastPressedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)   {
        super.onCreate(savedInstanceState);
    }

    //<editor-fold desc="On-Click Listener">
    public void gotoCatalog(View view)  {
        // Until the first sync has been recorded as succeeded in shared preferences, a catalog tap
        // only asks the sync service to sync, and the list opens on a later tap once the flag is
        // true.
        if(!MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).getBoolean("initialSyncSucceeded", false))   {
            BYSynchronizerService.sendCommand(this, BYSynchronizerService.CMD_SYNC);
        } else   {
            Intent intent = new Intent(this, BYListActivity.class);
            startActivity(intent);
        }
    }

    public void gotoConfig(View view)   {
        Intent intent = new Intent(this, BYConfigActivity.class);
        startActivity(intent);
    }

    public void gotoTodos(View view)   {
        // The help screen opens only in builds with SHOW_HELP set; otherwise the tap does nothing.
        if(BuildConfig.SHOW_HELP)   {
            Intent intent = new Intent(this, BYHelpActivity.class);
            startActivity(intent);
        }
    }

    public void gotoInfo(View view)   {
        Intent intent = new Intent(this, BYInfoActivity.class);

        // The billing screen opens only when the IAP hashcode resource is non-empty and
        // RELEASE_MODE is false; every other case shows the info screen.
        if(StringUtils.isEmpty(getString(R.string.bundleapp_iap_hashcode)) || MeltaVex2.RELEASE_MODE == true){
            intent = new Intent(this, BYInfoActivity.class);
        } else {
            intent = new Intent(this, BYIAPBillingActivity.class);
        }

        startActivity(intent);
    }

    @Override
    protected void onResume()   {
        super.onResume();
        // With 0 stored, the current time always exceeds it by more than the threshold, so the
        // first back press after returning shows the toast again.
        lastPressedTime = 0;
    }
    //</editor-fold>

    @Override
    public void onConfigurationChanged(Configuration newConfig)    {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the home layout so the views are rebuilt under the new configuration's
        // resources.
        setContentView(R.layout.contentview_home);
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_home;
    }

    @Override
    protected int getMenu() {
        return R.menu.navmenu_home;
    }

    private void exit() {
        // Ends this activity and, through finishAffinity, the other activities of the task below
        // it as well.
        BYExitNotifier.getInstance().doExit(true);
        finish();
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // An open nav drawer takes the back press first and nothing exits.
        if(NAV_MENU_IS_ENABLED && navMenu.isShown())    {
            navMenu.closeDrawers();
        } else {
            if (EXIT_TOAST_IS_ENABLED) {
                long currentTime = System.currentTimeMillis();
                // Example: toast shown at t=10000; a press at 11500 gives 1500, not above 2500, so
                // the app exits; a press at 13000 gives 3000, so the toast shows again and the
                // window restarts.
                if (currentTime - lastPressedTime > EXIT_TRESHOLD) {
                    Toast.makeText(this, getApplicationContext().getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();
                    lastPressedTime = currentTime;
                } else {
                    exit();
                }
            } else {
                exit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_logo, menu);

        return super.onCreateOptionsMenu(menu);
    }
}
