/*
 * Holds process-wide ad options in one lazily created instance: mute, the child-directed flag, a
 * user id and whether server-side callbacks are used. setCuid also records whether the id changed
 * while server-side callbacks were on.
 */
package com.prilatec.sdk;

public class AdOption {
    private static AdOption instance;
    private boolean isUseMute = false;
    private boolean isChildDirected = false;
    private String cuid = "";
    private boolean useServerSideCallback = false;
    /**
     * Set by setCuid and read through isChangedUser.
     */
    private boolean isChangedUser = false;

    private AdOption() {
    }

    public static AdOption getInstance() {
        if (instance == null) {
            instance = new AdOption();
        }
        return instance;
    }

    public boolean isUseMute() {
        return this.isUseMute;
    }

    public void setUseMute(boolean isUseMute) {
        this.isUseMute = isUseMute;
    }

    public boolean isChildDirected() {
        return this.isChildDirected;
    }

    public void setChildDirected(boolean childDirected) {
        this.isChildDirected = childDirected;
    }

    public String getCuid() {
        return this.cuid;
    }

    public void setCuid(String cuid) {
        // The flag is worked out again on each call, so setting the same id again clears it. cuid
        // must be non-null when callbacks are on, since equals is called on it.
        if (this.useServerSideCallback && !cuid.equals(this.cuid)) {
            this.isChangedUser = true;
        } else {
            this.isChangedUser = false;
        }
        this.cuid = cuid;
    }

    public boolean getUseServerSideCallback() {
        return this.useServerSideCallback;
    }

    public void setUseServerSideCallback(boolean useServerSideCallback) {
        this.useServerSideCallback = useServerSideCallback;
    }

    /**
     * Clears only mute and child-directed; the user id and callback settings stay as they are.
     */
    public void reset() {
        this.isUseMute = false;
        this.isChildDirected = false;
    }

    public boolean isChangedUser() {
        return this.isChangedUser;
    }

    @Override
    public String toString() {
        return "AdOption{useMute=" + this.isUseMute + ", isChildDirected=" + this.isChildDirected + ", cuid='" + this.cuid + "', useServerSideCallback=" + this.useServerSideCallback + ", isChangedUser=" + this.isChangedUser + '}';
    }
}
