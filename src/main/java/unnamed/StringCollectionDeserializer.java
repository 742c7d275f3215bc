/*
 * Jackson deserializer for collections of strings. deserialize either passes the whole value to a
 * delegate deserializer and builds the collection from its result, or creates an empty collection
 * and fills it through deserializeArray. createContextual resolves the delegate, the content
 * deserializer, null handling and the single-value unwrapping setting for a property, and returns
 * this same instance when nothing changed. When no custom content deserializer is kept, elements
 * are read straight from nextTextValue instead of calling a deserializer for each element.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.NullValueProvider;
import com.fasterxml.jackson.databind.deser.ValueInstantiator;
import com.fasterxml.jackson.databind.deser.std.ContainerDeserializerBase;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import java.io.IOException;

import java.util.Collection;

public final class StringCollectionDeserializer extends ContainerDeserializerBase implements ContextualDeserializer {
    /**
     * A custom element deserializer. When it is null, elements are read as plain strings by the
     * fast path.
     */
    public final JsonDeserializer valueDeserializer;
    public final ValueInstantiator valueInstantiator;
    /**
     * Non-null when the instantiator has a delegate creator, in which case deserialize skips array
     * reading completely.
     */
    public final JsonDeserializer delegateDeserializer;

    public StringCollectionDeserializer(JavaType containerType, ValueInstantiator valueInstantiator, JsonDeserializer delegateDeser, JsonDeserializer valueDeser, NullValueProvider nuller, Boolean unwrapSingle) {
        super(containerType, nuller, unwrapSingle);
        this.valueDeserializer = valueDeser;
        this.valueInstantiator = valueInstantiator;
        this.delegateDeserializer = delegateDeser;
    }

    @Override
    public final JsonDeserializer getContentDeserializer() {
        return this.valueDeserializer;
    }

    @Override
    public final ValueInstantiator getValueInstantiator() {
        return this.valueInstantiator;
    }

    /**
     * Adds to the given collection and returns that same collection. Failures are wrapped with the
     * collection and result.size() as the path, which is the index of the element being read.
     */
    public final Collection deserializeArray(JsonParser p, DeserializationContext ctxt, Collection result) {
        try {
            String nv;
            if (!p.isExpectedStartArrayToken()) {
                // A single value is only accepted when unwrapping is enabled
                Boolean unwrapSingle = this._unwrapSingle;
                // An explicit format setting wins. Only when it is null does the
                // ACCEPT_SINGLE_VALUE_AS_ARRAY feature decide.
                if (unwrapSingle == Boolean.TRUE || unwrapSingle == null && ctxt.isEnabled(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)) {
                    if (p.currentToken() == JsonToken.VALUE_NULL) {
                        // With null skipping on, a lone null leaves the collection unchanged.
                        if (this._skipNullValues) {
                            return result;
                        }
                        nv = (String)this._nullProvider.getNullValue(ctxt);
                    } else {
                        try {
                            JsonDeserializer valueDes = this.valueDeserializer;
                            if (valueDes == null) {
                                nv = _parseString(p, ctxt);
                            } else {
                                nv = (String)valueDes.deserialize(p, ctxt);
                            }
                        } catch (Exception e) {
                            throw JsonMappingException.wrapWithPath(e, result, result.size());
                        }
                    }
                    result.add(nv);
                    return result;
                }
                // Any other token that is not an array start is reported as unexpected for the
                // container's raw class.
                ctxt.handleUnexpectedToken(this._containerType.getRawClass(), p);
                throw null;
            }
            JsonDeserializer des = this.valueDeserializer;
            if (des != null) {
                try {
                    while (true) {
                        // nextTextValue returns non-null only for a string token. For other tokens
                        // the current token is checked, and END_ARRAY ends the read.
                        if (p.nextTextValue() == null) {
                            JsonToken t = p.currentToken();
                            if (t == JsonToken.END_ARRAY) {
                                return result;
                            }

                            if (t == JsonToken.VALUE_NULL) {
                                if (this._skipNullValues) {
                                    continue;
                                }

                                nv = (String)this._nullProvider.getNullValue(ctxt);
                            } else {
                                nv = (String)des.deserialize(p, ctxt);
                            }
                        } else {
                            // String tokens also go through the custom deserializer, so it sees
                            // every element.
                            nv = (String)des.deserialize(p, ctxt);
                        }

                        result.add(nv);
                    }
                } catch (Exception e) {
                    throw JsonMappingException.wrapWithPath(e, result, result.size());
                }
            }
            // Fast path: string tokens are added directly without a deserializer call. For
            // example, ["a", null, 5] adds "a", then the null provider's value (unless nulls are
            // skipped), then whatever _parseString returns for 5.
            try {
                while (true) {
                    nv = p.nextTextValue();
                    if (nv != null) {
                        result.add(nv);
                        continue;
                    }

                    JsonToken t = p.currentToken();
                    if (t == JsonToken.END_ARRAY) {
                        return result;
                    }

                    if (t == JsonToken.VALUE_NULL) {
                        if (this._skipNullValues) {
                            continue;
                        }

                        nv = (String)this._nullProvider.getNullValue(ctxt);
                    } else {
                        nv = _parseString(p, ctxt);
                    }

                    result.add(nv);
                }
            } catch (Exception e) {
                throw JsonMappingException.wrapWithPath(e, result, result.size());
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final JsonDeserializer createContextual(DeserializationContext ctxt, BeanProperty property) throws JsonMappingException {
        ValueInstantiator instantiator = this.valueInstantiator;
        JsonDeserializer valueDeser = null;
        JsonDeserializer delegate;
        // A delegate creator takes precedence over an array delegate creator. With neither,
        // deserialize builds the collection itself.
        if (instantiator.getDelegateCreator() != null) {
            delegate = ctxt.findContextualValueDeserializer(instantiator.getDelegateType(ctxt.getConfig()), property);
        } else if (instantiator.getArrayDelegateCreator() != null) {
            delegate = ctxt.findContextualValueDeserializer(instantiator.getArrayDelegateType(ctxt.getConfig()), property);
        } else {
            delegate = null;
        }

        JavaType contentType = this._containerType.getContentType();
        JsonDeserializer current = this.valueDeserializer;
        JsonDeserializer contentDeser;
        // With no content deserializer yet, a converting one found for the property is tried
        // before the standard lookup by content type.
        if (current == null) {
            contentDeser = findConvertingContentDeserializer(ctxt, property, current);
            if (contentDeser == null) {
                contentDeser = ctxt.findContextualValueDeserializer(contentType, property);
            }
        } else {
            // An existing custom deserializer is contextualized again for this property instead of
            // being looked up anew.
            contentDeser = ctxt.handleSecondaryContextualization(current, property, contentType);
        }

        JsonFormat.Value format = findFormatOverrides(ctxt, property, Collection.class);
        Boolean unwrapSingle;
        // A null here leaves the decision to the global feature when a value is read.
        if (format != null) {
            unwrapSingle = format.getFeature(JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        } else {
            unwrapSingle = null;
        }

        NullValueProvider nuller = findContentNullProvider(ctxt, property, contentDeser);
        // Default string deserializers are replaced by the built-in fast path
        if (!isDefaultDeserializer(contentDeser)) {
            valueDeser = contentDeser;
        }

        // The comparisons are by reference. When every setting matches, this instance is reused
        // instead of building a new one.
        if (this._unwrapSingle == unwrapSingle && this._nullProvider == nuller && current == valueDeser && this.delegateDeserializer == delegate) {
            return this;
        } else {
            return new StringCollectionDeserializer(this._containerType, instantiator, delegate, valueDeser, nuller, unwrapSingle);
        }
    }

    @Override
    public final Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonDeserializer delegate = this.delegateDeserializer;
        ValueInstantiator instantiator = this.valueInstantiator;
        if (delegate != null) {
            // The delegate reads the JSON into its own type, and the instantiator turns that
            // result into the collection.
            return (Collection)instantiator.createUsingDelegate(ctxt, delegate.deserialize(p, ctxt));
        } else {
            return deserializeArray(p, ctxt, (Collection)instantiator.createUsingDefault(ctxt));
        }
    }

    @Override
    public final Object deserialize(JsonParser p, DeserializationContext ctxt, Object intoValue) {
        // Fills a collection supplied by the caller and keeps any elements it already holds.
        return deserializeArray(p, ctxt, (Collection)intoValue);
    }

    @Override
    public final Object deserializeWithType(JsonParser p, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException {
        // Type information is read in its array form before the value is read.
        return typeDeserializer.deserializeTypedFromArray(p, ctxt);
    }

    @Override
    public final boolean isCachable() {
        // Cachable only when both the element deserializer and the delegate deserializer are null,
        // because those two are resolved for each property.
        return this.valueDeserializer == null && this.delegateDeserializer == null;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
