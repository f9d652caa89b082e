package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFInkwellFilter extends InstaFilter {

    public IFInkwellFilter(Context context) {
        super(new float[]{0.3f,0.59f,0.11f,0, 0.3f,0.59f,0.11f,0, 0.3f,0.59f,0.11f,0, 0,0,0,1});
    }
}
