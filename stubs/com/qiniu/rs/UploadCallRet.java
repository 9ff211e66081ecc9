/* Stand-in for the cloud file store's client (not served anywhere reachable): a stored file's key. */
package com.qiniu.rs;

public class UploadCallRet extends CallRet {
	private final String key;

	public UploadCallRet(String response, String key) {
		super(response);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
