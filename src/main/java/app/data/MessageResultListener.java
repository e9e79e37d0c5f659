package app.data;

import android.app.Activity;
import android.content.Intent;

import com.sydelix.jenswines.JensWinesActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/*
 * This class defines the message that should be returned from a Backup or Restore Activity.
 */
public final class MessageResultListener implements ActivityResultCallback<ActivityResult>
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
    public final void onActivityResult(ActivityResult activityResult)
    {
        // Retrieve the values returned from the Activity that is being returned
        if (activityResult.getResultCode() == Activity.RESULT_OK)
        {
            Intent returnedIntent = activityResult.getData();
        	String message = returnedIntent.getExtras().getString("Message");
        	activity.messageView.setText(message);
        }
    }
}
