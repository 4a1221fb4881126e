/*
 * Plain Activity host that hands its lifecycle events to PluginInterface. Each overridden callback
 * calls super first and then forwards the same event, passing either this activity or the
 * callback's own arguments, so the plugin sees events in the framework's order after the platform
 * has handled them.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltevel.helper.utils.Logger;

public class OKUnityActivity extends Activity {
	/**
	 * Obtained from PluginInterface.getInstance() when the activity is constructed, so it is ready
	 * before onCreate runs.
	 */
	PluginInterface mPluginInterface = PluginInterface.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Logger.d("OKUnityActivity onCreate !");
		
        mPluginInterface.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the new intent is forwarded, not the activity.
        mPluginInterface.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        mPluginInterface.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        mPluginInterface.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of activities started from this host reach the plugin after the framework has
        // handled them.
        mPluginInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mPluginInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mPluginInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        mPluginInterface.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mPluginInterface.onDestroy(this);
    }


	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded with their request codes unchanged, so the plugin
        // matches its own codes.
        mPluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
