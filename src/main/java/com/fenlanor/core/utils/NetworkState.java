/*
 * Three connectivity states a caller can report or check.
 */
package com.fenlanor.core.utils;

public enum NetworkState{

    NONE, UNAVAILABLE, AVAILABLE;
}
