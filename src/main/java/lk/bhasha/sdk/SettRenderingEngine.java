package lk.bhasha.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import lk.bhasha.util.TextViewPlus;
import lk.bhasha.util.UnicodeMapping;

/**
 *
 * SettRenderingEngine class allows developers to use an Sinhala SETT renderer
 * in their applications.
 */

public class SettRenderingEngine extends Activity {
	
	public String SINHALATAMIL = "Default.dat";
	public final Context context;
	private static final String TAG = SettRenderingEngine.class.getSimpleName();
	Handler handler;

    /**
     * Constructor
     * 
     * @param context
     * 
     * You need to refer the context in your Activity
     */
    public SettRenderingEngine(Context context) { 
    	this.context = context;
    	Log.d(TAG, "SettRenderingEngine 21");
    	try {
    	    if(this.context.getPackageName().startsWith("lk.bhasha.")) {
    	         SINHALATAMIL = "BhashaSETTSinhalaTamil.dat";
    	         Log.d(TAG, "SettRenderingEngine try if 26");
    	    } else{
    	    	Log.d(TAG, "SettRenderingEngine try else 28");
    	    	SettRenderingEngine.this.showError(context.getPackageName());
    	    }
    	} catch(Exception e) {
    		Log.d(TAG, "SettRenderingEngine Error 30");
    		SINHALATAMIL = "BhashaSETTSinhalaTamil.dat";
    		e.printStackTrace();
    	}
    }
    
    /**
     * getSettString(String inputString)
     * @param str
     * @return SETT ready string
     */
    public String getSettString(String str) {
    	Log.d(TAG, "getSettString 36");
    	if(this.context.getPackageName().startsWith("lk.bhasha.")) {
    		Log.d(TAG, "getSettString  if 44");
    		str = UnicodeMapping.getSettString(str);
    	}else{
    		Log.d(TAG, "getSettString  else 47");
    		SettRenderingEngine.this.showError(context.getPackageName());
    	}
    	return str;
    }
    
    @Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

    /**
     * showError()
     * show the license error function
     */
	private void showError(String pkgName) {
		Log.d(TAG, "showError 58");
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this.context);	
	 	alertbox.setTitle("No license for SETT Rendering!");
		alertbox.setMessage("Sorry! This app ("+ pkgName + ") does not have a valid license to use SETT Rendering SDK.\n\nPlease contact support@vendor.example to get a license.\n");
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
	}
    
	/**
	  * createDialog() Create the alert to be shown to the user.
	  */
	 public static Dialog createDialog(Context context, String msg) {
	  
	  TextViewPlus textViewMessage = new TextViewPlus(context);
	    textViewMessage.setText(msg);
	    textViewMessage.setTextSize(16);
	    textViewMessage.setPadding(25, 40, 25, 40); 
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setCancelable(false)
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int id) {
		          dialog.dismiss();
		     }
		    });
	    
	    builder.setView(textViewMessage);
	    return builder.create();
	 }
}
