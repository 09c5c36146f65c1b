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
    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                MyDashBoardFragment tab1 = new MyDashBoardFragment();
                return tab1;
            case 1:
                LeadsPerformanceFragment tab2 = new LeadsPerformanceFragment();
                return tab2;
            case 2:
                FollowUpPerformanceFragment tab3 = new FollowUpPerformanceFragment();
                return tab3;
            default:
                return null;
        }
    }
    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
