/*
 * Declares an empty final class; only the implicit public constructor exists.
 */
package com.fensaria.mjstar31;

public final class EmptyPlaceholderTwo {}
