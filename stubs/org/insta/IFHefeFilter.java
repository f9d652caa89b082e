package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFHefeFilter extends InstaFilter {

    public IFHefeFilter(Context context) {
        super(new float[]{1.15f,0,0,0, 0,1,0,0, 0,0,0.85f,0, 0,0,0,1});
    }
}
