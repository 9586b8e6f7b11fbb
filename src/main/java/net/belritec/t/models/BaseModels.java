/*
 * Gives subclasses a protected JSON object, created empty, to parse into.
 */
package net.belritec.t.models;

import org.json.JSONObject;

public class BaseModels {
	protected JSONObject parser;

	public BaseModels() {
		this.parser = new JSONObject();
	}
}
