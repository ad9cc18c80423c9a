/*
 * Mutable holder for a tablet fullscreen flag and a refresh interval; no unit or range is checked,
 * so zero or negative intervals are stored as given.
 */
package com.lanrania.sdk.android;

public class Settings {

	private boolean tabletFullscreen;
	private long refreshInterval;

	public Settings(boolean _tabletFullscreen, long _refreshInterval) {
		this.tabletFullscreen = _tabletFullscreen;
		this.refreshInterval = _refreshInterval;
	}

	public boolean isTabletFullscreen() {
		return tabletFullscreen;
	}

	public void setTabletFullscreen(boolean tabletFullscreen) {
		this.tabletFullscreen = tabletFullscreen;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	
}
