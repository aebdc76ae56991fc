/*
 * Declares an empty final class with no fields or methods.
 */
package com.fensaria.mjstar31.liveactivity;

public final class LiveActivityMarkerOne {
}
