package com.evsanix.launcher

import com.androidplot.xy.LineAndPointFormatter
import com.androidplot.xy.LineAndPointRenderer
import com.androidplot.xy.XYPlot

/** Draws the online plot of ServerInfoFragment. */
class LauncherLineAndPointRenderer(plot: XYPlot) : LineAndPointRenderer<LineAndPointFormatter>(plot)
