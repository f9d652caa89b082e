package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFAmaroFilter extends InstaFilter {

    public IFAmaroFilter(Context context) {
        super(new float[]{1.1f,0,0,0, 0,1.05f,0,0, 0,0,0.95f,0, 0,0,0,1});
    }
}
