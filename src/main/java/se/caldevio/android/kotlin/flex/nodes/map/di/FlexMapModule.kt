package se.caldevio.android.kotlin.flex.nodes.map.di

import org.koin.core.module.Module
import org.koin.dsl.module
import se.caldevio.android.kotlin.flex.nodes.map.animation.MarkerDetailsAnimation
import se.caldevio.android.kotlin.flex.nodes.map.uiHandler.MarkerClickHandler
import se.caldevio.android.kotlin.flex.nodes.map.uiHandler.MarkerDetailsHandler

/**
 * The map node's click and details handlers. Factories: each map keeps its own animators.
 */
object FlexMapModule {
    fun get(): Module = module {
        factory { MarkerClickHandler() }
        factory { MarkerDetailsHandler(MarkerDetailsAnimation()) }
    }
}
