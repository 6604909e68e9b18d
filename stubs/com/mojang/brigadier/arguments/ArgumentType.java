// Stand-in for brigadier's ArgumentType: which typed words an argument takes.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    boolean accepts(String word);
}
