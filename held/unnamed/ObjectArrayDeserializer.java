package unnamed;

import java.lang.reflect.Array;

/**
 * Builds an Object[] or an array of the declared component type from a JSON array. It can also
 * build one from a single value when unwrapping is allowed.
 */
public final class ObjectArrayDeserializer extends qx0 implements uy0 {
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public final Class<?> componentType;
    public final boolean untyped;
    public final xn2 valueDeserializer;
    public final d86 typeDeserializer;

    public ObjectArrayDeserializer(z76 javaType, xn2 valueDeser, d86 typeDeser) {
        super(javaType, null, null);
        this.componentType = javaType.g0().y;
        // When the component type is Object, arrays are created directly instead of through
        // reflection.
        this.untyped = this.componentType == Object.class;
        this.valueDeserializer = valueDeser;
        this.typeDeserializer = typeDeser;
    }

    @Override
    public final xn2 X() {
        return this.valueDeserializer;
    }

    /**
     * Handles a non-array token. An empty string yields null when that feature is on. s is the
     * per-property unwrap setting: TRUE always wraps, null defers to the context feature, and
     * FALSE never wraps.
     */
    public final Object[] deserializeSingle(m61 ctxt, dq2 p) {
        Object value;
        if (p.l0(gr2.VALUE_STRING)) {
            if (ctxt.w0(ya1.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT) && p.b0().length() == 0) {
                return null;
            }
        }
        Class cls = this.componentType;
        Boolean bool = s;
        if (bool != Boolean.TRUE) {
            if (!(bool == null && ctxt.w0(ya1.ACCEPT_SINGLE_VALUE_AS_ARRAY))) {
                // Without unwrapping, the only accepted input is a string for a Byte component.
                // Its bytes are then boxed one by one.
                if (!p.l0(gr2.VALUE_STRING) || cls != Byte.class) {
                    ctxt.q0(this.p.y, p);
                    throw null;
                }
                byte[] byteArrayValue = p.J(ctxt.z.e.q);
                Byte[] value2 = new Byte[byteArrayValue.length];
                for (int i = 0; i < byteArrayValue.length; i++) {
                    value2[i] = Byte.valueOf(byteArrayValue[i]);
                }
                return value2;
            }
        }
        if (p.l0(gr2.VALUE_NULL)) {
            // With r set, a lone null gives the shared empty array rather than a one-element
            // array.
            if (r) {
                return EMPTY_ARRAY;
            } else {
                value = q.getNullValue(ctxt);
            }
        } else if (this.typeDeserializer == null) {
            value = this.valueDeserializer.d(ctxt, p);
        } else {
            value = this.valueDeserializer.f(p, ctxt, typeDeserializer);
        }
        // The result is always a one-element array of the component type.
        Object[] vals = this.untyped ? new Object[1] : (Object[]) Array.newInstance(cls, 1);
        vals[0] = value;
        return vals;
    }

    @Override
    public final xn2 b(m61 ctxt, iv property) {
        Boolean bool;
        xn2 valueDeser;
        z76 arrayType = p;
        Class arrayClass = arrayType.y;
        mo2 formatInfo = yo5.S(ctxt, property, arrayClass);
        if (formatInfo != null) {
            bool = formatInfo.b(jo2.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        } else {
            bool = null;
        }
        xn2 valueDeser2 = valueDeserializer;
        xn2 findConvertingContentDeserializer = yo5.R(ctxt, property, valueDeser2);
        z76 contentType = arrayType.g0();
        if (findConvertingContentDeserializer == null) {
            valueDeser = ctxt.c0(contentType, property);
        } else {
            valueDeser = ctxt.n0(findConvertingContentDeserializer, property, contentType);
        }
        d86 typeDeserializer2 = typeDeserializer;
        if (typeDeserializer2 != null) {
            typeDeserializer2 = typeDeserializer2.f(property);
        }
        NullValueProvider findConvertingContentNullProvider = yo5.Q(ctxt, property, valueDeser);
        if (bool == s && findConvertingContentNullProvider == q && valueDeser == valueDeser2 && typeDeserializer2 == typeDeserializer) {
            return this;
        }
        return new ObjectArrayDeserializer(this, valueDeser, typeDeserializer2, findConvertingContentNullProvider, bool);
    }

    @Override
    public final Object d(m61 ctxt, dq2 p) {
        try {
            Object[] chunk;
            if (!p.n0()) {
                return deserializeSingle(ctxt, p);
            }
            d14 builder = ctxt.y0();
            Object[] buffer2 = builder.n();
            // ix indexes only the current chunk. It restarts at 0 each time builder.c takes a full
            // chunk, so builder.a + ix is the index passed to lp2.h on failure.
            int ix = 0;
            while (true) {
                try {
                    gr2 t = p.s0();
                    if (t == gr2.END_ARRAY) {
                        break;
                    }
                    Object value;
                    if (t == gr2.VALUE_NULL) {
                        // With r set, null elements are dropped and take no slot.
                        if (r) {
                            continue;
                        }
                        value = q.getNullValue(ctxt);
                    } else if (this.typeDeserializer == null) {
                        value = this.valueDeserializer.d(ctxt, p);
                    } else {
                        value = this.valueDeserializer.f(p, ctxt, typeDeserializer);
                    }
                    if (ix >= buffer2.length) {
                        buffer2 = builder.c(buffer2);
                        ix = 0;
                    }
                    buffer2[ix++] = value;
                } catch (Exception e) {
                    throw lp2.h(e, buffer2, builder.a + ix);
                }
            }
            if (this.untyped) {
                chunk = builder.f(ix, buffer2);
            } else {
                chunk = builder.g(buffer2, ix, this.componentType);
            }
            ctxt.G0(builder);
            return chunk;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object e(dq2 p, m61 ctxt, Object intoObject) {
        try {
            Object[] intoValue = (Object[]) intoObject;
            Object[] chunk;
            if (!p.n0()) {
                Object[] deserializeSingle = deserializeSingle(ctxt, p);
                // A null single result leaves the existing array as it is. Otherwise, 2 existing
                // elements plus 1 new one give a 3-element Object[].
                if (deserializeSingle == null) {
                    return intoValue;
                }
                int i = intoValue.length;
                Object[] result = new Object[(deserializeSingle.length + i)];
                System.arraycopy(intoValue, 0, result, 0, i);
                System.arraycopy(deserializeSingle, 0, result, i, deserializeSingle.length);
                return result;
            }
            d14 builder = ctxt.y0();
            // builder.o seeds the buffer with the existing elements, so ix starts past them and
            // new values are appended.
            int ix = intoValue.length;
            Object[] buffer2 = builder.o(ix, intoValue);
            while (true) {
                try {
                    gr2 t = p.s0();
                    if (t == gr2.END_ARRAY) {
                        break;
                    }
                    Object value;
                    if (t == gr2.VALUE_NULL) {
                        if (r) {
                            continue;
                        }
                        value = q.getNullValue(ctxt);
                    } else if (this.typeDeserializer == null) {
                        value = this.valueDeserializer.d(ctxt, p);
                    } else {
                        value = this.valueDeserializer.f(p, ctxt, typeDeserializer);
                    }
                    if (ix >= buffer2.length) {
                        buffer2 = builder.c(buffer2);
                        ix = 0;
                    }
                    buffer2[ix++] = value;
                } catch (Exception e) {
                    throw lp2.h(e, buffer2, builder.a + ix);
                }
            }
            if (this.untyped) {
                chunk = builder.f(ix, buffer2);
            } else {
                chunk = builder.g(buffer2, ix, this.componentType);
            }
            ctxt.G0(builder);
            return chunk;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object f(dq2 p, m61 ctxt, d86 typeDeserializer) {
        return (Object[]) typeDeserializer.c(ctxt, p);
    }

    @Override
    public final int i() {
        return 2;
    }

    @Override
    public final Object j(m61 ctxt) {
        // The empty value is the shared zero-length array.
        return EMPTY_ARRAY;
    }

    @Override
    public final boolean n() {
        return this.valueDeserializer == null && this.typeDeserializer == null;
    }

    public ObjectArrayDeserializer(ObjectArrayDeserializer src, xn2 ser, d86 typeDeser, NullValueProvider nuller, Boolean unwrapSingle) {
        super(src, nuller, unwrapSingle);
        this.componentType = src.componentType;
        this.untyped = src.untyped;
        this.valueDeserializer = ser;
        this.typeDeserializer = typeDeser;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
