/*
 * Supplies list rows for the items of a single container, each showing the item's name and its
 * bitmap cropped to fill the image view. It works only from the list passed in, with no database
 * access, and reuses inflated rows through a view holder kept in each row's tag.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpItemsInContainer extends BaseAdapter {

	Context context;
	private ArrayList<RowItemIncontainer> mListItems;
	public AdpItemsInContainer(Context context,ArrayList<RowItemIncontainer> rowItem ) {
		this.context = context;
		this.mListItems = rowItem;
	}
	@Override
	public int getCount() {
		return mListItems.size();
	}
	@Override
	public RowItemIncontainer getItem(int i) {
		
		return mListItems.get(i);
	}
	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so callers must identify rows by position through getItem.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RowItemIncontainer rowItem = getItem(position);
		String dName = rowItem.getItemName();
		ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_itemincontainer, parent,
					false);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.nameTxt);
			holder.imageView = (ImageView) convertView.findViewById(R.id.itemImage);			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.txtName.setText(dName);
		holder.imageView.setImageBitmap(rowItem.getImgBitmap());
		// Center-crop fills the whole frame and trims any overflow, whereas the all-containers
		// list fits the whole image inside its frame.
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return convertView;
	}
	private static class ViewHolder {
		TextView txtName;
		ImageView imageView;
	}
	
}
