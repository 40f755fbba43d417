/*
 * Builds the Gson instances used to parse the app's JSON. All of them share one mutable
 * GsonBuilder. Each property adds its own adapters and factories to that builder and then calls
 * create(), which takes what the builder holds at that moment. So every instance also carries
 * everything added by the properties declared above it. The companion initializes its properties
 * from top to bottom, so reordering them changes which adapters each instance has.
 */
package se.caldevio.android.kotlin.common.gson

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.joda.time.DateTime

import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.FontIdentifier
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.flex.FlexBookingInterception
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.kotlin.flex.models.FlexOverlay
import se.caldevio.android.kotlin.flex.nodes.schedule.FlexDayComponent
import se.caldevio.android.kotlin.launch.model.AuthorizedContent
import se.caldevio.android.kotlin.launch.model.ClientTheme
import se.caldevio.android.kotlin.screen.model.Action
import se.caldevio.android.kotlin.screen.model.ActionData
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.ScaleTypeWrapper
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.model.card.Item
import se.caldevio.android.kotlin.screen.model.fivecolumn.ColumnContent
import se.caldevio.android.kotlin.survey.question.model.graph.GraphSurvey

/**
 * Has no instance members, and everything is read through the companion.
 */
class GsonInstances {

    companion object {

        /**
         * Shared builder; every instance below also keeps the adapters registered before it.
         */
        private val baseGsonBuilder = Screen.registerTypes(GsonBuilder())
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setLenient()
            .disableHtmlEscaping()
            .registerTypeAdapter(DateTime::class.java, DateTimeDeserializer())
            .registerTypeAdapter(Action::class.java, Action.Deserializer())
            .registerTypeAdapter(RemoteImage::class.java, RemoteImage.Deserializer())
            .registerTypeAdapter(Screen::class.java, Screen.Deserializer())
            .registerTypeAdapter(GraphSurvey::class.java, GraphSurvey.Deserializer())
            .registerTypeAdapter(ColorReference::class.java, ColorReference.SerializerDeserializer())
            .registerTypeAdapter(FontIdentifier::class.java, FontIdentifier.Deserializer())
            .registerTypeAdapter(XMLAttributedText::class.java, XMLAttributedText.Deserializer())

        /**
         * Default Gson instance
         */
        val default: Gson = baseGsonBuilder.create()

        /**
         * Uses the base adapters plus the font specification factory. Flex and every instance
         * after it carry this factory too.
         */
        val launching: Gson = baseGsonBuilder
            .registerTypeAdapterFactory(ClientTheme.FontSpecification.gsonFactory())
            .create()

        /**
         * Gson instance for FlexFragmentData
         */
        val flex: Gson = baseGsonBuilder
            .registerTypeAdapterFactory(FlexNode.gsonFactory())
            .registerTypeAdapterFactory(FlexOverlay.gsonFactory())
            .registerTypeAdapterFactory(FlexNavigation.gsonFactory())
            .registerTypeAdapterFactory(FlexDayComponent.gsonFactory())
            .registerTypeAdapterFactory(AuthorizedContent.gsonFactory())
            .registerTypeAdapterFactory(AuthorizedContent.TabBadge.TextInfo.gsonFactory())
            .registerTypeAdapterFactory(FlexBookingInterception.gsonFactory())
            .create()

        /**
         * ColorReference was already registered on the base builder. Registering it again adds a
         * second adapter for the same type to the shared builder rather than starting a fresh one.
         * This instance also carries all the flex factories.
         */
        val fiveColumnPart: Gson = baseGsonBuilder
            .registerTypeAdapterFactory(ColumnContent.gsonFactory())
            .registerTypeAdapter(ColorReference::class.java, ColorReference.SerializerDeserializer())
            .registerTypeAdapter(ScaleTypeWrapper::class.java, ScaleTypeWrapper.Deserializer())
            .create()

        /**
         * Registers ColumnContent's factory and the ColorReference and ScaleTypeWrapper adapters
         * again, on top of the identical ones fiveColumnPart added. The builder now holds each of
         * them more than once.
         */
        val cardPart: Gson = baseGsonBuilder
            .registerTypeAdapterFactory(Item.gsonFactory())
            .registerTypeAdapter(ColorReference::class.java, ColorReference.SerializerDeserializer())
            .registerTypeAdapter(ScaleTypeWrapper::class.java, ScaleTypeWrapper.Deserializer())
            .registerTypeAdapterFactory(ColumnContent.gsonFactory())
            .create()

        /**
         * Adds the FlexOverlay, FlexNode and FlexNavigation factories a second time, after flex
         * already added them. ActionData is the only new factory here.
         */
        val action: Gson = baseGsonBuilder
            .registerTypeAdapterFactory(FlexOverlay.gsonFactory())
            .registerTypeAdapterFactory(FlexNode.gsonFactory())
            .registerTypeAdapterFactory(FlexNavigation.gsonFactory())
            .registerTypeAdapterFactory(ActionData.gsonFactory())
            .create()
    }
}

/**
 * The name most callers use. Its default is the last instance built above, which holds every
 * adapter and factory GsonInstances registers (the launching, flex, card, column and action ones),
 * so it reads and writes all of the types the other instances do.
 */
object GsonInstance {
    /**
     * This is a getter, but it returns the same stored action instance on every read. The first
     * read initializes the whole companion, which builds all six instances.
     */
    val default: Gson
        get() = GsonInstances.action
}
