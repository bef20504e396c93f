/*
 * Stand-in for com.gu:option's function with no result (see Option).
 */
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
