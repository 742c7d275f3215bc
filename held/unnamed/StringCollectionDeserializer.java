package unnamed;

import java.util.Collection;

/**
 * Reads a JSON array into a Collection of strings. With no custom value deserializer, a fast path
 * adds string tokens directly.
 */
public final class StringCollectionDeserializer extends ContainerDeserializerBase implements ContextualDeserializer {
    public final ContentDeserializer valueDeserializer;
    public final ValueInstantiator valueInstantiator;
    public final ContentDeserializer delegateDeserializer;

    public StringCollectionDeserializer(BaseTypeDescriptor containerType, ValueInstantiator valueInstantiator, ContentDeserializer delegateDeser, ContentDeserializer valueDeser, NullValueProvider nuller, Boolean unwrapSingle) {
        super(containerType, nuller, unwrapSingle);
        this.valueDeserializer = valueDeser;
        this.valueInstantiator = valueInstantiator;
        this.delegateDeserializer = delegateDeser;
    }

    @Override
    public final ContentDeserializer getContentDeserializer() {
        return this.valueDeserializer;
    }

    @Override
    public final ValueInstantiator getValueInstantiator() {
        return this.valueInstantiator;
    }

    public final Collection deserializeArray(JsonParser p, DeserializationContext ctxt, Collection result) {
        try {
            String nv;
            if (!p.isScalarValue()) {
                // A single value is only accepted when unwrapping is enabled
                Boolean unwrapSingle = this.unwrapSingle;
                // TRUE always accepts, FALSE always rejects, and null defers to
                // ACCEPT_SINGLE_VALUE_AS_ARRAY on the context.
                if (unwrapSingle == Boolean.TRUE || unwrapSingle == null && ctxt.isEnabled(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)) {
                    // A single null is skipped or replaced by the null provider's value, the same
                    // as inside an array.
                    if (p.getLastToken() == JsonToken.VALUE_NULL) {
                        if (this.skipNulls) {
                            return result;
                        }
                        nv = (String)this.nullProvider.getNullValue(ctxt);
                    } else {
                        try {
                            ContentDeserializer valueDes = this.valueDeserializer;
                            if (valueDes == null) {
                                nv = DeserializerUtils.deserializeStringValue(ctxt, p);
                            } else {
                                nv = (String)valueDes.deserialize(ctxt, p);
                            }
                        } catch (Exception e) {
                            // The failing element's index is result.size(). After three elements
                            // were added, the error points at index 3.
                            throw JsonMappingException.wrapWithPath(e, result, result.size());
                        }
                    }
                    result.add(nv);
                    return result;
                }
                ctxt.handleUnexpectedToken(this.valueType.rawType, p);
                throw null;
            }
            ContentDeserializer des = this.valueDeserializer;
            if (des != null) {
                try {
                    while (true) {
                        // Even string tokens go through the custom deserializer. A null from
                        // nextTextValue only means the next token is not a string.
                        if (p.nextTextValue() == null) {
                            JsonToken t = p.getLastToken();
                            if (t == JsonToken.END_ARRAY) {
                                return result;
                            }

                            if (t == JsonToken.VALUE_NULL) {
                                if (this.skipNulls) {
                                    continue;
                                }

                                nv = (String)this.nullProvider.getNullValue(ctxt);
                            } else {
                                nv = (String)des.deserialize(ctxt, p);
                            }
                        } else {
                            nv = (String)des.deserialize(ctxt, p);
                        }

                        result.add(nv);
                    }
                } catch (Exception e) {
                    throw JsonMappingException.wrapWithPath(e, result, result.size());
                }
            }
            try {
                while (true) {
                    nv = p.nextTextValue();
                    if (nv != null) {
                        result.add(nv);
                        continue;
                    }

                    JsonToken t = p.getLastToken();
                    if (t == JsonToken.END_ARRAY) {
                        return result;
                    }

                    // Nulls are skipped when skipNulls is set. Otherwise the null provider
                    // supplies the value.
                    if (t == JsonToken.VALUE_NULL) {
                        if (this.skipNulls) {
                            continue;
                        }

                        nv = (String)this.nullProvider.getNullValue(ctxt);
                    } else {
                        // Non-string scalars are turned into text by the shared helper.
                        nv = DeserializerUtils.deserializeStringValue(ctxt, p);
                    }

                    result.add(nv);
                }
            } catch (Exception e) {
                throw JsonMappingException.wrapWithPath(e, result, result.size());
            }
        } catch (Throwable e) {
            // Rethrows checked exceptions unchanged, without a throws clause.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final ContentDeserializer createContextual(DeserializationContext ctxt, BeanProperty property) {
        ValueInstantiator instantiator = this.valueInstantiator;
        ContentDeserializer valueDeser = null;
        ContentDeserializer delegate;
        // A delegate creator takes priority over an array-delegate creator. With neither, values
        // are read as an array.
        if (instantiator.getDelegateCreator() != null) {
            delegate = ctxt.findContextualValueDeserializer(instantiator.getDelegateType(), property);
        } else if (instantiator.getArrayDelegateCreator() != null) {
            delegate = ctxt.findContextualValueDeserializer(instantiator.getArrayDelegateType(), property);
        } else {
            delegate = null;
        }

        BaseTypeDescriptor contentType = this.valueType.getContentTypeOrNull();
        ContentDeserializer current = this.valueDeserializer;
        ContentDeserializer contentDeser;
        // With no value deserializer yet, a converting deserializer is tried before the contextual
        // lookup for the content type.
        if (current == null) {
            contentDeser = DeserializerUtils.findConvertingContentDeserializer(ctxt, property, current);
            if (contentDeser == null) {
                contentDeser = ctxt.findContextualValueDeserializer(contentType, property);
            }
        } else {
            contentDeser = ctxt.handleSecondaryContextualization(current, property, contentType);
        }

        FormatOverrides format = DeserializerUtils.findFormatOverrides(ctxt, property, Collection.class);
        Boolean unwrapSingle;
        if (format != null) {
            // A null here leaves the decision to the context feature at read time.
            unwrapSingle = format.getFeature(FormatFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        } else {
            unwrapSingle = null;
        }

        NullValueProvider nuller = DeserializerUtils.findContextualNullProvider(ctxt, property, contentDeser);
        // Default string deserializers are replaced by the built-in fast path
        if (!AnnotationCache.isDefaultDeserializer(contentDeser)) {
            valueDeser = contentDeser;
        }

        // Returns this when nothing changed, so the existing instance is reused.
        if (this.unwrapSingle == unwrapSingle && this.nullProvider == nuller && current == valueDeser && this.delegateDeserializer == delegate) {
            return this;
        } else {
            return new StringCollectionDeserializer(this.valueType, instantiator, delegate, valueDeser, nuller, unwrapSingle);
        }
    }

    @Override
    public final Object deserialize(DeserializationContext ctxt, JsonParser p) {
        ContentDeserializer delegate = this.delegateDeserializer;
        ValueInstantiator instantiator = this.valueInstantiator;
        if (delegate != null) {
            // The delegate reads the whole value, and the instantiator builds the collection from
            // it.
            return (Collection)instantiator.createUsingDelegate(ctxt, delegate.deserialize(ctxt, p));
        } else {
            return deserializeArray(p, ctxt, (Collection)instantiator.createUsingDefault(ctxt));
        }
    }

    @Override
    public final Object deserializeInto(JsonParser p, DeserializationContext ctxt, Object intoValue) {
        return deserializeArray(p, ctxt, (Collection)intoValue);
    }

    @Override
    public final Object deserializeWithType(JsonParser p, DeserializationContext ctxt, TypeDeserializer typeDeserializer) {
        return typeDeserializer.deserializeTypedFromArray(ctxt, p);
    }

    /**
     * Only instances without custom value or delegate deserializers may be cached.
     */
    @Override
    public final boolean isCachable() {
        return this.valueDeserializer == null && this.delegateDeserializer == null;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
