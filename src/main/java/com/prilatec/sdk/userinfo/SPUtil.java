/*
 * Wraps one private SharedPreferences file, named by the caller or "adopPref" by default. Each
 * setter writes through a single shared editor and commits at once, and each getter falls back to
 * the given default when the key is missing.
 */
package com.prilatec.sdk.userinfo;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	Context mContext;
	
	SharedPreferences sp;
	/**
	 * Created once per instance and reused by every setter, so pending edits from one setter are
	 * committed together with the next.
	 */
	SharedPreferences.Editor editor;
	
	public SPUtil(Context context) {
		mContext = context;
		
		sp = mContext.getSharedPreferences("adopPref", Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public SPUtil(Context context , String sp_name) {
		mContext = context;
		
		sp = mContext.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	/**
	 * commit writes synchronously and returns only after the value is stored.
	 */
	public void setData(String key , int value) {
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void setData(String key , float value) {
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public void setData(String key , boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void setData(String key , long value) {
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void setData(String key , String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Returns the given default when the key is absent; a key stored under another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public int getData(String key , int value) {
		return sp.getInt(key, value);
	}
	
	public float getData(String key , float value) {
		return sp.getFloat(key, value);
	}
	
	public boolean getData(String key , boolean value) {
		return sp.getBoolean(key, value);
	}
	
	public long getData(String key , long value) {
		return sp.getLong(key, value);
	}
	
	public String getData(String key , String value) {
		return sp.getString(key, value);
	}
}
