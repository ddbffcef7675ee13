/*
 * Keeps one shared ad-blocking window that lasts across restarts by saving its status and end time
 * through SPUtil. getInstance sets the context and reloads the saved values unless they are
 * already loaded. start opens a block of adBlockTime milliseconds and schedules a one-shot task
 * that ends it, while isAdBlock reports the state and ends a block that has run out.
 * setChangeListener attaches an AdFrequencyEventListener that is told whenever the status differs
 * from the one last reported. Status 0 means ads are blocked, and 1 means they may be shown.
 */
package com.prilatec.sdk;

import android.content.Context;

import com.prilatec.sdk.userinfo.SPUtil;

import java.text.SimpleDateFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdFrequency {
    private static AdFrequency instance;
    /**
     * Status last reported to the listener; -1 means none yet, so the first checkStatus always
     * reports.
     */
    private int changeStatus;
    private ScheduledFuture<?> scheduledFuture;
    private Context mContext = null;
    /**
     * Block length in milliseconds, one hour by default; -1 turns start into a no-op.
     */
    private long adBlockTime = 3600000;
    private long endAdBlockTime = -1;
    private int currentStatus = 1;
    private AdFrequencyEventListener mListener = null;
    /**
     * True once saved values are loaded; each saveData clears it, so the next getInstance reads
     * storage again.
     */
    private boolean isSaveData = false;
    private final int STATUS_AD_BLOCKED = 0;
    private final int STATUS_AD_SHOWABLE = 1;
    private final int SAVE_TYPE_ALL = 0;
    private final int SAVE_TYPE_STATUS = 1;
    private final int SAVE_TYPE_REQCOUNT = 3;
    private final int SAVE_TYPE_ENDTIME = 4;
    private ScheduledExecutorService executor = null;

    public AdFrequency() {
        this.changeStatus = -1;
        this.scheduledFuture = null;
    }

    public static AdFrequency getInstance(Context context) {
        if (instance == null) {
            instance = new AdFrequency();
        }
        instance.setContext(context);
        instance.getSaveData();
        return instance;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setAdBlockTime(long _adBlockTime) {
        // Zero is stored as -1, which makes start do nothing.
        if (_adBlockTime == 0) {
            this.adBlockTime = -1L;
        } else {
            this.adBlockTime = _adBlockTime;
        }
    }

    /**
     * Starting while already blocked only saves state and keeps the current end time.
     */
    public synchronized void start() {
        int i = this.currentStatus;
        if (i == 0) {
            saveData(0);
        } else if (this.adBlockTime == -1) {
        } else {
            this.currentStatus = 0;
            this.endAdBlockTime = System.currentTimeMillis() + this.adBlockTime;
            setTimer();
            saveData(0);
        }
    }

    private void setTimer() {
        // Only one timer runs at a time, and only when an end time is set. The delay is the
        // remaining block time, or 0 when that time has already passed, so a restored block that
        // has run out ends at once.
        if (this.executor == null && this.endAdBlockTime > 0) {
            long delay = 0;
            this.executor = Executors.newScheduledThreadPool(1);
            long currentTime = System.currentTimeMillis();
            long j = this.endAdBlockTime;
            if (j > currentTime) {
                delay = j - currentTime;
            }
            this.scheduledFuture = this.executor.schedule(new Runnable() {
                @Override
                public void run() {
                    // Locks the instance so the reset and notification do not interleave with the
                    // synchronized public methods.
                    synchronized (AdFrequency.this) {
                        AdFrequency.this.reset();
                        AdFrequency.this.checkStatus();
                        AdFrequency.this.stopTimer();
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
        // Runs even when no timer was created, so the listener learns the current status.
        checkStatus();
    }

    private void stopTimer() {
        if (this.scheduledFuture != null) {
            this.scheduledFuture.cancel(true);
            this.scheduledFuture = null;
        }
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
    }

    /**
     * Type 3 matches no case, so that call only clears isSaveData.
     */
    private void saveData(int type) {
        SPUtil sp = new SPUtil(this.mContext);
        switch (type) {
            case 0:
                sp.setData("BidmadADFrequencyStatus", this.currentStatus);
                sp.setData("BidmadADFrequencyEndTime", this.endAdBlockTime);
                break;
            case 1:
                sp.setData("BidmadADFrequencyStatus", this.currentStatus);
                break;
            case 4:
                sp.setData("BidmadADFrequencyEndTime", this.endAdBlockTime);
                break;
        }
        this.isSaveData = false;
    }

    private synchronized void getSaveData() {
        if (!this.isSaveData) {
            this.isSaveData = true;
            SPUtil sp = new SPUtil(this.mContext);
            this.currentStatus = sp.getData("BidmadADFrequencyStatus", 1);
            this.endAdBlockTime = sp.getData("BidmadADFrequencyEndTime", -1L);
        }
        LogUtil.write_Log("AdFrequency", "getSaveData isSaveData : " + this.isSaveData);
        LogUtil.write_Log("AdFrequency", "getSaveData currentStatus : " + this.currentStatus);
        LogUtil.write_Log("AdFrequency", "getSaveData endAdBlockTime : " + this.endAdBlockTime);
    }

    public synchronized int getFrequencyStatus() {
        return this.currentStatus;
    }

    public synchronized boolean isAdBlock() {
        if (getFrequencyStatus() == 1) {
            return false;
        }
        saveData(3);
        // Ads stay blocked unless the end time is set and already past. Example: an end time of
        // 1000 with the current time at 2000 gives not blocked, and reset then switches to
        // showable.
        boolean b1 = this.endAdBlockTime < System.currentTimeMillis();
        boolean isAdBlock = true;
        if ((!b1) || this.endAdBlockTime == -1) {
            isAdBlock = true;
        } else {
            isAdBlock = false;
        }
        SimpleDateFormat smt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtil.write_Log("AdFrequency", "endAdBlockTime < currentTime : " + !b1);
        LogUtil.write_Log("AdFrequency", "currentStatus : " + this.currentStatus);
        if (!isAdBlock) {
            reset();
        }
        return isAdBlock;
    }

    private void reset() {
        int i = this.currentStatus;
        if (i == 0) {
            this.currentStatus = 1;
            this.endAdBlockTime = 0L;
            saveData(0);
        }
    }

    public synchronized void setChangeListener(AdFrequencyEventListener listener) {
        this.mListener = listener;
        AdFrequencyEventListener adFrequencyEventListener = this.mListener;
        if (adFrequencyEventListener != null) {
            // A listener set after an earlier report gets the current state at once.
            if (this.changeStatus != -1) {
                changeAdBlock(this.currentStatus == 0);
            }
            setTimer();
        }
    }

    private void checkStatus() {
        saveData(0);
        int i = this.changeStatus;
        int i2 = this.currentStatus;
        if (i != i2) {
            this.changeStatus = i2;
            changeAdBlock(i2 == 0);
        }
    }

    private void changeAdBlock(boolean isAdBlock) {
        AdFrequencyEventListener adFrequencyEventListener = this.mListener;
        if (adFrequencyEventListener != null) {
            adFrequencyEventListener.onChanged(isAdBlock);
        }
    }
}
