/*
 * Shows one stored item and lets the user edit it, delete it or go back to the list it came from.
 * onCreate reads the item id and the origin flags from the launching Intent and binds the views.
 * Each onResume calls loadItem, which reopens the database, reads the item row and fills the text
 * fields, the computed total, the container colour swatch and the image. onPause closes the
 * database again. Two static fields, itemsContainersName and isParentItemsListView, are shared
 * with the nested static delete dialog, which has no reference to the activity and uses them after
 * a delete to choose the list to open.
 */
package com.lannonia.stufforganizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ViewItem extends ActionBarActivity{
	String containerName,containerColor;

	static boolean isSearched = false;
	LinearLayout pricing_layout;
	ImageButton imageButton;

	dbUtilities dbutilities;
	/**
	 * The price and quantity defaults are replaced in onCreate by the Intent extras and again by
	 * loadItem from the database.
	 */
	String itemId, itemName, itemDesc, itemImgPath, itemPrice = "0.0", itemQty = "1";
	/**
	 * Copies containerName into a static so the static DeleteItemDialogFragment can read it in
	 * onDismiss.
	 */
	static String itemsContainersName;

	TextView txtName,txtDesc,txtContainerName,txtPrice,txtQty, price, quantity, total_price;
    Button btnContainerColor;
    /**
     * Static for the same reason as itemsContainersName: the dialog reads it to pick the return
     * screen.
     */
    static boolean isParentItemsListView;
    Context context;
    Bitmap itemBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_item);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = getApplicationContext();
		// The launching Intent must carry extras, because getExtras returns null when there are
		// none. Only itemId matters past this point, since loadItem overwrites the other values
		// from the database on resume.
		itemId = getIntent().getExtras().getString("idTxt");
		itemName = getIntent().getExtras().getString("nameTxt");
		itemDesc = getIntent().getExtras().getString("descTxt");
		itemImgPath = getIntent().getExtras().getString("itemImgPath");
		itemPrice = getIntent().getExtras().getString("itemPrice");
		itemQty = getIntent().getExtras().getString("itemQty");
		containerName = getIntent().getExtras().getString("containerName");
		itemsContainersName = containerName;
		isParentItemsListView = getIntent().getBooleanExtra("isParentItemsListView", false);
		isSearched = getIntent().getBooleanExtra("isSearched", false);

		txtName = (TextView) findViewById(R.id.view_item_name);
		txtDesc = (TextView) findViewById(R.id.view_item_desc);
		txtContainerName = (TextView) findViewById(R.id.view_item_container_name);
		txtPrice = (TextView)findViewById(R.id.price);
		txtQty = (TextView)findViewById(R.id.quantity);
		btnContainerColor = (Button)findViewById(R.id.containerIndicatorBtn);

		pricing_layout = (LinearLayout)findViewById(R.id.add_item_pricing_layout);
		// price and quantity are the same views as txtPrice and txtQty.
		price = (TextView)findViewById(R.id.price);
		quantity = (TextView)findViewById(R.id.quantity);
		total_price = (TextView)findViewById(R.id.total_price);
		imageButton = (ImageButton)findViewById(R.id.showHide);

	}

    @Override
	public void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate shows changes made in EditItem after returning to
		// this screen. It also creates dbutilities, which the delete menu action uses.
		loadItem(itemId);
	}

	@Override
	public void onPause() {
		super.onPause();
		// loadItem opens the database again on resume
		dbutilities.close();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Passes the values loadItem last read. Any edits show up when onResume reloads after
        // EditItem returns.
        if (id == R.id.edit_item) {
        	 Intent editItemIntent = new Intent(this, EditItem.class);

        	 editItemIntent.putExtra("itemId", itemId);
        	 editItemIntent.putExtra("itemName", itemName);
        	 editItemIntent.putExtra("itemDesc", itemDesc);
        	 editItemIntent.putExtra("itemImagePath", itemImgPath);
        	 editItemIntent.putExtra("itemContainerName", containerName);
        	 editItemIntent.putExtra("isParentItemsListView",isParentItemsListView);
        	 editItemIntent.putExtra("itemPrice", itemPrice);
 			editItemIntent.putExtra("itemQty", itemQty);
        	 
        	 startActivity(editItemIntent);
        }
        if (id == R.id.delete_item) {
        	dbutilities.getContainerId(containerName);

        	DeleteItemDialogFragment deleteItem = DeleteItemDialogFragment.newInstance(itemName,itemId);
        	deleteItem.show(getFragmentManager(), "Delete");
        }

        if (id == android.R.id.home){
            // Up navigation returns to whichever list opened this item
            if(!isParentItemsListView){
            		Intent itemsInCon = new Intent(this, ItemsInContainer.class);
        			// With CLEAR_TOP, an ItemsInContainer already in the task is brought forward
        			// and the activities above it, this one included, are finished rather than a
        			// new copy being stacked.
        			itemsInCon.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			itemsInCon.putExtra("containerName", containerName);
            		startActivity(itemsInCon);
            	
            }else{
            		Intent itemsList = new Intent(this, ItemsListView.class);
                    itemsList.putExtra("isSearched",false);
                    itemsList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(itemsList);
            	
            }
       		
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadItem(String itemId){
		dbutilities = new dbUtilities(context);
		dbutilities.open();
		// Columns are read without a move call, so this relies on getItem returning a cursor
		// already on the item's row.
		Cursor c = dbutilities.getItem(itemId);
		itemName = c.getString(c.getColumnIndex("item_name"));
		itemDesc = c.getString(c.getColumnIndex("item_desc"));
		String containerId = c.getString(c.getColumnIndex("item_container_id"));
		// The row stores only the container id, so the name is looked up here and used for
		// display, the colour lookup and up navigation.
		containerName = dbutilities.getContainerNameFromId(containerId);
		itemsContainersName = containerName;
		itemImgPath = c.getString(c.getColumnIndex("item_image_path"));
		itemPrice = c.getString(c.getColumnIndex("price"));
		itemQty = c.getString(c.getColumnIndex("quantity"));

		txtName.setText(itemName);
		txtDesc.setText(itemDesc);
		txtPrice.setText(itemPrice);
		txtQty.setText(itemQty);
		
		// The total is computed by ItemOperations from the quantity and price strings.
		// Float.toString then shows, for example, 2.5f as "2.5".
		float finalp = ItemOperations.calculateFinalPrice(itemQty, itemPrice);
		total_price.setText(Float.toString(finalp));
	
		txtContainerName.setText(containerName);
		containerColor = dbutilities.getContainerColor(containerName);
		GradientDrawable drawable = new GradientDrawable();
		// The colour is stored as a decimal string of an ARGB int, for example "-65536" gives
		// 0xFFFF0000. Integer.parseInt throws NumberFormatException if the string is not a decimal
		// integer.
		drawable.setColor(Integer.parseInt(containerColor));
		btnContainerColor.setBackgroundDrawable(drawable);
		// When the path is null, itemBitmap keeps whatever an earlier load set, which is null on
		// the first load, and the placeholder is shown.
		if(itemImgPath != null)
			itemBitmap = imageOperations.getImageBitmap(context,itemImgPath);
		ImageView itemImage = (ImageView)findViewById(R.id.view_item_itemImage);
		if(itemBitmap != null)
    	itemImage.setImageBitmap(itemBitmap);
    	else
    		itemImage.setBackgroundResource(R.drawable.noimage);
		// Only the cursor is closed here. The database stays open until onPause.
		c.close();
	}

	/**
	 * Public with a single View parameter, the form Android requires for a click handler named in
	 * a layout.
	 */
	public void showHidePrice(View view){
	 	ItemOperations.showHidePrice(view, pricing_layout);
	}

	/**
	 * The framework recreates the dialog by its class, so the item name and id travel in the
	 * arguments Bundle rather than in constructor fields.
	 */
	public static class DeleteItemDialogFragment extends DialogFragment{
		static Context context;
		static dbUtilities dbu;
		boolean isDeleted = false;
	    static DeleteItemDialogFragment newInstance(String name,String itemToDelete) {
	    	DeleteItemDialogFragment f = new DeleteItemDialogFragment();

	        Bundle args = new Bundle();
	        args.putString("name", name);
	        args.putString("itemToDelete", itemToDelete);
	        f.setArguments(args);

	        return f;
	    }

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	        builder.setMessage("Delete Item?")
	               .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {

	                		String itemName = getArguments().getString("name");
	                		String itemIdToDelete = getArguments().getString("itemToDelete");

	                		// The context is stored in a static so onDismiss can build its
	                		// Intents. It is set only on this path, and onDismiss uses it only
	                		// when isDeleted is true, which is set on this path too.
	                		context = getActivity().getApplicationContext();
		        			dbu = new dbUtilities(context);
		        			dbu.open();

		        			dbu.deleteItem(itemIdToDelete);
		        			dbu.close();
		        			Toast toast = Toast.makeText(context, "Item '"+itemName+
		        			"' deleted", Toast.LENGTH_LONG);
		        			toast.setGravity(Gravity.CENTER, 0, 0);
		        			toast.show();
		        			// Set last, so navigation in onDismiss happens only after the delete
		        			// call has returned.
		        			isDeleted = true;
	                   }
	               })
	               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       // Dismissing here still runs onDismiss, but isDeleted is false, so the
	                       // user stays on the item screen.
	                       DeleteItemDialogFragment.this.dismiss();
	                   }
	               });
	        return builder.create();
	    }

	    @Override
	    public void onDismiss(DialogInterface d){
	    	// Once the item is deleted its screen has nothing to show, so the user is sent to the
	    	// list chosen by the activity's static isParentItemsListView.
	    	if(isDeleted){
	    		if(!isParentItemsListView){
	    				Intent itemsInCon = new Intent(context, ItemsInContainer.class);
		    			itemsInCon.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			itemsInCon.putExtra("containerName", itemsContainersName);
		        		startActivity(itemsInCon);

	    		}else{
	    				Intent itemsList = new Intent(context, ItemsListView.class);
		                itemsList.putExtra("isSearched",false);
		                itemsList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				startActivity(itemsList);
	    		}
	    	}
	    	// The superclass call completes the fragment's own dismissal. It runs whether or not
	    	// navigation happened.
	    	super.onDismiss(d);
	    }
	}
}
