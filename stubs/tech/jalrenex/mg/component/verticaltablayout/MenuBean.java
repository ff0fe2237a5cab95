// Replacement (the app's copy): one tab's icons and title, as SocialActivity builds its tabs.
package tech.jalrenex.mg.component.verticaltablayout;

public class MenuBean {
    public int mSelectIcon;
    public int mNormalIcon;
    public String mTitle;

    public MenuBean(int selectIcon, int normalIcon, String title) {
        mSelectIcon = selectIcon;
        mNormalIcon = normalIcon;
        mTitle = title;
    }
}
