/*
 * A callback object that hands each call on to onManageExperts.
 */
package com.evlelio.aaaai.ui

class ManageExpertsClick(
    private val onManageExperts: () -> Unit
) : () -> Unit {

    override fun invoke() {
        onManageExperts()
    }
}
