package se.caldevio.android.databinding

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.caldevio.android.R

// KryApplication is not in the build yet (see README): the plain Application stands in until it is.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewBindingsTest {

    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)

    /** Each binding finds every view it binds in its layout, with the type it declares. */
    @Test
    fun everyBindingInflatesItsLayoutAndFindsItsViews() {
        val screen = FragmentScreenBinding.inflate(inflater)
        assertSame(screen.root, screen.swipeRefreshLayout)
        assertEquals(R.id.bottom_panel_parts, screen.bottomPanelParts.id)

        ActivitySpringDetailsBinding.inflate(inflater)
        TextFieldBinding.inflate(inflater)
        ViewHolderScreenBinaryButtonsBinding.inflate(inflater)
        ViewHolderScreenGapBinding.inflate(inflater, FrameLayout(context), false)
    }

    /** The <merge> layouts go straight into the given parent, which becomes the binding's root. */
    @Test
    fun mergeBindingsInflateIntoTheirParent() {
        val parent = FrameLayout(context)
        val picker = ViewPickerInputBinding.inflate(inflater, parent)
        assertSame(parent, picker.root)
        assertSame(parent, picker.parentView.parent)

        val dateTime = ViewDatetimePickerInputBinding.inflate(inflater, FrameLayout(context))
        assertSame(dateTime.parentView, dateTime.dateTimeEditText.parent)

        val controls = MeetingVideoControlsBinding.inflate(inflater, FrameLayout(context))
        assertSame(controls.toggleMuteBtn, controls.toggleMuteImg.parent)
    }
}
