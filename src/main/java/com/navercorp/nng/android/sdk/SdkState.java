package com.navercorp.nng.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser;
import q.ProgressListener;

public abstract class SdkState {

	public static boolean initialized = false;
	public static NNGCallbackListener callbackListener;
	public static ProgressListener sdkListener;
	public static Activity currentActivity;
	public static Handler mainHandler;
	public static Dialog currentDialog;

	public static SimpleUser currentUser;

	static {
		// Runs once, when SdkState is first used, so the UiHelper object exists before any field
		// here is read.
		UiHelper uiHelper = UiHelper.INSTANCE;
	}
}
