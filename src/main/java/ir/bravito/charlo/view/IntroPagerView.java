/*
 * Inflates a layout that holds a ViewPager and three controls; setup must run before any page
 * appears, and it builds one IntroPage fragment per image resource. Every control click goes to
 * the hosting LoginActivity2's onIntroEvent with the clicked id. onControlClicked turns the page
 * for the left and right ids and ignores any other id, including the centre one.
 */
package ir.bravito.charlo.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ir.bravito.charlo.R;
import ir.bravito.charlo.activity.LoginActivity2;

/**
 * Intro pages shown before the purchase: one page per product image, with previous, next and a
 * centre control that ends the intro. Controls are reported to the hosting LoginActivity2.
 */
public class IntroPagerView extends FrameLayout implements View.OnClickListener {
    private final ViewPager pager;

    public IntroPagerView(Context context) {
        super(context);
        // With attachToRoot set to true, the layout's children are added directly to this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.charlo_view_intro, this, true);
        pager = findViewById(R.id.charlo_introPager);
        findViewById(R.id.charlo_leftControl).setOnClickListener(this);
        findViewById(R.id.charlo_centerControl).setOnClickListener(this);
        findViewById(R.id.charlo_rightControl).setOnClickListener(this);
    }

    public void setup(FragmentManager fragmentManager, final int[] productIds) {
        // FragmentStatePagerAdapter keeps fragments only for pages near the current one and saves
        // the rest as state, so a long image list does not stay in memory.
        pager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                // The page position is the array index; for example, position 2 shows the third
                // image.
                return IntroPage.newInstance(productIds[position]);
            }

            @Override
            public int getCount() {
                return productIds.length;
            }
        });
    }

    public void clearPages() {
        // A null adapter leaves the pager with no pages.
        pager.setAdapter(null);
    }

    /**
     * The context must be a LoginActivity2, or the cast throws ClassCastException when a control
     * is tapped.
     */
    @Override
    public void onClick(View view) {
        ((LoginActivity2) getContext()).onIntroEvent(view.getId());
    }

    /**
     * Previous and next controls turn the page.
     */
    public void onControlClicked(int control) {
        if (control == R.id.charlo_leftControl) {
            // ViewPager clamps the index, so previous on the first page and next on the last page
            // leave the page unchanged.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else if (control == R.id.charlo_rightControl) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public static class IntroPage extends Fragment {
        static IntroPage newInstance(int imageRes) {
            // The image id travels in the arguments bundle, which survives fragment recreation,
            // unlike a constructor field.
            IntroPage page = new IntroPage();
            Bundle args = new Bundle();
            args.putInt("image", imageRes);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The page is built in code as a bare ImageView; no layout is inflated for it.
            ImageView image = new ImageView(inflater.getContext());
            image.setImageResource(getArguments().getInt("image"));
            return image;
        }
    }
}
