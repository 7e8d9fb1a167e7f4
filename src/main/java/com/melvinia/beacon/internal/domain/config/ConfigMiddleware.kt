/*
 * Handles beacon config requests by recording their screen selector and signature in the datastore
 * and then fetching the config asynchronously. Both request kinds store a selector, using the
 * default when none is given. `GetBeacon` stores an empty signature, while `GetSecureBeacon`
 * stores its own. The fetch runs on `ioContext`, and the resulting state is dispatched back on
 * `uiContext`; other actions are ignored.
 */
package com.melvinia.beacon.internal.domain.config

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.store.BaseMiddleware
import com.melvinia.beacon.internal.store.BeaconRequest
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class ConfigMiddleware(
  private val useCase: ConfigUseCase,
  private val datastore: BeaconDatastore,
  private val uiContext: CoroutineContext = Dispatchers.Main,
  private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseMiddleware() {
  override fun reduce(action: StoreAction, previousState: ViewState) {
    when (action) {
      is BeaconRequest.GetBeacon -> {
        setScreen(action.screenSelector)
        // An unsigned request overwrites any signature left by an earlier secure request with an
        // empty string.
        setSignature("")
        fetchState()
      }
      is BeaconRequest.GetSecureBeacon -> {
        setSignature(action.signature)
        setScreen(action.screenSelector)
        fetchState()
      }
    }
  }

  private fun setScreen(selector: BeaconScreenSelector?) {
    datastore.beaconSelectedScreen = selector ?: BeaconScreenSelector.default()
  }

  private fun setSignature(signature: String?) {
    // A null signature is stored as an empty string, so the datastore never holds null here.
    datastore.signature = signature.orEmpty()
  }

  private fun fetchState() {
    // `GlobalScope` ties the fetch to no owner, so it keeps running after the requesting screen is
    // gone and still dispatches its state.
    GlobalScope.launch(uiContext) {
      val state = withContext(ioContext) {
        useCase.fetchConfig()
      }

      dispatch(state)
    }
  }
}
