package se.caldevio.android.kotlin.screen.ui.view.mvp

/**
 * The view/presenter pair of a custom view: the view hands itself to its presenter.
 */
interface BaseViewContract {
    interface Presenter<V> {
        fun setup(v: V)
    }
}
