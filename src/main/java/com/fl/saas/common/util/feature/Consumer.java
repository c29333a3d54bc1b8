package com.fl.saas.common.util.feature;

/**
 * Receives one value.
 */
public interface Consumer<T> {
    /**
     * One abstract method, so a lambda fits wherever a Consumer is taken.
     */
    void accept(T t);
}
