/*
 * Full-screen MOML activity that loads the page named by the "pageUrl" extra, first setting a
 * videoId user variable when one was passed. Key presses go to the MOML view first; back or home
 * closes the activity only if the view did not consume them.
 */
package com.jalnovex.contact.client;

import android.os.Bundle;
import android.view.KeyEvent;

import com.jalnovex.contact.client.component.Util;

import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;

/**
 *  해당 페이지를 풀 스크린으로 재생하기 위한 엑티비티
 * 
 */
public class FullScreenPlayActivity extends MOMLFragmentActivity  {

	/**
	 * Activity Life-cycle
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * MOML 사용 설정
		 */
		getMomlView().registerObjectComponent(Util.class.getName(), "util", "object", this);

		String videoId = getIntent().getExtras().getString("videoId");
		String pageUrl = getIntent().getExtras().getString("pageUrl");

		if(videoId != null){
			// The id is quoted into a script command, so "abc" becomes userVariable.videoId='abc';
			// it runs before loadUrl so the page can read it.
			getMomlView().getRootContainer().runCommand("userVariable." + "videoId='" + videoId + "'", null);
		}

		loadUrl(pageUrl);
	}

	/**
	 * 키 relay
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The MOML view gets first refusal; true here means the page handled the key.
		if (getMomlView().relayKeyEvent(keyCode, event)) {
			return true;
		} else {
			if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
				this.onPause();
				this.finish();
				return true;
			}
			else{
				return super.onKeyDown(keyCode, event);
			}
		}
	}

}  /* end class FullScreenPlayActivity */
