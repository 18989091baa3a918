/*
 * Adapter that shows a list of templates, each row with its title and a check mark on the selected
 * row. The selected position is an index into the adapter data that callers read and set, and it
 * also picks the template returned as current.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.bean.TemplateBean;
import com.lorvirel.wu.chongyin.util.ViewHolder;

import java.util.List;

public class TemplateAdapter extends CommonBaseAdapter<TemplateBean> {
	/**
	 * Index of the selected row. It starts at 0, so the first template shows as checked until a
	 * caller changes it.
	 */
	private int currentSelect=0;
	
	
	public TemplateAdapter(List<TemplateBean> data, Context context, int layoutResourse) {
		super(data, context, layoutResourse);
	}
	public int getCurrentSelect() {
		return currentSelect;
	}
	/**
	 * Only stores the index. The check mark moves when rows are next drawn through convert.
	 */
	public void setCurrentSelect(int currentSelect) {
		this.currentSelect = currentSelect;
	}
	@Override
	protected void convert(int position, View convertView, ViewGroup parent) {
		TextView info=ViewHolder.get(convertView, R.id.item_template_title);
		ImageView check=ViewHolder.get(convertView, R.id.item_template_check);
		TemplateBean temp=data.get(position);
		if (position==currentSelect) {
			check.setImageResource(R.drawable.item_bg_check);
		}else {
			// Rows can be reused views, so a row that is not selected must have its check image
			// cleared. Otherwise it could keep the mark from another position.
			check.setImageBitmap(null);
		}
		info.setText(temp.getTitle());

	}
	/**
	 * Looks up the item at the selected index.
	 */
	public TemplateBean getCurrentTemplate(){
		return getItem(currentSelect);
	}
}
