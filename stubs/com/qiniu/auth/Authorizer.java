/* Stand-in for the cloud file store's client (not served anywhere reachable): holds the upload token. */
package com.qiniu.auth;

public class Authorizer {
	private String uploadToken;

	public String getUploadToken() {
		return uploadToken;
	}

	public void setUploadToken(String uploadToken) {
		this.uploadToken = uploadToken;
	}
}
