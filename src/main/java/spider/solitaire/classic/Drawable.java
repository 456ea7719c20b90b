/*
 * Declares one operation for objects that paint themselves onto a Canvas.
 */
package spider.solitaire.classic;

import android.graphics.Canvas;

public interface Drawable
{
  void draw(Canvas canvas);
}
