/*
 * Snapshots byte counters at construction. The no-argument form reads the device totals and leaves
 * tag null, while the other reads one uid's counters and keeps a caller label.
 */
package org.gartalor.traffic;

import android.net.TrafficStats;

/**
 * Bytes sent and received, by the whole device or by one uid.
 */
public class TrafficRecord {
	public long tx = 0;
	public long rx = 0;
	public String tag = null;

	public TrafficRecord() {
		tx = TrafficStats.getTotalTxBytes();
		rx = TrafficStats.getTotalRxBytes();
	}

	public TrafficRecord(int uid, String tag) {
		tx = TrafficStats.getUidTxBytes(uid);
		rx = TrafficStats.getUidRxBytes(uid);
		this.tag = tag;
	}
}
