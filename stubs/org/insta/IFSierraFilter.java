package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFSierraFilter extends InstaFilter {

    public IFSierraFilter(Context context) {
        super(new float[]{0.85f,0.1f,0.05f,0, 0.05f,0.85f,0.1f,0, 0.05f,0.1f,0.8f,0, 0,0,0,1});
    }
}
