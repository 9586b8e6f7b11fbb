/*
 * Lists first-level group categories from the frist list of a QunCategory. Each row shows the
 * category name and its group count in parentheses. The adapter starts with an empty QunCategory
 * until addDate replaces it. getCatID and getCatName let a caller read the id or name at a clicked
 * position.
 */
package com.melrotix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrotix.home.R;
import com.melrotix.home.models.QunCategory;
import com.melrotix.home.models.QunCategoryChild;

public class QunCategoryFirstAdapter extends BaseAdapter
{
	private Context context;  
	private LayoutInflater layoutInflater = null;
	
	private QunCategory qunCategory;
	private QunCategoryChild qunCategoryChild;
	
	
	public QunCategoryFirstAdapter(Context mc)
	{
		this.context = mc;
		qunCategory = new QunCategory();
	}

	private class ViewHolder 
	{
		TextView tv_name;
		TextView tv_qunNum;
	}
	@Override
	public int getCount() {
		return qunCategory.frist.size();
	}
	@Override
	public Object getItem(int position) {
		return qunCategory.frist.get(position);
	}
	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0, so callers identify rows by position, for example through
		// getCatID.
		return 0;
	}
	
	/**
	 * Only swaps the data. The list redraws once the caller notifies the adapter.
	 */
	public void addDate(QunCategory qunCategory)
	{
		this.qunCategory = qunCategory;
	}
	
	
	public String getCatID(int position)
	{
		return qunCategory.frist.get(position).cat_id;
	}
	
	public String getCatName(int position)
	{
		return qunCategory.frist.get(position).cat_name;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;  
		// A recycled row keeps its holder in the tag, so findViewById runs only once for each
		// inflated row.
		if (convertView == null) 
		{
			holder = new ViewHolder();  
			this.layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.qun_category_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_qunCategoryName);
			holder.tv_qunNum= (TextView) convertView.findViewById(R.id.tv_qunCategoryNum);
			convertView.setTag(holder); 
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag(); 
		}
		qunCategoryChild = (QunCategoryChild) getItem(position);
		holder.tv_name.setText(qunCategoryChild.cat_name);
		// For example, qun_num 12 is shown as "(12)".
		holder.tv_qunNum.setText("(" + qunCategoryChild.qun_num + ")");
		
		return convertView;
	}
}
