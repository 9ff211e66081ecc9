/*
 * Carries an item's raw JSON and a photo URI string as public fields, unparsed.
 */
package com.ixrerix.model;

import org.json.JSONObject;

public class HuMaQuanEntity {
	public JSONObject jsonContent;
	public String preUserPhotoUri;
}
