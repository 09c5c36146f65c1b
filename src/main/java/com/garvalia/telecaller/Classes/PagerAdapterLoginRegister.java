/*
 * Supplies the two pages of the login/register pager: position 0 is login and 1 is register. The
 * page count comes from the constructor, and any higher position gets null.
 */
package com.garvalia.telecaller.Classes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garvalia.telecaller.Fragment.LoginFragment;
import com.garvalia.telecaller.Fragment.RegisterFragment;

public class PagerAdapterLoginRegister extends FragmentStatePagerAdapter{
    int mNumOfTabs;
    public PagerAdapterLoginRegister(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new LoginFragment();
            case 1:
                return new RegisterFragment();
            default:
                return null;
        }
    }
    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
