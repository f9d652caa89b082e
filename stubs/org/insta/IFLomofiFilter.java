package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IFLomofiFilter extends InstaFilter {

    public IFLomofiFilter(Context context) {
        super(new float[]{1.3f,-0.15f,-0.15f,0, -0.15f,1.3f,-0.15f,0, -0.15f,-0.15f,1.3f,0, 0,0,0,1});
    }
}
