/* Stand-in for the cloud file store's client (not served anywhere reachable): an upload's answer. */
package com.qiniu.rs;

public class CallRet {
	private final String response;

	public CallRet(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}
}
