package unnamed;

/**
 * Each with-method returns this when given the identical Identity object. Otherwise it returns a
 * new instance with the same accessor and name. The comparison is by reference.
 */
public final class ExistingPropertyAccess extends BasePropertyAccess {
    @Override
    public final TypeSerializer withReceiver(Identity identity) {
        return this.identity == identity ? this : new ExistingPropertyAccess(this.accessor, identity, this.name);
    }

    @Override
    public final PropertyKind getPropertyKind() {
        return PropertyKind.EXISTING_PROPERTY;
    }

    @Override
    public final WrapperTypeSerializer withSource(Identity identity) {
        return this.identity == identity ? this : new ExistingPropertyAccess(this.accessor, identity, this.name);
    }

    @Override
    public final BasePropertyAccess withBinding(Identity identity) {
        return this.identity == identity ? this : new ExistingPropertyAccess(this.accessor, identity, this.name);
    }

    public ExistingPropertyAccess(Accessor accessor, Identity identity, String name) {
        super(accessor, identity, name);
    }
}
