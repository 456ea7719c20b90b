package spider.solitaire.classic;

import android.graphics.Canvas;

/**
 * A minimal draw contract, distinct from android.graphics.drawable.Drawable, which Bitmaps imports
 * instead.
 */
public abstract interface Drawable
{
  public abstract void draw(Canvas canvas);
}
