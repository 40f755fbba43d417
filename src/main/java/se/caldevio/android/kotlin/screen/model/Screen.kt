/*
 * Describes a server screen and reads it from JSON in two passes. The Deserializer removes the
 * parts arrays from a copy of the tree and lets the shared snake-case Gson fill the remaining
 * fields by reflection. It then rebuilds the parts through parts(), which sends each element
 * either to an org.json factory or to Gson's polymorphic part adapter, chosen by its "type" label.
 * The untouched source object is kept in json, so serialize can write the screen back with its
 * parts. Every constructor parameter has a default, so Kotlin gives the class a no-argument
 * constructor and a field the JSON omits keeps its default.
 */
package se.caldevio.android.kotlin.screen.model

import android.graphics.Color
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import org.joda.time.DateTime
import org.json.JSONObject
import se.caldevio.android.kotlin.common.gson.DateTimeDeserializer
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.kotlin.flex.models.FlexOverlay
import se.caldevio.android.kotlin.flex.nodes.schedule.FlexDayComponent
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.blocks.Block
import se.caldevio.android.kotlin.screen.model.blocks.BlocksPart
import se.caldevio.android.kotlin.screen.model.card.CardPart
import se.caldevio.android.kotlin.screen.model.card.Item
import se.caldevio.android.kotlin.screen.model.fivecolumn.ColumnContent
import se.caldevio.android.kotlin.screen.model.fivecolumn.FiveColumnPart
import se.caldevio.android.kotlin.screen.model.validation.InputValidator
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * A server screen: its parts and the chrome around them (title, colors, bottom panel, label or
 * button, top-right action), as sent in the screen JSON.
 */
data class Screen(
    val screenName: String? = null,
    val title: String? = null,
    val parts: List<ScreenPart> = emptyList(),
    val bgColor: DynamicColor? = null,
    @SerializedName("header_color")
    private val headerColorOrNull: DynamicColor? = null,
    val headerDecoration: HeaderDecoration? = null,
    val center: Boolean = false,
    val ignoreSafeArea: Boolean = false,
    val topRightAction: TopRightAction? = null,
    val bottomAction: BottomAction? = null,
    val bottomLabel: BottomLabel? = null,
    val bottomPanel: BottomPanel? = null,
    val onLoadAction: Action? = null,
    val cacheable: Boolean = false,
    val reloadConfig: ReloadConfig? = null,
    val topBar: TopBar? = null,
    val hiddenIds: List<String?> = emptyList(),
    val webSocketUrl: String? = null,
    val diffAnimation: DiffAnimation = DiffAnimation.BY_ITEM,
    val scrollTopOnPartsChange: Boolean = false,
) {
    /**
     * The screen background; a screen that sets none is white.
     */
    val backgroundColor: DynamicColor
        get() = bgColor ?: DynamicColor(Color.WHITE)

    /**
     * The header (status bar) color; a screen that sets none uses its background.
     */
    val headerColor: DynamicColor
        get() = headerColorOrNull ?: backgroundColor

    /**
     * Every field is optional; the action to run sits beside either a text or a remote image.
     */
    data class TopRightAction(
        val text: String? = null,
        val remoteImage: RemoteImage? = null,
        val action: Action? = null
    )

    /**
     * Text and action both default to null.
     */
    data class BottomAction(
        val text: String? = null,
        val action: Action? = null
    )

    /**
     * Absent config and absent flag both mean no reload when the screen is shown again.
     */
    data class ReloadConfig(
        val shouldReloadOnShow: Boolean = false
    )

    /**
     * Defaults to an opaque bar.
     */
    data class TopBar(
        val transparent: Boolean = false
    )

    /**
     * All defaults apply when the JSON leaves a field out: no margins, a white background and a
     * transparent border. The panel's parts are filled in by the Deserializer, not by Gson.
     */
    data class BottomPanel(
        val margins: Margins = Margins(0, 0, 0, 0),
        val bgColor: DynamicColor = DynamicColor(Color.WHITE),
        val borderColor: DynamicColor = DynamicColor(Color.TRANSPARENT),
        val parts: List<ScreenPart> = emptyList()
    ) {
        /**
         * Returns the panel's parts list itself, with nothing added or filtered.
         */
        val allParts: List<ScreenPart>
            get() = parts
    }

    /**
     * Holds the shared Gson and both part registries; parts() consults jsonOrgParts first and
     * falls back to Gson with partFactory.
     */
    companion object {
        /**
         * Parts of the org.json generation, by their JSON type label, and the `space` part (a gap
         * without lines).
         */
        private val jsonOrgParts: Map<String, (JSONObject) -> ScreenPart?> = mapOf(
            "actionable_image_attributed_label" to ActionableImageAttributedLabelPart::from,
            "attributed_button" to AttributedButtonPart::from,
            "billboard" to BillboardPart::from,
            "data_navigation_row_box" to DataNavigationRowBoxPart::from,
            "data_navigation_row_left_label" to DataNavigationRowLeftLabelPart::from,
            "data_navigation_row_right_label" to DataNavigationRowRightLabelPart::from,
            "data_text_row_box" to DataTextRowBoxPart::from,
            "data_text_row_left_label" to DataTextRowLeftLabelPart::from,
            "data_text_row_right_label" to DataTextRowRightLabelPart::from,
            "header" to HeaderPart::from,
            "image_info" to ImageInfoPart::from,
            "image_info_banner" to ImageInfoBannerPart::from,
            "title_button" to TitleButtonPart::from,
            "toggle_attributed_label" to ToggleAttributedLabelPart::from,
            "space" to GapPart::space,
        )

        /**
         * Parts read by Gson, by their JSON type label.
         */
        fun partFactory(): RuntimeTypeAdapterFactory<ScreenPart> =
            RuntimeTypeAdapterFactory.of(ScreenPart::class.java, "type")
                .registerSubtype(AttributedLabelPart::class.java, "attributed_label")
                .registerSubtype(ButtonPart::class.java, "button")
                .registerSubtype(ChatBubblePart::class.java, "chat_bubble")
                .registerSubtype(EmbeddedMapPart::class.java, "embedded_map")
                .registerSubtype(GapPart::class.java, "gap")
                .registerSubtype(TextAreaInputPart::class.java, "text_area_input")
                .registerSubtype(ZoomableImagePart::class.java, "zoomable_image")
                .registerSubtype(FiveColumnPart::class.java, "five_column")
                .registerSubtype(BlocksPart::class.java, "blocks")
                .registerSubtype(ImageUploadInputPart::class.java, "image_upload_input")
                .registerSubtype(RatingInputPart::class.java, "rating_input")
                .registerSubtype(CardPart::class.java, "card")

        /**
         * The Gson that reads screens: snake-case names, colors, texts, images, actions and every
         * polymorphic part, block, column and validator type.
         */
        val gson: Gson by lazy {
            // Built once, on first use, and shared by every caller. The underscore policy maps
            // fields such as bgColor to "bg_color" and webSocketUrl to "web_socket_url", unless a
            // field sets @SerializedName; without that, headerColorOrNull would read
            // "header_color_or_null". Lenient mode accepts JSON that strict mode rejects.
            registerTypes(
                GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .setLenient()
                    .disableHtmlEscaping()
            ).create()
        }

        /**
         * Registers the screen types on [builder]; the Gson that reads HTTP answers registers them too.
         */
        fun registerTypes(builder: GsonBuilder): GsonBuilder =
            builder
                .registerTypeAdapter(DateTime::class.java, DateTimeDeserializer())
                .registerTypeAdapter(DynamicColor::class.java, DynamicColor.SerializerDeserializer())
                .registerTypeAdapter(ColorReference::class.java, ColorReference.SerializerDeserializer())
                .registerTypeAdapter(XMLAttributedText::class.java, XMLAttributedText.Deserializer())
                .registerTypeAdapter(RemoteImage::class.java, RemoteImage.Deserializer())
                .registerTypeAdapter(ScaleTypeWrapper::class.java, ScaleTypeWrapper.Deserializer())
                .registerTypeAdapterFactory(Action.gsonFactory())
                .registerTypeAdapterFactory(Block.gsonFactory())
                .registerTypeAdapterFactory(Block.LayoutMode.gsonFactory())
                .registerTypeAdapterFactory(Block.Accessibility.Descriptor.gsonFactory())
                .registerTypeAdapterFactory(InputValidator.gsonFactory())
                .registerTypeAdapterFactory(ColumnContent.gsonFactory())
                .registerTypeAdapterFactory(Item.gsonFactory())
                .registerTypeAdapterFactory(partFactory())
                .registerTypeAdapterFactory(FlexNavigation.gsonFactory())
                .registerTypeAdapterFactory(FlexNode.gsonFactory())
                .registerTypeAdapterFactory(FlexOverlay.gsonFactory())
                .registerTypeAdapterFactory(FlexDayComponent.gsonFactory())

        /**
         * Parses the text into a tree and then goes through Deserializer, since plain
         * gson.fromJson for Screen would read the parts by reflection and skip the org.json
         * factories; a root that is not an object gives null.
         */
        fun from(json: String): Screen? = Deserializer().deserialize(gson.fromJson(json, JsonElement::class.java), null, null)

        /**
         * The screen shown when a screen could not be loaded and nothing is on show yet.
         */
        fun error(): Screen = Screen(screenName = "error")

        /**
         * Reads a parts array; a part of an unknown type, or one that fails to parse, is left out
         * and reported to ScreenPart.listener.
         */
        fun parts(array: JsonArray?): List<ScreenPart> =
            array?.mapNotNull { element ->
                val o = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                // A missing "type" and an explicit JSON null both become a null label. Neither key
                // is in jsonOrgParts, so such an element goes to Gson.
                val type = o.get("type")?.takeUnless { it.isJsonNull }?.asString
                // A thrown RuntimeException drops only this element, so one bad part does not lose
                // the whole screen.
                try {
                    // Example: {"type":"space"} goes through a JSONObject rebuilt from the text to
                    // GapPart::space, while {"type":"gap"} goes to Gson and the GapPart subtype.
                    // When an org.json factory returns null, the in-map check stops a second try
                    // through Gson, and the part is dropped.
                    jsonOrgParts[type]?.invoke(JSONObject(o.toString()))
                        ?: if (type in jsonOrgParts) null else gson.fromJson(o, ScreenPart::class.java)
                } catch (e: RuntimeException) {
                    // Reports the failed element with its label, which may be null.
                    ScreenPart.listener.onUnknownSubtype(ScreenPart::class.java, type, o)
                    // Returning null makes mapNotNull leave the element out; elements that are not
                    // objects are skipped the same way.
                    null
                }
            } ?: emptyList()
    }

    /**
     * The JSON this screen was read from; written back as it was, so a screen handed on as JSON
     * (an inline screen in fragment_params) keeps its parts.
     */
    @Transient
    var json: JsonObject? = null

    /**
     * Serves as both serializer and deserializer, so a screen survives a round trip through JSON
     * with its parts.
     */
    class Deserializer : JsonDeserializer<Screen>, JsonSerializer<Screen> {
        /**
         * Prefers the stored source object, which still holds the parts arrays. A screen built in
         * code or made by copy() has no stored json and falls back to reflective Gson output.
         */
        override fun serialize(src: Screen, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
            src.json ?: gson.toJsonTree(src)

        /**
         * Reads in fixed steps: copy the tree, remove both parts arrays, read the rest
         * reflectively, then attach parsed parts.
         */
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Screen? {
            // A null or non-object element, such as an array or a primitive, gives no screen
            // instead of throwing.
            if (json == null || !json.isJsonObject) return null
            // The removals below change only this copy; the caller's tree, which is kept in json,
            // keeps its parts.
            val o: JsonObject = json.asJsonObject.deepCopy()
            // Removing parts keeps the reflective pass from reading them into List<ScreenPart>; a
            // missing array gives null here and an empty list later.
            val parts = o.remove("parts") as? JsonArray
            // A bottom_panel that is not an object is ignored at this step and left for Gson to
            // read.
            val panel = o.get("bottom_panel")?.takeIf { it.isJsonObject }?.asJsonObject
            // The panel is taken from the copy, so removing its parts also strips them from what
            // Gson reads next.
            val panelParts = panel?.remove("parts") as? JsonArray
            // With both arrays removed, parts and bottomPanel.parts come back with their empty
            // defaults.
            val screen = gson.fromJson(o, Screen::class.java)
            // json is a body property, not a constructor one, so copy() does not carry it. It is
            // set on the result here and points at the original object, parts included. A null
            // bottomPanel stays null, and any panel parts are dropped with it.
            return screen.copy(
                parts = parts(parts),
                bottomPanel = screen.bottomPanel?.copy(parts = parts(panelParts))
            ).also { it.json = json.asJsonObject }
        }
    }
}
