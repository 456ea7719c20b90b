package spider.solitaire.classic.size;

/**
 * Interface for models or controllers to respond the size change which is triggered by form
 * resize, mode switch(eg. portrait/landscape) etc.
 */
public interface SizeListener {

    void sizeChanged(int newWidth, int newHeight);
}
