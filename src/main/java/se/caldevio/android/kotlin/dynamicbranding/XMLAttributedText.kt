package se.caldevio.android.kotlin.dynamicbranding

import android.content.res.Resources
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.util.TypedValue
import android.widget.TextView
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Text the server styles with simple XML-like markup, for example
 * `<text align='center'><span color='#002845' font='bold' size='24' line-height='1.17'>Error</span></text>`.
 *
 * Any element may carry these attributes, which apply to the text inside it (inner elements win):
 * - `font`: a font style key of the theme ("regular", "medium", "bold");
 * - `color`: a palette key or a hex color;
 * - `size`: the text size in sp; `line-height`: the line height as a multiple of that size;
 * - `align`: `left`/`start`, `center` or `right`/`end`, for the paragraphs inside it.
 *
 * `<br>` (or `<br/>`) is a line break; the entities `&amp;`, `&lt;`, `&gt;`, `&quot;`, `&apos;`
 * and numeric ones are decoded. Other elements only keep their text, and plain text
 * without markup is shown as it is. Colors and fonts are resolved from the theme when the text is
 * drawn, so the same text follows a newly installed theme.
 */
class XMLAttributedText private constructor(val xml: String) {

    /**
     * The text without its markup.
     */
    val string: String

    /**
     * The text with its styles as spans, ready for a TextView.
     */
    val spannable: Spanned

    init {
        val parsed = Markup(xml).spanned()
        string = parsed.toString()
        spannable = parsed
    }

    override fun equals(other: Any?): Boolean = other is XMLAttributedText && other.xml == xml

    override fun hashCode(): Int = xml.hashCode()

    companion object {
        fun fromXml(xml: String): XMLAttributedText = XMLAttributedText(xml)

        private fun escape(text: String): String = text
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("'", "&apos;")
            .replace("\"", "&quot;")
    }

    /**
     * Builds a text with one color and alignment for all of it, as markup like the server's.
     */
    class Builder {
        private var text = ""
        private var color: ColorReference? = null
        private var alignment: Layout.Alignment? = null

        fun withText(text: String) = apply { this.text = text }

        fun withColor(color: ColorReference) = apply { this.color = color }

        fun withAlignment(alignment: Layout.Alignment) = apply { this.alignment = alignment }

        fun build(): XMLAttributedText {
            val align = alignment?.let {
                when (it) {
                    Layout.Alignment.ALIGN_CENTER -> " align='center'"
                    Layout.Alignment.ALIGN_OPPOSITE -> " align='end'"
                    else -> " align='start'"
                }
            } ?: ""
            val colorAttribute = color?.let { " color='${escape(it.string)}'" } ?: ""
            return fromXml("<text$align$colorAttribute>${escape(text)}</text>")
        }
    }

    /**
     * Reads and writes a text as its markup string, so parts holding texts survive a round trip
     * through JSON.
     */
    class Deserializer : JsonDeserializer<XMLAttributedText>, JsonSerializer<XMLAttributedText> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): XMLAttributedText = fromXml(json.asString)

        override fun serialize(
            src: XMLAttributedText,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement = JsonPrimitive(src.xml)
    }

    /**
     * A lenient reader of the markup: a closing tag closes the nearest open element of its name,
     * elements left open run to the end, and a '<' with no '>' after it stays text.
     */
    private class Markup(xml: String) {

        private class Element(val name: String, val attributes: Map<String, String>, val start: Int) {
            var end = -1
        }

        private val text = SpannableStringBuilder()
        private val elements = mutableListOf<Element>()
        private val open = ArrayDeque<Element>()

        init {
            var index = 0
            while (index < xml.length) {
                val tagStart = xml.indexOf('<', index)
                val tagEnd = if (tagStart < 0) -1 else xml.indexOf('>', tagStart)
                if (tagEnd < 0) {
                    text.append(decode(xml.substring(index)))
                    break
                }
                text.append(decode(xml.substring(index, tagStart)))
                readTag(xml.substring(tagStart + 1, tagEnd).trim())
                index = tagEnd + 1
            }
            open.forEach { it.end = text.length }
        }

        private fun readTag(tag: String) {
            when {
                // Declarations, comments and processing instructions style nothing.
                tag.startsWith("?") || tag.startsWith("!") -> Unit
                tag.startsWith("/") -> {
                    val name = tag.substring(1).trim()
                    val index = open.indexOfLast { it.name == name }
                    while (index >= 0 && open.size > index) {
                        open.removeLast().end = text.length
                    }
                }
                else -> {
                    val selfClosing = tag.endsWith("/")
                    val body = tag.removeSuffix("/").trim()
                    val name = body.split(WHITESPACE, 2)[0]
                    if (name == "br") {
                        text.append('\n')
                        return
                    }
                    val attributes = ATTRIBUTE.findAll(body).associate { match ->
                        match.groupValues[1] to decode(match.groupValues[3].ifEmpty { match.groupValues[4] })
                    }
                    val element = Element(name, attributes, text.length)
                    elements.add(element)
                    if (selfClosing) element.end = text.length else open.addLast(element)
                }
            }
        }

        /**
         * Spans are set in the order the elements open, so an inner element's style is applied
         * after, and wins over, the style of the element around it.
         */
        fun spanned(): Spanned {
            for (element in elements) {
                if (element.end <= element.start) continue
                val attributes = element.attributes
                alignment(attributes["align"])?.let {
                    text.setSpan(AlignmentSpan.Standard(it), element.start, element.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val font = attributes["font"]?.let { FontIdentifier(it) }
                val color = attributes["color"]?.let { ColorReference(it) }
                val size = attributes["size"]?.toFloatOrNull()
                val lineHeight = attributes["line-height"]?.toFloatOrNull()
                if (font != null || color != null || size != null || lineHeight != null) {
                    val sizePx = size?.let {
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, it, Resources.getSystem().displayMetrics)
                    } ?: -1f
                    text.setSpan(StyledSpan(font, sizePx, color, lineHeight), element.start, element.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            return text
        }

        private fun alignment(value: String?): Layout.Alignment? = when (value) {
            "left", "start" -> Layout.Alignment.ALIGN_NORMAL
            "center" -> Layout.Alignment.ALIGN_CENTER
            "right", "end" -> Layout.Alignment.ALIGN_OPPOSITE
            else -> null
        }

        private fun decode(value: String): String = ENTITY.replace(value) { match ->
            val name = match.groupValues[1]
            when {
                name.startsWith("#x") || name.startsWith("#X") -> String(Character.toChars(name.substring(2).toInt(16)))
                name.startsWith("#") -> String(Character.toChars(name.substring(1).toInt()))
                else -> NAMED_ENTITIES.getValue(name)
            }
        }

        companion object {
            // Group 3 holds a single-quoted value and group 4 a double-quoted one.
            private val ATTRIBUTE = Regex("""([\w:.-]+)\s*=\s*('([^']*)'|"([^"]*)")""")
            private val WHITESPACE = Regex("""\s+""")
            private val NAMED_ENTITIES = mapOf("amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'")
            private val ENTITY = Regex("""&(#[xX][0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);""")
        }
    }
}

/**
 * Shows [text] with its styles; null clears the view.
 */
fun TextView.setXMLAttributedText(text: XMLAttributedText?) {
    this.text = text?.spannable
}

/**
 * Shows markup that arrives as a plain string, parsed the same way as [XMLAttributedText].
 */
fun TextView.legacySetXMLAttributedText(xml: String?) {
    setXMLAttributedText(xml?.let { XMLAttributedText.fromXml(it) })
}
