package io.bribeno.deviceintelligence.gradle.internal

/** Maven coordinates of the SDK library and its Gradle plugin. */
internal object PluginCoordinates {
    const val GROUP_ID = "io.bribeno.rasp"
    const val VERSION = "4.9.3"
    const val LIBRARY_ARTIFACT_ID = "deviceintelligence"
    /**
     * Plugin artifact shares GROUP_ID and VERSION with the library artifact.
     */
    const val PLUGIN_ARTIFACT_ID = "deviceintelligence-gradle"
}
