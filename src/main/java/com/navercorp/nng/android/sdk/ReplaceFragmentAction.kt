/*
 * Builds and wires a fragment the same way the commit action does, but calls reset on the host's
 * pages before it queues the attach and the tag registration. Only a String argument can be bound.
 */
package com.navercorp.nng.android.sdk

import com.navercorp.nng.android.sdk.ui.WebViewFragment
import q.BaseFragment
import q.FragmentAttach
import q.ProgressListener
import q.TagRegistration
import q.TransactionBuilder

class ReplaceFragmentAction(
    private val factory: (ProgressListener) -> BaseFragment,
    private val host: ProgressListener,
    private val argument: String?
) : (TransactionBuilder) -> Unit {

    override fun invoke(builder: TransactionBuilder) {
        val fragment = factory(host)
        argument?.let { if (fragment.isArgumentsBound) fragment.bindArguments(it) else fragment.argument = it }
        if (fragment is WebViewFragment) fragment.setPageFinishedListener(host)
        fragment.keyboardDetector = host.keyboardDetector
        fragment.indicator = host.indicator
        // The reset happens right away inside invoke, whereas the attach and the tag registration
        // are only queued on the builder.
        host.pages.reset()
        builder.operations.add(FragmentAttach(fragment, host.contentView, builder))
        builder.operations.add(TagRegistration(builder, fragment.tagName))
    }
}
