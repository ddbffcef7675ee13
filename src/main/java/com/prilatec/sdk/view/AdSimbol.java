/*
 * Draws an "AD" label or an info icon over an existing ViewGroup, with settings collected through
 * the nested Builder. Each attach method wraps its view in a new full-size RelativeLayout and adds
 * that layer to parentView. setLayoutAlign turns the position number into RelativeLayout rules.
 * Both attach methods do nothing when the context or the parent view is null.
 */
package com.prilatec.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatec.sdk.R;

public class AdSimbol {
    private Context context;
    private ViewGroup parentView;
    private float size;
    /**
     * Expected to be 0 to 8 as mapped in setLayoutAlign; any other value adds no alignment rule.
     */
    private int position;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    /**
     * Passed straight to GradientDrawable.setCornerRadius, which reads it as pixels, while the
     * margins go through UITransfer.getDpToPx first.
     */
    private int cornerRadius;


    /*
    * 생성자
    */
    private AdSimbol(Builder builder){
        // Each builder field is copied, so changing the builder after build() does not alter an
        // instance that already exists.
        this.context = builder.context;
        this.parentView = builder.parentView;
        this.size =  builder.size;
        this.position = builder.position;
        this.marginLeft = builder.marginLeft;
        this.marginTop = builder.marginTop;
        this.marginRight = builder.marginRight;
        this.marginBottom = builder.marginBottom;
        this.cornerRadius = builder.cornerRadius;
    }


    /**
     * Defaults are a null context and parent (which turn both attach methods into no-ops), size
     * 10, position 0 (centered), a margin of 2 on every side and corner radius 0 (square corners).
     */
    public static class Builder{
        private Context context = null;
        private ViewGroup parentView = null;
        private float size = 10;
        private int position = 0;
        private int marginLeft = 2;
        private int marginTop = 2;
        private int marginRight = 2;
        private int marginBottom = 2;
        private int cornerRadius;

        public Builder setContext( Context context){
            this.context = context;
            return this;
        }

        public Builder setParentView( ViewGroup parentView){
            this.parentView = parentView;
            return this;
        }

        public Builder setSize( float size){
            this.size = size;
            return this;
        }

        public Builder setPosition(int position ) {
            this.position = position;
            return this;
        }

        /**
         * Argument order is left, top, right, bottom, the same order that setMargins takes later.
         */
        public Builder setMargin( int left, int top, int right, int bottom ) {
            this.marginLeft = left;
            this.marginTop = top;
            this.marginRight = right;
            this.marginBottom = bottom;
            return this;
        }

        public Builder setCornerRadius( int corner) {
            this.cornerRadius = corner;
            return this;
        }

        /**
         * No validation happens here; a missing context or parent shows up only as a silent no-op
         * when attaching.
         */
        public AdSimbol build(){
            return new AdSimbol(this);
        }
    }

    /**
     * Every call adds another layer to parentView, so calling it twice stacks two labels; the
     * layer is not returned, so the caller cannot remove it through this method.
     */
    public void attachAdSign(){
        /*
         * context와 부모뷰가 없을 때 예외처리
         */
        if (context == null || parentView == null )
            return;


        /*
         * 폰트 사이즈 정의
         */
        float mFontSize = UITransfer.getPxToSp(context, UITransfer.getDpToPx(context, (int)size));

        /*
        * 기본뷰 정의
        */
        TextView adSign = new TextView(context);
        adSign.setText("AD");
        // TextView.setTextSize(float) reads the value as sp; size was cut to int before
        // conversion, so 10.7 is treated as 10.
        adSign.setTextSize(mFontSize);
        adSign.setGravity(Gravity.CENTER);
        adSign.setTextColor(Color.parseColor("#afafaf"));

        // This full-size wrapper gives the alignment rules a parent that spans parentView,
        // whatever layout parentView itself uses.
        RelativeLayout relativeParent = new RelativeLayout(context);
        ViewGroup.LayoutParams adParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeParent.setLayoutParams(adParam);

        FrameLayout frameLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams frameParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each margin goes through the dp-to-pixel conversion and is then truncated to int, so
        // small values can end up as 0.
        frameParam.setMargins((int)UITransfer.getDpToPx(context, marginLeft), (int)UITransfer.getDpToPx(context, marginTop), (int)UITransfer.getDpToPx(context, marginRight), (int)UITransfer.getDpToPx(context, marginBottom));
        // Rules go onto a freshly created LayoutParams, so they never pile up across calls.
        setLayoutAlign(frameParam, position);

        // The wrap-content FrameLayout keeps the background box as small as the text.
        frameLayout.addView(adSign);

        /*
         * 배경 설정
         */
        GradientDrawable backgroundGrade = new GradientDrawable();
        backgroundGrade.setCornerRadius(cornerRadius);
        // ARGB value: white with alpha 0x33 (51 of 255, about 20% opaque).
        backgroundGrade.setColor(Color.parseColor("#33ffffff"));
        frameLayout.setBackground(backgroundGrade);

        // The margins and alignment rules only apply because frameParam is passed along with the
        // child here.
        relativeParent.addView(frameLayout, frameParam);
        parentView.addView(relativeParent);
    }

    /**
     * Returns the icon so the caller can attach its own click handling, or null when the context
     * or parent view is missing.
     */
    public ImageView attachAdReport() {
        /*
         * context와 부모뷰가 없을 때 예외처리
         */
        if (context == null || parentView == null )
            return null;

        /*
         * 기본뷰 정의
         */
        ImageView report = new ImageView(context);

        RelativeLayout relativeParent = new RelativeLayout(context);
        ViewGroup.LayoutParams adParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeParent.setLayoutParams(adParam);

        // Here the size in dp becomes the icon's side in pixels, while attachAdSign makes a text
        // size of the same field.
        int px = UITransfer.dpToPx(context, size);
        // Square icon, px by px, rather than wrap-content as with the label.
        RelativeLayout.LayoutParams frameParam = new RelativeLayout.LayoutParams(px, px);
        frameParam.setMargins((int)UITransfer.getDpToPx(context, marginLeft), (int)UITransfer.getDpToPx(context, marginTop), (int)UITransfer.getDpToPx(context, marginRight), (int)UITransfer.getDpToPx(context, marginBottom));
        setLayoutAlign(frameParam, position);
        report.setLayoutParams(frameParam);
        report.setImageResource(R.drawable.info_outline_black_24dp);

        /*
         * 배경 설정
         */
        GradientDrawable backgroundGrade = new GradientDrawable();
        backgroundGrade.setCornerRadius(cornerRadius);
        backgroundGrade.setColor(Color.parseColor("#33ffffff"));
        report.setBackground(backgroundGrade);


        // The icon already holds frameParam from setLayoutParams, so addView without params keeps
        // its size, margins and rules.
        relativeParent.addView(report);
        parentView.addView(relativeParent);

        return report;
    }
    /*
     * 영역 위치 설정
     */
    private void setLayoutAlign(RelativeLayout.LayoutParams param, int position){

        // Example: position 6 adds ALIGN_PARENT_TOP and ALIGN_PARENT_END, so in a left-to-right
        // layout the view sits top-right, pushed in by marginTop and marginRight; an unmatched
        // value leaves RelativeLayout's default top-left placement.
        switch (position){
            case 0 : // center
                param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                break;
            case 1: // center top
                param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            case 2: // center bottom
                param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case 3: // middle start
                param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                param.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                break;
            case 4 : // middle end
                param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                param.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                break;
            case 5: // top start
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                param.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                break;
            case 6: // top end
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                param.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                break;
            case 7: // bottom start
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                param.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                break;
            case 8: // bottom end
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                param.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                break;
        }

    }
}
