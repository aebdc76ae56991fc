/*
 * Declares a final class with an empty body and default constructor.
 */
package com.fensaria.mjstar31;

public final class EmptyPlaceholderFive {}
