/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.fensaria.utility;

public final class PlaceholderHolderB {}
