/*
 * Callback that receives the candle under a moving cross line, and a notice when that line is
 * hidden.
 */
package com.caldalor.kchart.listener;

import com.caldalor.kchart.entity.KCandleObj;

public interface OnKCrossLineMoveListener {

	public void onCrossLineMove(KCandleObj data);
	
	public void onCrossLineHide();
}
