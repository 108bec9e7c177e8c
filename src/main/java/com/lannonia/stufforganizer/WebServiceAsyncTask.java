/*
 * Posts the string in data to the URL passed to execute and collects the reply on a background
 * thread. Back on the UI thread, it fills an item's name and price fields in the host activity
 * from the JSON reply. A non-cancelable progress dialog covers the request from onPreExecute to
 * onPostExecute. When the reply carries an image URL other than "N/A", the image task created in
 * onPreExecute is started with this task as its callback, and processFinish forwards that result
 * to imageWebServiceComplete.
 */
package com.lannonia.stufforganizer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class WebServiceAsyncTask extends AsyncTask<String, Void, Void> implements WebServiceInterface {

    private final HttpClient client = new DefaultHttpClient();
    private String content;
    private String error = null;
    Activity act;
    private ProgressDialog progressDialog;
    /**
     * The request body. Unless it is set before execute, the post carries an empty body.
     */
    String data = "";
    WebServiceInterface imageWebServiceComplete=null;
ImageDownloadAsyncTask imgDAsyncTask;

    public WebServiceAsyncTask(Activity myActivity) {

        act = myActivity;
        progressDialog = new ProgressDialog(act);
    }

    protected void onPreExecute() {
        // NOTE: You can call UI Element here.

        //Start Progress Dialog (Message)
        progressDialog.setMessage("Please Wait..");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // Created here so that getImageFromWebService can start it later. Like any AsyncTask it
        // runs at most once, so each WebServiceAsyncTask starts at most one image download.
        imgDAsyncTask = new ImageDownloadAsyncTask(act);


    }

    // Call after onPreExecute method
    protected Void doInBackground(String... urls) {

        BufferedReader reader = null;


        // Send data
        try {

            // Defined URL  where to send data
            URL url = new URL(urls[0]);

            // Send POST data request
            URLConnection conn = url.openConnection();
            // Enabling output makes an HTTP connection send the body as a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();
            wr.close();

            // Get the server response
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Every line is rejoined with a newline, so a non-empty reply always ends in one.
            StringBuilder sb = new StringBuilder();
            String line = null;


                    // Read Server Response
                    while((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line + "\n");
                    }

            // Append Server Response To Content String
            content = sb.toString();
        }
        catch(Exception ex)
        {
            // Any failure records its text here and leaves content null. onPostExecute checks
            // error first, so it never parses a null content.
            error = ex.toString();
        }
        finally
        {
            try
            {
                // If the connection failed before the reader was made, reader is still null, and
                // the exception from this call is caught and ignored below.
                reader.close();
            }

            catch(Exception ex) {}
        }

        return null;
    }

    protected void onPostExecute(Void unused) {
        // NOTE: You can call UI Element here.

        // Close progress dialog
        progressDialog.dismiss();
        Context context = act.getApplicationContext();

        if (error != null) {
            Toast toast = Toast.makeText(context, "Failed to retrieve data.. Please scan again", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            try {

                // Expects a top-level object whose key "0" holds productname, price, currency and
                // imageurl. A missing key throws, leaves the remaining fields unfilled and is
                // reported with the failure toast.
                JSONObject json_data = (new JSONObject(content)).getJSONObject("0");

                    String name = json_data.getString("productname");
                    // An empty name only warns. The fields are still filled.
                    if(name.isEmpty()==true)
                    {
                        Toast toast = Toast.makeText(context, "Failed to get item name", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    String price = json_data.getString("price");
                    // The value is unused, but reading it makes a missing currency key throw like
                    // the other keys.
                    json_data.getString("currency");
                    String imageURL = json_data.getString("imageurl");

                    // The host activity must contain these layouts and fields. Both fields are
                    // filled before the image is requested.
                    LinearLayout llayout1 = (LinearLayout) act.findViewById(R.id.add_item_scan_llayout1);
                    EditText iName = (EditText) llayout1.findViewById(R.id.add_edit_item_name);
                    iName.setText(name);

                    LinearLayout priceLayout = (LinearLayout) act.findViewById(R.id.add_item_pricing_layout);
                    EditText iPrice = (EditText) priceLayout.findViewById(R.id.price);
                    iPrice.setText(price);

                    if(imageURL.equals("N/A")==false) {
                        getImageFromWebService(act, imageURL);


                    }
                    else
                    {
                        Toast toast = Toast.makeText(context, "Failed to get item image", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

            } catch (JSONException e) {

                e.printStackTrace();
                Toast toast = Toast.makeText(context, "Failed to retrieve data.. Please scan again", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }


    public void getImageFromWebService(Activity act, String serverUrl)
    {


        // This task is set on the image task before it executes, so a callback from the download
        // arrives at processFinish here.
        imgDAsyncTask.imgWebServiceComplete = this;

        imgDAsyncTask.execute(serverUrl);

    }

    @Override
    public void processFinish(boolean output)
    {
        // Forwards whether the download succeeded. imageWebServiceComplete starts null and must be
        // set before a download completes.
        imageWebServiceComplete.processFinish(output);
    }
}
