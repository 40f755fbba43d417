package se.caldevio.android.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a polymorphic base type whose JSON objects name their subtype in a type field,
 * for example {"type": "hug", "value": 0}. Each subtype is registered under its label; reading
 * picks the subtype by the label (the type field is not passed on to it) and writing puts the
 * label back in front of the subtype's fields.
 *
 * A factory made with a default value returns that value for an object whose label is missing or
 * not registered, and tells its listener; without a default such an object fails to parse.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    /**
     * Told when an object names no registered subtype and the default value is used instead.
     * label is null when the object has no type field.
     */
    public interface Listener {
        void onUnknownSubtype(Class<?> baseType, String label, JsonElement json);
    }

    private final Class<?> baseType;
    private final String typeFieldName;
    private final Listener listener;
    private final T defaultValue;
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName, Listener listener, T defaultValue) {
        if (baseType == null || typeFieldName == null) {
            throw new NullPointerException();
        }
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
        this.listener = listener;
        this.defaultValue = defaultValue;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName, null, null);
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName,
                                                      Listener listener, T defaultValue) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName, listener, defaultValue);
    }

    /**
     * Labels and subtypes must each be registered once.
     */
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        if (type == null || label == null) {
            throw new NullPointerException();
        }
        if (subtypeToLabel.containsKey(type) || labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // The base type, or an abstract subtype of it that is no registered subtype (read by the
        // base's labels); fields declared as any other subtype use that subtype's own adapter.
        Class<?> raw = type.getRawType();
        if (raw != baseType && !(baseType.isAssignableFrom(raw) && java.lang.reflect.Modifier.isAbstract(raw.getModifiers())
                && !subtypeToLabel.containsKey(raw))) {
            return null;
        }

        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        return new TypeAdapter<R>() {
            @Override
            @SuppressWarnings("unchecked")
            public R read(JsonReader in) throws IOException {
                JsonElement json = jsonElementAdapter.read(in);
                JsonElement labelElement = json.getAsJsonObject().remove(typeFieldName);
                String label = labelElement == null || labelElement.isJsonNull() ? null : labelElement.getAsString();
                TypeAdapter<?> delegate = label == null ? null : labelToDelegate.get(label);
                if (delegate == null) {
                    if (defaultValue != null) {
                        if (listener != null) {
                            listener.onUnknownSubtype(baseType, label, json);
                        }
                        return (R) defaultValue;
                    }
                    if (label == null) {
                        throw new JsonParseException("cannot deserialize " + baseType
                                + " because it does not define a field named " + typeFieldName);
                    }
                    throw new JsonParseException("cannot deserialize " + baseType + " subtype named "
                            + label + "; did you forget to register a subtype?");
                }
                return (R) delegate.fromJsonTree(json);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void write(JsonWriter out, R value) throws IOException {
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName()
                            + "; did you forget to register a subtype?");
                }
                JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                if (jsonObject.has(typeFieldName)) {
                    throw new JsonParseException("cannot serialize " + srcType.getName()
                            + " because it already defines a field named " + typeFieldName);
                }
                JsonObject labelled = new JsonObject();
                labelled.add(typeFieldName, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    labelled.add(entry.getKey(), entry.getValue());
                }
                jsonElementAdapter.write(out, labelled);
            }
        }.nullSafe();
    }
}
