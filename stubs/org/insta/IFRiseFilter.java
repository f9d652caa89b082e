package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFRiseFilter extends InstaFilter {

    public IFRiseFilter(Context context) {
        super(new float[]{1.08f,0.05f,0,0, 0.03f,1.02f,0,0, 0,0.05f,0.88f,0, 0,0,0,1});
    }
}
