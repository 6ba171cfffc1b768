/*
 * Stand-in for the store's in-app billing service: the items owned, always none here.
 */
package com.fb.glovebox.util;

public class Inventory {
}
