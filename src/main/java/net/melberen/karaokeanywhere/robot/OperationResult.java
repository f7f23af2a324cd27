package net.melberen.karaokeanywhere.robot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple wrapper for binary operation responses ({ boolean_op: {} }).
 *
 */
public final class OperationResult {
	/** Whether the operation was successful or not */
	Boolean success;
	/** Error message provided by the API */
	String error;
	/** Any additional metadata provided by the API */
	JSONObject metadata;
	
	/**
	 * Convert a raw API result into an OperationResult object
	 */
	public static OperationResult parse(JSONObject item) throws JSONException {
		// Accepts the payload either wrapped in boolean_op or bare.
		if (item.has("boolean_op")) item = item.getJSONObject("boolean_op");
		
		OperationResult result = new OperationResult();
		// success is required and throws JSONException if absent; error and metadata become null
		// when absent.
		result.success = item.getBoolean("success");
		result.error = item.optString("error", null);
		result.metadata = item.optJSONObject("metadata");
		return result;
	}
}
