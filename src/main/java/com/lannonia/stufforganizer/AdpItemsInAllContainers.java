/*
 * Feeds a list view with one row per item across every container, showing the item's name and
 * picture, the name of the container holding it, and a button tinted with that container's color.
 * Rows come from the list passed in, but each color is looked up in the database when its row is
 * drawn, so the adapter opens its own database helper when it is built and keeps it for as long as
 * it lives.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpItemsInAllContainers extends BaseAdapter {

	Context context;
	private ArrayList<RowItemsInAllContainers> mListItems;
	dbUtilities dbu;
	public AdpItemsInAllContainers(Context context,ArrayList<RowItemsInAllContainers> rowItem ) {
		this.context = context;
		this.mListItems = rowItem;
		// Opened here because getView queries a container color every time a row is bound.
		dbu= new dbUtilities(context);
		dbu.open();
	}
	@Override
	public int getCount() {
		return mListItems.size();
	}
	@Override
	public RowItemsInAllContainers getItem(int i) {
		
		return mListItems.get(i);
	}
	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every row reports id 0, so rows are identified by position through getItem.
		RowItemsInAllContainers rowItem = getItem(position);
		String dName = rowItem.getItemName();
		ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate and look up child views only for a fresh row; a recycled row reuses the holder
		// stored in its tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_items_in_all_containers, parent,
					false);
			holder = new ViewHolder();
			holder.txtItemName = (TextView) convertView.findViewById(R.id.nameTxt);
			holder.imageView = (ImageView) convertView.findViewById(R.id.itemImage);	

			holder.containerColorBtn=(Button) convertView.findViewById(R.id.conColorbtn);
			holder.txtContainerName = (TextView) convertView.findViewById(R.id.containerNameTxV);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.txtItemName.setText(dName);
		holder.imageView.setImageBitmap(rowItem.getImgBitmap());
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		String contName = rowItem.getContainerName();		
		holder.txtContainerName.setText(contName);
		
		// The stored color is a decimal integer string; for example "-65536" parses to 0xFFFF0000,
		// opaque red. A value that is not a number makes Integer.parseInt throw
		// NumberFormatException.
		holder.containerColorBtn.setBackgroundColor(Integer.parseInt(dbu.getContainerColor(contName)));

		return convertView;
	}
	
	private static class ViewHolder {		
		TextView txtItemName;
		ImageView imageView;
		TextView txtContainerName;		
		ImageView containerImgView;
		Button containerColorBtn;
	}
	
}
