/*
 * Callback that receives path nodes one at a time, as coordinates, a type code and an arc-end
 * flag.
 */
package com.dalledor.apps.iform.core.widget;

public interface OnPathListener {

	public void addNodeToPath(float x, float y, int type, boolean arcEnd);
	
}
