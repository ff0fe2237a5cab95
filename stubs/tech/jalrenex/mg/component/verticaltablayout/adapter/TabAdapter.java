// Replacement (the app's copy): what VerticalTabLayout asks for each tab.
package tech.jalrenex.mg.component.verticaltablayout.adapter;

import tech.jalrenex.mg.component.verticaltablayout.widget.TabView;

public interface TabAdapter {
    int getCount();

    TabView.TabBadge getBadge(int position);

    TabView.TabIcon getIcon(int position);

    TabView.TabTitle getTitle(int position);

    /** A drawable resource for the tab's background, or 0 for none. */
    int getBackground(int position);
}
