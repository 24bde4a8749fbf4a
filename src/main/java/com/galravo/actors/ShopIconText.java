/*
 * Draws an 86×86 booster tile: a background, an icon and a count label inside a badge. In the
 * first constructor the icon is centred and the count sits on a fixed "bg_number_coin" badge at
 * the lower right. In the second, the icon sits at the tile's corner and the count is placed on a
 * cage image the caller supplies. setText later replaces the count text.
 */
package com.galravo.actors;

import com.galravo.managers.FontManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class ShopIconText extends Group {

    private ExtImage background;
    int count = 0;
    float scale = 1;
    protected ExtImage icon;
    ExtLabel countLabel;
    private SimpleImage imgIcon;

    public ShopIconText (TextureRegion icon, int count, float scale)
    {
        // addBackground has to run first, because it sets the group to 86×86 and the icon centring
        // below reads that size.
        addBackground();
        this.count = count;

        this.icon = new ExtImage(icon);
        this.scale = scale;
        this.icon.setPosition((getWidth() - this.icon.getWidth()) / 2,
                (getHeight() - this.icon.getHeight()) / 2);
        addActor(this.icon);
        ExtImage bgCoin = new ExtImage(Assets.atDialog.findRegion("bg_number_coin"));
        bgCoin.setSize(37, 35);
        // The badge sits at x 60, so it overhangs the tile's right edge by 11 px and its bottom
        // edge by 5 px.
        bgCoin.setPosition(getWidth() - 26, -5);
        addActor(bgCoin);

        countLabel = new ExtLabel(Integer.toString(this.count), FontManager.getInstance().getFont("booster"));
        countLabel.setSize(bgCoin.getWidth(), bgCoin.getHeight());
        countLabel.setAlignment(Align.center);
        countLabel.setPosition(bgCoin.getX(), bgCoin.getY() + 4);
        addActor(countLabel);

    }

    public ShopIconText (TextureRegion icon, int count, float scale, TextureRegion cage)
    {
        addBackground();
        this.count = count;
        this.scale = scale;
        this.icon = new ExtImage(icon);
        addActor(this.icon);
        imgIcon = new SimpleImage(cage);
        // The cage is centred horizontally on the icon's right edge and dropped 10 px below the
        // tile.
        imgIcon.setPosition( this.icon.getWidth()-imgIcon.getWidth()/2, -10);
        addActor(imgIcon);
        countLabel = new ExtLabel(Integer.toString(this.count), FontManager.getInstance().getFont("button"));
        countLabel.setWidth(imgIcon.getWidth());
        // The label spans the cage's width and is centred vertically on it.
        countLabel.autoPostition(imgIcon,imgIcon.getY() + (imgIcon.getHeight() - countLabel.getPrefHeight()) / 2 );
        countLabel.setFontScale(this.scale);
        countLabel.autoFontScale();
        addActor(countLabel);

    }

    private void addBackground()
    {
        background = new ExtImage(Assets.atPlay.findRegion("bg_booster"));
        background.setSize(86, 86);
        addActor(background);
        // The group takes the background's size, which later layout steps use.
        setSize(background.getWidth(), background.getHeight());
    }

    public void setText (String text)
    {
        countLabel.setText(text);
    }
}
