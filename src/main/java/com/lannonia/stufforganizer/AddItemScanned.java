/*
 * Runs the screen for adding an item after a barcode scan. onCreate fills the container spinner,
 * preselects any container named in the intent, and starts an asynchronous barcode lookup; when it
 * finishes, processFinish offers to take a picture. The camera result, a container chosen by
 * scanning (request 105) and a purchase result (request 999) all come back through
 * onActivityResult, which updates the shared fields imageBitmap, containerName and the spinner.
 * The save action reads the form and writes the item through Utilities; a container that already
 * holds five or more items accepts new items only once the purchase flag is set.
 */
package com.lannonia.stufforganizer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AddItemScanned extends ActionBarActivity implements WebServiceInterface{
	/**
	 * onActivityResult matches this code to pick up the camera thumbnail; the container scan and
	 * the purchase flow use the literal codes 105 and 999.
	 */
	private static final int REQUEST_IMAGE_CAPTURE_ITEM = 100;
    //Global variables here
	WebServiceAsyncTask wsAsyncTask = null;
    /**
     * Filled from the form only when the save action runs, then passed to Utilities.addItem.
     */
    String iName;
    String iDesc;
    String itemContainer;
    String itemContainerId;
    String containerName;
    String bcode_qcode;
    /**
     * Comes from the launching intent and is used both for the web lookup and as the saved item's
     * code.
     */
    String barcode;
    /**
     * Taken from the "addContainerItemAs" extra and passed on to addItem and to the scanner
     * started by linkContainer.
     */
    String addContainerAs;
    String quant;
    Context context;
	dbUtilities dbutilites;
	/**
	 * A null value here means no image file is written on save; processFinish and a camera result
	 * both replace it.
	 */
	Bitmap imageBitmap = null;
	byte[] byteArray;
	/**
	 * These defaults apply only if the user saves before either text watcher fires; after that
	 * they hold the raw field text.
	 */
	String itemQty = "1";
	String itemPrice = "0.0";
	Spinner spinner;
	LinearLayout img_name_desc_layout;
	LinearLayout container_layout;
	LinearLayout pricing_layout;
	EditText price;
	EditText total_price;
	EditText quantity;
	IInAppBillingService mService;
	/**
	 * Set when the intent named a container, and decides whether Up returns to that container's
	 * list or to MainActivity.
	 */
	boolean addedFromCont = false;
	/**
	 * Set when a container picked through the request-105 scan has been selected in the spinner.
	 */
	boolean onActivityResultExecuted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_item_scanned);

		context = getApplicationContext();

		RelativeLayout rl=(RelativeLayout)findViewById(R.id.parentLayout);

		//This sets the onTouch listener. So when the keyboard is opened
		//and the user touches anywhere except keyboard, it closes
		//the keyboard.
		rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focused = getCurrentFocus();
				if (focused != null) {
					imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
				}
				// Returning true consumes the touch, so the layout itself does nothing else with
				// it.
				return true;
			}
		});



		imageBitmap = null;

		img_name_desc_layout = (LinearLayout)findViewById(R.id.add_item_scan_llayout1);
		container_layout = (LinearLayout)findViewById(R.id.add_item_scan_container_layout);
		pricing_layout = (LinearLayout)findViewById(R.id.add_item_pricing_layout);
		price = (EditText)findViewById(R.id.price);
		quantity = (EditText)findViewById(R.id.quantity);
		total_price = (EditText)findViewById(R.id.total_price);
		// getExtras returns null when the intent carries no extras, so callers must always send a
		// bundle, even without containerName.
		containerName = getIntent().getExtras().getString("containerName");
		ArrayAdapter<String> containers = ItemOperations.populateContainers(context, container_layout);

		// A null adapter sends the user back to MainActivity and finishes the screen, so no
		// lookup, database or watcher setup runs.
		if (containers != null) {
			if(containerName!=null && !containerName.isEmpty()){
				// ArrayAdapter.getPosition returns -1 when the name is not among the adapter's
				// entries.
				int containerPos = containers.getPosition(containerName);
				spinner = (Spinner)findViewById(R.id.add_edit_item_select_container);
		        spinner.setSelection(containerPos);
		        addedFromCont = true;
			}
			addContainerAs = getIntent().getExtras().getString("addContainerItemAs");
			// Unlike getString, get(...).toString() fails on a missing key instead of yielding
			// null, so the barcode extra is required.
			barcode = getIntent().getExtras().get("barcode").toString();		
			// Starts before the database is opened; the result arrives later on processFinish.
			getDataFromWebService(barcode);
			dbutilites = new dbUtilities(context);
			// The database stays open for the save action; linkContainer closes and reopens it.
			dbutilites.open();

			final EditText edItemName = (EditText)img_name_desc_layout.findViewById(R.id.add_edit_item_name);

			edItemName.setOnClickListener(new View.OnClickListener() {									
				@Override
				public void onClick(View v) {
					// Tapping the name field clears any error marker shown on it.
					edItemName.setError(null);					
				}
			});

			price.addTextChangedListener(new TextWatcher() {
				// Both watchers read both fields, so a change to either one recomputes the total
				// with ItemOperations.calculateFinalPrice.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					itemQty = quantity.getText().toString();											
					itemPrice = price.getText().toString();
					float finalp = ItemOperations.calculateFinalPrice(itemQty, itemPrice);
					total_price.setText(Float.toString(finalp));
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}
				public void afterTextChanged(Editable s) {

				}
			});

			// addQty and reduceQty change this field with setText, which also fires this watcher
			// and refreshes the total.
			quantity.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					itemQty = quantity.getText().toString();											
					itemPrice = price.getText().toString();
					float finalp = ItemOperations.calculateFinalPrice(itemQty, itemPrice);
					total_price.setText(Float.toString(finalp));
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}
				public void afterTextChanged(Editable s) {

				}
			});	
		}else{
			Intent itemsInConIntent = new Intent(context,MainActivity.class);
			itemsInConIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itemsInConIntent);
			finish();
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_item_scanned, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}

		if(id ==  R.id.add_item_save){
			// Utilities must be initialized before addItem is called further down.
			Utilities.init(getApplicationContext());
			iName = ItemOperations.getItemName(img_name_desc_layout);

			// With an empty name nothing is written and no message is shown.
			if(!iName.isEmpty()){
				iDesc = ItemOperations.getItemDesc(img_name_desc_layout);
				itemContainer = ItemOperations.getItemContainer(container_layout);
				// The container id is looked up by the name selected in the spinner.
				itemContainerId = dbutilites.getContainerId(itemContainer);
				bcode_qcode = barcode;
				String itemPath = null;
				Cursor allitems = dbutilites.getAlItemsFromContainer(itemContainerId);

				// With 4 items in the container the new item is saved directly; once it holds 5,
				// the sixth needs the purchase flag.
				if(allitems.getCount()<5){
					String itemImg = null;

					if(imageBitmap!=null){
						// The image is stored under the item name, and the returned location goes
						// to addItem.
						itemImg = imageOperations.saveToInternalStorage(getApplicationContext(), imageBitmap, iName);
					}

					// The screen moves to the container's list only when addItem reports success;
					// otherwise it stays open.
					if(Utilities.addItem(addContainerAs, iName, iDesc, bcode_qcode, itemContainerId, itemPath, itemImg, itemPrice,itemQty)){
						Intent itemsInConIntent = new Intent(context,ItemsInContainer.class);
						itemsInConIntent.putExtra("containerName", itemContainer);
						itemsInConIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(itemsInConIntent);
					}	

				}else{
					// The purchase flag reads as false when it has never been written.
					SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_APPEND);
					boolean purchased = sharedPref.getBoolean(getString(R.string.app_purchase_str), false);

					if(purchased){
						String itemImg = null;

						if(imageBitmap!=null){
							itemImg = imageOperations.saveToInternalStorage(getApplicationContext(), imageBitmap, iName);
						}

						if(Utilities.addItem(addContainerAs, iName, iDesc, bcode_qcode, itemContainerId, itemPath, itemImg, itemPrice,itemQty)){
							Intent itemsInConIntent = new Intent(context,ItemsInContainer.class);
							itemsInConIntent.putExtra("containerName", itemContainer);
							itemsInConIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(itemsInConIntent);
						}	
					}else{
						// In this case the item is not saved; only the purchase dialog appears.
						PurchaseDialogFragment purchaseDialog = PurchaseDialogFragment.newInstance("donothing");
						purchaseDialog.show(getFragmentManager(), "Purchase");
					}
				}	
				// The cursor is closed in every branch that opened it.
				allitems.close();
			}
		}else if(id==android.R.id.home){
			if(addedFromCont){
				Intent itemsInConIntent = new Intent(context,ItemsInContainer.class);
				itemsInConIntent.putExtra("containerName", containerName);
				itemsInConIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(itemsInConIntent);
			}else{
				Intent itemsInConIntent = new Intent(context,MainActivity.class);
				itemsInConIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(itemsInConIntent);
			}
		}		
		// The superclass call runs for every menu item, including after a save or Up.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts an asynchronous lookup of the barcode at the lookup host of the preferences,
	 * searchupc.com by default.
	 * The result is delivered to processFinish.
	 * @param barcode
	 */
	public void getDataFromWebService(String barcode){		
		String host = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_APPEND)
				.getString(getString(R.string.preference_key_lookup_host), "http://www.searchupc.com");
		// The barcode is appended without encoding as the last query parameter.
		String serverURL = 	host + "/handlers/upcsearch.ashx?request_type=3&access_token=YOUR_ACCESS_TOKEN&upc="+barcode;

		// Calls web service 
		wsAsyncTask = new WebServiceAsyncTask(this);
		// Setting this callback is what makes the task call processFinish on this activity.
		wsAsyncTask.imageWebServiceComplete = this; 	    		
		wsAsyncTask.execute(serverURL);
	}

	//Called by WebServiceAsyncTask when the lookup has finished
	public void processFinish(boolean output){			
		// The dialog appears whatever value output has.
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.picturedialog);
		dialog.setTitle("Take Picture?");
		
		Button yesButton = (Button) dialog.findViewById(R.id.yesBtn);  
		   // if button is clicked, launch the camera and close the custom dialog  
		   yesButton.setOnClickListener(new View.OnClickListener() {  
		       @Override  
		       public void onClick(View v) {  
		    	   // Launch camera intent here 
		    	   Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    	   // The camera starts only if some app can handle the capture intent; the dialog
		    	   // is dismissed either way.
		    	   if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
		    		   startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_ITEM);
		    	   }
		           dialog.dismiss();  
		       }  
		   });  
		   Button noButton = (Button) dialog.findViewById(R.id.noBtn);  
		   // if button is clicked, close the custom dialog  
		   noButton.setOnClickListener(new View.OnClickListener() {  
		       @Override  
		       public void onClick(View v) {  
		           dialog.dismiss();  
		       }  
		   });  
		dialog.show();
		
		
		//Keeps the image currently shown in the item image view
		ImageView imgContainer = (ImageView) findViewById(R.id.add_item_cam_image);
		// Runs right after show(), before either button is pressed, so imageBitmap takes whatever
		// the view shows then; the cast requires that drawable to be a BitmapDrawable.
		imageBitmap = ((BitmapDrawable)imgContainer.getDrawable()).getBitmap();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE_CAPTURE_ITEM && resultCode == RESULT_OK) {
			// Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns a small thumbnail in the "data"
			// extra.
			imageBitmap = (Bitmap) data.getExtras().get("data");
			if(imageBitmap!=null){
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The JPEG bytes are only used to decide between the placeholder and the bitmap;
				// an empty array shows noimagesmall.
				imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byteArray = stream.toByteArray();				
				ImageView imgContainer = (ImageView) findViewById(R.id.add_item_cam_image);
				if(byteArray.length==0){
					imgContainer.setBackgroundResource(R.drawable.noimagesmall);
				}else{
					imgContainer.setImageBitmap(imageBitmap);
					imgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

			}			
		}else if(requestCode==105 && resultCode == RESULT_OK){
			// Request 105 comes from linkContainer; the spinner is filled again so a newly scanned
			// container can be selected.
			containerName = data.getExtras().getString("containerName");
			ArrayAdapter<String> containers = ItemOperations.populateContainers(context, container_layout);

			if(containerName!=null && !containerName.isEmpty()){
				int containerPos = containers.getPosition(containerName);
				spinner = (Spinner)findViewById(R.id.add_edit_item_select_container);
		        spinner.setSelection(containerPos);
		        onActivityResultExecuted = true;
			}
		}else if (requestCode == 999) {
	        
	        if (resultCode == RESULT_OK) {
	        	//Unlock all containers feature
				Toast toast = Toast.makeText(context, "You have successfully bought StOr. Now create unlimited containers and items!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Context ctx = getApplicationContext();
				Utilities.init(ctx);
				Utilities.writeSharedPref(ctx);
	        }
	        else if (resultCode == RESULT_CANCELED) {
	            //handle canceled
	        	Toast  toast = Toast.makeText(context, "Purchase cancelled!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
	        }
      }		
	}


	public void showHideContainers(View view){
		// Delegates to ItemOperations with the container layout found in onCreate.
		ItemOperations.showHideContainers(view, container_layout);
	}

	public void showHidePrice(View view){
		// Delegates to ItemOperations with the pricing layout found in onCreate.
		ItemOperations.showHidePrice(view, pricing_layout);
	}


	//Can do this if we are not using web service for barcode 
	//We can derive whether user is connected to internet  
	//immediately.
	private boolean isNetworkAvailable(Context ctx){		
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only means some network is active, not that the internet is reachable.
		return activeNetworkInfo != null;
	}
	
	// However, we constantly need real connectivity for this app.
	// Hence we need another function. This function is used
	// to check internet connection not based on mobile network.
	public boolean hasActiveInternetConnection(Context context) {
	    // Makes a real HTTP request on the calling thread and returns true only for a 200
	    // response; an IOException gives false.
	    if (isNetworkAvailable(context)) {
	        try {
	            HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
	            urlc.setRequestProperty("User-Agent", "Test");
	            urlc.setRequestProperty("Connection", "close");
	            // Only the connect step is limited to 2500 ms; no read timeout is set.
	            urlc.setConnectTimeout(2500); 
	            urlc.connect();
	            return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
	        } catch (IOException e) {
	        }
	    }
	    return false;
	}


	public void linkContainer(View view){
		// Reopening gives a fresh connection before the container list is read.
		dbutilites.close();
		dbutilites = new dbUtilities(context);
		dbutilites.open();
		Cursor containersList = dbutilites.getAllContainers();		
		ArrayList<RowContainersList> allitems = dbutilites.getAllContainers(context, containersList);
		containersList.close();

		// With 0 or 1 containers the scanner opens directly; with 2 or more it needs the purchase
		// flag, else the purchase dialog is shown.
		if(allitems.size()>=2){
			SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_APPEND);
			boolean purchased = sharedPref.getBoolean(getString(R.string.app_purchase_str), false);

			if(purchased){
				Intent startScannerActivity = new Intent(context, ScannerActivity.class);
				startScannerActivity.putExtra("addContainerItemAs", addContainerAs);
				startScannerActivity.putExtra("scanContainer", true);
				startScannerActivity.putExtra("isLinked", true);
				// The scanned container's name comes back in onActivityResult under request 105.
				startActivityForResult(startScannerActivity, 105);				
			}else{
				PurchaseDialogFragment purchaseDialog = PurchaseDialogFragment.newInstance("donothing");
				purchaseDialog.show(getFragmentManager(), "Purchase");
			}
		}else{
			Intent startScannerActivity = new Intent(AddItemScanned.this, ScannerActivity.class);
			startScannerActivity.putExtra("addContainerItemAs", addContainerAs);
			startScannerActivity.putExtra("scanContainer", true);
			startScannerActivity.putExtra("isLinked", true);
			startActivityForResult(startScannerActivity, 105);
		}
	}
	
	//Text that fails to parse, such as an empty field, leaves the quantity as it is
	public void addQty(View view){
		try {
			quant = quantity.getText().toString();
			// For example, "5" becomes "6"; setText then fires the quantity watcher.
			int q = Integer.parseInt(quant);
			quant = String.valueOf(q+1);
			quantity.setText(quant);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	//The quantity goes down to 0 and no lower
	public void reduceQty(View view){
		try {
			quant = quantity.getText().toString();
			int q = Integer.parseInt(quant);
			// For example, "3" becomes "2", "0" stays "0", and a typed "-4" becomes "0".
			quant = String.valueOf(Math.max(q-1, 0));
			quantity.setText(quant);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
