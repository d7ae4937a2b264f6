/*
 * Picks a RequestExecutor at runtime by trying the class names in KNOW_EXECUTORS in list order and
 * instantiating the first one that loads, through its no-argument constructor.
 */
package com.lorretor.android.network.executor;

import java.util.ArrayList;

public final class KnownExecutorCreator {
	
	static final ArrayList<String> KNOW_EXECUTORS;
	
	static {
		class ExecutorList extends ArrayList<String> {
			ExecutorList() {
				add("com.lorretor.android.volley.VolleyExecutor");
				add("com.lorretor.android.async.AsyncExecutor");
			}
		}
		KNOW_EXECUTORS = new ExecutorList();
	}	
	
	public static RequestExecutor create() {
		RequestExecutor executor = null;
		Class<?> cls = null;
		for(String fqdn : KNOW_EXECUTORS) {
			try {
				cls = Class.forName(fqdn);
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			
			if(cls == null) {
				continue;
			}
			
			try {
				executor = (RequestExecutor) cls.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			// The loop stops at the first class found even if instantiation failed, so null is
			// returned then, and also when no name loads.
			break;
			
		}
		return executor;
	}
}
