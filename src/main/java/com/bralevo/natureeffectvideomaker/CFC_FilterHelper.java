/*
 * Builds image filters by index and keeps the latest instance of each in a static array of
 * FILTER_NUM slots shared across the process. getFilter creates the array on first use, constructs
 * a new filter for indices 0 to 16 on every call, and returns that slot's content. destroyFilters
 * releases each stored filter and empties its slot, leaving the array in place for later getFilter
 * calls.
 */
package com.bralevo.natureeffectvideomaker;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.insta.IF1977Filter;
import org.insta.IFAmaroFilter;
import org.insta.IFBrannanFilter;
import org.insta.IFEarlybirdFilter;
import org.insta.IFHefeFilter;
import org.insta.IFHudsonFilter;
import org.insta.IFInkwellFilter;
import org.insta.IFLomofiFilter;
import org.insta.IFLordKelvinFilter;
import org.insta.IFNashvilleFilter;
import org.insta.IFNormalFilter;
import org.insta.IFRiseFilter;
import org.insta.IFSierraFilter;
import org.insta.IFToasterFilter;
import org.insta.IFValenciaFilter;
import org.insta.IFWaldenFilter;
import org.insta.IFXproIIFilter;
import org.insta.InstaFilter;

public class CFC_FilterHelper extends GPUImageFilter {
    /**
     * Number of slots in the array; indices 0 to 16 have constructors in getFilter, and slot 17
     * has no case there.
     */
    public static final int FILTER_NUM = 18;

    public static InstaFilter[] filters;

    public static InstaFilter getFilter(Context context, int filter) {
        // The array is created once and then reused; destroyFilters clears its entries but keeps
        // the array itself.
        if (filters == null) {
            filters = new InstaFilter[FILTER_NUM];
        }

        // Each call makes a fresh instance and overwrites the slot, so calling getFilter(ctx, 3)
        // twice leaves the second IFHudsonFilter stored. A Throwable from a constructor is
        // swallowed, so the slot keeps its earlier value, which is null on first use, and that
        // value is returned. An index with no case returns the slot as it is, and an index below 0
        // or above 17 throws ArrayIndexOutOfBoundsException at the return.
        switch (filter) {
            case 0:
                try {
                    filters[filter] = new IFNormalFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 1:
                try {
                    filters[filter] = new IFAmaroFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 2:
                try {
                    filters[filter] = new IFRiseFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 3:
                try {
                    filters[filter] = new IFHudsonFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 4:
                try {
                    filters[filter] = new IFXproIIFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 5:
                try {
                    filters[filter] = new IFSierraFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 6:
                try {
                    filters[filter] = new IFLomofiFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 7:
                try {
                    filters[filter] = new IFEarlybirdFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 8:
                try {
                    filters[filter] = new IFToasterFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 9:
                try {
                    filters[filter] = new IFBrannanFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 10:
                try {
                    filters[filter] = new IFInkwellFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 11:
                try {
                    filters[filter] = new IFWaldenFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 12:
                try {
                    filters[filter] = new IFHefeFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 13:
                try {
                    filters[filter] = new IFValenciaFilter(context);
                } catch (Throwable e) {

                }
                break;
            case 14:
                try {
                    filters[filter] = new IFNashvilleFilter(context);
                } catch (Throwable e) {

                }

                break;
            case 15:
                try {
                    filters[filter] = new IF1977Filter(context);
                } catch (Throwable e) {

                }

                break;
            case 16:
                try {
                    filters[filter] = new IFLordKelvinFilter(context);
                } catch (Throwable e) {

                }
                break;
        }
        return filters[filter];
    }

    /**
     * Returns at once if getFilter has never created the array.
     */
    public static void destroyFilters() {
        if (filters == null) {
            return;
        }
        // A Throwable from destroy skips the null assignment for that slot and moves on, so one
        // failing filter does not stop the others from being released.
        for (int i = 0; i < filters.length; ++i) {
            try {
                if (filters[i] != null) {
                    filters[i].destroy();
                    filters[i] = null;
                }
            } catch (Throwable e) {
                continue;
            }
        }
    }
}
