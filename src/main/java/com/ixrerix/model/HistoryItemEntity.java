/*
 * Wraps one history item's raw JSON in a public field without parsing it.
 */
package com.ixrerix.model;

import org.json.JSONObject;

public class HistoryItemEntity {
	public JSONObject jsonContent;
}
