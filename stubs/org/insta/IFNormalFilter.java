package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFNormalFilter extends InstaFilter {

    public IFNormalFilter(Context context) {
        super(new float[]{1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1});
    }
}
