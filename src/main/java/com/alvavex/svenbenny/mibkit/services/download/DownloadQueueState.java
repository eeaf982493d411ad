/*
 * Converts the saved download queue between a list of QueueItem entries and a JSON object holding
 * them under "items". The string constructor parses that JSON, and toJson writes it back with the
 * same keys, so a saved queue reads back into matching items.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download queue as saved in the service's preferences.
 */
final class DownloadQueueState {
	List<QueueItem> items;

	/**
	 * Leaves items null, so items must be set before toJson or toString is used.
	 */
	DownloadQueueState() {
	}

	DownloadQueueState(String json) throws JSONException {
		JSONArray array = new JSONObject(json).getJSONArray("items");
		items = new ArrayList<QueueItem>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			QueueItem item = new QueueItem();
			item.type = o.getInt("type");
			item.issueUrl = o.getString("issue_url");
			item.downloadDir = o.getString("download_dir");
			item.cachePath = o.getString("cache_path");
			// vertical_name is optional: a missing key reads as null, and toJson leaves the key
			// out when verticalName is null, because org.json's put with a null value removes the
			// key.
			item.verticalName = o.optString("vertical_name", null);
			item.priority = o.getLong("priority");
			items.add(item);
		}
	}

	JSONObject toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (QueueItem item : items) {
			array.put(new JSONObject()
					.put("type", item.type)
					.put("issue_url", item.issueUrl)
					.put("download_dir", item.downloadDir)
					.put("cache_path", item.cachePath)
					.put("vertical_name", item.verticalName)
					.put("priority", item.priority));
		}
		return new JSONObject().put("items", array);
	}

	@Override
	public String toString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
