package com.selroza.sdk.domain;

/**
 * Settings of the game. The server fields come as the data of GameSettingResult; Hum_Id comes
 * from the manifest, statusHeight and navigationHeight from the screen.
 */
public class GameInfo {

    public String Hum_Id;
    /**
     * Float ball icon URL; empty keeps the built-in icon.
     */
    public String sdkXfcIcon;
    public boolean haveCoupon;
    public boolean haveGift;
    /**
     * 1 for a GM game; with gmsdkpay other than 2 the panel shows the GM page.
     */
    public int is_gm;
    public int gmsdkpay;
    public String onkeylogin;
    public boolean cancellation_show;
    /**
     * 0 hides the toolbox row of the home panel.
     */
    public int gaimijiasu;
    public String shareGameUrl;
    public String shareGameImage;
    public int statusHeight;
    public int navigationHeight;
}
