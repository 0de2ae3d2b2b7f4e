/*
 * Inflates the grid layout in a plain AppCompat activity, attaches an AutoFitGridLayoutManager to
 * its RecyclerView and measures it at chosen widths. The manager sets the span count and the
 * horizontal padding while the view is measured.
 */
package co.taltevio.weltalia.custom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.taltevio.weltalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The grid card's layout in an AppCompat activity: the grid fits as many columns of
 * R.dimen.grid_item_size as the width allows and centres them with the remainder as padding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoFitGridLayoutManagerTest {

    @Test
    public void fitsColumnsToTheWidthAndCentresTheGrid() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        activity.setContentView(R.layout.fragment_grid);
        RecyclerView recycler = activity.findViewById(R.id.gridRecycler);
        AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(activity, recycler);
        recycler.setLayoutManager(layoutManager);

        int item = activity.getResources().getDimensionPixelSize(R.dimen.grid_item_size);
        // With room for three items plus 40 pixels, three columns fit and the 40 spare pixels are
        // split evenly, giving 20 pixels of padding on each side to centre the grid.
        int width = item * 3 + 40;
        recycler.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));

        assertEquals(3, layoutManager.getSpanCount());
        assertEquals(20, recycler.getPaddingLeft());
        assertEquals(20, recycler.getPaddingRight());

        // Half an item's width fits no whole column, yet the span count stays at 1 rather than
        // dropping to 0.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(item / 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(1, layoutManager.getSpanCount());
    }
}
