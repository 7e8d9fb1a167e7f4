/*
 * Groups dependency definitions into Koin modules. Each module is a top-level value whose body
 * hands its builder to a separate definitions object, and that object registers the bindings. A
 * private object registers factory bindings in pairs: an interactor bound by type alone, and a
 * BeaconViewModel bound under a ReducerKey name. Each factory object implements the two-argument
 * function type Koin expects for a definition, so every lookup runs invoke against the resolving
 * scope and builds a new instance from the dependencies found there. Those dependencies must
 * already be registered in the same container when a lookup happens.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.data.analytics.tracking.AnalyticsTracker
import com.melvinia.beacon.message.attachment.ActionDispatcher
import com.melvinia.beacon.message.attachment.AttachmentResolver
import com.melvinia.beacon.message.attachment.AttachmentService
import com.melvinia.beacon.message.attachment.AttachmentUploader
import com.melvinia.beacon.internal.domain.article.ArticleMiddleware
import com.melvinia.beacon.internal.domain.config.ConfigUseCase
import com.melvinia.beacon.internal.domain.config.ConfigMiddleware
import com.melvinia.beacon.internal.domain.conversations.ConversationsEffectHandler
import com.melvinia.beacon.internal.domain.conversations.data.ConversationRepository
import com.melvinia.beacon.internal.domain.conversations.data.ConversationStore as ConversationsCache
import com.melvinia.beacon.internal.domain.message.ContactFormMiddleware
import com.melvinia.beacon.internal.domain.message.CreateConversationUseCase
import com.melvinia.beacon.internal.domain.search.SearchInteractor
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsController
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsInteractor
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationStore
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * createdAtStart makes Koin build any single-instance definitions in this module as soon as the
 * container starts, instead of on first lookup, so a failure in one of them surfaces at startup.
 */
val coreModule = module(createdAtStart = true) {
    CoreModule.instance(this)
}

val apiModule = module {
    ApiModuleDefinitions(this)
}

/**
 * With override = true, a definition here replaces one with the same type and qualifier declared
 * in another loaded module instead of raising an override error. Which definition wins then
 * depends on the order the modules are loaded.
 */
val apiClientModule = module(override = true) {
    ApiClientModule(this)
}

/**
 * Same override rule as apiClientModule: a clash with another module replaces silently rather than
 * failing.
 */
val mockApiClientModule = module(override = true) {
    ApiModule(this)
}

val dataModule = module {
    DataModule.instance(this)
}

val domainModule = module {
    DomainModule(this)
}

val pushModule = module {
    PushModuleDefinitions(this)
}

val viewModelModule = module {
    BeaconModule(this)
}

/**
 * Like apiClientModule, this allows overriding, so a navigation binding declared here and
 * elsewhere resolves to whichever module was loaded last.
 */
val navigationModule = module(override = true) {
    ContentModule.instance(this)
}

/**
 * View models bound under their reducers' keys; BeaconModule (bound under the screens' keys) is the
 * one registered.
 */
private object ReducerKeyModule {
    // View models are bound under the key of the reducer they are built from.
    fun instance(module: Module) {
        // Each of the seven unnamed interactor factories returns a distinct type, so they coexist
        // without qualifiers. All seven view model factories return BeaconViewModel, so only their
        // ReducerKey names keep them from colliding, and a lookup must pass the matching name.
        module.factory(definition = ArticleInteractorFactory)
        module.factory(named(ReducerKey.ARTICLE_REDUCER.name), definition = ArticleViewModelFactory)
        module.factory(definition = ConfigInteractorFactory)
        module.factory(named(ReducerKey.CONFIG_REDUCER.name), definition = ConfigViewModelFactory)
        module.factory(definition = SuggestionsInteractorFactory)
        module.factory(named(ReducerKey.SUGGESTIONS_REDUCER.name), definition = SuggestionsViewModelFactory)
        module.factory(definition = SearchInteractorFactory)
        module.factory(named(ReducerKey.SEARCH_REDUCER.name), definition = SearchViewModelFactory)
        module.factory(named(ReducerKey.COMPOSE_REPLY_REDUCER.name), definition = ComposeReplyViewModelFactory)
        module.factory(definition = SendMessageInteractorFactory)
        module.factory(named(ReducerKey.SEND_MESSAGE_REDUCER.name), definition = SendMessageViewModelFactory)
        module.factory(definition = ConversationItemMapperFactory)
        module.factory(definition = ConversationsInteractorFactory)
        module.factory(named(ReducerKey.CONVERSATIONS_REDUCER.name), definition = ConversationsViewModelFactory)
    }
}

    /**
     * Each object is passed as the definition lambda. scope is the resolving scope. parameters
     * holds parameters given at lookup time and is never read, so parameters passed to get are
     * ignored.
     */
    internal object ArticleInteractorFactory :
        Function2<Scope, DefinitionParameters, ArticleMiddleware> {
        /**
         * Both dependencies resolve from the calling scope on every invocation. Because this is a
         * factory, nothing is cached: each request for ArticleMiddleware builds a new one. Whether
         * the repository and tracker are shared depends on their own bindings.
         */
        override fun invoke(scope: Scope, parameters: DefinitionParameters): ArticleMiddleware {
            return ArticleMiddleware(
                repository = scope.get<ArticleRepository>(),
                tracker = scope.get<AnalyticsTracker>()
            )
        }
    }
    internal object ArticleViewModelFactory :
        Function2<Scope, DefinitionParameters, BeaconViewModel> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconViewModel {
            // The reducer is looked up by type plus the ARTICLE_REDUCER name. If nothing is bound
            // under that pair, Koin throws when the view model is requested, not when the module
            // is loaded.
            return BeaconViewModel(
                reducer = scope.get<ConversationStore>(named(ReducerKey.ARTICLE_REDUCER.name))
            )
        }
    }
    internal object ConfigInteractorFactory :
        Function2<Scope, DefinitionParameters, ConfigMiddleware> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): ConfigMiddleware {
            // The use case is resolved before the datastore because Kotlin evaluates named
            // arguments in the order they are written. If both are missing, the error reports the
            // use case.
            return ConfigMiddleware(
                useCase = scope.get<ConfigUseCase>(),
                datastore = scope.get<BeaconDatastore>()
            )
        }
    }
    internal object ConfigViewModelFactory :
        Function2<Scope, DefinitionParameters, BeaconViewModel> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconViewModel {
            // Same lookup shape as the article view model, differing only in the CONFIG_REDUCER
            // name.
            return BeaconViewModel(
                reducer = scope.get<ConversationStore>(named(ReducerKey.CONFIG_REDUCER.name))
            )
        }
    }
    internal object SuggestionsInteractorFactory :
        Function2<Scope, DefinitionParameters, SuggestionsInteractor> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): SuggestionsInteractor {
            // The controller is the only dependency, resolved without a qualifier, so any unnamed
            // SuggestionsController binding satisfies it.
            return SuggestionsInteractor(
                controller = scope.get<SuggestionsController>()
            )
        }
    }
    internal object SuggestionsViewModelFactory :
        Function2<Scope, DefinitionParameters, BeaconViewModel> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconViewModel {
            return BeaconViewModel(
                reducer = scope.get<ConversationStore>(named(ReducerKey.SUGGESTIONS_REDUCER.name))
            )
        }
    }

    internal object SearchInteractorFactory :
        Function2<Scope, DefinitionParameters, SearchInteractor> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchInteractor {
            // Uses the same two dependency types as ArticleInteractorFactory, but they are
            // resolved independently on each call rather than taken from the article middleware.
            return SearchInteractor(
                repository = scope.get<ArticleRepository>(),
                tracker = scope.get<AnalyticsTracker>()
            )
        }
    }
    internal object SearchViewModelFactory :
        Function2<Scope, DefinitionParameters, BeaconViewModel> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconViewModel {
            return BeaconViewModel(
                reducer = scope.get<ConversationStore>(named(ReducerKey.SEARCH_REDUCER.name))
            )
        }
    }
    internal object ComposeReplyViewModelFactory :
        Function2<Scope, DefinitionParameters, BeaconViewModel> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconViewModel {
            // Reducer is resolved under COMPOSE_REPLY_REDUCER, following the same rule as the
            // other view model factories.
            return BeaconViewModel(
                reducer = scope.get<ConversationStore>(named(ReducerKey.COMPOSE_REPLY_REDUCER.name))
            )
        }
    }

    internal object SendMessageInteractorFactory :
        Function2<Scope, DefinitionParameters, ContactFormMiddleware> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): ContactFormMiddleware {
            // Five dependencies are resolved left to right as written. Construction stops at the
            // first one that has no binding, so a missing datastore is reported before any
            // attachment dependency is tried.
            return ContactFormMiddleware(
                datastore = scope.get<BeaconDatastore>(),
                repository = scope.get<ArticleRepository>(),
                createConversation = scope.get<CreateConversationUseCase>(),
                attachmentUploader = scope.get<AttachmentUploader>(),
                resolveUrisToAttachmentUseCase = scope.get<AttachmentResolver>()
            )
        }
    }
    internal object SendMessageViewModelFactory :
        Function2<Scope, DefinitionParameters, BeaconViewModel> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconViewModel {
            return BeaconViewModel(
                reducer = scope.get<ConversationStore>(named(ReducerKey.SEND_MESSAGE_REDUCER.name))
            )
        }
    }

    internal object ConversationItemMapperFactory :
        Function2<Scope, DefinitionParameters, ActionDispatcher> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): ActionDispatcher {
            // AttachmentService is passed positionally as the only constructor argument, and it is
            // resolved fresh from the scope on every lookup.
            return ActionDispatcher(scope.get<AttachmentService>())
        }
    }

    internal object ConversationsInteractorFactory :
        Function2<Scope, DefinitionParameters, ConversationsEffectHandler> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): ConversationsEffectHandler {
            // ConversationsCache is the import alias for the data-layer ConversationStore. It is a
            // different class from the store-package ConversationStore that the view model
            // factories resolve by name, so this unqualified lookup cannot match those reducer
            // bindings.
            return ConversationsEffectHandler(
                showPreviousMessagesUseCase = scope.get<ConversationsCache>(),
                setEmailForConversationsUseCase = scope.get<ConversationRepository>()
            )
        }
    }

    internal object ConversationsViewModelFactory :
        Function2<Scope, DefinitionParameters, BeaconViewModel> {
        override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconViewModel {
            // Last of the named view model lookups. Like the others, it needs a ConversationStore
            // bound under CONVERSATIONS_REDUCER to be present in the resolving scope.
            return BeaconViewModel(
                reducer = scope.get<ConversationStore>(named(ReducerKey.CONVERSATIONS_REDUCER.name))
            )
        }
    }
