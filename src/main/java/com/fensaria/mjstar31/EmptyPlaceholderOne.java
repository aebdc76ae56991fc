/*
 * Declares a final class with no fields, methods or explicit constructors.
 */
package com.fensaria.mjstar31;

public final class EmptyPlaceholderOne {}
