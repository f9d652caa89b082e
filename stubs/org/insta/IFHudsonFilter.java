package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFHudsonFilter extends InstaFilter {

    public IFHudsonFilter(Context context) {
        super(new float[]{0.9f,0,0.05f,0, 0,1,0.05f,0, 0.05f,0.05f,1.15f,0, 0,0,0,1});
    }
}
