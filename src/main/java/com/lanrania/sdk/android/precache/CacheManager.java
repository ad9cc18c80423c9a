/*
 * Manages a precache of campaign folders and global asset files under a BC subdirectory of the
 * app's external cache directory, plus bookkeeping kept as JSON strings in two SharedPreferences
 * files. The constructor creates that root folder when external storage is mounted, and the disk
 * methods build their paths through getDiskCacheDir. Each JSON read method parses with json-simple
 * and falls back to an empty map or list when the key is absent or the text fails to parse. Each
 * JSON write method serializes the whole structure and commits it, so updates are
 * read-modify-write cycles over the full map or list.
 */
package com.lanrania.sdk.android.precache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lanrania.sdk.android.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CacheManager {

	private static final String TAG = "CacheManager";
	private static final String INDEX_HTML = "index.html";

	public static final String BC_DIRECTORY_NAME = "BC";
	public static final String IS_DIRECTORY_NAME = "IS";
	/**
	 * Status values stored per campaign in the status list; getNextCampaignToPlay matches CACHED
	 * ignoring case, and deleteCampaignSync writes DELETED.
	 */
	public static final String CAMPAING_STATUS_INIT = "CAMPAING_STATUS_INIT";
	public static final String CAMPAING_STATUS_IN_PROGRESS = "CAMPAING_STATUS_IN_PROGRESS";
	public static final String CAMPAING_STATUS_CACHED = "CAMPAING_STATUS_CACHED";
	public static final String CAMPAING_STATUS_BROKEN = "CAMPAING_STATUS_BROKEN";
	public static final String CAMPAING_STATUS_DELETED = "CAMPAING_STATUS_DELETED";

	/**
	 * Two separate preference files; the campaigns file also holds the user id, application key
	 * and play position, so clearCachedCampaigns erases those along with the campaign maps.
	 */
	private final String SHARED_PREFERENCES_CAMPAIGNS = "shared_preferences_campaigns";
	private final String SHARED_PREFERENCES_GLOBAL_ASSETS = "shared_preferences_global_assets";
	private final String CAMPAIGNS_MAP = "campaigns_map";
	private final String GLOBAL_ASSETS_MAP = "global_assets_map";
	private final String CAMPAIGNS_ASSETS_MAP = "campaigns_assets_map";
	private final String CAMPAIGNS_STATUS_MAP = "campaigns_status_map";
	private final String CURRENT_PLAYED_CAMPAIGN_ID = "current_played_campaign_id";
	private final String CURRENT_PLAYED_CAMPAIGN_POSITION = "current_played_campaign_position";
	private final String USER_ID = "user_id";
	private final String APPLICATION_KEY = "application_key";
	private final String BLOCKING_CAMPAIGNS = "blocking_campaigns";

	/**
	 * Refreshed by each call to the instance isExternalStorageAvailable method.
	 */
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	private String state = Environment.getExternalStorageState();
	/**
	 * Reassigned by every preferences method before use, so nothing in this class depends on its
	 * value between calls.
	 */
	private SharedPreferences mSharedPreferences;
	private String rootDirectoryPath;
	private Context mContext;

	// ==========================================================================================================
	// ================================= Constructor
	public CacheManager(Context context) {
		mContext = context;
		// mContext has to be assigned first because getDiskCacheDir reads the external cache
		// directory from it.
		this.createRootDirectory();
	}

	public void createRootDirectory() {
		// When storage is not mounted, rootDirectoryPath stays null and getRootDirectoryPath
		// returns null.
		if (this.isExternalStorageAvailable()) {

			File rootDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);
			if (!rootDirectory.exists()) {
				// mkdir creates only the final BC level, inside the cache directory the Context
				// returns.
				rootDirectory.mkdir();
			}
			setRootDirectoryPath(rootDirectory.getPath());
		}
	}

	// Returns a subdirectory of the app's external cache directory, or null if external storage is not available.
	private File getDiskCacheDir(Context context, String uniqueName) {
		File file = null;
		if (isExternalStorageAvailable()) { // check if external storage is available
			final String cachePath;
			cachePath = getExternalCacheDir(context).getPath();
			// Callers pass nested names joined with File.separator, e.g. "BC" + separator + "42"
			// yields <cache>/BC/42.
			file = new File(cachePath + File.separator + uniqueName);
		}
		return file;
	}

	private static File getExternalCacheDir(Context context) {
		File externalCacheDir = context.getExternalCacheDir();
		return externalCacheDir;
	}

	public String createCampaignDirectory(String folderName) {
		// Creates the folder directly under the root; folderName "42" gives <root>/42, the same
		// path isCampaignCached and deleteCampaign look up.
		File campaignDirectory = new File(this.getRootDirectoryPath(), folderName);
		if (!campaignDirectory.exists()) {
			campaignDirectory.mkdir();
		}
		return campaignDirectory.getPath();
	}

	public String getRootDirectoryPath() {
		return rootDirectoryPath;
	}

	public void setRootDirectoryPath(String rootDirectoryPath) {
		this.rootDirectoryPath = rootDirectoryPath;
	}

	/**
	 * Re-reads the storage state on each call and returns true for both MEDIA_MOUNTED and
	 * MEDIA_MOUNTED_READ_ONLY, so true does not mean the cache can be written.
	 */
	public boolean isExternalStorageAvailable() {
		state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * Static counterpart with the same mapping of states to results, usable without an instance;
	 * it keeps its flags in locals and sets no fields.
	 */
	public static boolean isExternalStorageAvailable(Context context) {

		boolean external_storage_available = false;
		boolean external_storage_writable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			external_storage_available = external_storage_writable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			external_storage_available = true;
			external_storage_writable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			external_storage_available = external_storage_writable = false;
		}
		return external_storage_available;
	}

	/**
	 * Read-modify-write of the whole asset map: a second call with the same fileName replaces the
	 * stored url.
	 */
	public void setCachedGlobalAsset(String fileName, String url) {
		Map<String, String> map = getCachedGlobalAssets();
		map.put(fileName, url);
		setCachedGlobalAssets(map);
	}

	private void setCachedGlobalAssets(Map<String, String> map) {
		// json-simple turns the map into a JSON object string; commit writes it synchronously
		// before returning.
		String jsonString = JSONValue.toJSONString(map);
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_GLOBAL_ASSETS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(GLOBAL_ASSETS_MAP, jsonString);
		editor.commit();
	}

	public Map<String, String> getCachedGlobalAssets() {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_GLOBAL_ASSETS, Context.MODE_PRIVATE);
		// A null default marks that nothing was ever stored, in which case the empty HashMap below
		// is returned.
		String cachedGlobalAssets = mSharedPreferences.getString(GLOBAL_ASSETS_MAP, null);

		Map<String, String> globalAssetsMap = new HashMap<String, String>();;
		JSONParser jsonParser = new JSONParser();

		if (cachedGlobalAssets != null) {
			try {
				// On ParseException the empty HashMap made above is kept, so callers get an empty
				// map instead of an exception.
				globalAssetsMap = (Map<String, String>) jsonParser.parse(cachedGlobalAssets);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return globalAssetsMap;
	}

	public void deleteGlobalAsset(String fileName) {
		// Targets <cache>/BC/fileName; File.delete removes only a file or an empty directory,
		// while deleteCampaign uses the recursive deleteDirectory instead.
		File rootDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator + fileName);
		if (rootDirectory != null && rootDirectory.exists()) {
			rootDirectory.delete();
		}
	}

	/**
	 * Only the preferences entry is removed; the file on disk stays until deleteGlobalAsset is
	 * called.
	 */
	public void removeCachedGlobalAsset(String fileName) {
		Map<String, String> map = getCachedGlobalAssets();
		map.remove(fileName);
		setCachedGlobalAssets(map);
	}

	/**
	 * Lists plain files directly under BC and skips campaign subfolders; returns an empty list
	 * when storage is unavailable or the folder cannot be listed.
	 */
	public List<String> getGlobalAssetsListFromCache() {
		List<String> list = new ArrayList<String>();
		String fileName;
		File rootDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);
		if (rootDirectory != null) {
			File[] files = rootDirectory.listFiles();
			if (files != null) {
				if (files.length > 0) {
					for (File f : files) {
						if (!f.isDirectory()) {
							fileName = f.getName();
							list.add(fileName);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Synchronized on this instance so deletions through one CacheManager do not interleave;
	 * returns false when the folder is absent or any entry inside fails to delete.
	 */
	public synchronized boolean deleteCampaign(String bannerID) {
		boolean success = false;
		File rootDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator + bannerID);
		if (rootDirectory != null && rootDirectory.exists()) {
			success = deleteDirectory(rootDirectory);
		}
		return success;
	}

	private void clearCachedGlobalAssets() {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_GLOBAL_ASSETS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Both preference files are cleared only when the BC folder exists; if it is missing, the
	 * stored maps are left as they are. The clearing runs whatever deleteDirectory returns.
	 */
	public void deleteAllCachedData() {

		File rootDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);

		if (rootDirectory != null && rootDirectory.exists()) {
			deleteDirectory(rootDirectory);
			clearCachedCampaigns();
			clearCachedGlobalAssets();

			Logger.i(TAG, "Delete all cache data");
		}
	}

	/**
	 * Depth-first: children are removed before their parent because File.delete fails on a
	 * non-empty directory. It stops at the first failure and leaves the remaining entries in
	 * place.
	 */
	private static boolean deleteDirectory(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDirectory(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		Logger.i(TAG, "deleteDirectory(" + dir.getName() + ")");
		return dir.delete();
	}

	/**
	 * Writes with the platform default charset and replaces any existing file; if the parent
	 * directory does not exist, FileOutputStream throws and false is returned.
	 */
	public boolean writeFileToSDCard(String output, String path) {
		boolean writeSuccess = false;
		File file = new File(path);
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file));
			out.write(output);
			out.flush();
			out.close();
			writeSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			writeSuccess = false;
			if (out != null) {
				try {
					out.close();
				} catch (Exception closeException) {
				}
			}
		}
		return writeSuccess;
	}

	public void setCampaignsTimeStampMap(String bannerID, String lastUpdateTime) {
		Map<String, String> map = getCampaignsTimeStampMap();
		// String.valueOf on a String returns the same text, or "null" for a null id, so a null
		// bannerID is stored under the key "null".
		map.put(String.valueOf(bannerID), lastUpdateTime);
		setCachedCampaigns(map);
	}

	public Map<String, String> getCampaignsTimeStampMap() {
		// Goes through the application context; SharedPreferences are looked up by name per
		// application, so this reaches the same file the methods using mContext directly open.
		mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		String cachedCampaigns = mSharedPreferences.getString(CAMPAIGNS_MAP, null);
		Map<String, String> campainsMap = new HashMap<String, String>();
		JSONParser jsonParser = new JSONParser();

		if (cachedCampaigns != null) {
			try {
				campainsMap = (Map<String, String>) jsonParser.parse(cachedCampaigns);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return campainsMap;
	}

	private void setCachedCampaigns(Map<String, String> map) {
		String jsonString = JSONValue.toJSONString(map);
		mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(CAMPAIGNS_MAP, jsonString);
		editor.commit();
	}

	/**
	 * Overwrites the whole stored map; json-simple writes each List<String> value as a JSON array.
	 */
	public void setCampaignsAssetsMap(Map<String, List<String>> map) {
		String jsonString = JSONValue.toJSONString(map);
		mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(CAMPAIGNS_ASSETS_MAP, jsonString);
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public Map<String, List<String>> getCampaignsAssetsMap() {
		mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		String campaignsAssetes = mSharedPreferences.getString(CAMPAIGNS_ASSETS_MAP, null);
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		JSONParser jsonParser = new JSONParser();

		if (campaignsAssetes != null) {
			try {
				// json-simple parses JSON arrays into JSONArray, which is a List, so the cast fits
				// values written by setCampaignsAssetsMap.
				map = (Map<String, List<String>>) jsonParser.parse(campaignsAssetes);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Stored as a JSON array of maps; the lookups below treat each map as holding one campaign id
	 * with its status.
	 */
	public void setCampaignsStatusList(List<Map<String, String>> list) {

		String jsonString = JSONValue.toJSONString(list);
		mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(CAMPAIGNS_STATUS_MAP, jsonString);
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, String>> getCampaignsStatusList() {
		mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		String campaignsAssetes = mSharedPreferences.getString(CAMPAIGNS_STATUS_MAP, null);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONParser jsonParser = new JSONParser();

		if (campaignsAssetes != null) {
			try {
				list = (List<Map<String, String>>) jsonParser.parse(campaignsAssetes);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Changes only the first map that already contains campaignID; an unknown id adds no entry,
	 * and the list is still written back unchanged.
	 */
	public void updateCampaignStatus(String campaignID, String status) {
		List<Map<String, String>> list = getCampaignsStatusList();
		for (Map<String, String> map : list) {
			if (map.containsKey(campaignID)) {
				map.put(campaignID, status);
				break;
			}
		}
		setCampaignsStatusList(list);
	}

	/**
	 * Returns the status from the first map containing campaignID, or null when none does or
	 * nothing is stored.
	 */
	public String getCampaignStatus(String campaignID) {
		String status = null;
		List<Map<String, String>> list = getCampaignsStatusList();
		for (Map<String, String> map : list) {
			if (map.containsKey(campaignID)) {
				status = map.get(campaignID);
				break;
			}
		}

		return status;
	}

	private void clearCachedCampaigns() {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public void removeCachedCampaign(String bannerID) {
		// Touches only the timestamp map; folder, asset list and status entries are left alone.
		Map<String, String> map = getCampaignsTimeStampMap();
		map.remove(bannerID);
		setCachedCampaigns(map);
	}

	/**
	 * Returns 1 if <cache>/BC/bannerID exists and is a directory, else 0; contents are not
	 * checked, so an empty folder counts as cached.
	 */
	public int isCampaignCached(String bannerID) {
		File rootDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator + bannerID);
		int isCached = 0;
		if (rootDirectory != null && rootDirectory.exists()) {
			if (rootDirectory.isDirectory()) {
				isCached = 1;
			}
		}
		return isCached;
	}

	/**
	 * Maps each campaign folder under BC to the number of entries directly inside it, e.g. folder
	 * 42 holding index.html and two images gives 42 -> 3.
	 */
	public Map<String, Integer> getCampaignsMapFromCache() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		String folderName;
		File rootDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);
		if (rootDirectory != null) {
			File[] files = rootDirectory.listFiles();
			if (files != null) {
				if (files.length > 0) {
					for (File f : files) {
						if (f.isDirectory()) {
							folderName = f.getName();
							map.put(folderName, f.listFiles().length);
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * Searches only the top level of the campaign folder and matches the name ignoring case, so
	 * INDEX.HTML also matches; returns null when the folder or file is missing.
	 */
	public File getCampaignIndexHtmlFileFromCache(String campaignID) {

		File rootDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator + campaignID);
		if (rootDirectory != null && rootDirectory.exists()) {
			if (rootDirectory.isDirectory()) {
				File[] files = rootDirectory.listFiles();

				if (files != null) {
					if (files.length > 0) {
						for (File f : files) {
							String fileName = f.getName();
							if (fileName != null) {
								if (INDEX_HTML.equalsIgnoreCase(fileName)) {
									return f;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	// ========================================================
	// ============= CampaignManager Data =====================
	// ========================================================

	public void setCurrentPlayedCampaignID(String id) {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(CURRENT_PLAYED_CAMPAIGN_ID, id);
		editor.commit();
	}

	public String getCurrentPlayedCampaignID() {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		String id = mSharedPreferences.getString(CURRENT_PLAYED_CAMPAIGN_ID, null);
		return id;
	}

	public void setCurrentPlayedCampaignPosition(int position) {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(CURRENT_PLAYED_CAMPAIGN_POSITION, position);
		editor.commit();
	}

	public int getCurrentPlayedCampaignPosition() {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		// Defaults to 0 when no position was stored, the same value as the first list entry.
		int position = mSharedPreferences.getInt(CURRENT_PLAYED_CAMPAIGN_POSITION, 0);
		return position;
	}

	/**
	 * Walks the status list in order and picks the first campaign whose status equals CACHED
	 * ignoring case, storing its index and id before returning it. For [{a: IN_PROGRESS}, {b:
	 * CACHED}] it returns b and stores position 1. With no cached entry it returns null and stores
	 * nothing.
	 */
	public String getNextCampaignToPlay() {
		List<Map<String, String>> list = getCampaignsStatusList();
		String campaignID = null;
		int position = 0;
		if(list != null && !list.isEmpty()){
			for (Map<String, String> map : list) {
				Set<String> set = map.keySet();
				Iterator<String> iter = set.iterator();
				// Only each map's first key is examined; an empty map makes next() throw
				// NoSuchElementException.
				String campaign = iter.next();
				String status = map.get(campaign);
				if (CAMPAING_STATUS_CACHED.equalsIgnoreCase(status)) {
					campaignID = campaign;
					setCurrentPlayedCampaignPosition(position);
					setCurrentPlayedCampaignID(campaignID);
					return campaignID;
				}
				position++;
			}	
		}
		return campaignID;
	}

	public void setUserID(String value) {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(USER_ID, value);
		editor.commit();
	}

	public String getUserID() {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		String userID = mSharedPreferences.getString(USER_ID, null);
		return userID;
	}

	public void setApplicationKey(String value) {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(APPLICATION_KEY, value);
		editor.commit();
	}

	public String getApplicationKey() {
		mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		String applicationKey = mSharedPreferences.getString(APPLICATION_KEY, null);
		return applicationKey;
	}

	public void setBlockingCampaignsArray(BlockingQueue<Campaign> list) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		for (Campaign campaign : list) {
			// Iterating the BlockingQueue with for-each does not remove elements, so the queue
			// keeps its contents after being saved.
			maps.add(campaign.toMap());
		}
		String jsonString = JSONValue.toJSONString(maps);
		mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(BLOCKING_CAMPAIGNS, jsonString);
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public List<Campaign> getBlockingCampaignsArray() {
		mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
		String campaigns = mSharedPreferences.getString(BLOCKING_CAMPAIGNS, null);
		List<Campaign> list = new ArrayList<Campaign>();
		JSONParser jsonParser = new JSONParser();
		if (campaigns != null) {
			try {
				// Each parsed element is a JSON object map handed to the Campaign constructor;
				// json-simple reads whole numbers as Long, matching the Long casts there.
				for (Object map : (List<Object>) jsonParser.parse(campaigns)) {
					list.add(new Campaign((Map<String, Object>) map));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Deletes the folder, then the timestamp entry, then marks the status DELETED; these steps run
	 * whatever deleteCampaign returns, and the status entry stays in the list so
	 * getNextCampaignToPlay no longer picks it.
	 */
	public void deleteCampaignSync(String campaignIdToRemove){
		deleteCampaign(campaignIdToRemove);
		removeCachedCampaign(campaignIdToRemove);
		updateCampaignStatus(campaignIdToRemove, CAMPAING_STATUS_DELETED);
	}
	

}
