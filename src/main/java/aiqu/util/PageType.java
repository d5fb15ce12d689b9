package aiqu.util;

/**
 * Tags of the SDK's popup windows (PopupBuilder.setPageType/setWindowType), one per window kind.
 */
public enum PageType {
    WINDOW_WANCMS_VIEW_FLOAT,
    WINDOW_WANCMS_VIEW_SPEED,
    WINDOW_SHARE_GAME,
    WINDOW_GIFT_QUICKCOPY,
    WINDOW_HOME_PAGE_NEW,
    WINDOW_LOADING;

    public String getPath() {
        return name();
    }
}
