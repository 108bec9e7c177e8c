package com.lannonia.stufforganizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * This is an adapter class that adapts the custom row of
 * this view with the associated items and until the view
 * adapts the required textviews, buttons and other needed elements
 * all the methods are going to be inside the adapt methods and util
 * the described elements are adapted.
 */

public class AdpAllContainers extends BaseAdapter {

	Context context;
	private ArrayList<RowContainersList> mListItems;
	dbUtilities dbutilities;
	FragmentManager frgMgr;


	public AdpAllContainers(Context context, ArrayList<RowContainersList> rowItem, FragmentManager frg){
		this.context = context;
		this.mListItems = rowItem;
		this.frgMgr = frg;
		dbutilities = new dbUtilities(context);
		dbutilities.open();
	}

	@Override
	public int getCount() {		
		return mListItems.size();
	}

	@Override
	public RowContainersList getItem(int i) {                
		return mListItems.get(i);
	}

	@Override
	public long getItemId(int i) {                
		return 0;
	}  

	public View getView(int position, View convertView, ViewGroup parent) {
		//Assigns values to the current view
		final RowContainersList rowItem = getItem(position);
		final String dName = rowItem.getContainerName();
		final String id = rowItem.getContainerId();
		//LayoutInflater enables the XML layout file to call the elements from that particular XML
		//file and display all of its elements
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//ViewHolder class is a basic class to manage all the elements on this list row item
		ViewHolder holder = null;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.row_container_listview, parent, false);

			holder = new ViewHolder();

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		//Button showing the container name
		holder.containerNameBtn = (Button) convertView.findViewById(R.id.conNameBtn);	
		holder.containerNameBtn.setText(dName);	
		
		holder.editConBtn = (Button) convertView.findViewById(R.id.editContainerBtn);		
		holder.deleteConBtn = (Button) convertView.findViewById(R.id.deleteContainerBtn);

		holder.horScrView = (HorizontalScrollView) convertView.findViewById(R.id.containerHoriScrView);
		holder.horScrView.setSmoothScrollingEnabled(true);
		holder.lay = (LinearLayout) holder.horScrView.findViewById(R.id.linHorScr);
		holder.parentL = (LinearLayout) convertView.findViewById(R.id.parentLinearL);
		holder.lay.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(180,160);
        layoutParams.setMargins(1, 10, 0, 0);

		String conId = dbutilities.getContainerId(dName);

		Cursor imagesCur = dbutilities.getAlItemsImagesFromContainer(conId);

		int cursorCnt = imagesCur.getCount();
	
		if(cursorCnt>0){
		int imagesCount = 0;

		for(int i=0;i<cursorCnt;i++){
			String imgPath = imagesCur.getString(imagesCur.getColumnIndexOrThrow("item_image_path"));
			if(imgPath!=null){
				imagesCount++;
			}

			imagesCur.moveToNext();
		}

		imagesCur.moveToFirst();


		ImageView[] imgView = new ImageView[cursorCnt];
		TextView[] txtView = new TextView[cursorCnt];
        int txtCount = 0;  
        int imgCount = 0;
		
		for(int i=0;i<cursorCnt;i++){
			String imgPath = imagesCur.getString(imagesCur.getColumnIndexOrThrow("item_image_path"));
			String imgName = imagesCur.getString(imagesCur.getColumnIndexOrThrow("item_name"));
			
			if(imgPath == null){
				//If image path is null it means image is not available at all.
				//So in this case we are showing the item name 
				//to indicate that there is no image available
				
				
				txtView[txtCount] = new TextView(context);
				txtView[txtCount].setText(imgName);
				txtView[txtCount].setTextColor(context.getResources().getColor(R.color.black_color));
				
				txtView[txtCount].setSingleLine(true);
				txtView[txtCount].setGravity(Gravity.CENTER_HORIZONTAL);
				//Sets the size of textviews
				txtView[txtCount].setHeight(180);

				GradientDrawable gd = new GradientDrawable();
				gd.setColor(context.getResources().getColor(android.R.color.transparent));
				gd.setStroke(1,Color.BLACK);

				txtView[txtCount].setBackgroundDrawable(gd);
				

				holder.lay.addView(txtView[txtCount], layoutParams);
				txtCount++;
			}else{
				//The image is stored at imgPath.
				Bitmap bitmap = imageOperations.getImageBitmap(context, imgPath);
				
				imgView[imgCount] = new ImageView(context);        
				imgView[imgCount].setImageBitmap(bitmap);
				
				imgView[imgCount].setScaleType(ImageView.ScaleType.CENTER);
				
				imgView[imgCount].setMinimumHeight(220);
				
				imgView[imgCount].requestLayout();
				holder.lay.addView(imgView[imgCount], layoutParams);
				imgCount++;
			}
			
			imagesCur.moveToNext();
			
			
		}

	}
	imagesCur.close();

		//On Item Click of the items represented as buttons

		holder.containerNameBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent itemsInCon = new Intent(context, ItemsInContainer.class);
				itemsInCon.putExtra("containerName", dName);
				itemsInCon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(itemsInCon);		
			}
		});

		//OnClick Listener to Edit button
		holder.editConBtn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				Intent editContainer = new Intent(context, EditContainer.class);
				editContainer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				editContainer.putExtra("containerId", id);
				context.startActivity(editContainer);				
			}
		});

		//This is to open the container on click of scrollview
		holder.lay.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent itemsInCon = new Intent(context, ItemsInContainer.class);
				itemsInCon.putExtra("containerName", dName);
				itemsInCon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(itemsInCon);		
			}
		});
		
		//OnClick Listener to delete button
		holder.deleteConBtn.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				DeleteContainerDialogFragment dlg = DeleteContainerDialogFragment.newInstance(dName, id);
				dlg.show(frgMgr, "Delete Container");			
			}
		});

		holder.containerNameBtn.setBackgroundColor(Integer.parseInt(dbutilities.getContainerColor(dName)));
		
		return convertView;
	}

	//Dialog that confirms deleting a container along with all its items.
	public static class DeleteContainerDialogFragment extends DialogFragment {

		static dbUtilities dbu;
		static Context ctx;

		static DeleteContainerDialogFragment newInstance(String name, String id) {
			DeleteContainerDialogFragment f = new DeleteContainerDialogFragment();

			// Supply name and id as arguments.
			Bundle args = new Bundle();
			args.putString("name", name);
			args.putString("id", id);
			f.setArguments(args);

			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			builder.setMessage("Delete Container Along With All Items?")
			.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String cName = getArguments().getString("name");
					String cId = getArguments().getString("id"); 
					ctx = getActivity().getApplicationContext();
					dbu = new dbUtilities(ctx);

					dbu.open();
					dbu.deleteContainer(cName);
					dbu.deleteAllItemsFromContainer(cId);
					dbu.close();

					//Notification to let user know that container has been deleted					
					Toast  toast = Toast.makeText(ctx, "Container '" + cName + "' deleted", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					Intent containerLstIntent = new Intent(ctx,ContainersListView.class);
					//Clears the activities on top of the container list.
					containerLstIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(containerLstIntent);	

				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
				}
			});
			// Create the AlertDialog object and return it
			return builder.create();
		}

	}




	//Put the static class of view holder here and use
	//the elements inside that class for anything related to
	//listview
	private static class ViewHolder{
		LinearLayout lay;
		Button containerNameBtn;
		Button editConBtn;
		Button deleteConBtn;
		View invEdit;
		View invDel;
		HorizontalScrollView horScrView;
		LinearLayout parentL;
	}




}
