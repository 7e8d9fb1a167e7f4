/*
 * A Moshi adapter pair whose @ToJson and @FromJson methods map each model to and from a plain JSON
 * shape.
 */
package com.melvinia.beacon.internal.core.data

import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconScreens
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Stores the Kotlin models that Moshi does not read by reflection: the config overrides as an object
 * of the flags that are set, and the screen selector as its screen name followed by its arguments.
 */
internal class KotlinModelsAdapter {
    @ToJson
    fun overridesToJson(overrides: BeaconConfigOverrides): Map<String, Boolean> = listOfNotNull(
        overrides.docsEnabled?.let { "docsEnabled" to it },
        overrides.messagingEnabled?.let { "messagingEnabled" to it },
        overrides.chatEnabled?.let { "chatEnabled" to it }
    ).toMap()

    @FromJson
    fun overridesFromJson(json: Map<String, Boolean>) =
        BeaconConfigOverrides(json["docsEnabled"], json["messagingEnabled"], json["chatEnabled"])

    @ToJson
    fun screenSelectorToJson(selector: BeaconScreenSelector): List<String> = listOf(selector.screen.name) + selector.args

    @FromJson
    fun screenSelectorFromJson(json: List<String>) = BeaconScreenSelector(BeaconScreens.valueOf(json[0]), json.drop(1))
}
