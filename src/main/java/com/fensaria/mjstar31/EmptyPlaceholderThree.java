/*
 * Declares a memberless final class that cannot be subclassed or extended.
 */
package com.fensaria.mjstar31;

public final class EmptyPlaceholderThree {}
