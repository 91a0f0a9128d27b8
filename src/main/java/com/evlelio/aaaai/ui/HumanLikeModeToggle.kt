/*
 * Boolean callback that passes each value to the view model's setHumanLikeMode.
 */
package com.evlelio.aaaai.ui

internal class HumanLikeModeToggle(private val viewModel: MainViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setHumanLikeMode(value)
}
