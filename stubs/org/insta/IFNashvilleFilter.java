package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFNashvilleFilter extends InstaFilter {

    public IFNashvilleFilter(Context context) {
        super(new float[]{1.1f,0.05f,0.05f,0, 0,0.95f,0.05f,0, 0.05f,0.05f,1,0, 0,0,0,1});
    }
}
