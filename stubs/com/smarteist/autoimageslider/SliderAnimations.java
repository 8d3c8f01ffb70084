// Stand-in for Auto Image Slider's SliderAnimations (stubs/): stored by SliderView, not animated.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
