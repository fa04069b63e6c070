// Stand-in for MPAndroidChart's ViewPortHandler: type only.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
