package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFWaldenFilter extends InstaFilter {

    public IFWaldenFilter(Context context) {
        super(new float[]{1,0.1f,0,0, 0.05f,1.05f,0.05f,0, 0,0.1f,0.9f,0, 0,0,0,1});
    }
}
