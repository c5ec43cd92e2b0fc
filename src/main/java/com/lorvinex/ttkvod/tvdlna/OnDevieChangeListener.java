/*
 * Callback pair reporting a device being added or removed.
 */
package com.lorvinex.ttkvod.tvdlna;

import com.selmeno.dlna.entity.IDevice;

public interface OnDevieChangeListener {
	
	void  onAdd(IDevice device);
	void  onRemove(IDevice device);
}
