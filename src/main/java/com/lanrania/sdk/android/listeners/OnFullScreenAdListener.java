package com.lanrania.sdk.android.listeners;

/**
 * Callbacks a caller implements to hear the full screen ad's load and ready state.
 */
public interface OnFullScreenAdListener {
	
	// Called when full screen ad is ready to show
	public void onFullScreenAdReady();

	// Called when full screen ad fails to load
	public void onFullScreenAdFailed(String message);
	
	// Called when full screen ad is not ready to show 
	public void onFullScreenAdNoReady();
}
