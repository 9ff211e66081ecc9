/*
 * Bean holding two URI strings, prePhotoUri and uri, through plain getters and setters. Neither
 * value is checked.
 */
package com.ixrerix.model;

public class TuyaEntity {
	private String prePhotoUri;
	private String uri;

	public String getPrePhotoUri() {
		return prePhotoUri;
	}

	public void setPrePhotoUri(String prePhotoUri) {
		this.prePhotoUri = prePhotoUri;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
