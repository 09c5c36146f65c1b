/*
 * Supplies the fragments for a three-page tab pager: position 0 is the dashboard, 1 is leads
 * performance and 2 is follow-up performance. The page count comes from the constructor.
 */
package com.garvalia.telecaller.Classes;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garvalia.telecaller.Fragment.FollowUpPerformanceFragment;
import com.garvalia.telecaller.Fragment.LeadsPerformanceFragment;
import com.garvalia.telecaller.Fragment.MyDashBoardFragment;

public class PagerAdapter extends FragmentStatePagerAdapter
{
    int mNumOfTabs;
    int i=0;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * NumOfTabs should not exceed 3, since getItem returns null for any higher position.
     */
    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }
    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each call. FragmentStatePagerAdapter saves and restores the
        // state of pages that leave memory.
        switch (position) {
            case 0:
                return new MyDashBoardFragment();
            case 1:
                return new LeadsPerformanceFragment();
            case 2:
                return new FollowUpPerformanceFragment();
            default:
                return null;
        }
    }
    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
