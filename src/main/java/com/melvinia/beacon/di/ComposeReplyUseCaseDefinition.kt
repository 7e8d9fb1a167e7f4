/*
 * Constructs a ReplyFormReducer from the send-reply use case, the Beacon datastore and the drafts
 * provider, all resolved from the Koin scope.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyFormReducer
import com.melvinia.beacon.internal.domain.conversation.reply.SendReplyUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ComposeReplyUseCaseDefinition : Function2<Scope, DefinitionParameters, ReplyFormReducer> {

    override fun invoke(scope: Scope, params: DefinitionParameters): ReplyFormReducer {
        // Each get fails if its type has no registered definition; none of the definition
        // parameters are used.
        val sendReplyUseCase = scope.get<SendReplyUseCase>()
        val beaconDatastore = scope.get<BeaconDatastore>()
        val draftsProvider = scope.get<BeaconDraftsProvider>()

        return ReplyFormReducer(
            sendReplyUseCase = sendReplyUseCase,
            datastore = beaconDatastore,
            draftsProvider = draftsProvider,
        )
    }
}
