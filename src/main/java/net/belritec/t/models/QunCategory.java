/*
 * Holds two lists of group subcategories, frist and second, both created empty so callers can add
 * to them directly.
 */
package net.belritec.t.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 群分类
 */
public class QunCategory {
	public List<QunCategoryChild> frist;
	public List<QunCategoryChild> second;

	public QunCategory() {
		frist = new ArrayList<QunCategoryChild>();
		second = new ArrayList<QunCategoryChild>();
	}
}
