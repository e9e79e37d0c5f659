package app.data;

import android.app.Activity;
import android.content.Intent;

import com.sydelix.jenswines.JensWinesActivity;

import a.a.e.a_2;
import a.a.e.b_2;

/*
 * This class defines the message that should be returned from a Backup or Restore Activity.
 */
public final class MessageResultListener implements b_2
{
    /*
     * The JensWinesActivity that declared this MessageResultListener
     */
    public final JensWinesActivity activity;

    public MessageResultListener(final JensWinesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void a(Object result)
    {
        a_2 activityResult = (a_2) result;

        // Retrieve the values returned from the Activity that is being returned
        if (activityResult.b_4 == Activity.RESULT_OK)
        {
            Intent returnedIntent = activityResult.c;
        	String message = returnedIntent.getExtras().getString("Message");
        	activity.messageView.setText(message);
        }
    }
}
