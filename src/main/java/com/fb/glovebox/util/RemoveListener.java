/*
 * Callback receiving the index of the list row to remove.
 */
package com.fb.glovebox.util;

public interface RemoveListener {
	public void onRemove(int which);
}
