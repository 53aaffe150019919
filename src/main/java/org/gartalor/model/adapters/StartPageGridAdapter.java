package org.gartalor.model.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.sett.R;

import org.gartalor.model.items.HistoryItem;
import org.gartalor.ui.activities.SettApplication;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

/**
 * Grid adapter for the start page: each cell shows a history item's title and a cached screenshot
 * looked up by the item's URL.
 */
public class StartPageGridAdapter extends ArrayAdapter<HistoryItem> {

    private Context context;
    private List<HistoryItem> list;
    private LayoutInflater inflater;
    private int resourceId;
    private BitmapLruCache cache;
    
    public StartPageGridAdapter(Context context, int resourceId, List<HistoryItem> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.resourceId = resourceId;
        // Works on a copy, so later changes to the caller's list are not seen here until setData
        // is called.
        list = new ArrayList<HistoryItem>(objects);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        cache = SettApplication.getApplication(context).getBitmapCache();
    }
    
    /**
     * Replaces this adapter's copy, which getCount and getItem read, and requests a redraw.
     */
    public void setData(List<HistoryItem> objects)
    {
    	this.list = new ArrayList<HistoryItem>(objects);
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HistoryItem getItem(int position) {
        return list.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	HistoryItem item = list.get(position);
    	
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);
        }

        // Looked up on every call with no holder; a null title shows an empty title.
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        
        if( title != null) {
            title.setText(item.getTitle());
        }
        
        // A new loader starts for every call; the image is cleared first and tagged with the URL,
        // so a recycled cell shows no old image on a cache miss and no late loader's image.
        if (image != null) {
            image.setImageDrawable(null);
            image.setTag(item.getUrl());
        }
        new CacheImageLoader(image, item.getUrl()).execute();
        
        return convertView;
    }
    
    /**
     * Class that takes care of loading an image in background for
     * the listView.
     */
    private class CacheImageLoader extends AsyncTask<Void, Void, Boolean> {

        private ImageView imageView;
        private CacheableBitmapDrawable bitmap;
        private String url;
        
        public CacheImageLoader(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
        	 
			// Runs off the main thread; any exception from the cache is printed and treated as a
			// miss.
			try {
				// check if we have cache, if we do we set the value of bitmap variable to the imagedrawable of the screenshot
				// if we don't do nothing.
				bitmap = cache.get(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
           // True only when the cache returned a drawable for this URL.
           return bitmap != null;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // if we have the imageview and the result is true we proceed with loading the image in the main thread 
            if (result && imageView != null && url.equals(imageView.getTag())) {
                // Runs on the main thread, where view updates are allowed.
                imageView.setImageBitmap(bitmap.getBitmap());
            }   
        }
    }

}
