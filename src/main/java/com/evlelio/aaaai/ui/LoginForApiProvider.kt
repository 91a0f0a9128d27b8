package com.evlelio.aaaai.ui

/** Supplies the login to send with API requests, read from the session store. */
internal class LoginForApiProvider(private val viewModel: MainViewModel) :
    () -> String? {
    /**
     * The store is read on every call, so the login is never cached here.
     */
    override fun invoke(): String? =
        with(viewModel) { sessionStore.loginForApi }
}
