/*
 * Checks how server markup becomes styled text. legacySetXMLAttributedText on a TextView and
 * XMLAttributedText.fromXml turn tags into plain text carrying AlignmentSpan and StyledSpan
 * ranges. Entities are decoded, nested spans both stay on the inner text, and unclosed or unknown
 * markup keeps its characters. setXMLAttributedText(null) empties the view.
 */
package se.caldevio.android.kotlin.dynamicbranding

import android.app.Application
import android.content.res.Resources
import android.text.Layout
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.util.TypedValue
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// KryApplication is not in the build yet (see README): the plain Application stands in until it is.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XMLAttributedTextTest {

    /**
     * A single TextView built from the test's application context serves both tests.
     */
    private val textView = TextView(ApplicationProvider.getApplicationContext<Application>())

    @Test
    fun serverMarkupBecomesTextWithAlignmentAndThemeStyleSpans() {
        textView.legacySetXMLAttributedText(
            "<text align='center'><span color='#002845' font='bold' size='24' line-height='1.17'>Error</span> &amp; more</text>"
        )

        val text = textView.text as Spanned
        // The tags are dropped and "&amp;" decodes to "&", leaving "Error" (5 characters) plus " &
        // more".
        assertEquals("Error & more", text.toString())
        val alignment = text.getSpans(0, text.length, AlignmentSpan::class.java).single()
        assertEquals(Layout.Alignment.ALIGN_CENTER, alignment.alignment)
        // The alignment from the outer text element covers the whole string, 0 to its length.
        assertEquals(0, text.getSpanStart(alignment))
        assertEquals(text.length, text.getSpanEnd(alignment))

        val style = text.getSpans(0, text.length, StyledSpan::class.java).single()
        assertEquals(0, text.getSpanStart(style))
        // The end is 5, the length of "Error", so the style covers only the span element's own
        // text.
        assertEquals(5, text.getSpanEnd(style))
        assertEquals(FontIdentifier.BOLD, style.font)
        assertEquals(ColorReference("#002845"), style.color)
        assertEquals(1.17f, style.heightMultiple)
        // The size '24' is taken as sp, so the span holds pixels computed with the system display
        // metrics, not the raw 24.
        val sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, Resources.getSystem().displayMetrics)
        assertEquals(sizePx, style.size)
    }

    @Test
    fun innerStyleWinsAndLooseMarkupKeepsItsText() {
        val text = XMLAttributedText.fromXml("<span color='text'>a<span color='alert'>b</span><br>c<b>d</span> <e")

        // The <br> becomes "\n" and the <b> tag disappears while its "d" stays. The dangling "<e"
        // never closes, so it is kept as literal text.
        assertEquals("ab\ncd <e", text.string)
        // Spans apply in the order they are returned, so the last one covering "b" wins.
        val onB = text.spannable.getSpans(1, 2, StyledSpan::class.java)
        // Index 1 is "b", which both the outer and the inner span cover. The outer one comes
        // first.
        assertEquals(listOf(ColorReference("text"), ColorReference("alert")), onB.map { it.color })

        textView.setXMLAttributedText(null)
        // A null markup leaves the view with empty text.
        assertEquals("", textView.text.toString())
    }
}
