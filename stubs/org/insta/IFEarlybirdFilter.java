package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFEarlybirdFilter extends InstaFilter {

    public IFEarlybirdFilter(Context context) {
        super(new float[]{0.393f,0.769f,0.189f,0, 0.349f,0.686f,0.168f,0, 0.272f,0.534f,0.131f,0, 0,0,0,1});
    }
}
