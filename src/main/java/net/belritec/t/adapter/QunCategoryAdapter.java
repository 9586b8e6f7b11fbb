/*
 * Feeds an ExpandableListView with top-level group categories as groups and their subcategories as
 * children. groups and childs are parallel lists: childs.get(i) holds the children of
 * groups.get(i), and each lookup indexes both by the same group position. Group rows and child
 * rows both go through name(), which reuses or inflates a one-TextView layout and sets the
 * category name.
 */
package net.belritec.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import net.belritec.t.R;
import net.belritec.t.models.QunCategoryChild;

import java.util.ArrayList;
import java.util.List;

/**
 * 群分类：一级分类为组，二级分类为子项
 */
public class QunCategoryAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<QunCategoryChild> groups = new ArrayList<QunCategoryChild>();
	private List<List<QunCategoryChild>> childs = new ArrayList<List<QunCategoryChild>>();

	public QunCategoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given lists themselves rather than copies; childs needs an entry for every group
	 * position, or getChildrenCount throws for that group.
	 */
	public void addDate(List<QunCategoryChild> groups, List<List<QunCategoryChild>> childs) {
		this.groups = groups;
		this.childs = childs;
	}

	public String getChildID(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition).cat_id;
	}

	public String getChildName(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition).cat_name;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return name(convertView, R.layout.qun_category_first_item, groups.get(groupPosition).cat_name);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return name(convertView, R.layout.qun_category_second_item, childs.get(groupPosition).get(childPosition).cat_name);
	}

	// 两种行都只有一个分类名
	private View name(View convertView, int layout, String name) {
		// The tag holds the layout id the view was inflated from, so a recycled view of the other
		// row type is inflated again; for example, a group row handed to getChildView carries
		// qun_category_first_item, not qun_category_second_item.
		if (convertView == null || convertView.getTag() == null || (Integer) convertView.getTag() != layout) {
			// Inflated with no parent; the layout's root must be a TextView for the cast below.
			convertView = LayoutInflater.from(context).inflate(layout, null);
			convertView.setTag(layout);
		}
		((TextView) convertView).setText(name);
		return convertView;
	}
}
