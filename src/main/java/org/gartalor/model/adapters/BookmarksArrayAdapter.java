/*
 * Binds each bookmark in the given list to one row, showing its title and URL in two text views. A
 * row is inflated only when no recycled row is passed in. Its two text views are then found once
 * and kept in a holder set as the row's tag. Later calls read the views back from that tag instead
 * of searching the row again.
 */
package org.gartalor.model.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lk.bhasha.sett.R;

import org.gartalor.model.items.NewBookmarkItem;

public class BookmarksArrayAdapter extends ArrayAdapter<NewBookmarkItem> {

	Context context;
	int layoutResourceId;
	ArrayList<NewBookmarkItem> bookmarksList = null;
	
	public BookmarksArrayAdapter (Context context,int layoutResourceId,ArrayList<NewBookmarkItem> list){
		
		
		  super(context, layoutResourceId, list);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.bookmarksList = list;
		
	}
	
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        BookmarkHolder holder = null;
       
        if(row == null)
        {
            // The context must be an Activity, or this cast throws. Passing the parent with false
            // gives the row the parent's layout params without attaching it.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
           
            holder = new BookmarkHolder();
           
            holder.title = (TextView)row.findViewById(R.id.BookmarkRow_Title);
            holder.url = (TextView)row.findViewById(R.id.BookmarkRow_Url);
            row.setTag(holder);
        }
        else
        {
            // A recycled row can only have come from this method, so its tag is always a holder.
            holder = (BookmarkHolder)row.getTag();
        }
        
        // Reads the same list given to the superclass, so position stays within the count it
        // reports.
        NewBookmarkItem bookmark = bookmarksList.get(position);       
        holder.title.setText(bookmark.getTitle());
        holder.url.setText(bookmark.getUrl());
       
        return row;
    }
	
	
    static class BookmarkHolder
	    {
	        TextView title;
	        TextView url;
	       
	    }
	
	

}
