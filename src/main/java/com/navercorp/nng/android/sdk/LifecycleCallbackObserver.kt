/*
 * Lifecycle callback that ignores every event except stop, where it hands the fragment held in the
 * shared reference to the callback.
 */
package com.navercorp.nng.android.sdk

import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref
import q.LifecycleCallback
import q.LifecycleFragment

class LifecycleCallbackObserver(
    private val callback: (Any?) -> Unit,
    private val lifecycleFragment: Ref.ObjectRef<LifecycleFragment>
) : LifecycleCallback {
    override fun onCreate(owner: LifecycleOwner) {}
    override fun onStart(owner: LifecycleOwner) {}
    override fun onResume(owner: LifecycleOwner) {}
    override fun onPause(owner: LifecycleOwner) {}
    /**
     * The reference is read at stop time, so the callback gets whatever it holds then.
     */
    override fun onStop(owner: LifecycleOwner) = callback(lifecycleFragment.element)
    override fun onDestroy(owner: LifecycleOwner) {}
}
