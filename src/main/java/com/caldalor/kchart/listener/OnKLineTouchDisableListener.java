/*
 * Single no-argument callback for a touch that arrives while touch handling is switched off.
 */
package com.caldalor.kchart.listener;

public interface OnKLineTouchDisableListener {

	public void event();
}
