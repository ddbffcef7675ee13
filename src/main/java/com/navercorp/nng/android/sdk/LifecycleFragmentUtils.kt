/*
 * Shows and tears down SDK dialogs over an activity, each paired with a hidden fragment in the
 * activity's fragment manager. The main dialog lives in SdkState.sdkListener: showInDialog reuses
 * or creates it, and dismissing it undoes what showLifecycleDialog set up. Permission requests use
 * a second hidden fragment under its own tag.
 */
package com.navercorp.nng.android.sdk

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import kotlin.jvm.internal.Ref
import q.BaseFragment
import q.LifecycleFragment
import q.ProgressListener
import s.ContentDialog

object LifecycleFragmentUtils {
    /**
     * Shows LifecycleFragment in a dialog
     */
    fun showLifecycleDialog(activity: Activity): ProgressListener {
        // Later steps, including removeViews on dismiss, read the manager from this holder, so it
        // must be set first.
        FragmentManagerHolder.fragmentManager = activity.fragmentManager
        val lifecycleFragment = LifecycleFragment()
        // Records whether hardware acceleration was already on, so that dismissal clears the flag
        // only when this call turned it on.
        val hasFlagBefore =
            (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0
        if (!hasFlagBefore) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }
        val currentDialog = ProgressListener(activity, lifecycleFragment.currentActivity, R.style.Theme_NNG_Android_Translucent)
        lifecycleFragment.observers.add(currentDialog)
        // The fragment is added hidden under the tag that removeViews later looks up.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        FragmentManagerHolder.fragmentManager.beginTransaction()
            .add(lifecycleFragment, "LIFECYCLE_FRAGMENT_TAG")
            .hide(lifecycleFragment).commitAllowingStateLoss()
        currentDialog.setOnDismissListener {
            removeViews(activity, hasFlagBefore)
        }

        return currentDialog
    }

    /**
     * Shows the fragment built by [body] in the SDK dialog, creating the dialog first if needed
     */
    fun showInDialog(
        context: Activity,
        fragmentArgument: Any?,
        body: (ProgressListener) -> BaseFragment
    ) {
        // A dialog is created only when none is stored, and the new one is stored, so repeated
        // calls commit pages into the same dialog.
        val sdkListener = SdkState.sdkListener ?: showLifecycleDialog(context)
            .also { SdkState.sdkListener = it }
        sdkListener.let {
            it.pages.commit(
                CommitFragmentAction(body, it, fragmentArgument)
            )
            // The dialog is shown only if it is not already visible and still has a window.
            if (!it.isShowing && it.window != null) {
                it.show()
            }
        }
    }

    /**
     * Shows Permission Request Fragment
     */
    fun showPermissionFragment(activity: Activity, body: (Any?) -> Unit) {
        FragmentManagerHolder.fragmentManager = activity.fragmentManager
        // The ref carries the fragment into the observer, which passes it to body when the
        // fragment stops.
        val lifecycleFragmentRef = Ref.ObjectRef<LifecycleFragment>()
        val lifecycleFragment = LifecycleFragment()
        lifecycleFragmentRef.element = lifecycleFragment

        lifecycleFragment.observers.add(LifecycleCallbackObserver(body, lifecycleFragmentRef))

        FragmentManagerHolder.fragmentManager.beginTransaction()
            .add(lifecycleFragment, "LIFECYCLE_PERMISSION_FRAGMENT_TAG")
            .hide(lifecycleFragment).commitAllowingStateLoss()
    }

    /*
     * Remove Permission Request Fragment
     */
    fun removePermissionFragment(activity: Activity) {
        FragmentManagerHolder.fragmentManager = activity.fragmentManager
        val currentFragment =
            FragmentManagerHolder.fragmentManager.findFragmentByTag("LIFECYCLE_PERMISSION_FRAGMENT_TAG")
        currentFragment?.let {
            FragmentManagerHolder.fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    /**
     * Shows Content Dialog
     */
    fun showContentDialog(context: Activity, contentView: View?, callback: () -> Unit) {
        ContentDialog(context, R.style.Theme_NNG_Android_Translucent).apply {
            setContentView(contentView)
            // Because the dialog is not cancelable, it closes only through an explicit dismiss,
            // and that dismiss runs callback.
            setCancelable(false)
            setOnDismissListener {
                callback.invoke()
            }
            show()
            SdkState.currentDialog = this
        }
    }

    /**
     * Removes all Views and destroys Fragment
     */
    private fun removeViews(activity: Activity, hasFlags: Boolean) {
        (SdkState.sdkListener?.contentView as ViewGroup).removeAllViews()

        // The fragment is removed only if it is a LifecycleFragment and sdkListener is still set;
        // the field is cleared after this step.
        FragmentManagerHolder.fragmentManager.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")?.let {
            if (it is LifecycleFragment && SdkState.sdkListener != null)
                FragmentManagerHolder.fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }

        if (!hasFlags) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }

        // Clearing the field makes the next showInDialog build a fresh dialog.
        SdkState.sdkListener = null
    }
}
