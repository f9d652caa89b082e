package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFToasterFilter extends InstaFilter {

    public IFToasterFilter(Context context) {
        super(new float[]{1.1f,0.1f,0,0, 0.05f,0.9f,0,0, 0,0,0.7f,0, 0,0,0,1});
    }
}
