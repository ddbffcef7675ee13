/*
 * Feeds ViewPager2 from a list that addFrag appends to, so page order is the order of the addFrag
 * calls. createFragment hands back the stored instance rather than building a new one.
 * getItemCount is the list size, so there are zero pages before the first addFrag.
 */
package ad.helper.openbidding.initialize.testtool.model.network;

import ad.helper.openbidding.initialize.testtool.view.BaseFragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager2: returns the very instances that were added, in the order added.
 */
public class PagerAdapter extends FragmentStateAdapter {
    private final List<BaseFragment> fragments = new ArrayList<>();

    public PagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void addFrag(BaseFragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
