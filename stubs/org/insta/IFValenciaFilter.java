package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFValenciaFilter extends InstaFilter {

    public IFValenciaFilter(Context context) {
        super(new float[]{1.05f,0.1f,0.05f,0, 0.05f,0.95f,0.05f,0, 0.05f,0.05f,0.85f,0, 0,0,0,1});
    }
}
