package aiqu.tab;

/**
 * What a CustomTabBar shows: tabSize tabs (1 to 3), labelled tabText1 to tabText3.
 */
public class TabPropBean {
    public int tabSize;
    public String tabText1;
    public String tabText2;
    public String tabText3;
}
