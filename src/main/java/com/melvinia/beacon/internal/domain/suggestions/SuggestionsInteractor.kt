/*
 * Middleware for the suggestions screen. A suggestions request dispatches a loading state, runs
 * the controller on ioContext and dispatches its result back on uiContext. A link action is turned
 * straight into an OpenLink state.
 */
package com.melvinia.beacon.internal.domain.suggestions

import com.melvinia.beacon.internal.store.BaseMiddleware
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.SuggestionsState
import com.melvinia.beacon.internal.store.ViewModelAction
import com.melvinia.beacon.internal.store.ViewState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the suggestions (on ioContext) and hands tapped links back to the screen to open.
 */
internal class SuggestionsInteractor(
    private val controller: SuggestionsController,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseMiddleware() {

    /**
     * Actions other than these two are ignored. The contexts are constructor parameters, so other
     * dispatchers can take the place of Main and IO.
     */
    override fun reduce(action: StoreAction, previousState: ViewState) {
        when (action) {
            is ViewModelAction.RequestSuggestions -> GlobalScope.launch(uiContext) {
                dispatch(ViewState.LoadingState)
                try {
                    // withContext suspends until the load finishes, so the result is dispatched on
                    // uiContext. An Exception from the config, article or count fetches ends in
                    // the catch below.
                    dispatch(withContext(ioContext) { controller.loadSuggestions() })
                } catch (e: Exception) {
                    dispatch(ViewState.ConversationsLoaded(e))
                }
            }
            is ViewModelAction.OpenLink -> dispatch(SuggestionsState.OpenLink(action.url))
        }
    }
}
