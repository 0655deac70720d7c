// Stand-in for rxlifecycle's LifecycleProvider under its obfuscated name b_2: the real
// LifecycleProvider with nothing added, so anything that provides a lifecycle can be one.
package com.trello.rxlifecycle;

public interface b_2<E> extends LifecycleProvider<E> {
}
