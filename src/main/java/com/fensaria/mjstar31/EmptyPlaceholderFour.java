/*
 * Declares an empty final class; instances hold no state at all.
 */
package com.fensaria.mjstar31;

public final class EmptyPlaceholderFour {}
