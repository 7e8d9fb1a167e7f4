package com.melvinia.beacon.internal.model

/** A thread's type: a message, or a chat whose transcript it carries. */
enum class BeaconConversationType { message, chat }
