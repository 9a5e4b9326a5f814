package app.screens

import androidx.lifecycle.lifecycleScope
import app.R
import app.databinding.PolicyScreenBinding
import app.consent.ui.ViewUtils
import kotlinx.coroutines.launch

/**
 * Runs one of four actions for a PolicyFragment, chosen by kind: 0 inflates the policy screen
 * binding, 1 gets ViewUtils for the host activity, 2 puts a fresh MenuFragment in the menu
 * container, and any other kind starts loadPolicyCoroutine. Kinds 0 and 1 back the fragment's lazy
 * properties, and 2 and 3 are passed to fetchPrivacyPolicy.
 */
class FragmentAction(val owner: PolicyFragment, val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val binding = PolicyScreenBinding.inflate(owner.layoutInflater)
                return binding
            }

            1 -> {
                val activity = owner.requireActivity()
                return ViewUtils.getInstance(activity)
            }

            2 -> {
                owner.parentFragmentManager
                    .beginTransaction().replace(R.id.menu_activity_fragment, MenuFragment())
                    .commit()
                return Unit
            }

            else -> {
                // The member reference is called with owner as receiver inside a coroutine in the
                // fragment's lifecycle scope, so the suspend work is cancelled when that lifecycle
                // ends.
                val pol = PolicyFragment::loadPolicyCoroutine
                owner.lifecycleScope.launch {
                    pol.invoke(owner)
                }
                return Unit
            }
        }
    }
}
