// Stand-in for the host's registry Holder: a value, its registry key if it has one, and its tags.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Holder<T> {
    private final T value;
    private final ResourceKey<T> key;
    private final Set<TagKey<T>> tags = new HashSet<>();

    private Holder(T value, ResourceKey<T> key) {
        this.value = value;
        this.key = key;
    }

    /** A holder outside any registry, with no key. */
    public static <T> Holder<T> direct(T value) {
        return new Holder<>(value, null);
    }

    public static <T> Holder<T> reference(ResourceKey<T> key, T value) {
        return new Holder<>(value, key);
    }

    public T value() {
        return value;
    }

    public Optional<ResourceKey<T>> unwrapKey() {
        return Optional.ofNullable(key);
    }

    public boolean is(TagKey<T> tag) {
        return tags.contains(tag);
    }

    public void bindTags(Collection<TagKey<T>> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }
}
