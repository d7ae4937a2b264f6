/*
 * Keeps authorization headers as two parallel lists, where key i belongs with value i, and each
 * mutator changes both lists at the same index to keep them aligned. authorize copies every pair
 * onto a Request in list order, and duplicate builds a new instance from copies of both lists.
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HeaderAuthorization implements Authorization, Serializable, Cloneable {

	private List<String> key;
	private List<String> value;
	
	
	public HeaderAuthorization(String... pairs){
		key = new ArrayList<String>();
		value = new ArrayList<String>();
		// Arguments are read two at a time; with an odd count the last unpaired key is dropped, so
		// (a, 1, b) gives only a=1.
		for(int i = 0; i + 1 < pairs.length; i=i+2){
			key.add(new String(pairs[i]));
			value.add(new String(pairs[i+1]));
		}
	}
	
	/**
	 * Both lists are copied, so later changes to the caller's lists don't reach this object; they
	 * must be the same length, because authorize indexes values by key position.
	 */
	public HeaderAuthorization(List<String> key, List<String> value){
		this.key = new ArrayList<String>(key);
		this.value = new ArrayList<String>(value);
	}

	public HeaderAuthorization(String[] key, String[] value) {
		this.key = new ArrayList<String>(Arrays.asList(key));
		this.value = new ArrayList<String>(Arrays.asList(value));
	}
	
	public void removeHeader(String key){
		int id = this.key.indexOf(key);
		if(id != -1){
			this.key.remove(id);
			value.remove(id);
		}
	}
	
	public void addHeader(String key, String value){
		// An existing key is removed before adding, so the header moves to the end of the order
		// instead of appearing twice.
		int id = indexOfHeader(key);
		if(id != -1){
			this.key.remove(key);
			this.value.remove(id);
		}
		
		this.key.add(key);
		this.value.add(value);
	}	
	
	private int indexOfHeader(String key){
		return this.key.indexOf(key);
	}

	@Override
	public void authorize(Request request) {
		for(int i = 0; i < key.size(); i++){
			request.addHeader(key.get(i), value.get(i));
		}
	}
	
	public HeaderAuthorization duplicate(){
		return new HeaderAuthorization(key, value);
	}
	
	public boolean has(String key){
		return this.key.contains(key);
	}
	
	public int size(){
		return this.key == null ? 0 : this.key.size();
	}
	
	public String getKeyAt(int i){
		return key.get(i);
	}
	
	public String getValueAt(int i){
		return value.get(i);
	}
}
