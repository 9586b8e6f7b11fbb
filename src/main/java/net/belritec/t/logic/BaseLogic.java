/*
 * Base for logic classes: keeps the context and builds a DataBaseHelper from it for each instance.
 */
package net.belritec.t.logic;

import android.content.Context;

import net.belritec.t.utils.DataBaseHelper;

public class BaseLogic {

	public Context c;
	protected DataBaseHelper dataBaseHelper;

	public BaseLogic(Context context) {
		this.c = context;
		dataBaseHelper = new DataBaseHelper(this.c);
	}

}
