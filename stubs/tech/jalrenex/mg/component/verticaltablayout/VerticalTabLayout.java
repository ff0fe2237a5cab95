// Replacement (the app's copy): a vertical column of tabs; the selected tab shows its selected
// icon over an indicator bar, and setupWithFragment shows the fragment of the selected tab in a
// container, keeping the others hidden.
package tech.jalrenex.mg.component.verticaltablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.component.verticaltablayout.adapter.TabAdapter;
import tech.jalrenex.mg.component.verticaltablayout.widget.TabView;

public class VerticalTabLayout extends ScrollView {

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private int indicatorWidth;
    private int selected = -1;
    private FragmentManager fragmentManager;
    private int containerId;
    private final List<Fragment> fragments = new ArrayList<>();

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The indicator colour is fixed and the bar jumps to the selected tab. The public
        // VerticalTabLayout takes the colour from attributes and animates the bar.
        indicatorPaint.setColor(Color.argb(0x60, 0xFF, 0xFF, 0xFF));
        setWillNotDraw(false);
    }

    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public int getTabCount() {
        return tabStrip.getChildCount();
    }

    public TabView getTabAt(int position) {
        return (TabView) tabStrip.getChildAt(position);
    }

    public void setupWithFragment(FragmentManager manager, int containerResId, List<Fragment> fragmentList,
                                  TabAdapter adapter) {
        fragmentManager = manager;
        containerId = containerResId;
        fragments.clear();
        fragments.addAll(fragmentList);
        tabStrip.removeAllViews();
        selected = -1;
        // adapter.getBadge is never called, so no badges are shown. The public library draws a
        // badge for each tab.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabView tab = new TabView(getContext());
            TabView.TabIcon icon = adapter.getIcon(i);
            if (icon != null) tab.setIcon(icon);
            TabView.TabTitle title = adapter.getTitle(i);
            if (title != null) tab.setTitle(title);
            if (adapter.getBackground(i) != 0) tab.setBackgroundResource(adapter.getBackground(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelected(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        FragmentTransaction ft = manager.beginTransaction();
        for (Fragment f : fragments) {
            if (!f.isAdded()) ft.add(containerId, f);
            ft.hide(f);
        }
        ft.commit();
    }

    public void setTabSelected(int position) {
        if (position < 0 || position >= getTabCount()) return;
        selected = position;
        for (int i = 0; i < getTabCount(); i++) getTabAt(i).setChecked(i == position);
        if (fragmentManager != null && position < fragments.size()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                if (i == position) ft.show(fragments.get(i));
                else ft.hide(fragments.get(i));
            }
            ft.commit();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected < 0 || selected >= getTabCount()) return;
        View tab = getTabAt(selected);
        int w = indicatorWidth > 0 ? indicatorWidth : tab.getWidth();
        canvas.drawRect(0, tab.getTop(), w, tab.getBottom(), indicatorPaint);
    }
}
