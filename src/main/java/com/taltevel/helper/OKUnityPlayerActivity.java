/*
 * NativeActivity host that relays lifecycle, new-intent, activity-result and permission callbacks
 * to PluginInterface after calling super, in the same way as the plain Activity host. It also
 * intercepts the back key and routes it into the plugin's TALTEVELExit flow, with a listener that
 * only logs a successful exit.
 */
package com.taltevel.helper;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.taltevel.helper.utils.Logger;

public class OKUnityPlayerActivity extends NativeActivity {
	/**
	 * Obtained from PluginInterface.getInstance() at construction, so it is ready before onCreate.
	 */
	PluginInterface mPluginInterface = PluginInterface.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.i( "OKUnityPlayerActivity onCreate !" );

		// The plugin receives this activity only after NativeActivity's own setup in
		// super.onCreate has finished.
		mPluginInterface.onCreate(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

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
		mPluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and handed to TALTEVELExit, so NativeActivity never sees it.
		// Cancelling the exit does nothing and the game keeps running.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			mPluginInterface.TALTEVELExit(this,
					new Listener.ExitListener() {
						@Override
						public void onExitSuccess() {
							// Success only logs; this activity does not finish itself here.
							Logger.i("TALTEVELExit onExitSuccess");
						}
						@Override
						public void onExitCancel() {
						}
					});
			return true;
		}
		// Keys other than back keep NativeActivity's default handling.
		return  super.onKeyDown(keyCode, event);
	}
}
