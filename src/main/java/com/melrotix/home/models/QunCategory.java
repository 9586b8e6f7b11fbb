/*
 * Holds two lists of QunCategoryChild, each created empty by the constructor.
 */
package com.melrotix.home.models;

import java.util.ArrayList;
import java.util.List;

public class QunCategory {
	public List<QunCategoryChild> frist;
	public List<QunCategoryChild> second;
	
	public QunCategory() {
		frist = new ArrayList<QunCategoryChild>();
		second = new ArrayList<QunCategoryChild>();
	}
}
