package app.adapters;

import a.o.d.l;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Page count follows fragments only; titles play no part in it.
 */
public class SliderPagerAdapter extends FragmentStateAdapter {

    public final List<l> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public SliderPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
