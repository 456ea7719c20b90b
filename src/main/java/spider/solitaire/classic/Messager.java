/*
 * Shows short text messages through one reused Toast, so a new message replaces the one on screen
 * instead of queuing behind it. The Toast is created lazily on first use. All access to it is
 * serialized on a private lock.
 */
package spider.solitaire.classic;

import android.content.Context;
import android.widget.Toast;

public class Messager
{
    private Context context;
    private Toast toast;
    private Object mutex = new Object();

    public Messager(Context context)
    {
        this.context = context;
    }

    public void show(int resourceId)
    {
        show(resourceId, Length.SHORT);
    }

    public void show(CharSequence text)
    {
        show(text, Length.SHORT);
    }

    public void show(int resourceId, Length length)
    {
        show(this.context.getResources().getText(resourceId), length);
    }

    /**
     * On the first call it creates the Toast; later calls update its text and duration and show it
     * again.
     */
    public void show(CharSequence text, Length length)
    {
        synchronized (this.mutex)
        {
            if (this.toast != null)
            {
                this.toast.setText(text);
                this.toast.setDuration(length.value);
            }
            else
            {
                this.toast = Toast.makeText(this.context, text, length.value);
            }
            this.toast.show();
        }
    }

    /**
     * Does nothing if no message has been shown yet.
     */
    public void hide()
    {
        synchronized (this.mutex)
        {
            if (this.toast != null)
                this.toast.cancel();
        }

    }

    public static  enum Length
    {
        /**
         * The values match Toast.LENGTH_SHORT (0) and Toast.LENGTH_LONG (1), which are passed
         * straight to the Toast.
         */
        SHORT(0), LONG(1);

        private int value;

        private Length(int value)
        {
            this.value = value;
        }
    }
}
