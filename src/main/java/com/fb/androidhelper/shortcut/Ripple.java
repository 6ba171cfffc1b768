/*
 * Declares an empty class with no fields or methods.
 */
package com.fb.androidhelper.shortcut;

public class Ripple {
}
