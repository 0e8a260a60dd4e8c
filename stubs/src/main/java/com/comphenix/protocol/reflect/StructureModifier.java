// Stand-in for ProtocolLib, not ProtocolLib itself.
package com.comphenix.protocol.reflect;

/** The fields of one type in a packet, by index. */
public class StructureModifier<T> {
    private final Object[] values;

    public StructureModifier(int size) {
        values = new Object[size];
    }

    @SuppressWarnings("unchecked")
    public T read(int index) {
        return (T) values[index];
    }

    public StructureModifier<T> write(int index, T value) {
        values[index] = value;
        return this;
    }
}
