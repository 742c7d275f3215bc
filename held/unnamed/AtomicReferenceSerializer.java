/*
 * Serializes an AtomicReference by writing its current contents through a content serializer.
 * createContextual makes a per-property copy: it picks that serializer from an annotation on the
 * member, or by choosing static or dynamic typing, and sets null and value suppression from the
 * property's inclusion mode. serialize, serializeWithType and isEmpty read the contents once. When
 * no content serializer was fixed in advance, they resolve one from the runtime class through
 * _findValueSerializer, which caches results in _dynamicSerializers, the only field that changes
 * after construction.
 */
package unnamed;

import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicReference;

public final class AtomicReferenceSerializer extends BaseSerializer implements ContextualSerializer
{
	public final BaseTypeDescriptor _referencedType;
	public final BeanProperty _property;
	public final TypeSerializer _valueTypeSerializer;
	public final ScopeOwner _valueSerializer;
	public final TypeResolver _unwrapping;
	/**
	 * Value that isEmpty compares against. ValueInclusion.NON_EMPTY is a marker meaning the
	 * content serializer's isEmpty decides, any other object is compared with equals, and null
	 * turns the comparison off.
	 */
	public final Object _suppressableValue;
	public final boolean _suppressNulls;

	/**
	 * Cache of serializers keyed by runtime class, filled by _findValueSerializer. Both
	 * constructors reset it to Empties.EMPTY, so copies made by createContextual or
	 * withTypeSerializer start with an empty cache.
	 */
	public transient BaseItem _dynamicSerializers;

	/**
	 * Base instance with no property, no unwrapping resolver and no suppression.
	 */
	public AtomicReferenceSerializer(Config config, TypeSerializer vts, ScopeOwner ser) {
		super(config);
		_referencedType = config.referencedType;
		_property = null;
		_valueTypeSerializer = vts;
		_valueSerializer = ser;
		_unwrapping = null;
		_suppressableValue = null;
		_suppressNulls = false;
		_dynamicSerializers = Empties.EMPTY;
	}

	/**
	 * Copy constructor used by createContextual and withTypeSerializer; only the referenced type
	 * comes from src, and every other setting comes from the arguments.
	 */
	public AtomicReferenceSerializer(AtomicReferenceSerializer src, BeanProperty prop,
			TypeSerializer vts, ScopeOwner valueSer, TypeResolver unwrapping,
			Object suppressableValue, boolean suppressNulls)
	{
		super(src);
		_referencedType = src._referencedType;
		_dynamicSerializers = Empties.EMPTY;
		_property = prop;
		_valueTypeSerializer = vts;
		_valueSerializer = valueSer;
		_unwrapping = unwrapping;
		_suppressableValue = suppressableValue;
		_suppressNulls = suppressNulls;
	}

	@Override
	public final ScopeOwner createContextual(SerializerProvider prov, BeanProperty property)
	{
		MapperConfig config = prov.y;
		TypeSerializer typeSer = _valueTypeSerializer;
		if (typeSer != null) {
			typeSer = typeSer.a(property);
		}
		// content serializer declared on the property member, if any
		ScopeOwner atomicSer = null;
		if (property != null) {
			PropertyMember member = property.d();
			AnnotationLookup lookup = config.d();
			if (member != null) {
				Object serDef = lookup.findContentSerializer(member);
				if (serDef != null) {
					atomicSer = prov.x0(member, serDef);
				}
			}
		}

		BaseTypeDescriptor refType = _referencedType;
		if (atomicSer == null) {
			if (_valueSerializer == null) {
				// static typing unless the referenced type is Object
				boolean useStatic;
				// An Object referenced type means dynamic typing, and a final or asStatic type
				// means static typing. Otherwise a STATIC or DYNAMIC typing annotation on the
				// member decides, falling back to config.h(MapperOption.USE_STATIC_TYPING).
				if (!refType.isJavaObject()) {
					if (!Modifier.isFinal(refType.rawType.getModifiers()) && !refType.asStatic) {
						AnnotationLookup lookup = config.d();
						if (property != null && property.d() != null) {
							TypingMode typing = lookup.findTyping(property.d());
							if (typing == TypingMode.STATIC) {
								useStatic = true;
							} else if (typing == TypingMode.DYNAMIC) {
								useStatic = false;
							} else {
								useStatic = config.h(MapperOption.USE_STATIC_TYPING);
							}
						} else {
							useStatic = config.h(MapperOption.USE_STATIC_TYPING);
						}
					} else {
						useStatic = true;
					}
				} else {
					useStatic = false;
				}
				if (useStatic) {
					atomicSer = prov.k0(refType, property);
				} else {
					// _valueSerializer is null on this path, so the content serializer stays null
					// and is resolved per value at write time.
					atomicSer = _valueSerializer;
				}
			} else {
				atomicSer = prov.r0(_valueSerializer, property);
			}
		}

		AtomicReferenceSerializer newSer;

		// Returns the same instance when property, type serializer and content serializer are
		// unchanged, so contextualizing an already contextual serializer allocates nothing.
		if ((_property == property)
				&& (_valueTypeSerializer == typeSer)
				&& (_valueSerializer == atomicSer)) {
			newSer = this;
		} else {
			Object s = this._suppressableValue;
			boolean w = _suppressNulls;
			newSer = new AtomicReferenceSerializer(this,
					property, typeSer, atomicSer, _unwrapping, s, w);
		}

		if (property != null) {
			PropertyInclusion incl = property.f(config, _handledType);
			if (incl != null) {
				Object valueToSuppress = null;
				boolean suppressNulls = false;
				ValueInclusion include = incl.mode;
				if (include != ValueInclusion.USE_DEFAULTS) {
					// branches follow the declaration order of ValueInclusion
					switch (include.ordinal()) {
						case 1:
							suppressNulls = true;
							break;
						case 2:
							// Compares through the content serializer's isEmpty only when the
							// referenced type is itself a reference type; case 3 always does.
							if (refType.isReferenceType()) {
								valueToSuppress = ValueInclusion.NON_EMPTY;
							}
							suppressNulls = true;
							break;
						case 3:
							valueToSuppress = ValueInclusion.NON_EMPTY;
							suppressNulls = true;
							break;
						case 4:
							valueToSuppress = MiscUtils.defaultValueFor(refType);
							if (valueToSuppress != null) {
								// isEmpty compares with equals, which for a raw array would only
								// match the same array object, so array defaults are wrapped
								// first.
								if (valueToSuppress.getClass().isArray()) {
									valueToSuppress = LayerScope.wrapArray(valueToSuppress);
								}
							}
							suppressNulls = true;
							break;
						case 5:
							// The object from prov.t0 becomes the comparison value; suppressNulls
							// is true when it is null and otherwise comes from prov.u0.
							valueToSuppress = prov.t0(incl.filter);
							if (valueToSuppress == null) {
								suppressNulls = true;
							} else {
								suppressNulls = prov.u0(valueToSuppress);
							}
							break;
						default:
							break;
					}
					// A further copy is made only when the suppression settings differ from
					// newSer's.
					if ((newSer._suppressableValue != valueToSuppress)
							|| (newSer._suppressNulls != suppressNulls)) {
						newSer = new AtomicReferenceSerializer(newSer, newSer._property,
								newSer._valueTypeSerializer, newSer._valueSerializer, newSer._unwrapping,
								valueToSuppress, suppressNulls);
					}
				}
			}
		}
		return newSer;
	}

	@Override
	public final boolean hasTypeSerializer() {
		return (_unwrapping != null);
	}

	@Override
	public final boolean isEmpty(SerializerProvider prov, Object value)
	{
		AtomicReference<?> ref = (AtomicReference<?>) value;
		// An empty reference always counts as empty, whatever _suppressNulls holds.
		if (ref.get() == null) {
			return true;
		}
		Object contents = ref.get();
		if (contents == null) {
			return this._suppressNulls;
		}
		// With no comparison value, non-null contents are never empty.
		if (this._suppressableValue == null) {
			return false;
		}
		ScopeOwner ser = this._valueSerializer;
		if (ser == null) {
			// A lookup failure comes out of isEmpty as a WrappedRuntimeException that carries the
			// JsonMappingException.
			try {
				ser = _findValueSerializer(prov, contents.getClass());
			} catch (JsonMappingException e) {
				throw new WrappedRuntimeException(e, 0);
			}
		}
		Object comp = this._suppressableValue;
		// The NON_EMPTY marker is matched by identity. For other values equals decides: a
		// comparison value of Integer 0 makes contents Integer 0 empty but not Long 0, since
		// Integer.equals also checks the type.
		if (comp == ValueInclusion.NON_EMPTY) {
			return ser.isEmpty(prov, contents);
		}
		return comp.equals(contents);
	}

	@Override
	public final void serialize(Object value, JsonGenerator gen, SerializerProvider prov)
	{
		AtomicReference<?> ref = (AtomicReference<?>) value;
		Object contents = ref.get();
		if (contents == null) {
			// When _unwrapping is set, an empty reference writes nothing at all.
			if (_unwrapping == null) {
				prov.f0(gen);
			}
			return;
		}
		ScopeOwner ser = _valueSerializer;
		if (ser == null) {
			ser = _findValueSerializer(prov, contents.getClass());
		}
		if (_valueTypeSerializer != null) {
			ser.serializeWithType(contents, gen, prov, _valueTypeSerializer);
			return;
		}
		ser.serialize(contents, gen, prov);
	}

	/**
	 * Like serialize, but the caller's typeSer always replaces _valueTypeSerializer for the
	 * contents.
	 */
	@Override
	public final void serializeWithType(Object value, JsonGenerator gen, SerializerProvider prov,
			TypeSerializer typeSer)
	{
		AtomicReference<?> ref = (AtomicReference<?>) value;
		Object contents = ref.get();
		if (contents == null) {
			if (_unwrapping == null) {
				prov.f0(gen);
			}
			return;
		}
		ScopeOwner ser = _valueSerializer;
		if (ser == null) {
			ser = _findValueSerializer(prov, contents.getClass());
		}
		ser.serializeWithType(contents, gen, prov, typeSer);
	}

	@Override
	public final ScopeOwner withTypeSerializer(TypeResolver unwrapping)
	{
		// If a fixed content serializer returns itself for the resolver, this instance is returned
		// as it is and the resolver is not recorded.
		ScopeOwner atomicSer = _valueSerializer;
		if (atomicSer != null) {
			atomicSer = atomicSer.withTypeSerializer(unwrapping);
			if (atomicSer == _valueSerializer) {
				return this;
			}
		}

		TypeResolver intw;
		// A resolver already held is kept and chained after the new one through
		// ChainedTypeResolver.
		if (_unwrapping == null) {
			intw = unwrapping;
		} else {
			intw = new ChainedTypeResolver(unwrapping, this._unwrapping);
		}

		if ((_valueSerializer != atomicSer) || (_unwrapping != intw)) {
			Object s = this._suppressableValue;
			boolean w = _suppressNulls;
			return new AtomicReferenceSerializer(this,
					_property, _valueTypeSerializer, atomicSer, intw, s, w);
		}
		return this;
	}

	public final ScopeOwner _findValueSerializer(SerializerProvider provider, Class<?> type)
	{
		// On a cache miss the serializer comes from provider.e0 then k0 when the referenced type
		// has bindings, or from l0 otherwise. It gets the unwrapping resolver applied and is
		// stored with newWith, so later values of the same class reuse it.
		ScopeOwner ser = _dynamicSerializers.serializerFor(type);
		if (ser == null) {
			BaseTypeDescriptor refType = _referencedType;

			if (refType.hasBindings()) {
				BaseTypeDescriptor fullType = provider.e0(refType, type);
				ser = provider.k0(fullType, _property);
			} else {
				ser = provider.l0(type, _property);
			}
			if (_unwrapping != null) {
				ser = ser.withTypeSerializer(_unwrapping);
			}
			_dynamicSerializers = _dynamicSerializers.newWith(type, ser);
			return ser;
		}
		return ser;
	}
}
