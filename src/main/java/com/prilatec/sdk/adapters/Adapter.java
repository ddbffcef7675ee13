/*
 * Base for network adapters: it holds a context and a static map shared by every adapter, in which
 * each subclass's init registers its entry under its own key.
 */
package com.prilatec.sdk.adapters;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Class : Adapter
 * 본 클래스는 네트워크 어댑터들의 부모매개체 클래스이다.
 */

public abstract class Adapter {

    protected Context mContext;

    public Adapter(Context context) {
        mContext = context;
    }

    protected abstract String getSdkVersion();

    /**
     * Does nothing by default; subclasses override it to add their entry to adaptedMap.
     */
    public void init() {}

    public static Map<String, AdapterEntry> adaptedMap = new HashMap<>();

}
