/*
 * Builds a draggable floating test-tool button with up to three menu items, attaches it to an
 * activity's content or to a caller's container, and fans the items out or back with property
 * animations. The static AuthData must be set through setAuthData before construction, because
 * initUI runs only in the constructor; without it menuList stays null and every addFloatingView
 * call returns early. Tapping the button flips fabStatus between spreadButton and resetButton, and
 * dragging it always calls resetButton. spreadButton records the animated axis in
 * fabSpreadDirection, which resetButton reuses. Each menu item launches its activity in a new
 * task.
 */
package ad.helper.openbidding.initialize.testtool;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.R;
import ad.helper.openbidding.initialize.AuthData;
import ad.helper.openbidding.initialize.testtool.view.MovableFloatingButton;
import ad.helper.openbidding.initialize.testtool.view.arpm.ArpmAreaActivity;
import ad.helper.openbidding.initialize.testtool.view.mediation.MediationActivity;
import ad.helper.openbidding.initialize.testtool.view.network.AdNetworkActivity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BidmadManager {
    private final String SPREAD_DIRECTION_X = "translationX";
    private final String SPREAD_DIRECTION_Y = "translationY";

    private boolean isTestTool;
    private boolean isArpm;
    private String mSiteId;

    /**
     * True while the menu items are spread out; toggleFab reads it to choose the next animation.
     */
    private boolean fabStatus = false;
    /**
     * Name of the View property being animated ("translationX" or "translationY"). It is chosen by
     * spreadButton and stays null until the first spread.
     */
    private String fabSpreadDirection = null;

    private FrameLayout fl_menu_network;
    private FrameLayout fl_menu_mediation;
    private FrameLayout fl_menu_arpm;

    /**
     * Holds only the items enabled by AuthData, in the order arpm, network, mediation. An item's
     * index sets how far it travels in spreadButton.
     */
    private List<FrameLayout> menuList;

    private MovableFloatingButton mfb_dev;

    /**
     * Static, so a value set once applies to every BidmadManager created afterwards.
     */
    private static AuthData authData;

    private Activity mActivity;
    private Context mContext;
    private View floatingButtonView = null;

    public BidmadManager(Context context) {
        mContext = context;
        // mActivity is set only for Activity contexts, and that decides which addFloatingView path
        // attaches the view.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        if (authData != null) {
            initUI();
        }
    }

    public static void setAuthData(AuthData data) {
        authData = data;
    }

    private void initUI() {
        isTestTool = authData.isTools();
        isArpm = authData.isArpm();
        mSiteId = authData.getSiteId();

        // Inflating with a null parent means the layout params are supplied later, by
        // addContentView or by setLayoutParams in the container path.
        floatingButtonView = LayoutInflater.from(mContext).inflate(R.layout.floating_button_layout, null);
        mfb_dev = floatingButtonView.findViewById(R.id.fab_dev);
        fl_menu_network = floatingButtonView.findViewById(R.id.fl_support_network);
        fl_menu_mediation = floatingButtonView.findViewById(R.id.fl_support_mediation);
        fl_menu_arpm = floatingButtonView.findViewById(R.id.fl_arpm);

        mfb_dev.setVisibility(View.VISIBLE);
        fl_menu_mediation.setVisibility(View.GONE);

        // If neither flag is set the list stays empty, and both addFloatingView paths then refuse
        // to attach anything.
        menuList = new ArrayList<>();
        if (isArpm) {
            menuList.add(fl_menu_arpm);
            fl_menu_arpm.setVisibility(View.VISIBLE);
        } else {
            fl_menu_arpm.setVisibility(View.GONE);
        }
        if (isTestTool) {
            menuList.add(fl_menu_network);
            menuList.add(fl_menu_mediation);

            fl_menu_network.setVisibility(View.VISIBLE);
            fl_menu_mediation.setVisibility(View.VISIBLE);
        } else {
            fl_menu_network.setVisibility(View.GONE);
            fl_menu_mediation.setVisibility(View.GONE);
        }

        // All three items are passed as anchors, whether or not AuthData enabled them.
        mfb_dev.setAnchorView(fl_menu_network, fl_menu_mediation, fl_menu_arpm);
        mfb_dev.setOnMoveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButton();
            }
        });
        mfb_dev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFab();
            }
        });
        fl_menu_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSupportNetwork();
            }
        });
        fl_menu_mediation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMediationTest();
            }
        });
        fl_menu_arpm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startArpmArea();
            }
        });
    }

    public void addFloatingView() {
        try {
            // Returns early when there are no items to show or the view is already attached, so
            // repeated calls never add it twice.
            if (menuList == null || menuList.size() == 0 || floatingButtonView == null) {
                return;
            } else if (floatingButtonView.isAttachedToWindow()) {
                return;
            }

            // Skips the add when the activity already contains a view with id fl_testtool. The add
            // itself is posted to the UI thread, so this method can be called from another thread.
            if (mActivity != null && mActivity.findViewById(R.id.fl_testtool) == null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.addContentView(floatingButtonView, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT)
                        );
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFloatingView(View view) {
        addFloatingView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * With an activity, the given view and size are ignored and the activity path is used.
     * Otherwise the view must be a ViewGroup; a failed cast is caught and logged.
     */
    public void addFloatingView(View view, int width, int height) {
        try {
            if (mActivity != null) {
                addFloatingView();
                return;
            }

            if (menuList == null || menuList.size() == 0 || floatingButtonView == null) {
                return;
            } else if (floatingButtonView.isAttachedToWindow()) {
                return;
            }

            ViewGroup vpContainer = (ViewGroup)view;
            floatingButtonView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            // The large Z translation makes the button draw above sibling views in the container.
            floatingButtonView.setTranslationZ(1000);
            vpContainer.addView(floatingButtonView);
        } catch (Exception e) {
            e.printStackTrace();
            OBHLog.write("", "An error occurred while attaching the view");
        }
    }

    private void toggleFab() {
        if (fabStatus) {
            resetButton();
        } else {
            spreadButton();
        }
    }

    private void resetButton() {
        fabStatus = false;

        for(int i = 0; i < menuList.size(); ++i){
            // Every item animates back onto the button's current offset along the axis chosen by
            // the last spread.
            final float fabTranslation = SPREAD_DIRECTION_X.equals(fabSpreadDirection) ? mfb_dev.getTranslationX() : mfb_dev.getTranslationY();
            ObjectAnimator btnAnimator = ObjectAnimator.ofFloat(menuList.get(i), fabSpreadDirection, fabTranslation);
            // GONE is applied at animation start, so items vanish as soon as they begin moving
            // back.
            btnAnimator.addListener(initAnimatorListener(btnAnimator, View.GONE, i));
            btnAnimator.start();
        }
        mfb_dev.setImageResource(R.drawable.adop);
    }

    private void spreadButton() {
        fabStatus = true;
        fabSpreadDirection = null;

        float fabTranslation = 0;
        // Parent size is read at tap time, so the axis follows the container's current layout.
        int parentWidth = floatingButtonView.getWidth();
        int parentHeight = floatingButtonView.getHeight();
        boolean isPositiveSpread = false;

        // The vertical axis is used only when the container is more than 200 px taller than the
        // button. Items spread toward the larger half. Example: height 1000, button height 150 and
        // button y 300 give a vertical spread, and 300 < 500, so the spread is positive.
        if (parentHeight > mfb_dev.getHeight() + 200){
            fabTranslation = mfb_dev.getTranslationY();
            fabSpreadDirection = SPREAD_DIRECTION_Y;
            isPositiveSpread = mfb_dev.getY() < (parentHeight / 2);
        } else{
            fabTranslation = mfb_dev.getTranslationX();
            fabSpreadDirection = SPREAD_DIRECTION_X;
            isPositiveSpread = mfb_dev.getX() < (parentWidth / 2);
        }

        for(int i = 0; i < menuList.size(); ++i){
            // The first item moves 200 px and each later one 160 px more: 200, 360, 520 from the
            // button's offset.
            float moveDt = 200.0f + (i * 160.0f);
            float newPosition = isPositiveSpread ? fabTranslation + moveDt : fabTranslation - moveDt;
            ObjectAnimator btnAnimator = ObjectAnimator.ofFloat(menuList.get(i), fabSpreadDirection, newPosition);
            btnAnimator.addListener(initAnimatorListener(btnAnimator, View.VISIBLE, i));
            btnAnimator.start();
        }
        mfb_dev.setImageResource(R.drawable.ic_baseline_close_24);
    }

    /**
     * VISIBLE is set at animation start so spreading items appear before they move. The listener
     * removes itself at the end, which leaves the animator holding no reference to it.
     */
    private Animator.AnimatorListener initAnimatorListener(final ObjectAnimator btnAnimator, final int visibleType, final int menuIndex){
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                btnAnimator.removeListener(this);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                menuList.get(menuIndex).setVisibility(visibleType);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };
    }

    private void startSupportNetwork() {
        Intent intent = new Intent(mContext, AdNetworkActivity.class);
        // NEW_TASK is needed because mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void startMediationTest() {
        Intent intent = new Intent(mContext, MediationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void startArpmArea() {
        Intent intent = new Intent(mContext, ArpmAreaActivity.class);
        // The site id from AuthData travels to the ARPM screen as the "sid" extra.
        intent.putExtra("sid", mSiteId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void removeLayout() {
        if (floatingButtonView != null) {
            ViewGroup parent = (ViewGroup)floatingButtonView.getParent();
            if (parent != null) {
                parent.removeView(floatingButtonView);
            }

            // Clearing the reference makes later addFloatingView calls return early. Showing the
            // button again needs a new BidmadManager, because only the constructor builds the
            // view.
            floatingButtonView = null;
        }
    }
}
