/*
 * Holds the application key, application user id and a map of extra string parameters passed in
 * together; the constructor stores each argument as given and each setter replaces one field.
 */
package com.lanrania.sdk.android;

import java.util.Map;

public class InitBrandConnectParameters {

	private String applicationKey;
	private String applicationUserId;
	/**
	 * Stored by reference with no copy, so the getter hands back the same map instance the caller
	 * passed and changes through either side show in both.
	 */
	private Map<String, String> extraParameters;
	
	public InitBrandConnectParameters(String _applicationKey, String _applicationUserId, Map<String, String> _extraParameters) {
		this.applicationKey = _applicationKey;
		this.applicationUserId = _applicationUserId;
		this.extraParameters = _extraParameters;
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
	
	public Map<String, String> getExtraParameters() {
		return extraParameters;
	}
	
	public void setExtraParameters(Map<String, String> extraParameters) {
		this.extraParameters = extraParameters;
	}
	
}
