/*
 * Base for models that keep a JSONObject parser, which starts empty.
 */
package com.melrotix.home.models;

import org.json.JSONObject;

public class BaseModels {
	protected JSONObject parser;
		
	public BaseModels() {
		parser = new JSONObject();
	}
}
