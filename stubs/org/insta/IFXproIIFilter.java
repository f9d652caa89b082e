package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFXproIIFilter extends InstaFilter {

    public IFXproIIFilter(Context context) {
        super(new float[]{1.2f,-0.1f,0,0, -0.05f,1.15f,0,0, 0,-0.1f,0.9f,0, 0,0,0,1});
    }
}
