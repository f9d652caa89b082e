package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFBrannanFilter extends InstaFilter {

    public IFBrannanFilter(Context context) {
        super(new float[]{0.9f,0.2f,0,0, 0.1f,0.9f,0.05f,0, 0,0.2f,0.8f,0, 0,0,0,1});
    }
}
