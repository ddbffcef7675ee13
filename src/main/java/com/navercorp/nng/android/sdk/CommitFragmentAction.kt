/*
 * Turns a fragment factory into a transaction step: each invoke builds a new fragment for the host
 * dialog and wires it to the argument and the host's helpers. It then queues an attach into the
 * host's content view, followed by the fragment's tag registration.
 */
package com.navercorp.nng.android.sdk

import com.navercorp.nng.android.sdk.ui.WebViewFragment
import q.BaseFragment
import q.FragmentAttach
import q.ProgressListener
import q.TagRegistration
import q.TransactionBuilder

class CommitFragmentAction(
    private val factory: (ProgressListener) -> BaseFragment,
    private val host: ProgressListener,
    private val argument: Any?
) : (TransactionBuilder) -> Unit {

    override fun invoke(builder: TransactionBuilder) {
        val fragment = factory(host)
        // A non-null argument goes through bindArguments once the fragment reports its arguments
        // as bound, otherwise it is stored in the argument property; null leaves both untouched.
        argument?.let { if (fragment.isArgumentsBound) fragment.bindArguments(it) else fragment.argument = it }
        if (fragment is WebViewFragment) fragment.setPageFinishedListener(host)
        fragment.keyboardDetector = host.keyboardDetector
        fragment.indicator = host.indicator
        builder.operations.add(FragmentAttach(fragment, host.contentView, builder))
        builder.operations.add(TagRegistration(builder, fragment.tagName))
    }
}
