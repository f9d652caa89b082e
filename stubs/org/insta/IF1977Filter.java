package org.insta;

import android.content.Context;

/**
 * Stand-in filter (see InstaFilter): its own colour matrix.
 */
public class IF1977Filter extends InstaFilter {

    public IF1977Filter(Context context) {
        super(new float[]{1.05f,0.15f,0,0, 0.05f,0.95f,0.05f,0, 0.1f,0.05f,0.9f,0, 0,0,0,1});
    }
}
