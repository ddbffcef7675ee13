package com.criteo.publisher.advancednative;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * Stand-in for Criteo's CriteoMediaView (Criteo Publisher SDK): the view a native ad's media is set
 * in. The stand-in shows a plain placeholder colour and names the media's URL as its description.
 */
public class CriteoMediaView extends ImageView {
    private CriteoMedia media;

    public CriteoMediaView(Context context) {
        super(context);
    }

    /**
     * Shows grey, not the image the Criteo SDK loads from the URL.
     */
    void setMedia(CriteoMedia media) {
        this.media = media;
        setBackgroundColor(Color.LTGRAY);
        setContentDescription(media != null && media.getImageUrl() != null ? media.getImageUrl().toString() : null);
    }
}
