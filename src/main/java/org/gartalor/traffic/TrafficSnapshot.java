/*
 * Captures one TrafficRecord for the whole device plus one per tracked uid, keyed by uid. Only the
 * installed package whose name equals this application's own is kept, so apps holds at most that
 * single uid.
 */
package org.gartalor.traffic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;

public class TrafficSnapshot {
	public TrafficRecord device = null;
	public HashMap<Integer, TrafficRecord> apps = new HashMap<Integer, TrafficRecord>();
	
	public TrafficSnapshot(Context ctxt) {
		device = new TrafficRecord();
		// Only this application's own uid is tracked
		HashMap<Integer, String> apps = new HashMap<Integer, String>();
		final PackageManager pm = ctxt.getPackageManager();
		final String our_package_name = ctxt.getApplicationContext().getPackageName();
		List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
		for (ApplicationInfo app : installedApps) {
		   if(app.packageName.equals(our_package_name)){
		       apps.put(app.uid, app.packageName);
		   }
		}
		// The local map shadows the field, hence this.apps for the snapshot's own map.
		for(Integer uid: apps.keySet()){
			this.apps.put(uid, new TrafficRecord(uid, apps.get(uid)));
		}
	}
}
