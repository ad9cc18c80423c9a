/*
 * Holds one campaign's banner id, title, credit count, last update time and list of static content
 * entries, and converts to and from the map form that CacheManager saves as JSON. The constructor
 * reads the same keys toMap writes, so a round trip through json-simple restores every field.
 */
package com.lanrania.sdk.android.precache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Campaign {

	private long bannerID;
	private static final String BANNER_ID = "bannerID";
	private String title;
	private static final String TITLE = "title";
	private long credit;
	private static final String CREDITS = "credits";
	private String lastUpdateTime;
	private static final String LAST_UPDATE_TIME = "lastUpdateTime";
	private List<String> staticContent;
	private static final String STATIC_CONTENT = "staticContent";

	public Campaign(Map<String, Object> map) {
		// Values are cast to Long and then unboxed, so a missing bannerID or credits key throws
		// NullPointerException and a number of another type throws ClassCastException.
		this.setBannerID((Long) map.get(BANNER_ID));
		this.setTitle((String) map.get(TITLE));
		this.setCredit((Long) map.get(CREDITS));
		this.setLastUpdateTime((String) map.get(LAST_UPDATE_TIME));
		this.setStaticContent((List<String>) map.get(STATIC_CONTENT));
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(BANNER_ID, bannerID);
		map.put(TITLE, title);
		map.put(CREDITS, credit);
		map.put(LAST_UPDATE_TIME, lastUpdateTime);
		map.put(STATIC_CONTENT, staticContent);
		return map;
	}

	public String getBannerID() {
		// The id is kept as a long but returned as decimal text, e.g. 42 gives "42".
		return String.valueOf(bannerID);
	}

	public void setBannerID(long bannerID) {
		this.bannerID = bannerID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCredit() {
		return credit;
	}

	public void setCredit(long credit) {
		this.credit = credit;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public List<String> getStaticContent() {
		return staticContent;
	}

	public void setStaticContent(List<String> staticContent) {
		this.staticContent = staticContent;
	}

}
