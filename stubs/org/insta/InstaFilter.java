package org.insta;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * Stand-in for the org.insta filter library, which no registry serves: each filter is a colour
 * matrix on GPUImage's GPUImageColorMatrixFilter. Row i of the 16 values gives output channel i
 * (red, green, blue, alpha) from the input's red, green, blue and alpha.
 */
public class InstaFilter extends GPUImageColorMatrixFilter {

    public InstaFilter(float[] colorMatrix) {
        super(1.0f, colorMatrix);
    }
}
