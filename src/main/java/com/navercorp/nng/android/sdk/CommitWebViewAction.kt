/*
 * Does the same wiring as the factory-based commit action, but on one fragment instance supplied
 * up front. Invoking it more than once reuses that fragment, and only a WebViewArgument can be
 * bound.
 */
package com.navercorp.nng.android.sdk

import com.navercorp.nng.android.sdk.ui.WebViewFragment
import q.FragmentAttach
import q.ProgressListener
import q.TagRegistration
import q.TransactionBuilder

class CommitWebViewAction(
    private val fragment: WebViewFragment,
    private val argument: WebViewArgument?,
    private val host: ProgressListener
) : (TransactionBuilder) -> Unit {

    override fun invoke(builder: TransactionBuilder) {
        // A null argument leaves the fragment's existing argument in place.
        argument?.let { if (fragment.isArgumentsBound) fragment.bindArguments(it) else fragment.argument = it }
        if (fragment is WebViewFragment) fragment.setPageFinishedListener(host)
        fragment.keyboardDetector = host.keyboardDetector
        fragment.indicator = host.indicator
        builder.operations.add(FragmentAttach(fragment, host.contentView, builder))
        builder.operations.add(TagRegistration(builder, fragment.tagName))
    }
}
