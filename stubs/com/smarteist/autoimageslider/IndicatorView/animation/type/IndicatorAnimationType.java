// Stand-in for Auto Image Slider's IndicatorAnimationType (stubs/): stored by SliderView, not animated.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    NONE, WORM
}
