/*
 * Supplies the four tabs of a view pager, pairing each position with a title from tabarray and a
 * newly created fragment.
 */
package app.welmerel.english;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class tabpagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Indexes must match the cases in getItem. tabnumber must not exceed this array's length, or
     * getPageTitle throws.
     */
    String[] tabarray = {"English", "Social", "Latest", "Notes"};
    Integer tabnumber=4;


    public tabpagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabarray[position];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Position 1 maps to five and position 3 to two, so tab order does not follow the class
        // names; any position outside 0..3 returns null.
        switch (position) {
            case 0:
                fragment = new one();
                break; // will call blank constructor for fragment one
            case 1:
                fragment = new five();
                break;
            case 2:
                fragment = new four();
                break;
            case 3:
                fragment = new two();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabnumber;
    }
}
