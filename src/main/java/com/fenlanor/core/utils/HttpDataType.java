/*
 * Empty abstract generic base; only its type parameter T carries information.
 */
package com.fenlanor.core.utils;

public abstract class HttpDataType<T> {
}
