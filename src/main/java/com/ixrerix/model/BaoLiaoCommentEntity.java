/*
 * Carries a comment's raw JSON and a photo URI string as public fields, with no parsing or checks.
 */
package com.ixrerix.model;

import org.json.JSONObject;

public class BaoLiaoCommentEntity {
	public JSONObject jsonContent;
	public String preUserPhotoUri;
}
