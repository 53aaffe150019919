/*
 * Holds one bookmark: a title and URL fixed at construction, plus a last-used time and a view
 * count that can be changed. NewBookmarksProvider writes these four fields as one comma-separated
 * line and orders bookmarks by the count, the time or the title.
 */
package org.gartalor.model.items;

public class NewBookmarkItem {
	
	
	   private String mTitle;
	   private String mUrl;
	   private long usedTime; //the time when this bookmark was last used
	   private int numberOfViews; //the number of times this bookmark was used.
	   
	 
       /**
        * The time comes before the view count here, unlike in NewBookmarksProvider.addBookmark.
        */
       public NewBookmarkItem (String _title,String _url,long _usedTime,int _numberOfViews){
    	   
    	   this.mTitle = _title;
    	   this.mUrl = _url;
    	   this.usedTime = _usedTime;
    	   this.numberOfViews = _numberOfViews;
       }
       
       public String getTitle(){
    	   
    	   return mTitle;
    	   
       }
       public String getUrl(){
    	   
    	   return mUrl;
    	   
       }
       
       public long getUsedTime(){
    	   
    	   return usedTime;
    	   
       }
       
       public void setUsedTime(long usedTime_new){
    	   
    	   this.usedTime = usedTime_new;
    	   
       }
       
       public int getNumberOfViews(){
    	   
    	   return numberOfViews;
    	   
       }
       
       public void setNumberOfViews(int numberOfViews_new){
    	   
    	   this.numberOfViews = numberOfViews_new;
    	   
       }


}
