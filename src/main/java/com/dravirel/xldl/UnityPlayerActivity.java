/*
 * Game activity that makes its window full-screen and immersive, creates an SDKDelegate and hands
 * it this activity during onCreate, and routes JSON messages from the game to native screens.
 * GameCallIntoCustom handles only the "PhonePhoto" module, opening PhotoView with the image
 * details. The lifecycle overrides only call the superclass.
 */
package com.dravirel.xldl;

import Common.EngineActivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.json.JSONObject;

public class UnityPlayerActivity extends EngineActivity
{


	public Bundle savedInstanceState;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate because requestWindowFeature must run before any content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.RGBX_8888);
		makeWindowFullScreen(true);

		// create sdk delegate
		this.savedInstanceState = savedInstanceState;
		mSdkDelegate = new SDKDelegate();
		mSdkDelegate.Init(this);
	}

	private void makeWindowFullScreen(boolean applyCutoutMode) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// IMMERSIVE_STICKY lets a swipe show the system bars briefly, after which they hide again
		// without resetting these flags.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	        );
		
		// Android P 
		if (applyCutoutMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// layoutInDisplayCutoutMode exists only from API 28, so it is applied once from
			// onCreate (applyCutoutMode true) and skipped on focus changes.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
	        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	        getWindow().setAttributes(lp);
		}

    }

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void GameCallIntoCustom(String msg) {
		try {
			// getString throws when a key is missing, so a message lacking any of the six keys
			// opens nothing and is only logged below.
			JSONObject jsonObject = new JSONObject(msg);
			String module = jsonObject.getString("module");
			String func = jsonObject.getString("func");
			if (module.equals("PhonePhoto")) {
				String imagePath = jsonObject.getString("imagePath");
				String imageName = jsonObject.getString("imageName");
				String imageWidth = jsonObject.getString("imageWidth");
				String imageHeight = jsonObject.getString("imageHeight");
				Intent intent = new Intent(getApplicationContext(),PhotoView.class);
				// func goes through unchanged as the "type" extra, and width and height stay
				// strings, so PhotoView receives them unparsed.
				intent.putExtra("type", func);
				intent.putExtra("imagePath",imagePath);
				intent.putExtra("imageName",imageName);
				intent.putExtra("imageWidth",imageWidth);
				intent.putExtra("imageHeight",imageHeight);
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e("GameCallIntoCustom", e.toString());
		}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus, for example after a dialog closes, can restore the system bars, so the
		// visibility flags are set again each time.
		this.makeWindowFullScreen(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
}
