package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFLordKelvinFilter extends InstaFilter {

    public IFLordKelvinFilter(Context context) {
        super(new float[]{1.2f,0.1f,0,0, 0.1f,0.95f,0,0, 0,0,0.6f,0, 0,0,0,1});
    }
}
