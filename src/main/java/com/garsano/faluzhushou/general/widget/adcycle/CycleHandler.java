/*
 * Plain Handler that only keeps the Context it was built with.
 */
package com.garsano.faluzhushou.general.widget.adcycle;

import android.content.Context;
import android.os.Handler;

public class CycleHandler extends Handler {

	Context context;
	public CycleHandler(Context context)
	{
		super();
		this.context = context;
	}
}
