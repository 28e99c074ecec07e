/*
 * Turns three index-aligned lists into list rows, with a title from list1, a subtitle from list2
 * and an image from list3. The row count comes from list1, which is handed to ArrayAdapter, so
 * list2 and list3 need at least as many entries. getView reuses recycled rows through a holder
 * stored in each view's tag.
 */
package com.torneza.realpolicescanner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomListAdapter extends ArrayAdapter<String> 
{
	private LayoutInflater layoutInflater;
	private Activity context;
	private List<String> list1;
	private List<String> list2;
	private List<Integer> list3;

	public CustomListAdapter(Activity context,List<String> list1, List<String> list2, List<Integer> list3, int resource) 
	{
		super(context, resource, list1);
		this.context=context;
		this.list1=list1;
		this.list2=list2;
		this.list3=list3;
	}
	private class ListItemRow 
	{
		private TextView title1;
		private TextView title2;
		private ImageView Icon1;
	}
	/**
	 * A single field that every getView call reuses; it only holds the holder of the row currently
	 * being filled.
	 */
	private ListItemRow itemRow;

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;

		if(rowView==null) 
		{
			itemRow = new ListItemRow();
			layoutInflater = context.getLayoutInflater();

			// Inflates R.layout.list whatever resource id the constructor received.
			rowView = layoutInflater.inflate(R.layout.list, null, true);
			itemRow.title1= rowView.findViewById(R.id.title1);
			itemRow.title2= rowView.findViewById(R.id.title2);
			itemRow.Icon1=rowView.findViewById(R.id.imageView1);   

			rowView.setTag(itemRow);
		}
		else 
		{
			// A recycled row already carries its holder, so findViewById runs only once per
			// inflated row.
			itemRow=(ListItemRow) rowView.getTag();
		}
		itemRow.title1.setText(list1.get(position)); 
		itemRow.title2.setText(list2.get(position));
		itemRow.Icon1.setImageResource(list3.get(position));
		itemRow.title1.setTextSize(15);
		itemRow.title2.setTextSize(11);
		return rowView;
	}
}
