/*
 * Draws a bar of five action icons and turns touches on them into game actions. setSize lays out
 * the icon x offsets relative to the bar, with three icons on the left and two on the right.
 * iconAt and draw both rely on those offsets, so setSize must run before touches or drawing. A
 * press is tracked from onDown through onMove to onUp, and the action fires only when the release
 * lands on the icon that was pressed. The complete icon is hidden and can't be touched until
 * setAutoCompletable(true) is called.
 */
package spider.solitaire.classic;

import android.graphics.Canvas;

import spider.solitaire.classic.game.Game;
import spider.solitaire.classic.size.SizeManager;

// thanh công cụ
public class Toolbar implements Drawable {
	// gợi ý, trở lại, chơi tự động, cài đặt, menu
	protected static int[] icons = new int[] { Bitmaps.ICON_HINT, Bitmaps.ICON_UNDO,
			Bitmaps.ICON_COMPLETE, Bitmaps.ICON_SETTINGS, Bitmaps.ICON_GAME };
	protected Game game;
	protected boolean autoCompletable;
	/**
	 * Holds an icon id from icons, not an index, or -1 when no press is active; inDownIcon tells
	 * whether the pointer is still over that icon.
	 */
	protected int downIcon;
	protected boolean inDownIcon;
	protected int x;
	protected int y;
	protected int w;
	protected int h;
	protected int[] iconX;
	public Toolbar(Game game) {
		this.game = game;
		autoCompletable = false;
		iconX = new int[icons.length];
	}
	// vị trí
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	//kích thước
	public void setSize(int w, int h) {
		this.w = w;
		this.h = h;
		recalcIconX();
	}

	/**
	 * For example, with margin 10, spacing 5, every icon 40 wide and w 480, the offsets are 10, 55
	 * and 100 on the left, 430 for the menu and 385 for settings.
	 */
	protected void recalcIconX() {
		SizeManager sz = game.getSizeManager();
		int margin = sz.getIconMargin();
		int spacing = sz.getIconSpacing();
		iconX[0] = margin;
		iconX[1] = iconX[0] + sz.getIconWidth(icons[0]) + spacing;
		iconX[2] = iconX[1] + sz.getIconWidth(icons[1]) + spacing;
		iconX[4] = w - margin - sz.getIconWidth(icons[4]);
		iconX[3] = iconX[4] - spacing - sz.getIconWidth(icons[3]);
	}

	public boolean onDown(float x, float y) {
		downIcon = iconAt(x, y);
		inDownIcon = downIcon != -1;
		return downIcon != -1;
	}
	// di chuyển
	public boolean onMove(float x, float y) {
		// Once a press starts on an icon, move events are consumed even after the pointer leaves
		// it.
		if (downIcon != -1) {
			inDownIcon = iconAt(x, y) == downIcon;
			return true;
		} else {
			return false;
		}
	}

	public boolean onUp(float x, float y) {
		if (downIcon != -1) {
			boolean inIcon = iconAt(x, y) == downIcon;	
			if (inIcon) {
				game.getSounds().playButtonSound();
				switch (downIcon) {
				case Bitmaps.ICON_HINT: game.hint(); break; 					// gợi ý 
				case Bitmaps.ICON_UNDO: game.undo(); break;						// trở lại
				case Bitmaps.ICON_GAME: game.openGameMenu(); break;				// menu
				case Bitmaps.ICON_COMPLETE: game.autoComplete(); break;	// chơi tự động
				case Bitmaps.ICON_SETTINGS: Preferences.show(game.getContext(), game.getType()); break;		// cài đặt
				}
			}
			// Cleared on every release, so the next gesture must start with onDown.
			downIcon = -1;
			return inIcon;
		} else {
			return false;
		}
	}

	/**
	 * Returns -1 outside the bar's height. Each icon's hit range is widened by extra on both
	 * sides. Where padded ranges overlap, the first icon in array order wins, and if that icon is
	 * hidden the search stops with -1.
	 */
	private int iconAt(float x, float y) { 
		int iy = (int) y;
		if (iy < this.y || iy >= this.y + h) { return -1; }
		int ix = (int) x;
		ix -= this.x;
		SizeManager sz = game.getSizeManager();
		int extra = sz.getIconTouchExtra();
		for (int i = 0; i < icons.length; i++) {
			int xx = iconX[i];
			if (ix >= xx - extra && ix < xx + sz.getIconWidth(icons[i]) + extra) {
				return visible(icons[i]) ? icons[i] : -1;
			}
		}
		return -1;
	}
	// nút chơi tự động chỉ hiện khi có thể chơi tự động
	private boolean visible(int i) { return i != Bitmaps.ICON_COMPLETE || autoCompletable; }

	public void setAutoCompletable(boolean autoCompletable) 	{ this.autoCompletable = autoCompletable; }

	@Override
	public void draw(Canvas canvas) {
		Bitmaps bm = game.getBitmaps();
		canvas.drawBitmap(bm.getToolbar(), x, y, null);
		for (int i = 0; i < icons.length; i++) {
			if (visible(icons[i])) {
				int xx = x + iconX[i];
				int yy = y;
				// A pressed icon is drawn 2 pixels lower and to the right, but only while the
				// pointer is still over it.
				if (icons[i] == downIcon && inDownIcon) {
					xx += 2;
					yy += 2;
				}
				canvas.drawBitmap(bm.getIcon(icons[i]), xx, yy, null);
			}
		}
	}
}
