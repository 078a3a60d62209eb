/*
 * When invoked, writes plan into the shared selectedPlan state, making it the current selection.
 */
package com.draderio.digital.screens.lainnya

import androidx.compose.runtime.MutableState

class UpgradeScreenPlanClick(
    private val plan: SubscriptionPlan,
    private val selectedPlan: MutableState<SubscriptionPlan>
): () -> Unit {
    override fun invoke() {
        selectedPlan.value = plan
    }
}
