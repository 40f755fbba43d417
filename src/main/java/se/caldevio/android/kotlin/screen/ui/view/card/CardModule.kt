package se.caldevio.android.kotlin.screen.ui.view.card

import org.koin.dsl.module

/**
 * Each card view gets its own presenter.
 */
val cardModule = module {
    factory { CardPresenter() }
}
