package se.caldevio.android.databinding

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.caldevio.android.R

// KryApplication is not in the build yet (see README): the plain Application stands in until it is.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SurveyBindingsTest {

    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)

    /** The survey's bindings find every view they bind in their layouts (a missing id throws). */
    @Test
    fun surveyBindingsInflateTheirLayouts() {
        val parent = FrameLayout(context)
        val survey = FragmentSurveyBinding.inflate(inflater, parent, false)
        assertEquals(R.id.nodeFragment, survey.nodeFragment.id)
        FragmentQuestionBinding.inflate(inflater, parent, false)
        ViewHolderQuestionOptionBinding.inflate(inflater, parent, false)
        ViewHolderQuestionPickerBinding.inflate(inflater, parent, false)
        ViewHolderContextableConsentBinding.inflate(inflater, parent, false)
        PickerViewBinding.inflate(inflater, parent, false)
        ConsentInfoViewBinding.inflate(inflater, parent, false)
    }
}
