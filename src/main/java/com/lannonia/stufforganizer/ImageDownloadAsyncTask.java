package com.lannonia.stufforganizer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a product picture off the UI thread and shows it in the hosting activity's
 * add_item_cam_image, then tells imgWebServiceComplete whether a picture came.
 */
class ImageDownloadAsyncTask extends AsyncTask<String, Void, Bitmap> {

    Activity act;
    WebServiceInterface imgWebServiceComplete = null;

    public ImageDownloadAsyncTask(Activity myActivity) {
        act = myActivity;
    }

    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    protected void onPostExecute(Bitmap bitmap) {
        // Without a picture the image view keeps what it shows
        if (bitmap != null) {
            ((ImageView) act.findViewById(R.id.add_item_cam_image)).setImageBitmap(bitmap);
        }
        imgWebServiceComplete.processFinish(bitmap != null);
    }
}
