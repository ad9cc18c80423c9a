/*
 * Bundles an Android Context with an application key, application user id and extra string
 * parameters into one mutable object; each field is set from the constructor or its setter and
 * read back unchanged, with no null checks.
 */
package com.lanrania.sdk.android;

import android.content.Context;

import java.util.Map;

public class SuccessMessageObj {
	
	private Context context;
	private String applicationKey;
	private String applicationUserId;
	/**
	 * Kept by reference, not copied, so getExtraParameters returns the very map the caller
	 * supplied.
	 */
	private Map<String, String> extraParameters;
	
	public SuccessMessageObj(Context _context, String _applicationKey, String _applicationUserId, Map<String, String> _extraParameters) {
		this.context = _context;
		this.applicationKey = _applicationKey;
		this.applicationUserId = _applicationUserId;
		this.extraParameters = _extraParameters;
	}
	
	public Context getContext() {
		return context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public String getApplicationKey() {
		return applicationKey;
	}
	
	public void setApplicationKey(String applicationKey) {
		this.applicationKey = applicationKey;
	}
	
	public String getApplicationUserId() {
		return applicationUserId;
	}
	
	public void setApplicationUserId(String applicationUserId) {
		this.applicationUserId = applicationUserId;
	}
	
	public void setExtraParameters(Map<String, String> extraParameters) {
		this.extraParameters = extraParameters;
	}
	
	public Map<String, String> getExtraParameters() {
		return extraParameters;
	}
}
