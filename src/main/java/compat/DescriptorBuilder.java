package compat;

import java.util.ArrayList;

/** Collects the element names of a descriptor before it is built. */
public final class DescriptorBuilder {
    public final String serialName;
    /**
     * Public and mutable: BuiltDescriptor reads element names from it by position.
     */
    public final ArrayList<String> elements = new ArrayList<>();

    public DescriptorBuilder(String serialName) {
        this.serialName = serialName;
    }
}
