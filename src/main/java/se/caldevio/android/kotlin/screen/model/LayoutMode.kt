package se.caldevio.android.kotlin.screen.model

/**
 * A mode of rendering in the layout.
 */
enum class LayoutMode {
  END,
  RIGHT
}
