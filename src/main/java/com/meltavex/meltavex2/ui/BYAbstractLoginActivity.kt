/*
 * Base for login screens. While resumed, it listens on the local broadcast bus for
 * "updateBroadcast" intents, and message key 512 opens the home screen that a build flag selects,
 * then closes this screen. Subclasses supply startLogin, which starts the work that later sends
 * that broadcast. When a launched activity returns, the screen also closes if BYExitNotifier
 * reports an exit in progress.
 */
package com.meltavex.meltavex2.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.meltavex.meltavex2.BuildConfig
import com.meltavex.meltavex2.cloud.BYSynchronizerService

abstract class BYAbstractLoginActivity : BYAbstractActivity() {

    private val TAG: String = "BYAbstractLoginActivity"
    protected val receiver: BYAbstractLoginActivityBroadcastReceiver =
        BYAbstractLoginActivityBroadcastReceiver()

    abstract fun startLogin()

    fun startHomeActivity() {
        Log.d(TAG, "startHomeActivity")

        val intent: Intent =
            if (BuildConfig.PIE_CHART_HOME_SCREEN) {
                Intent(this, BYHomePieChartActivity::class.java)
            } else {
                Intent(this, BYHomeActivity::class.java)
            }
        startActivityForResult(intent, 1)

        this.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val exitNotifier: BYExitNotifier = BYExitNotifier.getInstance()

        if (exitNotifier.isExitting()) {
            this.finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // Registration lives between onResume and onPause, so a broadcast sent while this screen
        // is paused is not received and cannot open the home screen from the background.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, IntentFilter("updateBroadcast"))
    }

    override fun onPause() {
        super.onPause()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    inner class BYAbstractLoginActivityBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "onReceive...")

            // A missing extra yields -1, which never matches the handled key, so the broadcast is
            // ignored.
            val messageKey: Int = intent.getIntExtra("INTENT_MSG_KEY", -1)

            // 512: sync finished after login
            if (messageKey == BYSynchronizerService.MSG_LOGIN_SUCCEEDED) {
                startHomeActivity()
            }
        }
    }
}
